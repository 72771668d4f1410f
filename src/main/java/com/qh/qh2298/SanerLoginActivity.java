/*
 * Confirms or cancels a scan-to-login request for the account already logged in on this device.
 * The "code" and "location" extras come from the launching intent. On open, a non-empty code is
 * reported with setScanLoginCode, and an error there shows a toast and closes the screen.
 * Confirming sends the stored username and hashed password with the code. Cancelling sends
 * setScanLoginCancel and closes once it succeeds.
 */
package com.qh.qh2298;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.qh.common.AppConstants;
import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.MyActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 扫一扫账号确认登录界面
 */
public class SanerLoginActivity extends MyActivity {
	private String code;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_saner_login);
		initTitle(R.string.Title_Saner_Login);
		setTitleMenu(null, null);
		Intent intent = getIntent();
		// This may be null. The confirm and cancel buttons then send a null code.
		code = intent.getStringExtra("code");
		String data = intent.getStringExtra("location");
		TextView tv = (TextView) findViewById(R.id.tv_locail);
		View btnLogin = findViewById(R.id.btnBottom);
		btnLogin.setSelected(true);
		// The location line is filled in only when a non-empty location was passed. Otherwise the
		// layout's own text stays.
		if(data!=null && data.length()>0){
			tv.setText(String.format(getString(R.string.saner_login_tip1), data));
		}
		btnLogin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setScanLoginOk(code);
			}
		});
		findViewById(R.id.tv_cancel).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				setScanLogout(code);
			}
		});
		// The code is checked only when it is non-empty. With no code, the screen stays open
		// without any request.
		if (code != null && code.length() > 0) {
			checkCode(code);
		}
	}

	@SuppressWarnings("deprecation")
	private void checkCode(String paramCode) {
		HandlerThread threadCheck = new HandlerThread(this,true);
		threadCheck.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusError(int iMainErrorCode, int iErrorCode,
					String ErrorMessage) {
				CommonUtils.showShortToast(SanerLoginActivity.this, ErrorMessage);
				finish();
			}

			@Override
			public void ProcessStatusSuccess(JSONObject resultBodyJson)
					throws Exception {
				resultBodyJson.getString("status").equals("1");
			}
		});
		JSONObject object = new JSONObject();
		try {
			object.put("code", paramCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		threadCheck.request(true,"setScanLoginCode", object.toString());
	}

	@SuppressWarnings("deprecation")
	private void setScanLogout(String paramCode) {
		HandlerThread thread = new HandlerThread(this);
		thread.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusError(int iMainErrorCode, int iErrorCode,
					String ErrorMessage) {
			}

			@Override
			public void ProcessStatusSuccess(JSONObject resultBodyJson) {
				finish();
			}
		});
		JSONObject object = new JSONObject();
		try {
			object.put("code", paramCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		thread.request(true,"setScanLoginCancel", object.toString());
	}

	@SuppressWarnings("deprecation")
	private void setScanLoginOk(String paramCode) {
		HandlerThread thread = new HandlerThread(this);
		thread.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusError(int iMainErrorCode, int iErrorCode,
					String ErrorMessage) {
			}

			@Override
			public void ProcessStatusSuccess(JSONObject resultBodyJson)
					throws Exception {
				String status = resultBodyJson.getString("status");
				// Only status "1" shows the success toast and closes the screen. Any other status
				// leaves the screen open with no message.
				if (status.equals("1")) {
					CommonUtils.showShortToast(SanerLoginActivity.this, "登录成功");
					finish();
				}
			}
		});
		JSONObject object = new JSONObject();
		try {
			// This reuses the username and triple-MD5 password kept in AppConstants from the last
			// login.
			object.put("userId", AppConstants.userName);
			object.put("userPwd", AppConstants.loginPwd);
			object.put("code", paramCode);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		thread.request(true,"setScanLoginOk", object.toString());
	}
}
