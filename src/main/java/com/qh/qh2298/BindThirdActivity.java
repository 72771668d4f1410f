/*
 * Links a third-party identity, whose openId and thirdType come from the launching intent, to a
 * user account in one of two modes that the checkloginway view toggles. In phone mode the send
 * button checks the number and requests an SMS captcha; success starts a countdown and enables the
 * bind button. Pressing bind with a six-character code runs checkSmsCaptcha, then userThirdBind,
 * and a status 2 / error -1 reply opens BindRegisterActivity, whose OK result also closes this
 * screen. In account mode the second field holds a password, which is hashed and sent to
 * userAccountThirdBind. Every successful bind sets RESULT_OK and finishes.
 */
package com.qh.qh2298;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.MyActivity;
import com.qh.widget.SendCodeTimer;
import com.qh.widget.VerifyPicLayout;

import org.json.JSONException;
import org.json.JSONObject;

public class BindThirdActivity extends MyActivity {
    /**
     * Countdown length in milliseconds; SendCodeTimer ticks every 1000 ms, so the send button
     * counts down through 60 ticks.
     */
    private static final int iReSendTime = 60000;
    /**
     * Request code for BindRegisterActivity, matched in onActivityResult so only that screen's OK
     * result closes this one.
     */
    private static final int REQUEST_CODE_REGISTER = 100;
    private EditText edtPhone = null;
    private EditText edtCaptcha = null;
    private Button btnBind = null;
    private TextView btnSendCaptcha=null;
    private TextView tvCheckLogin=null;
    private String sPhone = "";
    private String sOpenId = "";
    private String thirdType = "";
    private SendCodeTimer mCountDown;
    /**
     * True means phone-plus-SMS mode and false means existing-account mode; only setCurrentState
     * changes it, and it updates the views to match.
     */
    private boolean currentState=false;
    /**
     * Set to true only in the SMS-send success callback; setCurrentState reads it so the bind
     * button stays enabled in phone mode once a code was sent.
     */
    private boolean bCaptchaAdminState = false;
    private VerifyPicLayout layVefiryPic;

    /**
     * Picks the action from the mode: phone mode checks the SMS code first and binds only if the
     * check succeeds, while account mode binds directly with the password.
     */
    private void bindBtnClick() {
        if(currentState){
            String sCaptcha = edtCaptcha.getText().toString().trim();
            // The trimmed code must be exactly six characters, so an input of "12345 " trims to 5
            // and only shows a toast.
            if(sCaptcha.length()!=6){
                CommonUtils.showShortToast(this, getResources().getString(R.string.bind_phone_input_error1));
                return;
            }
            checkCaptchaAction();
        }else{
            bindUserThirdAction();
        }
    }
    /**
     * Requests an SMS captcha for the trimmed phone number; only the success callback changes any
     * state.
     */
    private void getCaptchaAction(){
        HandlerThread handlerThread=new HandlerThread(this);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int iStatus, int iErrorCode, String sMsg) {

            }

