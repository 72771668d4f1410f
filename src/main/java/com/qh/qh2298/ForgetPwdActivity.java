/*
 * Resets the login password for an account name the user types. The verify button, or a successful
 * picture check, looks up the phone and email bound to that name. It then sends a code right away,
 * to the phone if there is one and otherwise to the email, and records the channel in vefiryType.
 * A successful send sets bGetVefiry. Confirm validates the form, has the server check the code
 * over the same channel, and then submits the new password. On success it saves the account and
 * the locally hashed password to Constants and to the "data" preferences before closing.
 */
package com.qh.qh2298;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qh.common.Constants;
import com.app.utils.HandlerThread;
import com.app.utils.HandlerThread.StatusCallback;
import com.app.utils.Utils;
import com.qh.widget.EditTextWithDel;
import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;
import com.qh.widget.VerifyPicLayout;
import com.qh.widget.VerifyCountDownTimer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改登录密码
 */
public class ForgetPwdActivity extends MyActivity {

	private EditTextWithDel etUser;
	private TextView btnVefiry;
	private EditText etVefiryCode;
	private EditText etPwd;
	private ImageView ivPwdSetting;
	private Button btnQuery;
	private TextView tvSendCaptcha;

	private VerifyPicLayout layVefiryPic;
	/**
	 * Stays false until a code send succeeds. CheckAllInfoIsOk rejects confirmation before then.
	 */
	private boolean bGetVefiry;
	private static final int iReSendTime = 1000 * 60;
	private VerifyCountDownTimer mCountDown;
	/**
	 * 0 for phone, 1 for email, set by the last successful binding lookup and reused when checking
	 * the code.
	 */
	private int vefiryType;

	private Map<String, String> mMapBindPhone;

	/**
	 * Checks run in order and stop at the first failure: account not blank, a code already sent,
	 * code length at least 6 (untrimmed), no CJK characters, and trimmed password length from 6 to
	 * 20. For example, a 21-character password or "abc" is rejected with the same message.
	 */
	private boolean CheckAllInfoIsOk() {
		if (etUser.getText().toString().trim().equals("")) {
			Utils.showShortToast(this, getString(R.string.Register_UserError));
			etUser.requestFocus();
			return false;
		}
		if (!bGetVefiry) {
			Utils.showShortToast(this, getString(R.string.Register_VefiryError1));
			return false;
		}
		if (etVefiryCode.getText().toString().length() < 6) {
			Utils.showShortToast(this, getString(R.string.Register_VefiryError2));
			etVefiryCode.requestFocus();
			return false;
		}
		if (Utils.containsCjkCharacters(etPwd.getText().toString())) {
			Utils.showShortToast(this, getString(R.string.Error_Have_Chinese));
			etPwd.requestFocus();
			return false;
		}
		if (etPwd.getText().toString().trim().length() < 6
				|| etPwd.getText().toString().trim().length() > 20) {
			Utils.showShortToast(this, getString(R.string.Register_PwdErr1));
			etPwd.requestFocus();
			return false;
		}
		return true;
	}

	private void initView() {
		etUser = (EditTextWithDel) findViewById(R.id.etUser);
		btnVefiry = (TextView) findViewById(R.id.btnVerify);
		// This activity is the click listener for the verify, visibility and confirm controls, and
		// onClick switches on the view id.
		btnVefiry.setOnClickListener(this);
		etVefiryCode = (EditText) findViewById(R.id.etVefiryCode);
		etPwd = (EditText) findViewById(R.id.etPwd);
		ivPwdSetting = (ImageView) findViewById(R.id.ivPwdSetting);
		ivPwdSetting.setOnClickListener(this);
		layVefiryPic = (VerifyPicLayout) findViewById(R.id.layVerifyPic);
		btnQuery = (Button) findViewById(R.id.btnQuery);
		btnQuery.setOnClickListener(this);
		tvSendCaptcha = (TextView) this.findViewById(R.id.tvSendCaptcha);
	}

