package com.qh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * LinearLayout that can be told to take every touch away from its children, so that its own touch
 * listener sees them (for example to close a popup menu).
 */
public class MyLinearLayout extends LinearLayout {

	private boolean bInterceptEvent = false;

	public MyLinearLayout(Context context) {
		super(context);
	}

	public MyLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyLinearLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setInterceptEvent(boolean bInterceptEvent) {
		this.bInterceptEvent = bInterceptEvent;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return bInterceptEvent || super.onInterceptTouchEvent(ev);
	}
}
