package com.qh.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.qh.qh2298.R;

public class DialogWaitting extends Dialog {
	public DialogWaitting(Context context) {
		super(context);
	}

	public DialogWaitting(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Replaced on every create. setHint finds its text view through the last dialog created, not
	 * through this one.
	 */
	private static DialogWaitting instance;

	public static DialogWaitting create(Context context) {
		instance = new DialogWaitting(context, R.style.CustomProgressDialog);
		instance.setContentView(R.layout.dialog_waitting);
		instance.getWindow().getAttributes().gravity = Gravity.CENTER;
		return instance;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	public DialogWaitting setHint(String strHint) {
		TextView loadingText = (TextView) instance.findViewById(R.id.txtLoadHint);
		// An empty hint hides the text and a null one throws. Returns the shared instance so calls
		// can be chained.
		if (strHint.length() > 0) {
			loadingText.setText(strHint);
			loadingText.setVisibility(View.VISIBLE);
		} else {
			loadingText.setVisibility(View.GONE);
		}
		return instance;
	}
}
