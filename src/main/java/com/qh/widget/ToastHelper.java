/*
 * Builds toasts from a custom layout that holds one text view. makeCustomToast inflates the
 * layout, sets the text, stores a new Toast in one static ToastHelper and returns that helper.
 * show, cancel, setGravity and the text setters then act on the latest toast, and each make call
 * replaces the previous one.
 */
package com.qh.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.qh.qh2298.R;

public class ToastHelper {
	/**
	 * Created on first use and reused by every make call, so a helper returned earlier points at
	 * the newest toast.
	 */
	private static ToastHelper instance;

	private Toast toast;

	public static ToastHelper makeCustomToast(Context context, CharSequence text,
			int duration) {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View viewContent = inflater.inflate(R.layout.layout_toast_custom,null);
		TextView tips = (TextView) viewContent.findViewById(R.id.tv_toast);
		tips.setText(text);
		if (instance == null) {
			instance = new ToastHelper();
		}

		instance.toast = new Toast(context);
		instance.toast.setView(viewContent);
		instance.toast.setDuration(duration);
		return instance;
	}
	public void show(){
		toast.show();
	}
	/**
	 * Resolves the string resource, then behaves like makeCustomToast.
	 */
	public static ToastHelper makeCustomToastFromResource(Context context, int resId,
			int duration) {
		return makeCustomToast(context, context.getResources().getString(resId), duration);
	}

	public void cancel() {
		toast.cancel();
	}

	public void setGravity(int gravity, int xOffset, int yOffset) {
		toast.setGravity(gravity, xOffset, yOffset);
	}

	public void setText(CharSequence text) {
		// Changes the text in the toast's own view, so it works on a toast that is already built
		// or shown.
		View viewContent = toast.getView();
		TextView tips = (TextView) viewContent.findViewById(R.id.tv_toast);
		tips.setText(text);
	}

	public void setTextResource(int resId) {
		View viewContent = toast.getView();
		TextView tips = (TextView) viewContent.findViewById(R.id.tv_toast);
		tips.setText(resId);
	}
}
