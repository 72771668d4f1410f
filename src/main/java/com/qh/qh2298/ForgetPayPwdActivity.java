/*
 * Lets a user who is already known by Constants.userName reset the payment password after proving
 * control of a bound phone or email. onCreate asks for the bound contacts, and the success
 * callback of that request fills mMapBindPhone and picks channel 0 (phone) or 1 (email). initUi
 * stores that channel as the tag of both buttons, so later clicks reuse it. The verify button
 * sends a code and starts a resend countdown. The confirm button validates the input locally, has
 * the server check the code, and only then submits the new password, so three requests are chained
 * through their success callbacks.
 */
package com.qh.qh2298;

import android.content.DialogInterface;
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
import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;
import com.qh.widget.VerifyPicLayout;
import com.qh.widget.VerifyCountDownTimer;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改交易密码
 */
public class ForgetPayPwdActivity extends MyActivity implements View.OnClickListener {

	private EditText etVefiryCode;
	private ImageView ivPwdSetting;
	private EditText etPwd;
	private TextView btnVefiry;
	private Button btnOk;
	/**
	 * Resend lockout in milliseconds: 1000 * 60 = 60000, which gives a 60-second countdown in 1000
	 * ms ticks.
	 */
	private static final int iReSendTime = 1000 * 60;
	private VerifyCountDownTimer mCountDown;

	/**
	 * Holds mobile, userId and email from getUserBindMobile. It is null until that request
	 * succeeds, and the buttons that read it are only wired in initUi after it is filled.
	 */
	private Map<String, String> mMapBindPhone;

