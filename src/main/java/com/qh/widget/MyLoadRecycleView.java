package com.qh.widget;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that tells its listener when a scroll stops at the bottom, so the next page can be
 * loaded.
 */
public class MyLoadRecycleView extends RecyclerView {

    public interface OnReachBottomListener {
        void onReachBottom();
    }

    private OnReachBottomListener onReachBottomListener;

    public MyLoadRecycleView(Context context) {
        super(context);
    }

    public MyLoadRecycleView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyLoadRecycleView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnReachBottomListener(OnReachBottomListener listener) {
        this.onReachBottomListener = listener;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        // Once the scroll has stopped and the list can go no further down, the bottom is reached.
        if (state == SCROLL_STATE_IDLE && onReachBottomListener != null && !canScrollVertically(1)) {
            onReachBottomListener.onReachBottom();
        }
    }
}
