/*
 * Resets a forgotten login password in two server-backed stages driven by two buttons. The verify
 * button looks up which phone or email is bound to the typed identifier, picks one as the channel
 * and requests a captcha there, which starts a 60-second resend countdown and sets bGetVefiry. The
 * query button then validates the form, has the server check the captcha and, only if that
 * succeeds, submits the new password. getPwdState, from the launching intent, decides how the
 * identifier is read and saved. vefiryType carries the chosen channel from the lookup to the
 * captcha check.
 */
package com.qh.qh2298;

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

import com.qh.qh2298.MyApplication;
import com.qh.common.AppConstants;
import com.app.utils.HandlerThread;
import com.app.utils.CommonUtils;
import com.qh.widget.EditTextWithDel;
import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;
import com.qh.widget.VerifyPicLayout;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetLoginPwd2Activity extends MyActivity {

    /**
     * Values for getPwdState, read from the "state" intent extra; in "user" mode the identifier is
     * a user name, otherwise it may be a phone number or an email.
     */
    public static int getPwdWithUser = 1; //通过用户名查找
    public static int getPwdWithMobile = 0;   //手机或邮箱查找

    private TextView tvSendCaptcha;
    private EditTextWithDel etUser;
    private EditText etVefiryCode;
    private EditText etPwd;
    private TextView btnVefiry;
    private ImageView ivPwdSetting;
    private Button btnQuery;
    private VerifyPicLayout layVefiryPic;
    /**
     * Holds "mobile", "userId" and "email" from the bind lookup; it stays null until
     * getUserBindMobile succeeds.
     */
    private Map<String, String> mMapBindPhone;
    private int getPwdState;
    private MyCountDown mc;
    /**
     * Becomes true only once a captcha request succeeds, and nothing shown resets it. Because
     * getVefiryCodeAction reads mMapBindPhone before that point, passing the check also means the
     * map is filled.
     */
    private boolean bGetVefiry;
    private static final int iReSendTime = 60000;
    /**
     * 0 selects the phone channel and 1 selects the email channel. getUserBindMobile sets it, and
     * the query button passes it to the captcha check.
     */
    private int vefiryType;

    /**
     * Checks run in a fixed order and stop at the first failure, which shows its own toast and,
     * for text fields, moves focus there. The password must be free of CJK characters, 6 to 20
     * characters long after trimming, and mixed alphanumeric. For example, "abc12" fails on length
     * before the mixing rule is checked.
     */
    private boolean CheckAllInfoIsOk() {

        if (etUser.getText().toString().trim().equals("")) {
            CommonUtils.showShortToast(this, getString(R.string.Forget_pwd_step1_error1));
            etUser.requestFocus();
            return false;
        } else if (!bGetVefiry) {
            CommonUtils.showShortToast(this, getString(R.string.Forget_pwd_step1_error4));
            return false;
        } else if (etVefiryCode.getText().toString().length() < 6) {
            CommonUtils.showShortToast(this, getString(R.string.Forget_pwd_step1_error3));
            etVefiryCode.requestFocus();
            return false;
        } else if (CommonUtils.containsCjkCharacters(etPwd.getText().toString())) {
            CommonUtils.showShortToast(this, getString(R.string.Error_Have_Chinese));
            etPwd.requestFocus();
            return false;
        } else if ((etPwd.getText().toString().trim().length() < 6 || etPwd.getText().toString().trim().length() > 20)) {
            CommonUtils.showShortToast(this, getString(R.string.Forget_PwdErr1));
            etPwd.requestFocus();
            return false;
        } else if (!CommonUtils.isAlphanumericMixed(etPwd.getText().toString())) {
            CommonUtils.showShortToast(this, getString(R.string.Forget_PwdErr4));
            etPwd.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * checkType 0 sends the bound mobile to "checkSmsCaptcha"; any other value sends the email to
     * "checkEmailCaptcha". Only the success callback continues, by submitting the new password.
     */
    private void checkSmsCaptchaAction(final int checkType) {
        HandlerThread handlerThread = new HandlerThread(this);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int ErrorCode, int SubErrCode, String ErrorMsg) {

            }

            @Override
            public void ProcessStatusSuccess(JSONObject Result) {
                doModifyPwdAction();
            }
        });

        JSONObject obj = new JSONObject();
        try {
            if (checkType == 0) obj.put("mobile", mMapBindPhone.get("mobile"));
            else obj.put("email", mMapBindPhone.get("email"));
            obj.put("captcha", etVefiryCode.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        handlerThread.request(true, checkType == 0 ? "checkSmsCaptcha" : "checkEmailCaptcha", obj.toString());
    }

    //修改密码
    private void doModifyPwdAction() {


        // On success this callback cancels the countdown and saves the credentials. It then closes
        // every activity registered with MyApplication.
        HandlerThread handlerThread = new HandlerThread(this);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int ErrorCode, int SubErrCode, String ErrorMsg) {
            }

            @Override
            public void ProcessStatusSuccess(JSONObject Result) {
                if (mc != null) {
                    mc.cancel();
                    mc = null;
                }

                CommonUtils.showShortToast(ForgetLoginPwd2Activity.this, getString(R.string.Forget_pwd_Success));

                AppConstants.userName = etUser.getText().toString();
                // The value kept locally is md5 applied three times to the trimmed password. The
                // request below sends md5 applied once.
                AppConstants.loginPwd = CommonUtils.md5Hex(CommonUtils.md5Hex(CommonUtils.md5Hex(etPwd.getText().toString().trim())));
                SharedPreferences pref = getSharedPreferences("data", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = pref.edit();
                editor.putString("UserPwd", AppConstants.loginPwd);
                // The typed identifier is saved under "mobile" in phone/email mode and under
                // "UserName" in user mode.
                if (getPwdState == getPwdWithMobile)
                    editor.putString("mobile", etUser.getText().toString());
                else if (getPwdState == getPwdWithUser)
                    editor.putString("UserName", etUser.getText().toString());
                editor.apply();

                MyApplication.getInstance().finishAll();
            }
        });

        String strNewPwd = etPwd.getText().toString().trim();
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", mMapBindPhone.get("userId"));
            // An empty oldPwd is sent because the user does not know the current password on this
            // path.
            obj.put("oldPwd", "");
            obj.put("newPwd", CommonUtils.md5Hex(strNewPwd));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        handlerThread.request(true, "setForgetLoginPwd", obj.toString());
    }

    //查询用户邮箱和手机号是否绑定
    private void getUserBindMobile() {

        HandlerThread handlerThread = new HandlerThread(this, true);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int ErrorCode, int SubErrCode, String ErrorMsg) {
                CommonUtils.showLongToast(ForgetLoginPwd2Activity.this, ErrorMsg);
            }

            @Override
            public void ProcessStatusSuccess(JSONObject Result) throws Exception {
                // The channel is picked in priority order. Email is chosen when the input contains
                // "@" in phone/email mode and an email is bound. Otherwise a bound mobile wins,
                // then a bound email. With nothing bound, a non-cancelable dialog closes the
                // screen. For example, in user mode with both bound, the mobile (type 0) is used.
                JSONObject extData = Result.getJSONObject("returnData");
                mMapBindPhone = new HashMap<String, String>();
                mMapBindPhone.put("mobile", extData.getString("mobile"));
                mMapBindPhone.put("userId", extData.getString("userId"));
                mMapBindPhone.put("email", extData.getString("email"));

                if (etUser.getText().toString().contains("@") && getPwdState == getPwdWithMobile && !TextUtils.isEmpty(mMapBindPhone.get("email"))) {
                    //查询的是邮箱，并且注册时绑定过邮箱
                    vefiryType = 1;
                    getVefiryCodeAction(vefiryType);
                } else if (!TextUtils.isEmpty(mMapBindPhone.get("mobile"))) {
                    vefiryType = 0;
                    getVefiryCodeAction(vefiryType);
                } else if (!TextUtils.isEmpty(mMapBindPhone.get("email"))) {
                    vefiryType = 1;
                    getVefiryCodeAction(vefiryType);
                } else {
                    new MyAlertDialog.Builder(ForgetLoginPwd2Activity.this)
                            .setTitle(getString(R.string.Alert_Information))
                            .setMessage(getString(R.string.forget_pay_pwd_error_nophone))
                            .setPositiveButton(getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).setCancelable(false).show();

                }
            }
        });

        JSONObject obj = new JSONObject();
        try {
            obj.put("userInfo", etUser.getText().toString());
            // The lookup type is "0" for phone/email mode and "1" otherwise.
            obj.put("type", getPwdState == getPwdWithMobile ? "0" : "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        handlerThread.request(true, "getMobileIsBind", obj.toString());
    }

    //获取验证码
    private void getVefiryCodeAction(final int vefiryType) {

        HandlerThread handlerThread = new HandlerThread(this);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int ErrorCode, int SubErrCode, String ErrorMsg) {
            }

            @Override
            public void ProcessStatusSuccess(JSONObject Result) {
                // After a successful send, this shows a hint with a masked mobile or email. It
                // also starts the resend countdown on btnVefiry, marks the captcha as requested
                // and enables the query button.
                tvSendCaptcha.setVisibility(View.VISIBLE);

                if (getPwdState == getPwdWithMobile) {
                    tvSendCaptcha.setText(String.format(getString(R.string.Forget_pwd_send_mobile_hint), mMapBindPhone.get("userId")));
                } else {
                    if (vefiryType == 0) {
                        CommonUtils.showShortToast(ForgetLoginPwd2Activity.this, getString(R.string.Forget_Paypwd_Send_captcha_success));
                        String strMobile = CommonUtils.maskRange(mMapBindPhone.get("mobile"), 3, 7);
                        tvSendCaptcha.setText(String.format(getString(R.string.Forget_pwd_send_captcha_hint), strMobile));
                    } else {
                        CommonUtils.showShortToast(ForgetLoginPwd2Activity.this, getString(R.string.Forget_Send_captcha_success_email));
                        String strEmail = CommonUtils.maskEmailAddress(mMapBindPhone.get("email"), 3, 2);
                        tvSendCaptcha.setText(String.format(getString(R.string.Forget_pwd_send_email_hint), strEmail));
                    }
                }

                // 60000 ms in 1000 ms steps lets MyCountDown show a falling seconds count and
                // keeps the button unclickable until it ends.
                mc = new MyCountDown(iReSendTime, 1000, btnVefiry);
                mc.start();
                bGetVefiry = true;
                btnQuery.setSelected(true);
                btnQuery.setEnabled(true);
            }
        });

        JSONObject obj = new JSONObject();
        try {
            if (vefiryType == 0)
                obj.put("mobile", mMapBindPhone.get("mobile"));
            else obj.put("email", mMapBindPhone.get("email"));
            // The same smsType "2" is sent for both the SMS and the email request.
            obj.put("smsType", "2");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        handlerThread.request(true, vefiryType == 0 ? "sendSmsCaptcha" : "sendEmailCaptcha", obj.toString());
    }

    private void initUi() {

        etUser = (EditTextWithDel) findViewById(R.id.etUser);

        btnVefiry = (TextView) findViewById(R.id.btnVerify);
        btnVefiry.setOnClickListener(this);
        etVefiryCode = (EditText) findViewById(R.id.etVefiryCode);
        etPwd = (EditText) findViewById(R.id.etPwd);
        ivPwdSetting = (ImageView) findViewById(R.id.ivPwdSetting);
        ivPwdSetting.setOnClickListener(this);

        layVefiryPic = (VerifyPicLayout) findViewById(R.id.layVerifyPic);

        btnQuery = (Button) findViewById(R.id.btnQuery);
        btnQuery.setOnClickListener(this);

        tvSendCaptcha = (TextView) findViewById(R.id.tvSendCaptcha);
        // The hint stays hidden until a captcha has been sent.
        tvSendCaptcha.setVisibility(View.GONE);

        if (getPwdState == getPwdWithMobile) {
            etUser.setHint(getString(R.string.forget_pay_pwd_phone_email));
        }
    }

    private void showVerifyPicLayout() {
        // Clearing the identifier is blocked while the picture check is shown, since that check
        // was given the current identifier. A successful check re-enables clearing and requests
        // the captcha on the channel already in vefiryType.
        etUser.disableClear();
        layVefiryPic.setUserId(etUser.getText().toString());
        layVefiryPic.show();

        layVefiryPic.setVefiryCallBack(new VerifyPicLayout.VerifyCallback() {
            @Override
            public void vefirySuccess() {
                etUser.enableClear();
                getVefiryCodeAction(vefiryType);
            }

            @Override
            public void setEditTextEnable(Boolean enable) {
                // The picture layout uses this to stop or restore touch focus on all three input
                // fields together.
                etPwd.setFocusableInTouchMode(enable);
                etUser.setFocusableInTouchMode(enable);
                etVefiryCode.setFocusableInTouchMode(enable);
            }
        });
    }

    private void setUiWithState(int state) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_login_pwd_2);
        // Registering here lets finishAll close this screen once the reset succeeds.
        MyApplication.getInstance().addActivity(this);
        initTitle(R.string.Title_Forget_Login_Pwd);
        setTitleMenu(null, null);

        // A missing extra defaults to 0, which is getPwdWithMobile.
        getPwdState = getIntent().getIntExtra("state", 0);

        initUi();
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btnTitleBack:
                // The back button removes the activity from the registry before finishing, so
                // finishAll no longer tracks it.
                MyApplication.getInstance().removeActivity(this);
                finish();
                break;
            case R.id.btnQuery:
                if (CheckAllInfoIsOk()) {
                    checkSmsCaptchaAction(vefiryType);
                }
                break;
            case R.id.btnVerify:
                // An empty identifier gets a mode-specific message, and no lookup is sent.
                if (etUser.getText().toString().trim().equals("")) {
                    if (getPwdState == getPwdWithMobile) {
                        CommonUtils.showShortToast(this, getString(R.string.Forget_pwd_step1_error5));
                    } else {
                        CommonUtils.showShortToast(this, getString(R.string.Forget_pwd_step1_error1));
                    }
                    return;
                }
                //查询手机和邮箱是否绑定
                getUserBindMobile();

                break;

            case R.id.ivPwdSetting:
                // The selected icon state means the password is shown in plain text; toggling
                // swaps the transformation method to match.
                if (ivPwdSetting.isSelected()) {
                    ivPwdSetting.setSelected(false);
                    etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    ivPwdSetting.setSelected(true);
                    etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Drives the resend label on the given TextView and blocks clicks on it until time runs out.
     */
    public class MyCountDown extends CountDownTimer {

        private Context mContext;
        private TextView tvCountDown;

        public MyCountDown(long millisInFuture, long countDownInterval, TextView tv) {
            super(millisInFuture, countDownInterval);
            tvCountDown = tv;
            // The context is taken from the view so string resources can be read without the
            // activity.
            mContext = tvCountDown.getContext();
        }

        @Override
        public void onFinish() {
            // At the end the label reads "get verify" again and becomes clickable, so a new lookup
            // and send can start.
            tvCountDown.setText(mContext.getString(R.string.forget_pay_pwd_get_verify));
            tvCountDown.setClickable(true);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The label shows whole seconds left. For example, 45300 ms remaining becomes 45300 /
            // 1000 = 45.
            tvCountDown.setText(String.format(mContext.getResources().getString(R.string.login_later_send), (int) millisUntilFinished / 1000));
            tvCountDown.setClickable(false);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops further ticks from updating the button after the activity is
        // destroyed.
        if (mc != null) {
            mc.cancel();
            mc = null;
        }
        super.onDestroy();
    }

}
