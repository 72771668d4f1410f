/*
 * First step of a password reset. It shows the number passed in the "phone" extra in masked,
 * read-only form, sends an SMS captcha to it, and then verifies the captcha the user types. The
 * send button starts a HandlerThread request, and only a successful reply starts MyCountDown,
 * which turns that same button into a disabled 60-second countdown. The submit button sends the
 * typed captcha with the unmasked number, and on success opens SetPwdSubmitActivity.
 */
package com.qh.qh2298;

import android.app.Activity;
import android.content.Context;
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

import com.qh.qh2298.MyApplication;
import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.MyActivity;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SetPwdActivity extends MyActivity {
    private EditText etPhone;
    private TextView btnSendCaptcha;
    private EditText etInputCaptcha;
    /**
     * Holds the unmasked number from the intent. The phone field only shows a masked copy, so both
     * requests use this value instead of the field text.
     */
    private String oldPhone = "";
    private MyCountDown mCountDown;
    /**
     * Countdown length in milliseconds before another captcha can be requested.
     */
    private static final int iReSendTime = 60000;

    /**
     * Drives the resend label. Each tick shows the remaining whole seconds through the
     * login_later_send format and blocks clicks, and the finish restores the resend text and
     * clickability.
     */
    public class MyCountDown extends CountDownTimer {
        private TextView tvCountDown;
        private Context mContext;

        public MyCountDown(long millisInFuture, long countDownInterval, TextView tv) {
            super(millisInFuture, countDownInterval);
            tvCountDown = tv;
            // The view's context is expected to be an Activity, because onTick casts it to check
            // whether that activity is finishing.
            mContext = tv.getContext();
        }

        @Override
        public void onFinish() {
            tvCountDown.setText("再次获取验证码");
            tvCountDown.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Skips updates once the activity is finishing, so a late tick does not rewrite the
            // label during shutdown.
            if (!((Activity) mContext).isFinishing()) {
                // The int cast applies before the division, so 42500 ms remaining shows as 42
                // seconds.
                tvCountDown.setText(String.format(mContext.getResources().getString(R.string.login_later_send), (int) millisUntilFinished / 1000));
                tvCountDown.setClickable(false);
            }
        }

    }

    /**
     * Requests an SMS captcha for the given number with smsType "2". The countdown is only created
     * in the success callback, so a failed request leaves the button clickable.
     */
    private void getVefiryCodeAction(String phone) {
        HandlerThread thread = new HandlerThread(this);
        thread.setCallback(new HandlerThread.StatusCallback() {

            @Override
            public void ProcessStatusSuccess(JSONObject jsonDecode) throws Exception {
                CommonUtils.showShortToast(SetPwdActivity.this, getString(R.string.Register_Send_captcha_success_phone));
                // The new timer is stored in the field so that onDestroy cancels the most recent
                // one.
                mCountDown=new MyCountDown(iReSendTime, 1000, btnSendCaptcha);
                mCountDown.start();
            }

            @Override
            public void ProcessStatusError(int statusCode, int iError, String errorInfo) {

            }
        });
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", phone);
            json.put("smsType", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        thread.request(true, "sendSmsCaptcha", json.toString());

    }

    private void initUi() {
        initTitle(R.string.Title_Modify_LoginPwd);
        setTitleMenu(null, null);
        etPhone = (EditText) findViewById(R.id.etPhone);
        btnSendCaptcha = (TextView) findViewById(R.id.btnVerifyPhone);
        btnSendCaptcha.setOnClickListener(this);
        etInputCaptcha = (EditText) findViewById(R.id.etVefiryPhone);
        Button btnSubmit = (Button) this.findViewById(R.id.btnBottom);
        btnSubmit.setOnClickListener(this);
        btnSubmit.setSelected(true);
        etInputCaptcha.requestFocus();
        btnSubmit.setText(getString(R.string.bind_phone_submit));
        oldPhone = getIntent().getStringExtra("phone");
        String remindPhone = TextUtils.isEmpty(oldPhone) ? "" : CommonUtils.maskPhoneNumber(oldPhone);
        etPhone.setText(remindPhone);
        etPhone.setEnabled(false);
        // Blocks every edit. An insertion (non-empty source) is replaced by nothing, and a
        // deletion (empty source) is replaced by the very text it would remove, so the masked
        // number stays exactly as set above.
        etPhone.setFilters(new InputFilter[]{new InputFilter() {
            @Override
            public CharSequence filter(CharSequence charSequence, int i, int i1, Spanned spanned, int i2, int i3) {
                if (charSequence.length() < 1) {
                    return spanned.subSequence(i2, i3);
                }
                return "";
            }
        }});
        final ImageButton btnBack = (ImageButton) findViewById(R.id.btnTitleBack);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Calls the application-wide finishAll instead of finish, the same call
                // SetPwdSubmitActivity makes on back and after a successful change.
                MyApplication.getInstance().finishAll();

            }
        });
        // Registers this screen with the same application instance whose finishAll the back
        // buttons call.
        MyApplication.getInstance().addActivity(this);
    }

    /**
     * Verifies the typed captcha for the number. Success opens the second step with no extras, and
     * that screen builds its request from AppConstants rather than from anything passed here.
     */
    public void checkCaptchaAction(String phone) {
        HandlerThread thread = new HandlerThread(this);
        thread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject jsonDecode) throws Exception {
                CommonUtils.startActivityWithExtras(SetPwdActivity.this, SetPwdSubmitActivity.class, new BasicNameValuePair[0]);
            }

            @Override
            public void ProcessStatusError(int statusCode, int iError, String errorInfo) {

            }
        });
        JSONObject json = new JSONObject();
        try {
            json.put("mobile", phone);
            json.put("captcha", etInputCaptcha.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        thread.request(true, "checkSmsCaptcha", json.toString());

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBottom) {
            String phone = etPhone.getText().toString().trim();
            checkCaptchaAction(oldPhone);
        } else if (id == R.id.btnVerifyPhone) {
            String checkNo = etPhone.getText().toString().trim();
            // The intent's number must look like a mobile number or an email address; otherwise a
            // toast is shown and no captcha is requested.
            if (!CommonUtils.isMobileNumber(oldPhone) && !CommonUtils.isEmail(oldPhone)) {
                CommonUtils.showShortToast(SetPwdActivity.this, getResources().getString(R.string.bind_phone_input_error));
                return;
            }
            getVefiryCodeAction(oldPhone);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd);
        initUi();
    }

    @Override
    protected void onDestroy() {
        // Cancelling stops pending ticks and onFinish from touching the button after the activity
        // is gone.
        if (mCountDown != null) {
            mCountDown.cancel();
            mCountDown = null;
        }

        super.onDestroy();
    }
}
