/*
 * Runs the first screen of phone-number registration as a chain of server requests, each started
 * by the callback of the one before. Tapping the verify control checks the number's format, then
 * sends getMobileCanRegister; only on success does it send sendSmsCaptcha, whose callback starts a
 * 60-second countdown on that control, sets verifyCodeSent and enables the next-step button. The
 * next-step button re-checks the inputs and sends checkSmsCaptcha; on success the mobile goes to
 * RegisterStep2Activity under request code 1000. When that screen returns RESULT_OK, this screen
 * passes the result on and finishes.
 */
package com.qh.qh2298;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.CaptchaCountDownTimer;
import com.qh.widget.MyActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册 第一步
 */
public class RegisterStep1Activity extends MyActivity implements View.OnClickListener {
    /**
     * Source of the mobile number for every request; each use trims it first, so surrounding
     * spaces never reach the server.
     */
    EditText userInput;
    private EditText verifyCodeInput;
    TextView verifyButton;
    Button firstStepButton;
    /**
     * Created only after a captcha has been sent; null before that and after onDestroy.
     */
    CaptchaCountDownTimer countDownTimer;
    /**
     * Set only by SendCaptchaCallback; validateInputs will not check a captcha until it is true.
     */
    boolean verifyCodeSent;
    private static final int TICK_MS = 1000;
    /**
     * With TICK_MS of 1000 this gives 60 one-second ticks.
     */
    private static final int COUNTDOWN_MS = 60000;//倒计时总数
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_register_step1);
        MyApplication.getInstance().addActivity(this);
        this.setTitleText(R.string.Title_Register_Step1);
        
        userInput = (EditText)findViewById(R.id.etUser);
        verifyButton = (TextView)findViewById(R.id.btnVerify);
        verifyButton.setOnClickListener(this);
        verifyCodeInput = (EditText)findViewById(R.id.etVefiryCode);
        firstStepButton = (Button) findViewById(R.id.btnFirstStep);
        firstStepButton.setOnClickListener(this);


        // The title bar's spare label becomes a shortcut to seller registration, opened outside
        // the app.
        TextView btn2SellRegister = (TextView)this.findViewById(R.id.btnTitleLabel1);
        btn2SellRegister.setText(R.string.Register_RegSeller);
        btn2SellRegister.setVisibility(View.VISIBLE);
        btn2SellRegister.setOnClickListener(new TitleLabelClickListener(this));
    }

    @Override
    protected void onDestroy() {
        // Stops the countdown so it does not keep updating verifyButton after the screen is gone.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
            this.countDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Package-private so MobileCheckCallback can call it; it runs only after the server has
     * accepted the number as registrable.
     */
    final void requestSmsCaptcha(){
        HandlerThread handler = new HandlerThread(this);
        handler.setCallback(new SendCaptchaCallback(this));
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("mobile", this.userInput.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        handler.request(true, "sendSmsCaptcha", jsonObject.toString());
    }

    /**
     * 检查验证码是否正确
     */
    private void verifyCaptcha(){
        // Sends the trimmed mobile and captcha together in one checkSmsCaptcha request;
        // CheckCaptchaCallback opens step two on success.
        HandlerThread handler = new HandlerThread(this);
        handler.setCallback(new CheckCaptchaCallback(this));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", this.userInput.getText().toString().trim());
            jsonObject.put("captcha", this.verifyCodeInput.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        handler.request(true, "checkSmsCaptcha", jsonObject.toString());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnVerify:
            {
                // Format is checked locally first, so an invalid number never reaches the server.
                if (!CommonUtils.isMobile(this.userInput.getText().toString().trim())) {
                    CommonUtils.showToast(this, this.getString(R.string.Register_UserError));
                }else {
                    checkMobileRegistrable();
                }
            }
            break;

            case R.id.btnFirstStep:
            {
                // Only a form that passes every local rule is sent for server checking.
                if (this.validateInputs()) {
                    verifyCaptcha();
                }
            }
            break;
        }
    }

    /**
     *  检查手机号码是否能注册
     */
    private void checkMobileRegistrable() {
        HandlerThread handler = new HandlerThread(this, true);
        handler.setCallback(new MobileCheckCallback(RegisterStep1Activity.this));
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("mobile", userInput.getText().toString().trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The SMS itself is requested only from MobileCheckCallback, after this check succeeds.
        handler.request(true, "getMobileCanRegister", jsonObject.toString());
    }

    //验证输入格式
    private boolean validateInputs(){
        // Checks in order: mobile format, that a captcha was sent, then captcha length, and shows
        // only the first failure as a toast. Example: a valid number with verifyCodeSent still
        // false shows Register_VefiryError1 even if a code was typed.
        boolean ok = false;
        if (!CommonUtils.isMobile(this.userInput.getText().toString().trim())) {
            CommonUtils.showToast(this, this.getString(R.string.Register_UserError));
        }else {
            if (!this.verifyCodeSent) {
                CommonUtils.showToast(this, this.getString(R.string.Register_VefiryError1));
            }else {
                // Length is taken from the untrimmed text and must be at least 6.
                if (this.verifyCodeInput.getText().toString().length() < 6) {
                    CommonUtils.showToast(this, this.getString(R.string.Register_VefiryError2));
                }else {
                    ok = true;
                }
            }
        }

        return ok;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1000 matches CheckCaptchaCallback; step two returns RESULT_OK after a
        // successful login, so this screen closes too and hands the result to whoever opened it.
        if (resultCode == Activity.RESULT_OK && requestCode == 1000) {
            this.setResult(Activity.RESULT_OK);
            this.finish();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * 手机号可以注册时再发送短信验证码
     */
    static class MobileCheckCallback implements HandlerThread.StatusCallback {
        private final RegisterStep1Activity activity;

        MobileCheckCallback(RegisterStep1Activity activity) {
            this.activity = activity;
        }

        @Override
        public void ProcessStatusSuccess(JSONObject jsonObj) {
            // The reply data is not read; success alone triggers the SMS request.
            activity.requestSmsCaptcha();
        }

        @Override
        public void ProcessStatusError(int errType, int errCode, String errMsg) {
            CommonUtils.showToast(activity, errMsg);
            // Clears the rejected number so it must be re-entered before trying again.
            activity.userInput.setText("");
        }
    }

    /**
     * 验证码已发送：开始倒计时，允许进入下一步
     */
    static class SendCaptchaCallback implements HandlerThread.StatusCallback {
        private final RegisterStep1Activity activity;

        SendCaptchaCallback(RegisterStep1Activity activity) {
            this.activity = activity;
        }

        @Override
        public void ProcessStatusSuccess(JSONObject jsonObj) {
            CommonUtils.showToast(activity, activity.getString(R.string.Register_Send_captcha_success_phone));
            // A fresh timer is made for each successful send; it drives verifyButton for 60000 ms
            // in 1000 ms steps.
            activity.countDownTimer = new CaptchaCountDownTimer(COUNTDOWN_MS, TICK_MS, activity.verifyButton);
            activity.countDownTimer.start();
            activity.verifyCodeSent = true;
            // Selects and enables the next-step button here, once an SMS has been sent.
            activity.firstStepButton.setSelected(true);
            activity.firstStepButton.setEnabled(true);
        }

        @Override
        public void ProcessStatusError(int errType, int errCode, String errMsg) {
        }
    }

    /**
     * 验证码正确：进入第二步设置密码
     */
    static class CheckCaptchaCallback implements HandlerThread.StatusCallback {
        private final RegisterStep1Activity activity;

        CheckCaptchaCallback(RegisterStep1Activity activity) {
            this.activity = activity;
        }

        @Override
        public void ProcessStatusSuccess(JSONObject jsonObj) {
            Intent intent = new Intent(activity, RegisterStep2Activity.class);
            // Step two reads the number from the "user" extra.
            intent.putExtra("user", activity.userInput.getText().toString().trim());
            // Code 1000 is what onActivityResult waits for.
            activity.startActivityForResult(intent, 1000);
        }

        @Override
        public void ProcessStatusError(int errType, int errCode, String errMsg) {
        }
    }

    /**
     * 标题栏"商家注册"：用浏览器打开商家注册页
     */
    static class TitleLabelClickListener implements View.OnClickListener {
        private final RegisterStep1Activity activity;

        TitleLabelClickListener(RegisterStep1Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Any failure to start the view intent, such as no app able to handle it, is caught
            // and only logged.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.shop.example/FactoryRegist.html"));
                activity.startActivity(intent);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
