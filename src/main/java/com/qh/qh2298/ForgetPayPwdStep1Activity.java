/*
 * Runs step one of recovering the pay password. onCreate asks the server for the account's bound
 * mobile and email through fetchBoundMobile. GetBindMobileListener stores the reply in userInfo
 * and calls showAccountInfo with channel 0 (mobile) or 1 (email). showAccountInfo looks up the
 * views, wires both buttons and tags each with that channel. onClick reads the tag back to call
 * sendCaptcha or checkCaptcha, which pick the SMS or email server method. A successful check opens
 * ForgetPayPwdStep2Activity, and a successful send starts a countdown on the verify button.
 */
package com.qh.qh2298;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.qh.utils.AppUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.CaptchaCountDownTimer;
import com.qh.widget.CountDownTimer;
import com.qh.common.AppConstants;
import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPayPwdStep1Activity extends MyActivity implements View.OnClickListener {

	private EditText accountInput; // 账户输入框
	private EditText captchaInput; // 验证码输入框
	private ImageView accountIcon;

	/**
	 * Passed to CaptchaCountDownTimer together with a 1000 ms tick, so one countdown spans 60
	 * ticks.
	 */
	private static final int CAPTCHA_INTERVAL_MS = 60000; // 验证码间隔 60s
	/**
	 * Assigned only in showAccountInfo; SendCaptchaListener hands it to the countdown timer.
	 */
	TextView verifyButton;
	Button nextButton; // 下一步按钮
	/**
	 * Raw map with keys userId, mobile and email, filled by GetBindMobileListener; it stays null
	 * until that reply arrives, and sendCaptcha and checkCaptcha read the contact value from it.
	 */
	Map userInfo; // 账户信息
	/**
	 * Replaced on every successful send; onDestroy cancels whichever timer it holds.
	 */
	CountDownTimer captchaTimer; // 验证码计时器

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_pay_pwd_step1);
		MyApplication.getInstance().addActivity(this);

		setTitleText(R.string.Title_Forget_Pay_Pwd_Step1);
		// No views are looked up or wired here; that waits until the bound-contact reply reaches
		// showAccountInfo, so the buttons do nothing before then.
		fetchBoundMobile();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops the countdown from going on driving verifyButton after the screen is
		// destroyed; the field is cleared afterwards.
		if (captchaTimer != null) {
			captchaTimer.cancel();
			captchaTimer = null;
		}
		super.onDestroy();
	}

	// 按找回方式显示账户信息
	private void showAccountInfo(int accountType) {
		// The views are looked up here rather than in onCreate because this only runs after
		// userInfo is set. accountType 0 shows the mobile, 1 the email; any other value changes no
		// text or hint but still wires and tags both buttons.
		accountInput = (EditText) findViewById(R.id.etPhoneNum);
		accountIcon = (ImageView) findViewById(R.id.ivPhoneNum);
		captchaInput = (EditText) findViewById(R.id.etVefiryCode);

		if (accountType == 1) {
			accountIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_email));
			accountInput.setText((CharSequence) userInfo.get("email"));
			captchaInput.setHint(R.string.forget_pay_pwd_email_verify);
		} else if (accountType == 0) {
			accountIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_user_account));
			// Only the displayed text goes through maskString; the unmasked number stays in
			// userInfo and is what the requests send.
			accountInput.setText(AppUtils.maskString((String) (userInfo.get("mobile")), 4)); // 显示手机号
			captchaInput.setHint(R.string.forget_pay_pwd_phone_verify);
		}

		// 发送验证码按钮
		verifyButton = (TextView) findViewById(R.id.btnVerify);
		verifyButton.setOnClickListener(this);
		// The tag carries the channel so onClick does not need to work out again which contact was
		// chosen.
		verifyButton.setTag(accountType);

		// 下一步按钮
		nextButton = (Button) findViewById(R.id.btnFirstStep);
		nextButton.setOnClickListener(this);
		nextButton.setTag(accountType);
	}

	@Override
	public void onClick(View v) {
		int verifyType; // 找回支付密码的方式

		switch (v.getId()) {
		case R.id.btnFirstStep: // 点下一步按钮
			// The length check runs first, so a code of the wrong length never reaches the server.
			boolean isCaptchaLen = isCaptchaLengthValid();
			if (isCaptchaLen) {
				// The tag was stored as an int; toString plus Integer.valueOf turns it back into
				// the channel number.
				verifyType = Integer.valueOf(v.getTag().toString());
				checkCaptcha(verifyType);
			}

			break;
		case R.id.btnVerify: // 点发送验证码按钮
			verifyType = Integer.valueOf(v.getTag().toString());
			sendCaptcha(verifyType);

			break;
		}
	}

	/**
	 * Sends only userId, taken from AppConstants.userName; GetBindMobileListener handles the
	 * reply.
	 */
	private void fetchBoundMobile() {
		HandlerThread runner = new HandlerThread(this);

		runner.setCallback(new GetBindMobileListener(this));

		// 构建JSON参数
		JSONObject jsParam = new JSONObject();
		try {
			jsParam.put("userId", AppConstants.userName);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		runner.request(true, "getUserBindMobile", jsParam.toString());
	}

	// 请求发送验证码
	private void sendCaptcha(int type) {
		// Channel 0 sends {"mobile": …} to sendSmsCaptcha; any other value sends {"email": …} to
		// sendEmailCaptcha. For example, type 1 posts the stored email to sendEmailCaptcha.
		HandlerThread runner = new HandlerThread(this);
		runner.setCallback(new SendCaptchaListener(this, type));

		// 构建JSON参数
		JSONObject jsParam = new JSONObject();
		try {
			if (type == 0) {
				jsParam.put("mobile", userInfo.get("mobile"));
			} else {
				jsParam.put("email", userInfo.get("email"));
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String method = "sendSmsCaptcha";
		if (type != 0) {
			method = "sendEmailCaptcha";
		}
		runner.request(true, method, jsParam.toString());
	}

	// 请求验证短信密码或邮件中的代码
	private void checkCaptcha(int type) {
		// Picks the channel the same way as sendCaptcha (checkSmsCaptcha or checkEmailCaptcha) and
		// adds the entered code, trimmed, under "captcha".
		HandlerThread runner = new HandlerThread(this);

		runner.setCallback(new CheckCaptchaListener(this));

		// 构建JSON参数
		JSONObject jsParam = new JSONObject();
		try {
			if (type == 0) {
				jsParam.put("mobile", userInfo.get("mobile"));
			} else {
				jsParam.put("email", userInfo.get("email"));
			}
			// Only the code is trimmed before sending; the contact value is sent as it was stored.
			jsParam.put("captcha", captchaInput.getText().toString().trim());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		String method = "checkSmsCaptcha";
		if (type != 0) {
			method = "checkEmailCaptcha";
		}

		runner.request(true, method, jsParam.toString());
	}

	/**
	 * Accepts exactly 6 characters of the raw, untrimmed input. Any other length shows an error
	 * message and returns false.
	 */
	private boolean isCaptchaLengthValid() {
		if (captchaInput.getText().toString().length() != 6) {
			AppUtils.showMessage(ForgetPayPwdStep1Activity.this, getString(R.string.Forget_pwd_VefiryError2));
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 取得绑定的手机和邮箱：有手机时用手机找回，否则用邮箱，都没有时提示后关闭
	 */
	static class GetBindMobileListener implements HandlerThread.StatusCallback {
		/**
		 * Holds the activity so the reply can write userInfo and call showAccountInfo on it.
		 */
		private final ForgetPayPwdStep1Activity activity;

		GetBindMobileListener(ForgetPayPwdStep1Activity activity) {
			this.activity = activity;
		}

		@Override
		public void ProcessStatusSuccess(JSONObject jsonObj) throws Exception {
			// getString throws when a key is absent, so the reply must carry userId, mobile and
			// email, even as empty strings; the exception leaves ProcessStatusSuccess before the
			// screen is set up.
			JSONObject data = jsonObj.getJSONObject("returnData");
			Map<String, String> info = new HashMap<String, String>();
			info.put("userId", data.getString("userId"));
			info.put("mobile", data.getString("mobile"));
			info.put("email", data.getString("email"));
			// Stored before showAccountInfo runs, because the send and check requests later read
			// the contact from this map.
			activity.userInfo = info;
			// When both are bound, the mobile wins; the email is used only when the mobile is
			// empty.
			if (!TextUtils.isEmpty(info.get("mobile"))) {
				activity.showAccountInfo(0);
			} else if (!TextUtils.isEmpty(info.get("email"))) {
				activity.showAccountInfo(1);
			} else {
				// With neither contact bound, a non-cancelable dialog appears whose only button
				// closes this screen.
				new MyAlertDialog.Builder(activity).setTitle(activity.getString(R.string.Alert_Information))
						.setMessage(activity.getString(R.string.forget_pay_pwd_error_tip))
						.setPositiveButton(activity.getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								activity.finish();
							}
						}).setCancelable(false).show();
			}
		}

		/**
		 * Failures are not handled here, so showAccountInfo never runs and the buttons stay
		 * unwired.
		 */
		@Override
		public void ProcessStatusError(int errType, int errCode, String errMsg) {
		}
	}

	/**
	 * 验证码已发送：开始倒计时
	 */
	static class SendCaptchaListener implements HandlerThread.StatusCallback {
		/**
		 * The channel only chooses which success message is shown.
		 */
		private final ForgetPayPwdStep1Activity activity;
		private final int type;

		SendCaptchaListener(ForgetPayPwdStep1Activity activity, int type) {
			this.activity = activity;
			this.type = type;
		}

		@Override
		public void ProcessStatusSuccess(JSONObject jsonObj) {
			AppUtils.showMessage(activity, activity.getString(type == 0
					? R.string.Register_Send_captcha_success_phone : R.string.Register_Send_captcha_success_email));
			// Each successful send stores a new 60 s timer in captchaTimer, which onDestroy
			// cancels.
			activity.captchaTimer = new CaptchaCountDownTimer(CAPTCHA_INTERVAL_MS, 1000, activity.verifyButton);
			activity.captchaTimer.start();
			activity.nextButton.setSelected(true);
		}

		@Override
		public void ProcessStatusError(int errType, int errCode, String errMsg) {
		}
	}

	/**
	 * 验证码正确：进入第二步设置新支付密码
	 */
	static class CheckCaptchaListener implements HandlerThread.StatusCallback {
		private final ForgetPayPwdStep1Activity activity;

		CheckCaptchaListener(ForgetPayPwdStep1Activity activity) {
			this.activity = activity;
		}

		@Override
		public void ProcessStatusSuccess(JSONObject jsonObj) {
			// This screen is not finished here; it stays registered with MyApplication, so
			// finishAll in step two closes it as well.
			activity.startActivity(new Intent(activity, ForgetPayPwdStep2Activity.class));
		}

		@Override
		public void ProcessStatusError(int errType, int errCode, String errMsg) {
		}
	}
}
