/*
 * A LinearLayoutManager whose vertical scrolling can be turned on or off. canScrollVertically
 * returns true only while scrollEnabled is true and the base manager can scroll vertically.
 * Horizontal scrolling is left unchanged.
 */
package com.qh.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;

public class RecycleViewLayoutManager extends LinearLayoutManager {
    /**
     * Defaults to true. Setting it to false stops user drags and vertical scrolling that goes
     * through the layout manager.
     */
    private boolean scrollEnabled = true;

    public RecycleViewLayoutManager(Context context) {
        super(context);
    }

    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }

    @Override
    public boolean canScrollVertically() {
        //Similarly you can customize
        //"canScrollHorizontally()" for managing horizontal scroll
        return scrollEnabled && super.canScrollVertically();
    }

    public RecycleViewLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public RecycleViewLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
