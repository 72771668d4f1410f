/*
 * A ScrollView that reports each scroll position change to one optional listener, passing itself
 * and the new and old offsets. It also turns off fading edges on platform versions below Honeycomb
 * while suppressFadingEdge is true.
 */
package com.qh.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NotifyingScrollView extends ScrollView {

	/**
	 * Starts as true. It only has an effect on devices below Honeycomb, as checked in both
	 * fading-edge methods.
	 */
	private boolean suppressFadingEdge = true;

	public NotifyingScrollView(Context context) {
		super(context);
	}
	
	public NotifyingScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NotifyingScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface ScrollChangedListener {
		void onScrollChanged2(ScrollView who, int l, int t, int oldl, int oldt);
	}

	private ScrollChangedListener scrollListener;
	
	@Override
	protected float getBottomFadingEdgeStrength() {
		// A strength of 0 draws no fade at the bottom edge. On Honeycomb and later, the normal
		// ScrollView fade is used.
		if (suppressFadingEdge && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return 0;
		} else {
			return super.getBottomFadingEdgeStrength();
		}
	}

	@Override
	protected float getTopFadingEdgeStrength() {
		if (suppressFadingEdge && Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			return 0;
		} else {
			return super.getTopFadingEdgeStrength();
		}
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// super runs first so the view has its new scroll position before the listener sees it.
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollListener != null) {
			scrollListener.onScrollChanged2(this, l, t, oldl, oldt);
		}
	}
	
	public void setOnScrollChangedListener(ScrollChangedListener listener) {
		this.scrollListener = listener;
	}
}
