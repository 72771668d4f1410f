package com.qh.widget;

import android.content.Context;
import android.widget.TextView;

import com.qh.qh2298.R;

/**
 * Countdown on the verify-code button: each tick shows the seconds left and blocks clicks, and
 * the end offers to send again and makes the button clickable.
 */
public class VerifyCountDownTimer extends CountDownTimer {

	private TextView verifyButton;
	private Context context;

	public VerifyCountDownTimer(long millisInFuture, long countDownInterval, TextView verifyButton) {
		super(millisInFuture, countDownInterval);
		this.verifyButton = verifyButton;
		this.context = verifyButton.getContext();
	}

	@Override
	public void onTick(long millisUntilFinished) {
		verifyButton.setText(String.format(context.getResources().getString(R.string.login_later_send), (int) millisUntilFinished / 1000));
		verifyButton.setClickable(false);
	}

	@Override
	public void onFinish() {
		verifyButton.setText(context.getString(R.string.Register_send_verify_again));
		verifyButton.setClickable(true);
	}
}
