/*
 * Finishes a third-party sign-in by registering an account with a password and binding it to the
 * external identity. The mobile number, external id and external type come from intent extras and
 * are sent as they are. The password must be at least 6 characters after trimming, mix letters and
 * digits, and contain no CJK characters. Only its MD5 hex digest is sent to
 * "userThirdRegisterBind", together with the channel from manifest metadata. On success the
 * activity returns RESULT_OK and finishes; an eye icon toggles whether the password is shown.
 */
package com.qh.qh2298;

import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.MyActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class BindRegisterActivity extends MyActivity {
	private EditText etPwd;
	private ImageView ivPwdSetting;
	/**
	 * These initial values are overwritten in onCreate; getStringExtra returns null for an absent
	 * extra, so they do not act as fallbacks.
	 */
	private String sIntentUser = "", sIntentThirdId = "", sIntentThirdType = "0";

	private boolean checkPwdIsOk() {
		String sPassword = etPwd.getText().toString().trim();
		// An empty password is caught by the length check too; "abc12" fails here, and "abcdef"
		// passes the length check but fails the letter-and-digit mix check.
		if (sPassword.equals("") || sPassword.length() < 6) {
			CommonUtils.showShortToast(BindRegisterActivity.this, getString(R.string.Register_PwdErr1));
			return false;
		} else if (!CommonUtils.isAlphanumericMixed(sPassword)) {
			CommonUtils.showShortToast(BindRegisterActivity.this, getString(R.string.Forget_PwdErr4));
			etPwd.requestFocus();
			return false;
		} else {
			return true;
		}
	}

	private void doRegisterAndBindAction() {
		final String sPassword = etPwd.getText().toString().trim();
		// Runs after checkPwdIsOk and before any request, so a password with CJK characters never
		// reaches the server.
		if (CommonUtils.containsCjkCharacters(sPassword)) {
			CommonUtils.showShortToast(BindRegisterActivity.this, getString(R.string.Error_Have_Chinese));
			etPwd.requestFocus();
			return;
		}
		HandlerThread mHandlerThread = new HandlerThread(BindRegisterActivity.this);
		mHandlerThread.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusError(int statusCode, int errorType, String message) {
			}

			@Override
			public void ProcessStatusSuccess(JSONObject successData) {
				setResult(RESULT_OK); // 返回成功的结果
				finish();
			}
		});
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mobile", sIntentUser);
			jsonObject.put("name", "");
			jsonObject.put("password", CommonUtils.md5Hex(sPassword));
			jsonObject.put("thirdId", sIntentThirdId);
			jsonObject.put("thirdType", sIntentThirdType);
			// The channel string is read from the manifest meta-data key "BaiduMobAd_CHANNEL".
			jsonObject.put("channel", CommonUtils.readMetaData(BindRegisterActivity.this, "BaiduMobAd_CHANNEL"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHandlerThread.request(true, "userThirdRegisterBind", jsonObject.toString());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_register);
		sIntentUser = getIntent().getStringExtra("user");
		sIntentThirdId = getIntent().getStringExtra("openId");
		sIntentThirdType = getIntent().getStringExtra("openType");
		initTitle(R.string.Title_BindRegister);
		etPwd = (EditText) findViewById(R.id.etPwd);
		ivPwdSetting = (ImageView) findViewById(R.id.ivPwdSetting);
		ivPwdSetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 显示或者隐藏密码
				if (ivPwdSetting.isSelected()) {
					ivPwdSetting.setSelected(false);
					etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					ivPwdSetting.setSelected(true);
					etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
			}
		});
		findViewById(R.id.btnRegisterAndLogin).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkPwdIsOk()) {
					doRegisterAndBindAction();
				}
			}
		});
	}
}
