/*
 * TextView that counts a number up from zero to a target, shown with two decimals. setValue resets
 * the start, stores the target and computes a step of one twentieth. startAnimating posts the
 * first message, and the handler then redraws every 50 ms, adding one step each time until the
 * value reaches the target.
 */
package com.qh.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.TextView;

import java.math.BigDecimal;
import java.text.DecimalFormat;

@SuppressLint("AppCompatCustomView")
public class DynChangeTextView extends TextView {
	private double currentValue;
	private double targetValue;
	private double increment;
	private static final int MS_UPDATE = 1;
	private static final int MSG_FINISH = 2;
	DecimalFormat format = new DecimalFormat("0.00");

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MS_UPDATE:
				double percent = 1;
				if (percent * currentValue < targetValue) {

					setText(format.format(currentValue));
					currentValue += percent * increment;
					if (increment < 0.01) {
						handler.sendEmptyMessageDelayed(MSG_FINISH, 50);
					} else {
						handler.sendEmptyMessageDelayed(MS_UPDATE, 50);
					}
				} else {
					// Once the running value reaches or passes the target, the exact target is
					// shown rather than the last stepped value.
					setText(format.format(targetValue));
				}
				break;
			case MSG_FINISH:
				setText(format.format(targetValue));
				break;

			default:
				break;
			}
		}

	};

	public DynChangeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DynChangeTextView(Context context) {
		super(context);
	}

	public void setValue(double value) {
		currentValue = 0;
		// A view that is not shown gets a target of 0, so the first update shows 0.00 at once.
		targetValue = isShown() ? value : 0;
		// The step is rounded half-up to cents. For example, 0.05 gives 0.0025, which rounds to
		// 0.00; that is below 0.01, so the handler shows 0.00 once and then jumps straight to the
		// target.
		increment = value / 20;
		BigDecimal bd = new BigDecimal(increment);
		bd = bd.setScale(2, BigDecimal.ROUND_HALF_UP);
		increment = bd.doubleValue();
	}

	public void startAnimating() {
		handler.sendEmptyMessage(MS_UPDATE);
	}
}
