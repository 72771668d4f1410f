/*
 * Checks the account's bound phone with an SMS code and then opens SetPayPasswordActivity. The
 * number comes from AppConstants.mobile and is shown masked in a read-only field; both requests
 * send the unmasked oldPhone. The send button asks sendSmsCaptcha for a code and, on success,
 * starts a 60-second MyCountDown that keeps the button unclickable while it runs. Submit posts the
 * typed code to checkSmsCaptcha; success opens SetPayPasswordActivity for result, and a RESULT_OK
 * reply finishes this screen. onDestroy cancels any running countdown.
 */
package com.qh.qh2298;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.qh.common.AppConstants;
import com.qh.qh2298.MyApplication;
import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.MyActivity;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The setOnClickListener(this) calls compile only because MyActivity already implements
 * View.OnClickListener; onClick here overrides that handler.
 */
public class ModifyPayPwdFragmentActivity extends MyActivity {
    private TextView btnSendCaptcha;
    private EditText etPhone;
    private EditText etInputCaptcha;
    /**
     * Both requests use this raw number, never the masked text shown in etPhone.
     */
    private String oldPhone = "";
    private MyCountDown mCountDown;
    /**
     * Request code for SetPayPasswordActivity; onActivityResult finishes this screen only for this
     * code.
     */
    private static final int REQUEST_CODE_BANK_CARD_DEL = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_pay_pwd);
        initUi();
    }

    private void initUi() {
        initTitle(R.string.Title_Modify_PayPwd);
        // A non-empty titleName extra replaces the default title that was set just above.
        String sTitle = getIntent().getStringExtra("titleName");
        if (sTitle != null && !sTitle.equals("")) {
            initTitle(sTitle);
        }
        setTitleMenu(null, null);
        etPhone = (EditText) findViewById(R.id.etPhone);
        btnSendCaptcha = (TextView) findViewById(R.id.btnVerifyPhone);
        btnSendCaptcha.setOnClickListener(this);
        etInputCaptcha = (EditText) findViewById(R.id.etVefiryPhone);

        Button btnSubmit = (Button) findViewById(R.id.btnBottom);
        btnSubmit.setOnClickListener(this);
        btnSubmit.setSelected(true);
        etInputCaptcha.requestFocus();
        btnSubmit.setText(getString(R.string.bind_phone_submit));

        oldPhone = AppConstants.mobile;
        String phoneNum = oldPhone;
        // An empty mobile shows an empty field; any other value is shown masked through
        // CommonUtils.maskPhoneNumber.
        phoneNum = TextUtils.isEmpty(oldPhone) ? "" : CommonUtils.maskPhoneNumber(oldPhone);
        etPhone.setText(phoneNum);
        etPhone.setEnabled(false);
        // Inserted text is replaced by nothing, and a deletion (empty source) gets back the span
        // it would remove, so the field cannot change; the filter is installed after setText
        // because filters also run on setText and would have blanked the number.
        etPhone.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end,
                                       Spanned dest, int dstart, int dend) {
                if (source.length() < 1) {
                    return dest.subSequence(dstart, dend);
                }
                return "";
            }
        }});

        ImageButton btnTitleBack = (ImageButton) findViewById(R.id.btnTitleBack);
        btnTitleBack.setVisibility(View.VISIBLE);
        btnTitleBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication.getInstance().finishAll();
            }
        });

        // Registers this screen with MyApplication, the same object whose finishAll the back
        // button calls.
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnBottom:
                String str = etPhone.getText().toString().trim();
                checkCaptchaAction(oldPhone);
                break;
            case R.id.btnVerifyPhone:
                String phone = etPhone.getText().toString().trim();
                // Validates oldPhone, not the field text: a number that is neither a mobile number
                // nor an email, such as an empty one, only shows a toast.
                if (!CommonUtils.isMobileNumber(oldPhone) && !CommonUtils.isEmail(oldPhone)) {
                    CommonUtils.showShortToast(this, getResources().getString(R.string.bind_phone_input_error));
                } else {
                    getVefiryCodeAction(oldPhone);
                }
                break;
        }
    }

    /**
     * 60 * 1000 = 60000 ms, the span during which the send button stays unclickable.
     */
    private static final int iReSendTime = 60 * 1000;

    private void getVefiryCodeAction(String phone) {
        HandlerThread httpRequest = new HandlerThread(this);
        httpRequest.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject jsonObject) {
                CommonUtils.showShortToast(ModifyPayPwdFragmentActivity.this, getString(R.string.Register_Send_captcha_success_phone));
                // The countdown starts only after the server accepts the send, ticking every 1000
                // ms so the label counts down in seconds.
                mCountDown = new MyCountDown(iReSendTime, 1000, btnSendCaptcha);
                mCountDown.start();
            }

            @Override
            public void ProcessStatusError(int what, int status, String sError) {

            }
        });
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", phone);
            json.put("smsType", "5");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpRequest.request(true, "sendSmsCaptcha", json.toString());
    }

    /**
     * Drives the send button's label: each tick shows the remaining seconds and keeps it
     * unclickable, and onFinish restores fixed text and clickability.
     */
    public class MyCountDown extends CountDownTimer {
        private Context mContext;
        private TextView tvCountDown;

        public MyCountDown(long millisInFuture, long countDownInterval,
                           TextView tv) {
            super(millisInFuture, countDownInterval);

            tvCountDown = tv;
            mContext = tv.getContext();
        }

        @Override
        public void onFinish() {
            String result = "再次获取验证码";
            tvCountDown.setText(result);
            tvCountDown.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // mContext is the TextView's context and must be an Activity for this cast; ticks
            // arriving while the activity is finishing are skipped.
            if (!(((Activity) mContext).isFinishing())) {
                String result = mContext.getResources().getString(
                        R.string.login_later_send);
                // The cast applies before the division: 59400 ms gives 59400 / 1000 = 59, which
                // fills the format placeholder in login_later_send.
                result = String.format(result, (int) millisUntilFinished / 1000);
                tvCountDown.setText(result);
                tvCountDown.setClickable(false);
            }
        }

    }


    /**
     * Sends oldPhone with the typed code as-is, with no local check, so an empty code still
     * reaches checkSmsCaptcha.
     */
    public void checkCaptchaAction(String phone) {
        HandlerThread httpRequest = new HandlerThread(this);
        httpRequest.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject jsonObject) {
                CommonUtils.startActivityForResultWithExtras(ModifyPayPwdFragmentActivity.this, SetPayPasswordActivity.class, REQUEST_CODE_BANK_CARD_DEL,
                        new BasicNameValuePair[0]);
            }

            @Override
            public void ProcessStatusError(int what, int status, String sError) {

            }
        });
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", phone);
            json.put("captcha", etInputCaptcha.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        httpRequest.request(true, "checkSmsCaptcha", json.toString());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result from SetPayPasswordActivity, such as cancel, leaves this screen open.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_BANK_CARD_DEL) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops further onTick and onFinish calls on the button after the activity is
        // gone.
        if (mCountDown != null) {
            mCountDown.cancel();
        }
        super.onDestroy();
    }


}
