/*
 * Counts down on a verification-code button. Each tick shows the remaining whole seconds through a
 * format string and keeps the button unclickable; finishing restores a resend label and makes the
 * button clickable again.
 */
package com.qh.widget;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.qh.qh2298.R;

public class SendCodeTimer extends CountDownTimer {

	private TextView verifyButton;
	private Context context;
	public SendCodeTimer(long millisInFuture, long countDownInterval,TextView verifyButton) {
		super(millisInFuture, countDownInterval);
		this.verifyButton=verifyButton;
		// The button's context is kept and later cast to Activity in onTick, so the button must
		// belong to an Activity.
		this.context=verifyButton.getContext();
	}

	@Override
	public void onFinish() {
		verifyButton.setText(context.getString(R.string.Register_send_verify_again));
		verifyButton.setClickable(true);
	}

	@Override
	public void onTick(long millisUntilFinished) {
		Activity activity = (Activity) context;
		// Skips updates once the activity is finishing.
		if (!activity.isFinishing()) {
			// The cast applies to millisUntilFinished before the division, so 59500 ms shows as 59
			// seconds.
			verifyButton.setText(String.format(context.getResources().getString(R.string.login_later_send),(int)millisUntilFinished / 1000));
			verifyButton.setClickable(false);
		}
	}
	

}