	// 显示验证码布局
	private void showVerifyPicLayout() {
		// Clearing of the account field is disabled while the picture check is open. vefirySuccess
		// turns it back on.
		etUser.disableClear();
		layVefiryPic.setUserId(etUser.getText().toString());
		layVefiryPic.show();
		layVefiryPic.setVefiryCallBack(mPicVefiryCallback);
	}

	/**
	 * A passed picture check continues with the same binding lookup that the verify button starts.
	 */
	VerifyPicLayout.VerifyCallback mPicVefiryCallback = new VerifyPicLayout.VerifyCallback() {
		@Override
		public void vefirySuccess() {
			etUser.enableClear();
			getUserBindMobile();
		}

		@Override
		public void setEditTextEnable(Boolean isEnable) {
			// Focus of all three inputs follows isEnable, and the verify text turns gray while
			// they are disabled.
			etPwd.setFocusableInTouchMode( isEnable);
			etUser.setFocusableInTouchMode( isEnable);
			etVefiryCode.setFocusableInTouchMode( isEnable);
			btnVefiry.setTextColor(getResources().getColor(isEnable ? R.color.clAccountRed : R.color.clColorCCC));
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnVerify:
			{
				// An empty account name is rejected before any request is made.
				if (etUser.getText().toString().trim().equals("")) {
					Utils.showShortToast(this, getString(R.string.Forget_pwd_step1_error1));
					return;
				}
				getUserBindMobile();
			}
			break;
		case R.id.ivPwdSetting:
			if (ivPwdSetting.isSelected()) {
				ivPwdSetting.setSelected(false);
				etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
			} else {
				ivPwdSetting.setSelected(true);
				etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
			}
			break;
		case R.id.btnQuery:
			if (CheckAllInfoIsOk()) {
				checkSmsCaptchaAction(vefiryType);
			}
			break;
		}
	}
	
