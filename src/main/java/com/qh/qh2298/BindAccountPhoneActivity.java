/*
 * Verifies an SMS code for a phone number and then either binds that number to the logged-in
 * account or, in replace mode, reopens this screen in bind mode. The "type" extra picks the mode:
 * "1" shows the current number masked and read-only, and any other value lets the user type a
 * number. The send button validates the number, requests a code and starts a 60-second countdown
 * on success. The bottom button needs a 6-character code and checks it with the server. Binding
 * stores the number in AppConstants and in the "data" preferences, then closes the activities
 * tracked by MyApplication.
 */
package com.qh.qh2298;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qh.common.AppConstants;
import com.qh.qh2298.MyApplication;
import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.MyActivity;
import com.qh.widget.VerifyPicLayout;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class BindAccountPhoneActivity extends MyActivity {
	private EditText etPhone, etInputCaptcha;
	/**
	 * Cooldown in milliseconds before another code can be requested: 60000 ms at 1000 ms ticks
	 * gives about 60 one-second label updates.
	 */
	private static final int iReSendTime = 60000;
	/**
	 * Replaced by a new timer after each successful send and kept in a field so onDestroy can
	 * cancel it.
	 */
	private MyCountDown mCountDown;
	private TextView btnSendCaptcha;
	/**
	 * Mode from the "type" extra: "1" means replace, and the UI treats any other value as bind.
	 */
	private String sType;

	/**
	 * Sends the stored credentials and the typed number to "bindAccountMobile"; reached only from
	 * checkCaptchaAction after the code check succeeds with type "0".
	 */
	private void BindPhoneAction() {
		HandlerThread mHandlerThread = new HandlerThread(BindAccountPhoneActivity.this);
		mHandlerThread.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusError(int statusCode, int errorType, String message) {
			}

			@Override
			public void ProcessStatusSuccess(JSONObject successData) {
				CommonUtils.showShortToast(BindAccountPhoneActivity.this, getString(R.string.bind_phone_success));
				// The number is saved both in the shared AppConstants field and under "mobile" in
				// the private "data" preferences; apply() writes to disk asynchronously.
				AppConstants.mobile = etPhone.getText().toString();
				SharedPreferences mySharedPreferences = getSharedPreferences("data", Activity.MODE_PRIVATE);
				SharedPreferences.Editor editor = mySharedPreferences.edit();
				editor.putString("mobile", AppConstants.mobile);
				editor.apply();
				// Closes the activities registered with MyApplication (this one registers in
				// onCreate) and finishes this one too.
				MyApplication.getInstance().finishAll();
				finish();
			}
		});
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", AppConstants.userName);
			jsonObject.put("userPwd", AppConstants.loginPwd);
			jsonObject.put("mobile", etPhone.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHandlerThread.request(true, "bindAccountMobile", jsonObject.toString());
	}

	/**
	 * Asks "getCustomService" for a support URL; a non-empty URL opens in WebActivity, and an
	 * empty one shows a toast that the support platform is under maintenance.
	 */
	private void get53kFInfo() {
		HandlerThread mHandlerThread = new HandlerThread(BindAccountPhoneActivity.this);
		mHandlerThread.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusError(int statusCode, int errorType, String message) {
			}

			@Override
			public void ProcessStatusSuccess(JSONObject successData) throws Exception {
				// getJSONObject and getString throw if "returnData" or "urlService" is absent,
				// which this callback's throws clause allows.
				String sUrl = successData.getJSONObject("returnData").getString("urlService");
				if (!sUrl.equals("")) {
					Intent it = new Intent(BindAccountPhoneActivity.this, WebActivity.class);
					it.putExtra("title", getString(R.string.ProductDetail_BtnServiceIm));
					it.putExtra("url", sUrl);
					startActivity(it);
				} else {
					CommonUtils.showShortToast(BindAccountPhoneActivity.this, "客服平台维护中.");
				}
			}
		});
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("userId", AppConstants.userName);
			jsonObject.put("userPwd", AppConstants.loginPwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHandlerThread.request(true, "getCustomService", jsonObject.toString());
	}

	/**
	 * Requests a code for the given number; smsType is "3" in replace mode and "4" otherwise.
	 */
	private void getVefiryCodeAction(String sMobile) {
		HandlerThread mHandlerThread = new HandlerThread(BindAccountPhoneActivity.this);
		mHandlerThread.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusError(int statusCode, int errorType, String message) {
			}

			@Override
			public void ProcessStatusSuccess(JSONObject successData) {
				CommonUtils.showShortToast(BindAccountPhoneActivity.this, getString(R.string.Register_Send_captcha_success_phone));
				// Each successful send creates a fresh timer on the send button, which disables
				// the button while ticking and re-enables it at the end.
				mCountDown = new MyCountDown(iReSendTime, 1000, btnSendCaptcha);
				mCountDown.start();
			}
		});
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mobile", sMobile);
			if (sType.equals("1")) {
				jsonObject.put("smsType", "3");
			} else {
				jsonObject.put("smsType", "4");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHandlerThread.request(true, "sendSmsCaptcha", jsonObject.toString());
	}

	/**
	 * 验证验证码
	 */
	public void checkCaptchaAction(String sMobile) {
		HandlerThread mHandlerThread = new HandlerThread(BindAccountPhoneActivity.this);
		mHandlerThread.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusError(int statusCode, int errorType, String message) {
			}

			@Override
			public void ProcessStatusSuccess(JSONObject successData) {
				// With type "0" the verified number is the new one, so binding follows; with any
				// other type the verified number came from the "phone" extra, so a new instance
				// opens in bind mode to take the new number.
				if (sType.equals("0")) {
					BindPhoneAction();
				} else {
					// This instance stays open underneath; the new one registers itself with
					// MyApplication in its own onCreate.
					CommonUtils.startActivityWithExtras(BindAccountPhoneActivity.this, BindAccountPhoneActivity.class, new BasicNameValuePair[] { new BasicNameValuePair("type", "0") });
				}
			}
		});
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("mobile", sMobile);
			jsonObject.put("captcha", etInputCaptcha.getText().toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHandlerThread.request(true, "checkSmsCaptcha", jsonObject.toString());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBottom:
			String sMobile = etPhone.getText().toString().trim();
			// In replace mode the field shows a masked number, so the real one is taken from the
			// view's tag.
			if (sType.equals("1")) {
				sMobile = etPhone.getTag().toString();
			}
			// Only the trimmed length is checked; checkCaptchaAction later sends the untrimmed
			// field text as "captcha".
			if (etInputCaptcha.getText().toString().trim().length() != 6) {
				CommonUtils.showShortToast(BindAccountPhoneActivity.this, getResources().getString(R.string.bind_phone_input_error1));
			} else {
				checkCaptchaAction(sMobile);
			}
			break;
		case R.id.btnVerifyPhone:
			String sMobile1 = etPhone.getText().toString().trim();
			if (sType.equals("1")) {
				sMobile1 = etPhone.getTag().toString();
			}
			// A value passes if it is either a mobile number or an email address, per CommonUtils.
			if (!CommonUtils.isMobileNumber(sMobile1) && !CommonUtils.isEmail(sMobile1)) {
				CommonUtils.showShortToast(BindAccountPhoneActivity.this, getResources().getString(R.string.bind_phone_input_error));
			} else {
				// Recomputes the same value as sMobile1: the tag in replace mode, the trimmed text
				// otherwise.
				getVefiryCodeAction(sType.equals("1") ? etPhone.getTag().toString() : etPhone.getText().toString().trim());
			}
			break;
		}
	}

	/**
	 * 
	 * 发送验证码按钮定时器,文字用的是login_later_send，需要有个格式化
	 */
	public class MyCountDown extends CountDownTimer {
		/**
		 * Taken from the button's own context and cast to Activity in onTick.
		 */
		private Context mContext;
		private TextView tvCountDown;

		public MyCountDown(long millisInFuture, long countDownInterval, TextView tCountDown) {
			super(millisInFuture, countDownInterval);
			this.tvCountDown = tCountDown;
			this.mContext = tvCountDown.getContext();
		}

		@Override
		public void onFinish() {
			// Restores a "get the code again" label and makes the button tappable again.
			tvCountDown.setText("再次获取验证码");
			tvCountDown.setClickable(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Skips label updates once the hosting activity is finishing.
			if (!((Activity) mContext).isFinishing()) {
				// The cast applies before the division, so this is whole-second integer division:
				// 59999 ms left becomes 59999 / 1000 = 59 in the formatted label.
				tvCountDown.setText(String.format(mContext.getResources().getString(R.string.login_later_send), (int) millisUntilFinished / 1000));
				tvCountDown.setClickable(false);
			}
		}

	}

	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_account_phone);
		sType = getIntent().getStringExtra("type");
		// The current number; it is used only in replace mode.
		final String sMobile = getIntent().getStringExtra("phone");
		etPhone = (EditText) findViewById(R.id.etPhone);
		btnSendCaptcha = findViewById(R.id.btnVerifyPhone);
		btnSendCaptcha.setOnClickListener(this);
		etInputCaptcha = (EditText) findViewById(R.id.etVefiryPhone);
		etInputCaptcha.requestFocus();
		Button btnBottom = (Button) findViewById(R.id.btnBottom);
		btnBottom.setSelected(true);
		btnBottom.setOnClickListener(this);
		TextView tvBindAccountTip = findViewById(R.id.tvBindAccountTip);
		// Converted to half-width first because both spans are placed by offsets counted back from
		// the end of this converted string.
		String tipString = CommonUtils.convertFullWidthToHalf(getString(R.string.bind_phone_replace_tip));
		SpannableString spannableString = new SpannableString(tipString);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(getResources().getColor(R.color.clCallKefu));
		// For a 20-character tip, the colour covers indexes 15 to 18 (end 19 exclusive) and the
		// clickable span below covers 16 to 19: four characters each, shifted by one.
		spannableString.setSpan(redSpan, spannableString.length() - 5, spannableString.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		ClickableSpan clickableSpan = new ClickableSpan() {
			@Override
			public void onClick(@NonNull View widget) {
				get53kFInfo();
			}

			@Override
			public void updateDrawState(@NonNull TextPaint ds) {
				ds.setUnderlineText(false);
			}
		};
		spannableString.setSpan(clickableSpan, spannableString.length() - 4, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvBindAccountTip.setText(spannableString);
		// ClickableSpan only receives taps when the TextView uses a link movement method.
		tvBindAccountTip.setMovementMethod(LinkMovementMethod.getInstance());
		VerifyPicLayout mVerifyPicLayout = (VerifyPicLayout) findViewById(R.id.layVerifyPic);
		if (sType.equals("1")) {
			SetFormTitle(getString(R.string.Title_BindPhoneReplace));
			btnBottom.setText(getString(R.string.bind_phone_next_step));
			// The tag keeps the full number for onClick, while the text shows only the masked
			// form.
			etPhone.setTag(sMobile);
			etPhone.setText(TextUtils.isEmpty(sMobile) ? "" : CommonUtils.maskPhoneNumber(sMobile));
			etPhone.setFilters(new InputFilter[] { new InputFilter() {
				@Override
				public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
					// An empty source means a deletion, and returning the replaced slice of dest
					// puts it back; any insertion returns "" and is dropped, so the field stays
					// unchanged.
					return source.length() < 1 ? dest.subSequence(dstart, dend) : "";
				}
			} });
			tvBindAccountTip.setVisibility(View.VISIBLE);
		} else {
			SetFormTitle(getString(R.string.Title_BindPhone));
			etPhone.setEnabled(true);
			etPhone.requestFocus();
			btnBottom.setText(getString(R.string.bind_phone_submit));
			tvBindAccountTip.setVisibility(View.GONE);
		}
		setTitleMenu(null, null);
		ImageButton btnTitleBack = (ImageButton) findViewById(R.id.btnTitleBack);
		btnTitleBack.setVisibility(View.VISIBLE);
		btnTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The title back button closes every tracked activity rather than just this
				// screen.
				MyApplication.getInstance().finishAll();
			}
		});
		// Registering here lets the finishAll calls in this class close this instance too.
		MyApplication.getInstance().addActivity(this);
	}

	@Override
	public void onDestroy() {
		// Cancelling stops further ticks from touching the button after the screen is gone.
		if (mCountDown != null) {
			mCountDown.cancel();
			mCountDown = null;
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back is consumed (returns true) and closes all tracked activities instead of the
			// default single-screen pop.
			MyApplication.getInstance().finishAll();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
}
