/*
 * LinearLayout that can block touches from reaching its children. After setChildClickable(false),
 * onInterceptTouchEvent returns true, so the layout takes each touch event instead of passing it
 * down.
 */
package com.qh.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class ClickableLinearLayout extends LinearLayout {

	private boolean childClickable = true;

	public ClickableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ClickableLinearLayout(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(21)
	public ClickableLinearLayout(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public ClickableLinearLayout(Context context) {
		super(context);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Interception is the inverse of the flag, and the default of true lets children handle
		// touches normally.
		return !childClickable;
	}

	public void setChildClickable(boolean enable) {
		this.childClickable = enable;
	}

}
