/*
 * Centered waiting dialog made by create() with the CustomProgressDialog style and the
 * dialog_load_waitting layout; setHint shows the given text in txtWaitHint or hides it.
 */
package com.qh.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.qh.qh2298.R;

public class DialogLoadWaitting extends Dialog {
	public DialogLoadWaitting(Context context) {
		super(context);
	}

	public DialogLoadWaitting(Context context, int theme) {
		super(context, theme);
	}


	public static DialogLoadWaitting create(Context context) {
		DialogLoadWaitting dialog = new DialogLoadWaitting(context,
				R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.dialog_load_waitting);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;

		return dialog;
	}

	public void setHint(String strHint) {
		TextView txtHint = findViewById(R.id.txtWaitHint);
		// Whitespace-only text counts as empty and hides the hint; the view is not null-checked,
		// so the create() layout must be set first.
		if (strHint.trim().length() > 0) {
			txtHint.setVisibility(View.VISIBLE);
			txtHint.setText(strHint);
		} else {
			txtHint.setVisibility(View.GONE);
		}
	}
}
