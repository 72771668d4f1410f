/*
 * Centered waiting dialog made by create() with the CustomProgressDialog style and the
 * dialog_waitting layout. setHint shows or hides its txtLoadHint text and returns the dialog for
 * chaining.
 */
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

	public static DialogWaitting create(Context context) {
		DialogWaitting dialog = new DialogWaitting(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.dialog_waitting);
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		return dialog;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	public DialogWaitting setHint(String strHint) {
		TextView loadingText = (TextView) findViewById(R.id.txtLoadHint);
		// If the content has no txtLoadHint view, the call does nothing and still returns the
		// dialog.
		if (loadingText == null) {
			return this;
		}
		// An empty hint hides the text and a null one throws. Returns this dialog so calls
		// can be chained.
		if (strHint.length() > 0) {
			loadingText.setText(strHint);
			loadingText.setVisibility(View.VISIBLE);
		} else {
			loadingText.setVisibility(View.GONE);
		}
		return this;
	}
}
