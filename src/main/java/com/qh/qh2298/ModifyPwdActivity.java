/*
 * Lets a logged-in user change their login password. Tapping submit first checks the lengths and
 * consistency of three fields, then compares a triple MD5 hash of the old password with the
 * session hash in AppConstants.loginPwd. Only when both pass is a request sent. On server success,
 * the triple hash of the new password replaces the stored hash in both AppConstants and the "data"
 * preferences, and the screen closes. initUi must bind the fields in onCreate before any click can
 * reach checkModifyPwd.
 */
package com.qh.qh2298;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.qh.common.AppConstants;
import com.app.utils.HandlerThread;
import com.app.utils.CommonUtils;
import com.qh.widget.MyActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwdActivity extends MyActivity implements OnClickListener {
	private EditText etOldPwd;
	private EditText etNewPwd;
	private EditText etNewPwdAgain;

	/**
	 * Measures the trimmed text and accepts 6 through 20 characters, so "  abc12  " trims to 5
	 * characters and fails.
	 */
	private boolean PwdIsOk(EditText et) {
		String s = et.getText().toString().trim();
		return (s.length() >= 6 && s.length() <= 20);
	}

	/**
	 * Checks run in order and stop at the first failure, so at most one toast appears: each
	 * field's length, then that both new fields match, then that the new password differs from the
	 * old. All comparisons use trimmed text, so "abc123 " and "abc123" count as equal.
	 */
	private boolean checkModifyPwd() {
		if (!PwdIsOk(etOldPwd)) {
			CommonUtils.showShortToast(this, getResources().getString(R.string.Account_enter_old_pwd_error));
			return false;
		}
		if (!PwdIsOk(etNewPwd)) {
			CommonUtils.showShortToast(this, getResources().getString(R.string.Account_enter_new_pwd_error));
			return false;
		}
		if (!PwdIsOk(etNewPwdAgain)) {
			CommonUtils.showShortToast(this, getResources().getString(R.string.Account_enter_new_pwd_again_error));
			return false;
		}
		if (!etNewPwd.getText().toString().trim().equals(etNewPwdAgain.getText().toString().trim())) {
			CommonUtils.showShortToast(this, getResources().getString(R.string.Account_enter_new_pwd_query_error));
			return false;
		}
		if (etNewPwd.getText().toString().trim().equals(etOldPwd.getText().toString().trim())) {
			CommonUtils.showShortToast(this, getResources().getString(R.string.Account_enter_new_old_error));
			return false;
		}

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);
		initUi();
		setTitleMenu(null, null);
	}

	private void doModifyPwdAction() {
		final String NewPwd = etNewPwd.getText().toString().trim();
		// The CJK check applies only to the new password and runs after the length checks have
		// passed.
		if (CommonUtils.containsCjkCharacters(NewPwd)) {
			CommonUtils.showShortToast(ModifyPwdActivity.this, getString(R.string.Error_Have_Chinese));
			etNewPwd.requestFocus();
			return;
		}
		// The old password is hashed three times to match the form in which AppConstants.loginPwd
		// is stored. A mismatch returns before any network request is made.
		String md5OldPwd = CommonUtils.md5Hex(CommonUtils.md5Hex(CommonUtils.md5Hex(etOldPwd.getText().toString().trim())));
		if (!md5OldPwd.equals(AppConstants.loginPwd)) {
			CommonUtils.showShortToast(ModifyPwdActivity.this, getString(R.string.Error_OldPwd_Error));
			etOldPwd.requestFocus();
			return;
		}

		HandlerThread ht = new HandlerThread(this);
		ht.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusSuccess(JSONObject jsRoot) {
				CommonUtils.showShortToast(ModifyPwdActivity.this, getResources().getString(R.string.Account_modify_Success));
				// Stores the new password in the same triple-hash form the old-password check
				// expects, so a later change on this screen compares against it.
				AppConstants.loginPwd = CommonUtils.md5Hex(CommonUtils.md5Hex(CommonUtils.md5Hex(etNewPwd.getText().toString().trim())));
				getSharedPreferences("data", Context.MODE_PRIVATE).edit().putString("UserPwd", AppConstants.loginPwd).apply();

				finish();
			}

			@Override
			public void ProcessStatusError(int nStatusCode, int nErrorType, String strErrorMsg) {
			}
		});
		JSONObject jRoot = new JSONObject();
		// A JSONException is only printed, and the request is still sent with whichever keys were
		// added before it.
		try {
			jRoot.put("userId", AppConstants.userName);
			// userPwd carries the current session hash, which equals the oldPwd value because the
			// earlier check already matched them.
			jRoot.put("userPwd", AppConstants.loginPwd);
			jRoot.put("oldPwd", CommonUtils.md5Hex(CommonUtils.md5Hex(CommonUtils.md5Hex(etOldPwd.getText().toString().trim()))));
			jRoot.put("newPwd", CommonUtils.md5Hex(NewPwd));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The callback is attached before the request is made, so the response reaches it.
		ht.request(true, "setForgetLoginPwd", jRoot.toString());

	}

	private void initUi() {
		initTitle(R.string.Title_Modify_LoginPwd);
		etOldPwd = (EditText) findViewById(R.id.etEnterOldPwd);
		etNewPwd = (EditText) findViewById(R.id.etEnterNewPwd);
		etNewPwdAgain = (EditText) findViewById(R.id.etEnterNewPwdAgain);
		findViewById(R.id.btnSubmit).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSubmit:
			// doModifyPwdAction runs only after every local check has passed.
			if (checkModifyPwd()) {
				doModifyPwdAction();
			}
			break;
		default:
			break;
		}
	}
}
