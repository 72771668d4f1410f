/*
 * Runs step two of recovering the pay password. The user types the new password twice.
 * validatePwdInputs checks length and that both entries match, and submitNewPwd rejects Chinese
 * characters before posting a hashed password to setForgetPayPwd. On success, and also on the back
 * key, MyApplication.finishAll closes every registered activity, including step one.
 */
package com.qh.qh2298;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.qh.utils.AppUtils;
import com.app.utils.HandlerThread;
import com.qh.utils.StrUtils;
import com.qh.common.AppConstants;
import com.qh.widget.MyActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPayPwdStep2Activity extends MyActivity implements View.OnClickListener {

	/**
	 * First new-password field; its trimmed text is the one that gets hashed and sent.
	 */
	private EditText newPwdInput;
	/**
	 * Confirmation field, used only to compare against newPwdInput.
	 */
	private EditText newPwdAgainInput;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pay_pwd_step2);
		MyApplication.getInstance().addActivity(this);
		initViews();
	}

	private void initViews() {
		setTitleText(R.string.Title_Forget_Pay_Pwd_Step2);

		((EditText) findViewById(R.id.etPhone)).setText(String.format(getString(R.string.Forget_pwd_intent_phone),
				AppConstants.userName));
		newPwdInput = (EditText) findViewById(R.id.etPwd);
		newPwdAgainInput = (EditText) findViewById(R.id.etPwdAgain);
		findViewById(R.id.btnSecondStep).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSecondStep: // 点下一步按钮
			if (validatePwdInputs()) {
				// 提交新密码
				submitNewPwd();
			}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes every activity registered with MyApplication, including step one. Returning
		// true keeps the default back handling from running as well.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			MyApplication.getInstance().finishAll();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	// 验证提交的密码格式
	private boolean validatePwdInputs() {
		// Checks run in order and stop at the first failure: first field shorter than 6 after
		// trimming, then the second, then a mismatch. For example, "abc123" and "abc124" pass both
		// length checks and fail with Register_PwdErr3.
		if (newPwdInput.getText().toString().trim().equals("")
				|| newPwdInput.getText().toString().trim().length() < 6) {
			AppUtils.showMessage(ForgetPayPwdStep2Activity.this, getString(R.string.Register_PwdErr1));
			return false;
		} else if (newPwdAgainInput.getText().toString().trim().equals("")
				|| newPwdAgainInput.getText().toString().trim().length() < 6) {
			AppUtils.showMessage(ForgetPayPwdStep2Activity.this, getString(R.string.Register_PwdErr2));
			return false;
		} else if (!newPwdInput.getText().toString().trim().equals(newPwdAgainInput.getText().toString().trim())) {
			AppUtils.showMessage(ForgetPayPwdStep2Activity.this, getString(R.string.Register_PwdErr3));
			return false;
		} else {
			return true;
		}
	}

	// 提交新密码
	private void submitNewPwd() {
		// Trimmed in the same way as in validatePwdInputs, so the value sent is exactly the one
		// that was validated.
		String pwd = newPwdInput.getText().toString().trim();
		// A password with Chinese characters shows a toast and returns focus to the field without
		// sending anything.
		if (StrUtils.containsChinese(pwd)) {
			Toast.makeText(this, R.string.Error_Have_Chinese, Toast.LENGTH_SHORT).show();
			newPwdInput.requestFocus();
		} else {
			HandlerThread runner = new HandlerThread(this);

			runner.setCallback(new SetPayPwdListener(this));

			// 构建JSON参数
			JSONObject jsParam = new JSONObject();
			try {
				jsParam.put("userId", AppConstants.userName);
				jsParam.put("userPwd", AppConstants.loginPwd);
				// The new password leaves the device only as StrUtils.hash of the trimmed text.
				// The request also carries the user id and the stored login password from
				// AppConstants.
				jsParam.put("newPwd", StrUtils.hash(pwd));
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			runner.request(true, "setForgetPayPwd", jsParam.toString());
		}

	}


	/**
	 * 新支付密码设置成功：关闭找回支付密码的各步骤
	 */
	static class SetPayPwdListener implements HandlerThread.StatusCallback {
		/**
		 * Held so the success message can be shown with this activity as context.
		 */
		private final ForgetPayPwdStep2Activity activity;

		SetPayPwdListener(ForgetPayPwdStep2Activity activity) {
			this.activity = activity;
		}

		@Override
		public void ProcessStatusSuccess(JSONObject jsonObj) {
			AppUtils.showMessage(activity, activity.getString(R.string.Forget_pwd_Success));
			// Closes both steps and every other activity in MyApplication's list.
			MyApplication.getInstance().finishAll();
		}

		@Override
		public void ProcessStatusError(int errType, int errCode, String errMsg) {
		}
	}
}
