/*
 * Binds the logged-in user to an account by setting a payment password. The user field starts with
 * the login name, and two password fields must both be 6 to 20 characters and identical before
 * "setRegisterAnhuitong" is called. The user field's value is sent as both "userId" and
 * "userName", along with the stored login password and an MD5 hex digest of the payment password.
 * On success the activity returns RESULT_OK and closes. Errors show a toast, a dialog or a long
 * toast depending on the status code.
 */
package com.qh.qh2298;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.qh.common.AppConstants;
import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;

import org.json.JSONObject;

public class BindAnhuitongActivity extends MyActivity implements View.OnClickListener {
	private EditText etUser, etPayPwd, etPayPwdAgain;
	private static final int mMinPwdLength = 6;
	private static final int mMaxPwdLength = 20;

	private boolean checkInputIsOk() {
		// Checks run in order and the first failure shows its message: "12345" fails here, while
		// "123456" against "1234567" passes both length checks and fails the equality check.
		if (etPayPwd.getText().toString().length() < 6 || etPayPwd.getText().toString().length() > 20) {
			CommonUtils.showShortToast(BindAnhuitongActivity.this, getString(R.string.Set_PayPwd_Input_error1));
			return false;
		} else if (etPayPwdAgain.getText().toString().length() < 6 || etPayPwdAgain.getText().toString().length() > 20) {
			CommonUtils.showShortToast(BindAnhuitongActivity.this, getString(R.string.Set_PayPwd_Input_error2));
			return false;
		} else if (!etPayPwd.getText().toString().equals(etPayPwdAgain.getText().toString())) {
			CommonUtils.showShortToast(BindAnhuitongActivity.this, getString(R.string.Set_PayPwd_Input_error3));
			return false;
		}
		return true;
	}

	// 绑定安徽通账号
	private void setRegisterAnhuitong() {
		HandlerThread mHandlerThread = new HandlerThread(BindAnhuitongActivity.this, true);
		mHandlerThread.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusError(int statusCode, int errorType, String message) {
				// Status 0 shows a fixed loading-error hint, status 2 shows the server message in
				// a dialog, and any other status shows the message as a long toast.
				if (statusCode == 0) {
					CommonUtils.showShortToast(BindAnhuitongActivity.this, getString(R.string.Error_Loading_Hint2));
				} else if (statusCode == 2) {
					new MyAlertDialog.Builder(BindAnhuitongActivity.this).setTitle(getString(R.string.Alert_Error)).setMessage(message).setPositiveButton(getString(R.string.Alert_Ok), null).setNegativeButton(getString(R.string.Alert_Cancel), null).show();
				} else {
					CommonUtils.showLongToast(BindAnhuitongActivity.this, message);
				}
			}

			@Override
			public void ProcessStatusSuccess(JSONObject successData) {
				CommonUtils.showShortToast(BindAnhuitongActivity.this, getString(R.string.Bind_Anhuitong_success));
				// Lets the caller that started this screen for a result know that binding
				// succeeded.
				setResult(RESULT_OK); // 返回成功的结果
				finish();
			}
		});
		JSONObject jsonObject = new JSONObject();
		try {
			// The login name is prefilled but editable, so whatever is in the field at submit time
			// is sent.
			jsonObject.put("userId", etUser.getText().toString());
			jsonObject.put("userPwd", AppConstants.loginPwd);
			jsonObject.put("userName", etUser.getText().toString());
			// "pwdLogin" is always sent empty.
			jsonObject.put("pwdLogin", "");
			// The server receives the MD5 hex digest of the payment password, never the plain
			// text.
			jsonObject.put("pwdPay", CommonUtils.md5Hex(etPayPwd.getText().toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHandlerThread.request(true, "setRegisterAnhuitong", jsonObject.toString());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_anhuitong);
		initTitle(R.string.Title_BindAnhuitong);
		etUser = (EditText) findViewById(R.id.etUser);
		etUser.setText(AppConstants.userName);
		etPayPwd = (EditText) findViewById(R.id.etPayPwd);
		etPayPwdAgain = (EditText) findViewById(R.id.etPayPwdAgain);
		Button btnOk = (Button) findViewById(R.id.btnOk);
		btnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (checkInputIsOk()) {
					setRegisterAnhuitong();
				}
			}
		});
	}
}
