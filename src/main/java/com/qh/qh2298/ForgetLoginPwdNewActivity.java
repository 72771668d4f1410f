/*
 * Runs a forgotten-login-password reset in which the user enters an account, the server reports
 * the mobile number and e-mail bound to it, a captcha goes out by SMS or e-mail, and a new
 * password is submitted once that captcha checks out. Each step is an HandlerThread request whose
 * success callback starts the next. checkMobileBound fills contactInfo and picks sendChannel.
 * sendCaptcha starts the countdown and sets captchaSent. The query button then runs validateInput,
 * checkCaptcha and submitNewPassword in that order. contactInfo is only filled by a successful
 * lookup, and captchaSent gates the query step, so the later requests always find it set.
 */
package com.qh.qh2298;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qh.qh2298.MyApplication;
import com.qh.common.UserSession;
import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.EditTextWithDel;
import com.qh.widget.MyActivity;
import com.qh.widget.VerifyPicLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetLoginPwdNewActivity extends MyActivity {

    /**
     * Resend lockout length: 60000 ms, counted down by CaptchaCountDownTimer in 1000 ms ticks, so
     * the verify button shows the seconds left, starting from 60.
     */
    private final static int COUNTDOWN_MILLIS = 60000;
    private EditTextWithDel accountInput;
    private TextView verifyButton;
    private EditText codeInput;
    private EditText passwordInput;

    private VerifyPicLayout verifyPicLayout;
    private Button queryButton;
    private TextView captchaHint;
    /**
     * Read from the "state" extra and compared with MODE_PHONE or MODE_USERNAME. It chooses the
     * account hint, the error toasts, the lookup "type" and the preference keys written after a
     * reset.
     */
    private int mode;
    // 0 = captcha via SMS, 1 = captcha via e-mail
    private int sendChannel;
    /**
     * Holds the "mobile", "userId" and "email" values from the last successful getMobileIsBind
     * reply. It stays null until then and is replaced on each lookup.
     */
    private Map<String, String> contactInfo;
    /**
     * Set to true only after a captcha send succeeds, and validateInput refuses to submit until it
     * is.
     */
    private boolean captchaSent;
    /**
     * MODE_PHONE is 0, which is also what mode gets when the launching intent has no "state"
     * extra.
     */
    public static int MODE_PHONE = 0;
    public static int MODE_USERNAME = 1;

    private ImageView passwordToggle;
    /**
     * The running resend countdown. It is cancelled in onDestroy and after a successful reset so
     * onTick stops updating verifyButton.
     */
    private CaptchaCountDownTimer countDownTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_login_pwd_new);
        MyApplication.getInstance().addActivity(this);
        setTitleRes(R.string.Title_Forget_Login_Pwd);
        mode = getIntent().getIntExtra("state", 0);
        initViews();
    }

    private void initViews() {
        accountInput = (EditTextWithDel) findViewById(R.id.etUser);
        verifyButton = (TextView) findViewById(R.id.btnVerify);
        verifyButton.setOnClickListener(this);
        codeInput = (EditText) findViewById(R.id.etVefiryCode);
        passwordInput = (EditText) findViewById(R.id.etPwd);
        passwordToggle = (ImageView) findViewById(R.id.ivPwdSetting);
        passwordToggle.setOnClickListener(this);

        verifyPicLayout = (VerifyPicLayout) findViewById(R.id.layVerifyPic);
        queryButton = (Button) findViewById(R.id.btnQuery);
        queryButton.setOnClickListener(this);
        captchaHint = (TextView) findViewById(R.id.tvSendCaptcha);
        // Hidden until a captcha send succeeds, at which point sendCaptcha makes it visible and
        // fills in the destination.
        captchaHint.setVisibility(View.GONE);
        // Phone mode also accepts an e-mail address (checkMobileBound looks for "@"), so the hint
        // is switched to the phone-or-e-mail text.
        if (mode == MODE_PHONE) {
            accountInput.setHint(getString(R.string.forget_pay_pwd_phone_email));
        }
    }

    private void onModeChanged(int newMode) {
        if (mode == MODE_PHONE) {
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops later ticks from writing to the views of a destroyed activity.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivPwdSetting:
                // The icon's selected state records whether the password is shown. Selected means
                // plain text via HideReturnsTransformationMethod; tapping again restores the
                // masking transformation.
                if (passwordToggle.isSelected()) {
                    passwordToggle.setSelected(false);
                    passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    passwordToggle.setSelected(true);
                    passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            case R.id.btnVerify:
                // A blank or whitespace-only account stops before any request, and the toast
                // wording depends on mode.
                if (accountInput.getText().toString().trim().equals("")) {
                    if (mode == MODE_PHONE) {
                        CommonUtils.showToast(this, getString(R.string.Forget_pwd_step1_error5));
                    } else {
                        CommonUtils.showToast(this, getString(R.string.Forget_pwd_step1_error1));
                    }
                    return;
                }
                checkMobileBound();
                break;
            case R.id.btnQuery:
                // The server is contacted only when every local check passes. The captcha is
                // checked on whichever channel the last lookup chose.
                if (validateInput()) {
                    checkCaptcha(sendChannel);
                }
                break;
            case R.id.btnTitleBack:
                // Removed from MyApplication's activity list before finishing so finishAll no
                // longer tracks it.
                MyApplication.getInstance().removeActivity(this);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Checks in this order, and on the first failure shows a toast, usually focuses the offending
     * field and returns false. The checks are: non-blank account, captcha already sent, code at
     * least 6 characters, no Chinese characters in the password, trimmed password length 6 to 20
     * inclusive, then CommonUtils.isValidPassword.
     */
    private boolean validateInput() {
        if (accountInput.getText().toString().trim().equals("")) {
            CommonUtils.showToast(this, getString(R.string.Forget_pwd_step1_error1));
            accountInput.requestFocus();
            return false;
        }
        if (!captchaSent) {
            CommonUtils.showToast(this, getString(R.string.Forget_pwd_step1_error4));
            return false;
        }
        // The length is counted on the untrimmed text, while checkCaptcha sends the trimmed value.
        if (codeInput.getText().toString().length() < 6) {
            CommonUtils.showToast(this, getString(R.string.Forget_pwd_step1_error3));
            codeInput.requestFocus();
            return false;
        }
        if (CommonUtils.containsChinese(passwordInput.getText().toString())) {
            Toast.makeText(this, R.string.Error_Have_Chinese, Toast.LENGTH_SHORT).show();
            passwordInput.requestFocus();
            return false;
        }

        // Both bounds are inclusive on the trimmed text. For example, "abc12" (5 characters) and a
        // 21-character password both get Forget_PwdErr1, while 6 or 20 characters pass.
        if (passwordInput.getText().toString().trim().length() < 6 || passwordInput.getText().toString().trim().length() > 20) {
            CommonUtils.showToast(this, getString(R.string.Forget_PwdErr1));
            passwordInput.requestFocus();
            return false;
        }

        if (!CommonUtils.isValidPassword(passwordInput.getText().toString())) {
            CommonUtils.showToast(this, getString(R.string.Forget_PwdErr4));
            passwordInput.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Shows the picture check for the typed account and disables the account field's clear control
     * while it is open. On success the control is re-enabled and a captcha is sent on the current
     * sendChannel. setEditTextEnable switches whether the three inputs can take focus by touch.
     */
    private void setupVerifyPic() {
        accountInput.disableClear();
        verifyPicLayout.setUserId(accountInput.getText().toString());
        verifyPicLayout.show();
        verifyPicLayout.setVefiryCallBack(new VerifyPicLayout.VerifyCallback() {
            @Override
            public void vefirySuccess() {
                accountInput.enableClear();
                sendCaptcha(sendChannel);
            }

            @Override
            public void setEditTextEnable(Boolean status) {
                passwordInput.setFocusableInTouchMode(status);
                accountInput.setFocusableInTouchMode(status);
                codeInput.setFocusableInTouchMode(status);
            }
        });
    }

    /**
     * Posts getMobileIsBind with the raw account text as "userInfo" and "type" set to "0" in phone
     * mode or "1" otherwise. The reply decides which channel the captcha uses.
     */
    private void checkMobileBound() {
        HandlerThread transHanderThread;

        transHanderThread = new HandlerThread(this, true);
        transHanderThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject jsonObject) throws Exception {
                // getString throws if any of the three keys is missing, and the exception
                // propagates out of this callback before contactInfo is complete.
                jsonObject = jsonObject.getJSONObject("returnData");
                contactInfo = new HashMap<String, String>();
                contactInfo.put("mobile", jsonObject.getString("mobile"));
                contactInfo.put("userId", jsonObject.getString("userId"));
                contactInfo.put("email", jsonObject.getString("email"));
                if (accountInput.getText().toString().indexOf("@") != -1 && mode == MODE_PHONE && !TextUtils.isEmpty(contactInfo.get("email"))) {
                    sendChannel = 1;
                    sendCaptcha(sendChannel);
                } else if (!TextUtils.isEmpty(contactInfo.get("mobile"))) {
                    sendChannel = 0;
                    sendCaptcha(sendChannel);
                } else if (!TextUtils.isEmpty(contactInfo.get("email"))) {
                    sendChannel = 1;
                    sendCaptcha(sendChannel);
                } else {
                    // With neither a mobile nor an e-mail bound no captcha can be sent, so a
                    // non-cancelable dialog closes this screen on OK.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ForgetLoginPwdNewActivity.this);
                    builder.setTitle(getString(R.string.Alert_Information)).setMessage(getString(R.string.forget_pay_pwd_error_nophone))
                            .setPositiveButton(getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ForgetLoginPwdNewActivity.this.finish();
                                }
                            }).setCancelable(false).show();
                }
            }

            @Override
            public void ProcessStatusError(int returnCode, int code, String message) {
                // A failed lookup only shows the server message, leaving contactInfo and
                // sendChannel as they were.
                Toast.makeText(ForgetLoginPwdNewActivity.this, message, Toast.LENGTH_LONG).show();
            }
        });
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userInfo", accountInput.getText().toString());
            jsonObject.put("type", mode == MODE_PHONE ? "0" : "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        transHanderThread.request(true, "getMobileIsBind", jsonObject.toString());
    }

    /**
     * Sends a captcha with "smsType" "2" to the contact chosen by channel (0 for SMS, anything
     * else for e-mail) through the matching endpoint. On success it shows where the code went,
     * locks the verify button behind the countdown, sets captchaSent and enables the query button.
     */
    private void sendCaptcha(final int channel) {
        HandlerThread handlerThread;

        handlerThread = new HandlerThread(this);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject jsonObject) throws Exception {
                captchaHint.setVisibility(View.VISIBLE);
                // Phone mode always fills the hint with userId, whatever the channel. Username
                // mode shows a toast and the masked mobile number or e-mail instead.
                if (mode == MODE_PHONE) {
                    captchaHint.setText(String.format(getString(R.string.Forget_pwd_send_mobile_hint), contactInfo.get("userId")));
                } else {
                    if (channel == 0) {
                        CommonUtils.showToast(ForgetLoginPwdNewActivity.this, getString(R.string.Forget_Paypwd_Send_captcha_success));
                        String mobile = CommonUtils.maskMiddle(contactInfo.get("mobile"), 3, 7);
                        captchaHint.setText(String.format(getString(R.string.Forget_pwd_send_captcha_hint), mobile));
                    } else {
                        CommonUtils.showToast(ForgetLoginPwdNewActivity.this, getString(R.string.Forget_Send_captcha_success_email));
                        String email = CommonUtils.maskEmail(contactInfo.get("email"), 3, 2);
                        captchaHint.setText(String.format(getString(R.string.Forget_pwd_send_email_hint), email));
                    }
                }
                // The countdown makes verifyButton unclickable on every tick and re-enables it in
                // onFinish, which limits resends to one per 60 seconds.
                countDownTimer = new CaptchaCountDownTimer(COUNTDOWN_MILLIS, 1000, verifyButton);
                countDownTimer.start();
                captchaSent = true;
                queryButton.setSelected(true);
                queryButton.setEnabled(true);
            }

            @Override
            public void ProcessStatusError(int returnCode, int code, String message) {

            }
        });
        JSONObject jsonObject = new JSONObject();
        try {
            if (channel == 0) {
                jsonObject.put("mobile", contactInfo.get("mobile"));
            } else {
                jsonObject.put("email", contactInfo.get("email"));
            }
            jsonObject.put("smsType", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handlerThread.request(true, channel == 0 ? "sendSmsCaptcha" : "sendEmailCaptcha", jsonObject.toString());
    }

    /**
     * Sends the trimmed code with the same mobile or e-mail the captcha was sent to, to
     * checkSmsCaptcha or checkEmailCaptcha. Only a successful check leads on to submitNewPassword.
     */
    private void checkCaptcha(final int channel) {
        HandlerThread handlerThread;

        handlerThread = new HandlerThread(this);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject jsonObject) throws Exception {
                submitNewPassword();
            }

            @Override
            public void ProcessStatusError(int returnCode, int code, String message) {

            }
        });
        JSONObject jsonObject = new JSONObject();
        try {
            if (channel == 0) {
                jsonObject.put("mobile", contactInfo.get("mobile"));
            } else {
                jsonObject.put("email", contactInfo.get("email"));
            }
            jsonObject.put("captcha", codeInput.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handlerThread.request(true, channel == 0 ? "checkSmsCaptcha" : "checkEmailCaptcha", jsonObject.toString());
    }

    /**
     * Posts setForgetLoginPwd with contactInfo's userId and the trimmed password passed once
     * through CommonUtils.encrypt. On success it stops the countdown, stores the account and the
     * password passed three times through encrypt in UserSession and the "data" preferences, then
     * finishes every tracked activity.
     */
    private void submitNewPassword() {
        HandlerThread handlerThread;

        handlerThread = new HandlerThread(this);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject jsonObject) throws Exception {
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                    countDownTimer = null;
                }
                CommonUtils.showToast(ForgetLoginPwdNewActivity.this, getString(R.string.Forget_pwd_Success));
                UserSession.account = accountInput.getText().toString();
                UserSession.password = CommonUtils.encrypt(CommonUtils.encrypt(CommonUtils.encrypt(passwordInput.getText().toString().trim())));
                SharedPreferences.Editor editor = getSharedPreferences("data", MODE_PRIVATE).edit();
                editor.putString("", UserSession.password);
                // The account is saved under "mobile" with loginType 1 in phone mode, or under
                // "UserName" with loginType 2 in username mode.
                if (mode == MODE_PHONE) {
                    editor.putString("mobile", accountInput.getText().toString());
                    editor.putInt("loginType", 1);
                } else if (mode == MODE_USERNAME) {
                    editor.putString("UserName", accountInput.getText().toString());
                    editor.putInt("loginType", 2);
                }
                // apply writes in the background, so the edits are committed in memory before
                // finishAll closes the screens.
                editor.apply();
                MyApplication.getInstance().finishAll();
            }

            @Override
            public void ProcessStatusError(int returnCode, int code, String message) {

            }
        });
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", contactInfo.get("userId"));
            jsonObject.put("", "");
            jsonObject.put("", CommonUtils.encrypt(passwordInput.getText().toString().trim()));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handlerThread.request(true, "setForgetLoginPwd", jsonObject.toString());
    }

    /**
     * Drives a TextView through the resend lockout. Each tick shows the whole seconds remaining
     * and disables clicks, and the finish restores the "get code" text and clickability.
     */
    public class CaptchaCountDownTimer extends CountDownTimer {

        private TextView hintView;
        private Context context;

        public CaptchaCountDownTimer(long millisInFuture, long countDownInterval, TextView v) {
            super(millisInFuture, countDownInterval);
            hintView = v;
            context = v.getContext();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The long is cast to int before the integer division, so the fraction is dropped. For
            // example, 59400 ms left displays 59.
            hintView.setText(String.format(context.getResources().getString(R.string.login_later_send), (int) millisUntilFinished / 1000));
            hintView.setClickable(false);
        }

        @Override
        public void onFinish() {
            hintView.setText(context.getString(R.string.forget_pay_pwd_get_verify));
            hintView.setClickable(true);
        }
    }
}
