/*
 * Collects a new bank card's bank, city, branch address, holder name, card number and payment
 * password, then submits them to the server as an "addBankCard" request. Bank and city come from
 * SelectBankActivity and SelectRegionActivity, which are launched for a result; onActivityResult
 * stores the returned values in bankName and cityId, and the OK handler then checks them. The OK
 * handler validates the fields top to bottom and stops at the first failure, so the user sees one
 * message at a time. On success the activity returns RESULT_OK to its caller and closes, and
 * server errors are shown as toasts.
 */
package com.qh.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qh.qh2298.R;
import com.qh.utils.CommonUtils;
import com.qh.utils.HandlerThread;
import com.qh.widget.MyActivity;

import java.net.URLEncoder;

import org.json.JSONObject;

public class AddBankCardActivity extends MyActivity
{
    /**
     * The two request codes let onActivityResult tell the bank picker's result apart from the
     * region picker's result.
     */
    private final static int REQUEST_SELECT_BANK = 100;
    private final static int REQUEST_SELECT_REGION = 101;

    private LinearLayout bankNameLayout = null;
    private TextView bankNameView = null;
    private LinearLayout bankCityLayout = null;
    private TextView bankCityView = null;
    private EditText bankAddressEdit = null;
    private EditText userNameEdit = null;
    private EditText cardNoEdit = null;
    private EditText payPwdEdit = null;

