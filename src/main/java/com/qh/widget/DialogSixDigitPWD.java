/*
 * Bottom-anchored, full-width dialog for entering a six-digit pay password. The constructor
 * inflates the layout, closes the dialog on the close text and opens ModifyPayPwdFragmentActivity
 * from the forgot-password text. show stretches the window to the display width, and onStart
 * slides the content in from the bottom.
 */
package com.qh.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qh.qh2298.ModifyPayPwdFragmentActivity;
import com.qh.qh2298.R;

import java.util.List;
import java.util.Map;

public class DialogSixDigitPWD extends Dialog {
	private List<Map<String, String>> itemList;
	private NoScrollGridView gridView;
	private View rootView;

	private Context context;

	public DialogSixDigitPWD(@NonNull Context context) {
		super(context, R.style.Dialog);
		this.context = context;

		rootView = LayoutInflater.from(context).inflate(
		        R.layout.dialog_input_pay_6_digit_pwd, null);
		setContentView(rootView);
		// BOTTOM gravity pins the dialog to the lower screen edge, which matches the bottom
		// slide-in animation started in onStart.
		getWindow().getAttributes().gravity = Gravity.BOTTOM;

		LayoutInflater inflater = LayoutInflater.from(context);

		TextView close_btn = rootView.findViewById(R.id.close);
		close_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		TextView forget_pwd_tv = (TextView) rootView.findViewById(R.id.tv_forgetPwd);
		forget_pwd_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The activity is started from the dialog's context, and the dialog stays open
				// behind it.
				Intent intent = new Intent(context, ModifyPayPwdFragmentActivity.class);
				context.startActivity(intent);
			}
		});
	}

	@Override
	protected void onStart() {
		Animation animation = AnimationUtils.loadAnimation(getContext(),
		        R.anim.push_bottom_in);
		rootView.startAnimation(animation);
		super.onStart();
	}

	@Override
	public void show() {
		// Requires an Activity context, because this cast throws for any other Context.
		WindowManager wm = ((Activity) context).getWindowManager();
		Display d = wm.getDefaultDisplay();
		WindowManager.LayoutParams p = getWindow().getAttributes();
		p.width = d.getWidth();
		getWindow().setAttributes(p);

		super.show();
	}

	public void setCallback(PwdCallback c) {
	}

	/**
	 * Receives a state string together with a password string.
	 */
	public interface PwdCallback {
		void callBack(String state, String pwd);
	}
}
