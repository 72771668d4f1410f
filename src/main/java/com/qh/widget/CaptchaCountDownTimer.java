package com.qh.widget;

import android.content.Context;
import android.widget.TextView;

import com.qh.qh2298.R;

/**
 * Countdown on the send-captcha button: each tick shows the seconds left and blocks clicks, and
 * the end restores the get-code text and clickability.
 */
public class CaptchaCountDownTimer extends CountDownTimer {

	private TextView hintView;
	private Context context;

	public CaptchaCountDownTimer(long millisInFuture, long countDownInterval, TextView v) {
		super(millisInFuture, countDownInterval);
		hintView = v;
		context = v.getContext();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		hintView.setText(String.format(context.getResources().getString(R.string.login_later_send), (int) millisUntilFinished / 1000));
		hintView.setClickable(false);
	}

	@Override
	public void onFinish() {
		hintView.setText(context.getString(R.string.forget_pay_pwd_get_verify));
		hintView.setClickable(true);
	}
}