    /**
     * Both stay empty until a picker returns a value. The OK handler treats an empty string as not
     * yet chosen, so these start as "" rather than null.
     */
    private String bankName = "";
    private String cityId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);
        setTitleText(R.string.Title_AddBankCard);
        setTitleButton(null, null);

        initTitleBar();

        bankNameLayout = (LinearLayout) findViewById(R.id.layBankName);
        bankNameView = (TextView) findViewById(R.id.tvBankName);
        bankCityLayout = (LinearLayout) findViewById(R.id.layBankCity);
        bankCityView = (TextView) findViewById(R.id.tvBankCity);
        bankAddressEdit = (EditText) findViewById(R.id.edtBankAddress);
        userNameEdit = (EditText) findViewById(R.id.edtUserName);
        cardNoEdit = (EditText) findViewById(R.id.edtCardNo);
        payPwdEdit = (EditText) findViewById(R.id.edtPayPwd);

        // The bank row is made focusable so that validation can move focus back to it. Requesting
        // focus here also stops the first text field from taking the initial focus.
        bankNameLayout.setFocusable(true);
        bankNameLayout.setFocusableInTouchMode(true);
        bankNameLayout.requestFocus();

        bankNameLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(AddBankCardActivity.this, SelectBankActivity.class);
                startActivityForResult(intent, REQUEST_SELECT_BANK);
            }
        });

        bankCityLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(AddBankCardActivity.this, SelectRegionActivity.class);
                // The region picker is started with the boolean extra "leve2" set to true.
                intent.putExtra("leve2", true);
                startActivityForResult(intent, REQUEST_SELECT_REGION);
            }
        });

        Button btnOK = (Button) this.findViewById(R.id.btnAddrOk);
        btnOK.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View arg0)
            {
                // The checks run in screen order. Each failure shows a toast and moves focus to
                // the field at fault, and every later check is skipped.
                if (bankName.length() <= 0)
                {
                    Toast.makeText(AddBankCardActivity.this, R.string.BankCard_BankName,
                            Toast.LENGTH_SHORT).show();
                    bankNameLayout.requestFocus();
                } else if (cityId.length() <= 0)
                {
                    Toast.makeText(AddBankCardActivity.this, R.string.BankCard_BankCity,
                            Toast.LENGTH_SHORT).show();
                    bankCityLayout.requestFocus();
                } else if (bankAddressEdit.getText().toString().trim().length() <= 0)
                {
                    Toast.makeText(AddBankCardActivity.this, R.string.BankCard_BankAddress,
                            Toast.LENGTH_SHORT).show();
                    bankAddressEdit.requestFocus();
                } else if (userNameEdit.getText().toString().trim().length() <= 0)
                {
                    Toast.makeText(AddBankCardActivity.this, R.string.BankCard_UserName,
                            Toast.LENGTH_SHORT).show();
                    userNameEdit.requestFocus();
                } else if (cardNoEdit.getText().toString().trim().length() < 12)
                {
                    if (cardNoEdit.getText().toString().trim().length() == 0)
                    {
                        Toast.makeText(AddBankCardActivity.this, R.string.BankCard_CardNo,
                                Toast.LENGTH_SHORT).show();
                    } else
                    {
                        Toast.makeText(AddBankCardActivity.this, R.string.BankCard_CardNoErrHint,
                                Toast.LENGTH_SHORT).show();
                    }
                    cardNoEdit.requestFocus();
                } else if (payPwdEdit.getText().toString().trim().length() < 6)
                {
                    if (payPwdEdit.getText().toString().trim().length() == 0)
                    {
                        Toast.makeText(AddBankCardActivity.this, R.string.BankCard_PayPwd,
                                Toast.LENGTH_SHORT).show();
                    } else
                    {
                        Toast.makeText(AddBankCardActivity.this, R.string.BankCard_PayPwdErrHint,
                                Toast.LENGTH_SHORT).show();
                    }
                    payPwdEdit.requestFocus();
                } else
                {
                    // This branch is reached only when every check passes. The status callback is
                    // attached before request is called, so the response always has a handler.
                    HandlerThread threadAddAddr = new HandlerThread(AddBankCardActivity.this,
                            true);
                    threadAddAddr
                            .setStatusCallback(new com.qh.utils.HandlerThread.StatusCallback()
                            {

                                @Override
                                public void ProcessStatusSuccess(JSONObject result)
                                        throws Exception
                                {
                                    setResult(Activity.RESULT_OK, null);
                                    finish();
                                }

                                @Override
                                public void ProcessStatusError(int msgType, int statusCode,
                                        String msg)
                                {
                                    // An error with msgType 2 and statusCode -1 is handled as a
                                    // wrong payment password: it gets its own message, and focus
                                    // returns to the password field. Any other error shows the
                                    // server's msg as a long toast.
                                    if (msgType == 2
                                            && statusCode == -1)
                                    {
                                        Toast.makeText(AddBankCardActivity.this,
                                                R.string.BankCard_PayPwdErr, Toast.LENGTH_SHORT)
                                                .show();
                                        payPwdEdit.requestFocus();
                                    } else
                                    {
                                        Toast.makeText(AddBankCardActivity.this, msg,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            });

                    // The free-text fields are URL-encoded as UTF-8 before they go into the JSON.
                    // cityId is sent exactly as the region picker returned it, and the credentials
                    // come from UserSession.
                    JSONObject params = new JSONObject();
                    try
                    {
                        params.put("userId", UserSession.userId);
                        params.put("userPwd", UserSession.userPwd);
                        params.put("bankName", URLEncoder.encode(bankName, "UTF-8"));
                        params.put("cityId", cityId);
                        params.put("openBank",
                                URLEncoder.encode(bankAddressEdit.getText().toString().trim(),
                                        "UTF-8"));
                        params.put("openName", URLEncoder.encode(userNameEdit.getText().toString()
                                .trim(), "UTF-8"));
                        params.put("openCard", URLEncoder.encode(cardNoEdit.getText().toString()
                                .trim(), "UTF-8"));
                        // The password goes through CommonUtils.encrypt three times, each call
                        // taking the previous call's output, and only the final result is sent.
                        params.put(
                                "payPwd",
                                CommonUtils.encrypt(CommonUtils.encrypt(CommonUtils.encrypt(payPwdEdit
                                        .getText().toString().trim()))));
                    } catch (Exception e)
                    {
                        // If building params throws, the stack trace is printed and the request
                        // still goes out with whatever keys were added before the failure.
                        e.printStackTrace();
                    }
                    threadAddAddr.request(true, "addBankCard", params.toString());
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A cancelled picker leaves bankName, cityId and their labels unchanged. The bank result
        // is read from the extra "bank". The city result supplies "id", which is stored, and
        // "region", which is displayed. Each label switches to clColor666 once a value has been
        // chosen.
        if (resultCode == Activity.RESULT_OK)
        {
            if (requestCode == REQUEST_SELECT_BANK)
            {
                bankName = data.getExtras().getString("bank");
                bankNameView.setText(bankName);
                bankNameView.setTextColor(getResources().getColor(R.color.clColor666));
            }
            if (requestCode == REQUEST_SELECT_REGION)
            {
                cityId = data.getExtras().getString("id");
                bankCityView.setText(data.getExtras().getString("region"));
                bankCityView.setTextColor(getResources().getColor(R.color.clColor666));
            }
        }

        // The superclass still receives every result, whatever its code.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