            @Override
            public void ProcessStatusSuccess(JSONObject returnData) {
                CommonUtils.showShortToast(BindThirdActivity.this,getString(R.string.Register_Send_captcha_success_phone));
                // Counts down 60000 ms in 1000 ms steps on the send button; onDestroy cancels the
                // timer held here.
                mCountDown=new SendCodeTimer(iReSendTime,1000,btnSendCaptcha);
                mCountDown.start();
                bCaptchaAdminState = true;

                BindThirdActivity.this.btnBind.setBackgroundResource(R.drawable.btn_normal_selector);
                BindThirdActivity.this.btnBind.setEnabled(true);
            }
        });

        // Local value that shadows the field; the field sPhone is set only by the two bind
        // methods.
        String sPhone = edtPhone.getText().toString().trim();

        JSONObject json = new JSONObject();
        try {
            json.put("mobile", sPhone);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String sVerifyCode = json.toString();
        handlerThread.request(true, "sendSmsCaptcha", sVerifyCode);
    }

    //绑定方式切换
    private void setCurrentState(boolean currentState){
        // Both modes reuse edtPhone and edtCaptcha, so each branch resets the hints, input types,
        // send-button visibility and bind-button state together.
        this.currentState = currentState;
        if(currentState) {
            //用手机号绑定
            edtPhone.setInputType(InputType.TYPE_CLASS_PHONE);
            edtPhone.setHint(getString(R.string.wxlogin_user_hint));
            edtCaptcha.setHint(getString(R.string.wxlogin_bind_verify_hint));
            edtCaptcha.setInputType(InputType.TYPE_CLASS_PHONE);
            edtCaptcha.setText("");
            btnSendCaptcha.setVisibility(View.VISIBLE);
            tvCheckLogin.setText(getString(R.string.wxlogin_bind_user));
            // In phone mode the bind button is enabled only after an SMS send has succeeded.
            this.btnBind.setBackgroundResource(bCaptchaAdminState?R.drawable.btn_normal_selector:R.drawable.button_disable_click);
            this.btnBind.setEnabled(bCaptchaAdminState);

        }else{
            //绑定现有帐户
            edtPhone.setInputType(InputType.TYPE_CLASS_TEXT);
            edtPhone.setHint(getString(R.string.wxlogin_bind_user_hint));
            edtCaptcha.setHint(getString(R.string.wxlogin_bind_password_hint));
            // The password variation masks the typed text while the field holds a password.
            edtCaptcha.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            // Cleared on every switch because the same field holds a captcha in one mode and a
            // password in the other.
            edtCaptcha.setText("");
            btnSendCaptcha.setVisibility(View.GONE);
            tvCheckLogin.setText(getString(R.string.wxlogin_bind_mobile));
            this.btnBind.setBackgroundResource(R.drawable.btn_normal_selector);
            this.btnBind.setEnabled(true);
        }
    }

    //是否允许编辑登录文本框
    private  void setEditTextCanEdit(Boolean isbool){
        // The Boolean is unboxed by these calls, so a null argument throws instead of changing the
        // views.
        edtPhone.setFocusableInTouchMode(isbool);
        edtCaptcha.setFocusableInTouchMode(isbool);
        btnSendCaptcha.setEnabled(isbool);
        tvCheckLogin.setEnabled(isbool);
        btnBind.setEnabled(isbool);
        findViewById(R.id.checkloginway).setEnabled(isbool);
    }
    //显示图形验证码
    private void showVerifyPicLayout(){
        // Locks the inputs while the picture check is shown; the layout's callback unlocks them
        // through setEditTextEnable, and passing the check requests the SMS captcha.
        layVefiryPic.setUserId(edtPhone.getText().toString());
        setEditTextCanEdit(false);
        layVefiryPic.show();
        layVefiryPic.setVefiryCallBack(new VerifyPicLayout.VerifyCallback() {
            @Override
            public void setEditTextEnable(Boolean isbool) {
                setEditTextCanEdit(isbool);
            }

            @Override
            public void vefirySuccess() {
                getCaptchaAction();
            }
        });
    }
    protected void bindThirdAction() {
        // Stored in the field so the error callback below can pass the same user value to the
        // registration screen.
        sPhone = edtPhone.getText().toString();
        if (sPhone.length() <= 0) {
            edtPhone.requestFocus();
            return;
        }

        if (edtCaptcha.getText().toString().length() <= 0) {
            edtCaptcha.requestFocus();
            return;
        }

        HandlerThread handlerThread = new HandlerThread(this, true);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {

            @Override
            public void ProcessStatusSuccess(JSONObject returnData) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void ProcessStatusError(int iStatus, int iErrorCode, String sMsg) {
                // Only this status/error pair opens BindRegisterActivity with the user, openId and
                // type; any other error shows the server message, and only when that message is
                // non-empty.
                if (iStatus == 2 && iErrorCode == -1) {
                    Intent intent = new Intent(BindThirdActivity.this, BindRegisterActivity.class);
                    intent.putExtra("user", sPhone);
                    intent.putExtra("openId", sOpenId);
                    intent.putExtra("openType", thirdType);
                    startActivityForResult(intent, REQUEST_CODE_REGISTER);
                } else if (sMsg.length() > 0)
                    CommonUtils.showLongToast(BindThirdActivity.this, sMsg);
            }

        });

        JSONObject json = new JSONObject();
        try {
            json.put("mobile", edtPhone.getText().toString());
            json.put("thirdId", sOpenId);
            json.put("thirdType", thirdType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sRequestText = json.toString();
        handlerThread.request(true, "userThirdBind", sRequestText);
    }
    //绑定第三方
    protected void bindUserThirdAction() {
        // Account-mode bind: both fields must be non-empty, otherwise focus moves to the first
        // empty one and nothing is sent.
        sPhone = edtPhone.getText().toString();
        if (sPhone.length() <= 0) {
            edtPhone.requestFocus();
            return;
        }

        if (edtCaptcha.getText().toString().length() <= 0) {
            edtCaptcha.requestFocus();
            return;
        }

        HandlerThread handlerThread = new HandlerThread(this, true);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {

            @Override
            public void ProcessStatusSuccess(JSONObject returnData) {
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void ProcessStatusError(int iStatus, int iErrorCode, String sMsg) {
                if (sMsg.length() > 0)
                    CommonUtils.showLongToast(BindThirdActivity.this, sMsg);
            }

        });
        JSONObject json = new JSONObject();
        try {
            json.put("userId", edtPhone.getText().toString());
            // The password is hashed three times over, as md5Hex(md5Hex(md5Hex(password))), before
            // it is sent.
            json.put("userPwd", CommonUtils.md5Hex(CommonUtils.md5Hex(CommonUtils.md5Hex(edtCaptcha.getText().toString()))));
            json.put("thirdId", sOpenId);
            json.put("thirdType", thirdType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sRequestText = json.toString();
        handlerThread.request(true, "userAccountThirdBind", sRequestText);
    }

    //检查验证码
    public void checkCaptchaAction(){
        HandlerThread handlerThread=new HandlerThread(this);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int iStatus, int iErrorCode, String sMsg) {

            }

            @Override
            public void ProcessStatusSuccess(JSONObject returnData) {

                BindThirdActivity.this.bindThirdAction();
            }
        });
        JSONObject json = new JSONObject();
        try {
            json.put("mobile",edtPhone.getText().toString());
            json.put("captcha",edtCaptcha.getText().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String sVerifyCode = json.toString();
        handlerThread.request(true,"checkSmsCaptcha",sVerifyCode);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the registration request closes this screen with OK; every result
        // still reaches super.
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_CODE_REGISTER) {
            setResult(Activity.RESULT_OK);
            finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_third);
        Intent intent = getIntent();
        // Read once here and reused in every bind request and in the registration intent.
        sOpenId = intent.getStringExtra("openId");
        thirdType = intent.getStringExtra("thirdType");

        initTitle(R.string.Title_BindThird);

        edtPhone = (EditText) findViewById(R.id.edtPhone);
        edtCaptcha = (EditText) findViewById(R.id.edtCaptcha);
        tvCheckLogin = (TextView)findViewById(R.id.tvCheckLogin);
        layVefiryPic = findViewById(R.id.layVerifyPic);
        edtPhone.setText("");
        edtPhone.setFocusable(true);
        edtCaptcha.setText("");

        btnSendCaptcha = findViewById(R.id.btnVerifyPhone);
        btnSendCaptcha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String sPhone = BindThirdActivity.this.edtPhone.getText().toString().trim();
                // The number must pass isMobileNumber before any SMS request is made.
                if(!CommonUtils.isMobileNumber(sPhone)){
                    CommonUtils.showShortToast(BindThirdActivity.this,getResources().getString(R.string.wxlogin_user_input_err));
                    return;
                }
                getCaptchaAction();
            }
        });
        findViewById(R.id.checkloginway).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click switches to the other mode and rebuilds the field setup.
                BindThirdActivity.this.setCurrentState(!currentState);
            }
        });

        btnBind = (Button)findViewById(R.id.btnBind);
        btnBind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bindBtnClick();
            }
        });

        // The screen always opens in phone mode, with the bind button disabled until a code is
        // sent.
        setCurrentState(true);
    }
    @Override
    public void onDestroy() {
        // Stops the countdown so it no longer updates the send button after the activity is gone.
        if (mCountDown != null) {
            mCountDown.cancel();
            mCountDown = null;
        }
        super.onDestroy();
    }

}