	/**
	 * 获取验证码
	 */
	private void getVefiryCodeAction(final int type) {
		// Type 0 sends the code to the bound mobile and any other value sends it to the bound
		// email, with the matching request name. A failure shows nothing here and leaves the
		// confirm button as it was.
		HandlerThread task = new HandlerThread(ForgetPayPwdActivity.this);
		task.setCallback(new StatusCallback() {
			@Override
			public void ProcessStatusError(int iStatusCode, int iResultCode,
					String msg) {

			}

			@Override
			public void ProcessStatusSuccess(JSONObject jsonObject) {
				if (type == 0) {
					Utils.showShortToast(ForgetPayPwdActivity.this, getString(R.string.Register_Send_captcha_success_phone));
				} else {
					Utils.showShortToast(ForgetPayPwdActivity.this, getString(R.string.Register_Send_captcha_success_email));
				}
				// Each successful send starts a new 60-second countdown on the verify button.
				// onDestroy cancels the one held in mCountDown.
				mCountDown = new VerifyCountDownTimer(iReSendTime, 1000, btnVefiry);
				mCountDown.start();
				// The confirm button only becomes usable once a code has actually been sent.
				btnOk.setBackgroundResource(R.drawable.btn_normal_selector);
				btnOk.setEnabled(true);
			}
		});
		JSONObject param = new JSONObject();
		try {
			if (type == 0) {
				param.put("mobile", mMapBindPhone.get("mobile"));
			} else {
				param.put("email", mMapBindPhone.get("email"));
			}
			param.put("smsType", "5");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request name follows the same type switch as the parameters above, so the payload
		// key and the endpoint always agree.
		task.request(true, type == 0 ? "sendSmsCaptcha" : "sendEmailCaptcha", param
				.toString());
	}

	/**
	 * For v 0 it shows the masked mobile with a phone hint, and for v 1 the full email with an
	 * email hint. The same v is tagged onto both buttons so that onClick can recover the channel
	 * with Integer.valueOf(tag.toString()).
	 */
	private void initUi(int v) {
		EditText etPhoneNum = (EditText) findViewById(R.id.etPhoneNum);
		ImageView ivPhoneNum = (ImageView) findViewById(R.id.ivPhoneNum);

		etPwd = (EditText) findViewById(R.id.etPwd);

		etVefiryCode = (EditText) findViewById(R.id.etVefiryCode);
		if(v == 1) { 
			ivPhoneNum.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_email));
			etPhoneNum.setText(mMapBindPhone.get("email"));
			etVefiryCode.setHint(R.string.forget_pay_pwd_email_verify);
		} else if(v == 0) {
			ivPhoneNum.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_account));
			etPhoneNum.setText(Utils.maskPhoneNumber(mMapBindPhone.get("mobile")));
			etVefiryCode.setHint(R.string.forget_pay_pwd_phone_verify);
		}
		btnVefiry = (TextView) findViewById(R.id.btnVerify);
		btnVefiry.setOnClickListener(this);
		btnVefiry.setTag(v);
		btnOk = (Button) findViewById(R.id.btnQuery);
		btnOk.setOnClickListener(this);
		btnOk.setTag(v);
		ivPwdSetting = (ImageView) findViewById(R.id.ivPwdSetting);
		ivPwdSetting.setOnClickListener(this);
		VerifyPicLayout layVertifyPic = (VerifyPicLayout) findViewById(R.id.layVerifyPic);
	}

	/**
	 * Looks up the contacts bound to the logged-in account (Constants.userName). It either reveals
	 * and wires the form, or ends the screen when nothing is bound.
	 */
	private void getUserBindMobile() {
		HandlerThread task = new HandlerThread(ForgetPayPwdActivity.this);
		task.setCallback(new StatusCallback() {
			@Override
			public void ProcessStatusError(int iStatusCode, int iResultCode,
					String msg) {
			}

			@Override
			public void ProcessStatusSuccess(JSONObject jsonObject) throws Exception {
				// getString throws if returnData lacks any of the three keys, so the map is never
				// filled with only some of them.
				JSONObject data = jsonObject.getJSONObject("returnData");
				mMapBindPhone = new HashMap<String, String>();
				mMapBindPhone.put("mobile", data.getString("mobile"));
				mMapBindPhone.put("userId", data.getString("userId"));
				mMapBindPhone.put("email", data.getString("email"));
				// The phone wins when both contacts exist. layDisAll stays hidden until a usable
				// channel is found.
				if(!TextUtils.isEmpty(mMapBindPhone.get("mobile"))) {
					findViewById(R.id.layDisAll).setVisibility(View.VISIBLE);
					initUi(0);
				} else if (!TextUtils.isEmpty(mMapBindPhone.get("email"))) {
					findViewById(R.id.layDisAll).setVisibility(View.VISIBLE);
					initUi(1);
				} else {
					// The dialog cannot be cancelled, so its OK button, which finishes the
					// activity, is the only way out.
					new MyAlertDialog.Builder(ForgetPayPwdActivity.this).setTitle(getString(R.string.Alert_Information))
					.setMessage(getString(R.string.forget_pay_pwd_error_tip)).setPositiveButton(getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setCancelable(false).show();
				}
			}
		});
		JSONObject param = new JSONObject();
		try {
			param.put("userId", Constants.userName);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		task.request(true, "getUserBindMobile", param.toString());
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnVerify:
			getVefiryCodeAction(Integer.valueOf(v.getTag().toString()));
			break;
		case R.id.ivPwdSetting:
			// Selected means the password is shown as plain text. Each click flips the state and
			// the matching transformation together.
			if (ivPwdSetting.isSelected()) {
				ivPwdSetting.setSelected(false);
				etPwd.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
			} else {
				ivPwdSetting.setSelected(true);
				etPwd.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
			}
			break;
		case R.id.btnQuery:
			// No request is made unless the local checks pass.
			if (checkVefiryIsOk()) {
				checkSmsCaptchaAction(Integer.valueOf(v.getTag().toString()));
			}
			break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure: the code must be exactly 6 characters,
	 * untrimmed; the trimmed password must have at least 6 characters; and the password must
	 * contain no CJK characters. For example, "12345 " passes as a code because its length is 6.
	 */
	private boolean checkVefiryIsOk() {
		if (etVefiryCode.getText().toString().length() != 6) {
			Utils.showShortToast(this, ForgetPayPwdActivity.this.getString(R.string.Forget_pwd_VefiryError2));
			return false;
		}
		if (etPwd.getText().toString().trim().equals("")
				|| etPwd.getText().toString().trim().length() < 6) {
			Utils.showShortToast(this, ForgetPayPwdActivity.this.getString(R.string.Set_PayPwd_Input_error1));
			return false;
		}
		if (Utils.containsCjkCharacters(etPwd.getText().toString())) {
			Utils.showShortToast(this, ForgetPayPwdActivity.this.getString(R.string.Error_Have_Chinese));
			etPwd.requestFocus();
			return false;
		}
		return true;
	}

	/**
	 * Sends the typed code, trimmed, with the same contact that received it, and calls
	 * doModifyPayPwdAction only on success.
	 */
	private void checkSmsCaptchaAction(int type) {
		HandlerThread task = new HandlerThread(ForgetPayPwdActivity.this);
		task.setCallback(new StatusCallback() {
			@Override
			public void ProcessStatusError(int iStatusCode, int iResultCode,
					String msg) {
			}

			@Override
			public void ProcessStatusSuccess(JSONObject jsonObject) {
				doModifyPayPwdAction();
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

	private void doModifyPayPwdAction() {
		HandlerThread task = new HandlerThread(ForgetPayPwdActivity.this);
		task.setCallback(new StatusCallback() {
			@Override
			public void ProcessStatusError(int iStatusCode, int iResultCode,
					String msg) {
			}

			@Override
			public void ProcessStatusSuccess(JSONObject jsonObject) {
				Utils.showShortToast(ForgetPayPwdActivity.this, 
						getString(R.string.Forget_pwd_Success));
				finish();
			}
		});
		JSONObject param = new JSONObject();
		try {
			param.put("userId", Constants.userName);
			param.put("userPwd", Constants.loginPwd);
			// The new password goes out as a single MD5 hex of the untrimmed text.
			param.put("newPwd", Utils.md5Hex(etPwd.getText().toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		task.request(true, "setForgetPayPwd", param.toString());
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pay_pwd);
		initTitle(R.string.Title_Forget_Pay_Pwd_Step1);
		// Nothing is wired until getUserBindMobile succeeds, because initUi runs from its
		// callback.
		getUserBindMobile();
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
