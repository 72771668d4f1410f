/*
 * Lets the user add a bank card: the card number and branch are typed in, while the bank and the
 * region come back from SelectBankActivity and SelectRegionActivity through onActivityResult,
 * which stores them in sBankName and sBankCity. The Next-step handler reads those fields along
 * with the form, checks them, and sends an "addBankCard" request built from the logged-in
 * credentials in AppConstants. A successful request returns RESULT_OK to the caller and closes the
 * screen. The ID number and user name from the launching intent are only displayed. contactSeller1
 * separately asks for a customer-service URL and opens it in WebActivity.
 */
package com.qh.qh2298;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.qh.common.AppConstants;
import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.MyActivity;

import java.net.URLEncoder;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBankCardActivity extends MyActivity {

    /**
     * Request codes that tell onActivityResult which picker has returned.
     */
    private static final int START_SEL_BANK = 100;
    private static final int START_SEL_CITY = 101;

    /**
     * Empty until the bank picker returns, so the Next-step check treats the bank as not chosen
     * until then.
     */
    private String sBankName = "";
    /**
     * Holds the picker's "id" extra and is sent as cityId; the Next-step check tests the region
     * label text, not this id.
     */
    private String sBankCity = "";

    private EditText bankAreaLayout, bankNameLayout;
    private TextView tvBankName;
    private String bankCardNo = "";
    private int iAuthStatus = -1;
    private String sIdCardNo = "", sUserName = "";
    private String tn = "";
    private String bankName = "", bankArea = "";

    public AddBankCardActivity() {
        bankCardNo = "";
        iAuthStatus = -1;
        sIdCardNo = "";
        sUserName = "";
        tn = "";
        bankName = "";
        bankArea = "";
    }

    /**
     * The chosen bank arrives in onActivityResult under START_SEL_BANK.
     */
    public void bankSelectOnclick(View v) {
        Intent _intent = new Intent(this, SelectBankActivity.class);
        startActivityForResult(_intent, START_SEL_BANK);
    }


    /**
     * Sends only the credentials to "getCustomService"; a failure is ignored, so the tap then does
     * nothing visible.
     */
    public void contactSeller1(View v) {
        HandlerThread _thread = new HandlerThread(this);
        _thread.setCallback(new HandlerThread.StatusCallback() {

            @Override
            public void ProcessStatusSuccess(JSONObject data) throws Exception {
                // returnData is first read as a string, so an empty value returns early; any
                // non-empty object passes, and a non-object value makes getJSONObject throw out of
                // the callback.
                if (!(data.getString("returnData").length() > 0))
                    return;
                JSONObject service = data.getJSONObject("returnData");
                if (service.has("urlService")) {
                    Intent intent = new Intent(AddBankCardActivity.this, WebActivity.class);
                    intent.putExtra("title", getString(R.string.ProductDetail_BtnServiceIm));
                    intent.putExtra("url", service.getString("urlService"));
                    startActivity(intent);
                }
            }

            @Override
            public void ProcessStatusError(int errorCode, int statusCode, String msg) {
            }
        });

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AppConstants.userName);
            jsonObject.put("userPwd", AppConstants.loginPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        _thread.request(true, "getCustomService", jsonObject.toString());
    }


    @Override
    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        // Only RESULT_OK results are applied, so a cancelled picker keeps the earlier choice.
        if (arg1 == RESULT_OK) {
            if (arg0 == START_SEL_BANK) {
                // Throws NullPointerException if the picker returned no extras; a missing "bank"
                // key yields null, which the Next-step check catches.
                sBankName = Objects.requireNonNull(arg2.getExtras()).getString("bank");
                tvBankName.setText(sBankName);
                tvBankName.setTextColor(getResources().getColor(R.color.clColor666));
            }

            if (arg0 == START_SEL_CITY) {
                // The id is kept for the request, while the "region" name goes into txtCardRegion,
                // the field the Next-step check reads.
                sBankCity = Objects.requireNonNull(arg2.getExtras()).getString("id");
                TextView tCity = findViewById(R.id.txtCardRegion);
                tCity.setText(arg2.getExtras().getString("region"));
                tCity.setTextColor(getResources().getColor(R.color.clColor666));
            }
        }
        super.onActivityResult(arg0, arg1, arg2);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below.
        setContentView(R.layout.activity_add_bank_card);
        initTitle(R.string.Title_AddBankCard);
        setTitleMenu(null, null);
        SetFormBackAction();

        TextView textUserName = findViewById(R.id.userName);
        TextView textIDCard = findViewById(R.id.userIdNo);

        // Cached because onActivityResult writes the chosen bank into it.
        tvBankName = findViewById(R.id.bankNameText1);
        if (getIntent().hasExtra("userIdNo")) {
            textIDCard.setText(getIntent().getStringExtra("userIdNo"));
        }
        if (getIntent().hasExtra("userName")) {
            textUserName.setText(getIntent().getStringExtra("userName"));
        }
    }

    @Override
    protected void onResume() {
        // Runs on every resume; setOnClickListener replaces the previous listener, so only one is
        // ever attached.
        super.onResume();
        Button btnNextStep = findViewById(R.id.btnNextStep);
        btnNextStep.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Fields are read at tap time and checked in order: card number, bank, region, branch.
                // The first empty one shows a toast and stops. Values are not trimmed, so text of
                // only spaces passes.
                bankCardNo = ((EditText) findViewById(R.id.bankCardNo)).getText().toString();

                if (bankCardNo.length() <= 0) {
                    CommonUtils.showShortToast(AddBankCardActivity.this, getString(R.string.BankCard_CardNo));
                    return;
                }
                // Checked for null as well, because the picker result can set it to null.
                if (sBankName == null || sBankName.length() <= 0) {
                    CommonUtils.showShortToast(AddBankCardActivity.this, getString(R.string.BankCard_BankName));
                    return;
                }
                bankArea = ((TextView) findViewById(R.id.txtCardRegion)).getText().toString();

                if (bankArea.length() <= 0) {
                    CommonUtils.showShortToast(AddBankCardActivity.this, getString(R.string.BankCard_BankCity));
                    return;
                }
                bankName = ((EditText) findViewById(R.id.bankName)).getText().toString();

                if (bankName.length() <= 0) {
                    CommonUtils.showShortToast(AddBankCardActivity.this, getString(R.string.BankCard_BankAddress));
                    return;
                }

                HandlerThread _thread = new HandlerThread(AddBankCardActivity.this, true);
                _thread.setCallback(new HandlerThread.StatusCallback() {

                    @Override
                    public void ProcessStatusSuccess(JSONObject data) {
                        // No data comes back; the caller only learns that the card was added.
                        setResult(RESULT_OK, null);
                        finish();
                    }

                    @Override
                    public void ProcessStatusError(int errorCode, int statusCode, String msg) {
                        // Only the pair errorCode 2 with statusCode -1 gets the fixed pay-password
                        // message; every other error shows the server's msg.
                        if (errorCode == 2 && statusCode == -1)
                            CommonUtils.showLongToast(AddBankCardActivity.this, getString(R.string.BankCard_PayPwdErr));
                        else
                            CommonUtils.showLongToast(AddBankCardActivity.this, msg);
                    }
                });
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("userId", AppConstants.userName);
                    jsonObject.put("userPwd", AppConstants.loginPwd);
                    // Bank name, branch and card number are URL-encoded as UTF-8, cityId goes raw,
                    // and openName and payPwd are always empty; if anything throws here, the
                    // request still goes out with the keys added so far.
                    jsonObject.put("bankName", URLEncoder.encode(sBankName, "UTF-8"));
                    jsonObject.put("cityId", sBankCity);
                    jsonObject.put("openBank", URLEncoder.encode(bankName, "UTF-8"));
                    jsonObject.put("openName", "");
                    jsonObject.put("openCard", URLEncoder.encode(bankCardNo, "UTF-8"));
                    jsonObject.put("payPwd", "");
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                _thread.request(true, "addBankCard", jsonObject.toString());
            }

        });
    }

    /**
     * The region result arrives under START_SEL_CITY.
     */
    public void regionSelectOnclick(View v) {
        Intent _intent = new Intent(this, SelectRegionActivity.class);
        _intent.putExtra("leve2", true);
        startActivityForResult(_intent, START_SEL_CITY);
    }
}
