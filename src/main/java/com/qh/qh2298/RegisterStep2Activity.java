/*
 * Completes registration: takes the mobile from step one, checks the two password fields,
 * registers the account, then logs in with it and stores the session. registerUser sends
 * setUserRegisterNew; RegisterCallback puts the mobile into AppConstants.userName before calling
 * loginUser, which reads it, so that order is required. LoginCallback saves the returnData fields
 * into AppConstants, UserSession and the "data" preferences, then finishes with RESULT_OK, which
 * makes step one close as well. Back, by key or title button, calls MyApplication.finishAll
 * instead of returning to step one.
 */
package com.qh.qh2298;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.qh.common.AppConstants;
import com.qh.common.UserSession;
import com.qh.utils.StringUtils;
import com.qh.widget.MyActivity;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户注册 第二步
 */
public class RegisterStep2Activity extends MyActivity implements View.OnClickListener {
    private EditText passwordInput;
    private EditText passwordAgainInput;
    /**
     * Mobile from step one's "user" extra; sent at registration and then used as the login id.
     */
    String mobile;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_register_step2);
        Intent intent=getIntent();
        this.mobile=intent.getStringExtra("user");
        MyApplication.getInstance().addActivity(this);
        this.initViews();
    }

    //初始化Views
    private void initViews(){
        this.setTitleText(R.string.Title_Register_Step2);
        EditText userInput = (EditText)findViewById(R.id.etUser);
        // Shows the number being registered.
        userInput.setText(this.mobile);
        this.passwordInput = (EditText) findViewById(R.id.etPwd);
        this.passwordAgainInput=(EditText)this.findViewById(R.id.etPwdAgain);
        this.findViewById(R.id.btnRegisterAndLogin).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btnTitleBack:
                // Title back leaves the flow the same way the back key does.
                MyApplication.getInstance().finishAll();
                break;
            case R.id.btnRegisterAndLogin://注册并登录
                if (this.validatePasswords()) {
                    registerUser();
                }
                break;
        }
    }

    //后退键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the key, so the default back handling does not also run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyApplication.getInstance().finishAll();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }

    //验证输入格式
    private boolean validatePasswords(){
        boolean ok = false;
        // Each field, trimmed, must be at least 6 characters, and the two must match; rules are
        // checked in order and only the first failure is shown. Example: two 6-character passwords
        // that differ reach Register_PwdErr3.
        if (this.passwordInput.getText().toString().trim().equals("") || this.passwordInput.getText().toString().trim().length() < 6) {
            CommonUtils.showToast(this, this.getString(R.string.Register_PwdErr1));
        }else {
            if (this.passwordAgainInput.getText().toString().trim().equals("") || this.passwordAgainInput.getText().toString().trim().length() < 6) {
                CommonUtils.showToast(this, this.getString(R.string.Register_PwdErr2));
            }else {
                if (!this.passwordInput.getText().toString().trim().equals(this.passwordAgainInput.getText().toString().trim())) {
                    CommonUtils.showToast(this, this.getString(R.string.Register_PwdErr3));
                }else{
                    ok = true;
                }
            }
        }
        return ok;
    }

    //注册用户
    private void registerUser(){
        String password = this.passwordInput.getText().toString().trim();
        // Passwords containing Chinese characters are rejected before any request, and focus
        // returns to the field.
        if (StringUtils.hasChinese(password)) {
            Toast.makeText(this, R.string.Error_Have_Chinese, Toast.LENGTH_SHORT).show();
            this.passwordInput.requestFocus();
        }else {
            HandlerThread hThread = new HandlerThread(this);
            hThread.setCallback(new RegisterCallback(this));

            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("mobile", this.mobile);
                // Name is sent empty.
                jsonObject.put("name", "");
                // Registration passes the password through StringUtils.encrypt once.
                jsonObject.put("password", StringUtils.encrypt(password));
                // Channel comes from the manifest meta-data entry BaiduMobAd_CHANNEL.
                jsonObject.put("channel", CommonUtils.getMetaData(this, "BaiduMobAd_CHANNEL"));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            hThread.request(true, "setUserRegisterNew", jsonObject.toString());
        }
    }

    //注册成功后登录
    final void loginUser(){
        // Package-private so RegisterCallback can call it; relies on AppConstants.userName having
        // been set to the mobile first.
        HandlerThread hThread = new HandlerThread(this);
        hThread.setCallback(new LoginCallback(this));

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", AppConstants.userName);
            // Login applies StringUtils.encrypt three times; saveLoginInfo stores the same
            // triple-encrypted value.
            jsonObject.put("userPwd", StringUtils.encrypt(StringUtils.encrypt(StringUtils.encrypt(this.passwordInput.getText().toString().trim()))));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        hThread.request(true, "userLogin", jsonObject.toString());
    }

    //保存用户登录信息
    private void saveLoginInfo(JSONObject jObject) throws Exception{
        // Server fields arrive URL-encoded and are decoded as UTF-8; each is applied only if
        // present.
        if (jObject.has("userType")) {
            // A bad userType is caught here so the remaining fields are still saved; failures in
            // the other decodes propagate to LoginCallback.
            try {
                UserSession.userType = Integer.valueOf(URLDecoder.decode(jObject.getString("userType"),"UTF-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (jObject.has("userName")) {
            AppConstants.dispName=URLDecoder.decode(jObject.getString("userName"),"UTF-8");
        }
        if (jObject.has("image")) {
            AppConstants.userImage=URLDecoder.decode(jObject.getString("image"),"UTF-8");
        }
        if (jObject.has("mobile")) {
            AppConstants.mobile=URLDecoder.decode(jObject.getString("mobile"),"UTF-8");
        }
        if (jObject.has("email")) {
            UserSession.email=URLDecoder.decode(jObject.getString("email"),"UTF-8");
        }
        // Marked logged in whichever optional fields were present.
        AppConstants.isLogin=true;
        AppConstants.loginPwd=StringUtils.encrypt(StringUtils.encrypt(StringUtils.encrypt(this.passwordInput.getText().toString().trim())));

        // Persists the id, the triple-encrypted password and the login flag in private preferences
        // "data"; commit writes synchronously before the screen finishes.
        SharedPreferences.Editor pEditor=this
                .getSharedPreferences("data", MODE_PRIVATE).edit();
        pEditor.putString("UserName", AppConstants.userName);
        pEditor.putString("UserPwd", AppConstants.loginPwd);
        pEditor.putBoolean("LoginOk", AppConstants.isLogin);
        pEditor.commit();
    }

    /**
     * 注册成功后用新帐号登录
     */
    static class RegisterCallback implements HandlerThread.StatusCallback {
        private final RegisterStep2Activity activity;

        RegisterCallback(RegisterStep2Activity activity) {
            this.activity = activity;
        }

        @Override
        public void ProcessStatusSuccess(JSONObject jsonObj) {
            // The registered mobile is the new user's id.
            AppConstants.userName = activity.mobile;
            activity.loginUser();
        }

        @Override
        public void ProcessStatusError(int errType, int errCode, String errMsg) {
        }
    }

    /**
     * 登录成功：保存登录信息，以 RESULT_OK 返回第一步
     */
    static class LoginCallback implements HandlerThread.StatusCallback {
        private final RegisterStep2Activity activity;

        LoginCallback(RegisterStep2Activity activity) {
            this.activity = activity;
        }

        @Override
        public void ProcessStatusSuccess(JSONObject jsonObj) throws Exception {
            // Session fields are read from the reply's returnData object; if it is missing,
            // getJSONObject throws and the lines below do not run.
            activity.saveLoginInfo(jsonObj.getJSONObject("returnData"));
            // RESULT_OK is what makes step one finish in its onActivityResult.
            activity.setResult(RESULT_OK);
            activity.finish();
        }

        @Override
        public void ProcessStatusError(int errType, int errCode, String errMsg) {
        }
    }
}