	private void getUserBindMobile() {
		HandlerThread task = new HandlerThread(ForgetPwdActivity.this, true);
		task.setCallback(new StatusCallback() {
			
			@Override
			public void ProcessStatusSuccess(JSONObject jsonObject) throws Exception {
				JSONObject data = jsonObject.getJSONObject("returnData");
				mMapBindPhone = new HashMap<String, String>();
				mMapBindPhone.put("mobile", data.getString("mobile"));
				mMapBindPhone.put("userId", data.getString("userId"));
				mMapBindPhone.put("email", data.getString("email"));
				// The phone is preferred when both contacts exist, and the chosen channel is sent
				// a code at once without another click.
				if(!TextUtils.isEmpty(mMapBindPhone.get("mobile"))) {
					vefiryType = 0;
					getVefiryCodeAction(vefiryType);
				} else if (!TextUtils.isEmpty(mMapBindPhone.get("email"))) {
					vefiryType = 1;
					getVefiryCodeAction(vefiryType);
				} else  {
					new MyAlertDialog.Builder(ForgetPwdActivity.this).setTitle(getString(R.string.Alert_Information))
					.setMessage(getString(R.string.forget_pay_pwd_error_tip)).setPositiveButton(getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setCancelable(false).show();
				}
			}
			
			@Override
			public void ProcessStatusError(int iStatusCode, int iResultCode, String msg) {
				// Only this request shows the server message, as a long toast. The other requests
				// show nothing on error.
				Utils.showLongToast(ForgetPwdActivity.this, msg);
			}
		}); 
		JSONObject param = new JSONObject();
		try {
			// The account name is sent untrimmed, exactly as typed.
			param.put("userId", etUser.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		task.request(true, "getUserBindMobile", param.toString());
	}

	private void getVefiryCodeAction(final int type) {
		HandlerThread task = new HandlerThread(ForgetPwdActivity.this);
		task.setCallback(new StatusCallback() {
			@Override
			public void ProcessStatusError(int iStatusCode, int iResultCode, String msg) {
			}

			@Override
			public void ProcessStatusSuccess(JSONObject jsonObject) {
				tvSendCaptcha.setVisibility(View.VISIBLE);
				if (type == 0) {
					Utils.showShortToast(ForgetPwdActivity.this, getString(R.string.Register_Send_captcha_success_phone));
					// The hint shows the full mobile or email that the code went to.
					tvSendCaptcha.setText(String.format(getString(R.string.Forget_pwd_send_captcha_hint), mMapBindPhone.get("mobile")));
				} else {
					Utils.showShortToast(ForgetPwdActivity.this, getString(R.string.Register_Send_captcha_success_email));
					tvSendCaptcha.setText(String.format(getString(R.string.Forget_pwd_send_email_hint), mMapBindPhone.get("email")));
				}
				mCountDown = new VerifyCountDownTimer(iReSendTime, 1000, btnVefiry);
				mCountDown.start();
				bGetVefiry = true;
				// The selected state and the enabled flag are set together once a code exists.
				btnQuery.setSelected(true);
				btnQuery.setEnabled(true);
			}
		});
		JSONObject param = new JSONObject();
		try {
			if (type == 0) {
				param.put("mobile", mMapBindPhone.get("mobile"));
			} else {
				param.put("email", mMapBindPhone.get("email"));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		task.request(true, type == 0 ? "sendSmsCaptcha" : "sendEmailCaptcha", param.toString());
	}

	private void checkSmsCaptchaAction(int type) {
		HandlerThread task = new HandlerThread(ForgetPwdActivity.this);
		task.setCallback(new StatusCallback() {
			@Override
			public void ProcessStatusError(int iStatusCode, int iResultCode, String msg) {
			}

			@Override
			public void ProcessStatusSuccess(JSONObject jsonObject) {
				// The resend countdown stops as soon as the server accepts the code.
				if (mCountDown != null) {
					mCountDown.cancel();
					mCountDown = null;
				}
				doModifyPwdAction();
			}
		});
		JSONObject param = new JSONObject();
		try {
			if (type == 0) {
				param.put("mobile", mMapBindPhone.get("mobile"));
			} else {
				param.put("email", mMapBindPhone.get("email"));
			}
			param.put("captcha", etVefiryCode.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		task.request(true, type == 0 ? "checkSmsCaptcha" : "checkEmailCaptcha", param.toString());
	}

	private void doModifyPwdAction() {
		HandlerThread task = new HandlerThread(ForgetPwdActivity.this);
		task.setCallback(new StatusCallback() {
			@Override
			public void ProcessStatusError(int iStatusCode, int iResultCode, String msg) {
			}

			@Override
			public void ProcessStatusSuccess(JSONObject jsonObject) {
				Utils.showShortToast(ForgetPwdActivity.this, getString(R.string.Forget_pwd_Success));
				// The userId returned by the server, not the typed text, becomes the current
				// account.
				Constants.userName = mMapBindPhone.get("userId");
				// 本地保存的密码为三次 MD5
				Constants.loginPwd = Utils.md5Hex(Utils.md5Hex(Utils.md5Hex(etPwd.getText().toString().trim())));
				SharedPreferences sp = ForgetPwdActivity.this
						.getSharedPreferences("data", 0);
				SharedPreferences.Editor editor = sp.edit();
				editor.putString("UserName", mMapBindPhone.get("userId"));
				editor.putString("UserPwd", Constants.loginPwd);
				// apply writes asynchronously, so finish does not wait for the disk.
				editor.apply();
				finish();
			}
		});
		JSONObject param = new JSONObject();
		try {
			param.put("userId", mMapBindPhone.get("userId"));
			param.put("oldPwd", "");
			// The server receives a single MD5 of the trimmed password, while the value stored
			// locally is hashed three times.
			param.put("newPwd", Utils.md5Hex(etPwd.getText().toString().trim()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		task.request(true, "setForgetLoginPwd", param.toString());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pwd);
		initTitle(R.string.Title_Forget_Pwd);
		// The views must be bound here before any click can reach onClick.
		initView();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the countdown from running on after the screen is gone.
		if (mCountDown != null) {
			mCountDown.cancel();
			mCountDown = null;
		}
		super.onDestroy();
	}
}
