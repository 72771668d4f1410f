/*
 * Second step of the password reset. It checks the new password and its confirmation locally,
 * sends the change request, and on success stores a new password hash for later automatic login.
 * onClick runs checkModifyPwd before doModifyPwdAction, which adds a CJK check and builds the
 * request from the username and stored hash in AppConstants. The success callback updates
 * AppConstants.loginPwd and the "UserPwd" preference that SplashActivity reads on the next launch.
 */
package com.qh.qh2298;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.qh.qh2298.MyApplication;
import com.qh.common.AppConstants;
import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.MyActivity;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPwdSubmitActivity extends MyActivity {
    private EditText etNewPwd;
    private EditText etNewPwdAgain;

    /**
     * 密码判定标准
     */
    private boolean PwdIsOk(EditText etResult) {
        String strPwd = etResult.getText().toString().trim();
        boolean HasLength = strPwd.length() >= 6 && strPwd.length() <= 20;
        boolean HasChar = Pattern.matches(".*[a-zA-Z]+.*", strPwd) && strPwd.matches(".*\\d+.*");
        return HasLength && HasChar;
    }

    /**
     * Shows a toast for the first failing rule and returns false. The confirmation is compared
     * only after the first field passes, and the comparison uses trimmed text on both sides.
     */
    private boolean checkModifyPwd() {
        if (!PwdIsOk(etNewPwd)) {
            CommonUtils.showShortToast(this, getResources().getString(R.string.Account_enter_new_pwd_error));
            return false;
        }
        String strPwd = etNewPwd.getText().toString().trim();
        String strConfirmPwd = etNewPwdAgain.getText().toString().trim();
        if (!strPwd.equals(strConfirmPwd)) {
            CommonUtils.showShortToast(this, getResources().getString(R.string.Account_enter_new_pwd_query_error));
            return false;
        }
        return true;
    }

    private void doModifyPwdAction() {
        final String strNewPwd = etNewPwd.getText().toString().trim();
        // Runs after checkModifyPwd and catches passwords that meet the letter-and-digit rule but
        // also contain CJK characters.
        if (CommonUtils.containsCjkCharacters(strNewPwd)) {
            CommonUtils.showShortToast(this, getString(R.string.Error_Have_Chinese));
            etNewPwd.requestFocus();
            return;
        }
        HandlerThread thread = new HandlerThread(this);
        thread.setCallback(new HandlerThread.StatusCallback() {

            @Override
            public void ProcessStatusSuccess(JSONObject jsonDecode) throws Exception {
                CommonUtils.showShortToast(SetPwdSubmitActivity.this, getResources().getString(R.string.Account_modify_Success));
                // The stored value is the MD5 hex of the trimmed field text applied three times,
                // while the request sent a single MD5 as newPwd. SplashActivity later sends this
                // stored value as the login password.
                String strNewMd5Pwd = CommonUtils.md5Hex(etNewPwd.getText().toString().trim());
                strNewMd5Pwd=CommonUtils.md5Hex(strNewMd5Pwd);
                strNewMd5Pwd=CommonUtils.md5Hex(strNewMd5Pwd);
                AppConstants.loginPwd = strNewMd5Pwd;
                SharedPreferences pref = getSharedPreferences("data", MODE_PRIVATE);
                pref.edit().putString("UserPwd", AppConstants.loginPwd).apply();
                // Called only after the new hash is in memory and queued for the preferences, so
                // the next launch logs in with it.
                MyApplication.getInstance().finishAll();
            }

            @Override
            public void ProcessStatusError(int statusCode, int iError, String errorInfo) {

            }
        });
        JSONObject json = new JSONObject();
        try {
            json.put("userId", AppConstants.userName);
            // userPwd and oldPwd both carry the hash currently held in AppConstants.loginPwd.
            json.put("userPwd", AppConstants.loginPwd);
            json.put("oldPwd", AppConstants.loginPwd);
            json.put("newPwd", CommonUtils.md5Hex(strNewPwd));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        thread.request(true, "setForgetLoginPwd", json.toString());

    }

    private void initUi() {
        initTitle(R.string.Title_Set_LoginPwd);
        setTitleMenu(null, null);
        etNewPwd = (EditText) findViewById(R.id.etPwd);
        etNewPwdAgain = (EditText) findViewById(R.id.etPwdAgain);
        Button btnSubmit = (Button) this.findViewById(R.id.btnBottom);
        btnSubmit.setSelected(true);
        btnSubmit.setOnClickListener(this);
        etNewPwd.setEnabled(true);
        etNewPwd.requestFocus();

        final ImageButton btnBack = (ImageButton) findViewById(R.id.btnTitleBack);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                MyApplication.getInstance().finishAll();

            }
        });
        MyApplication.getInstance().addActivity(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBottom) {
            // doModifyPwdAction is reached only when both local checks pass.
            if (checkModifyPwd()) {
                doModifyPwdAction();
            }
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_pwd_submit);
        initUi();
    }
}
