/*
 * Extends ScrollView to pass each change of scroll position, with the new and previous offsets, to
 * one optional listener set through setScrollViewListener.
 */
package com.qh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可监听滚动的ScrollView
 *
 *
 */

public class GradationScrollView extends ScrollView {
    public interface OnScrollChangedListener {
        /**
         * Receives the view itself plus the current and previous x and y scroll offsets in pixels.
         */
        void onScrollChanged2(GradationScrollView scrollView, int x, int y, int oldx, int oldy);
    }

    private OnScrollChangedListener mScrollViewListener = null;

    public GradationScrollView(Context context) {
        super(context);
    }

    public GradationScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public GradationScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollViewListener(OnScrollChangedListener scrollViewListener) {
        this.mScrollViewListener = scrollViewListener;
    }


    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        // The superclass runs first and the listener is told afterwards; with no listener set,
        // only ScrollView handles the change.
        super.onScrollChanged(x, y, oldx, oldy);
        if (mScrollViewListener != null) {
            mScrollViewListener.onScrollChanged2(this, x, y, oldx, oldy);
        }
    }

}
