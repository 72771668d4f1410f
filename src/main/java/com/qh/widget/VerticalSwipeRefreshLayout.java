/*
 * A pull-to-refresh layout that stops claiming a gesture once the finger has moved far enough
 * sideways. Those horizontal drags then reach child views, such as horizontally scrolling lists,
 * instead of starting a refresh.
 */
package com.qh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class VerticalSwipeRefreshLayout extends SwipeRefreshLayout {
    private float lastTouchX;
    private int touchSlop;

    public VerticalSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        ViewConfiguration vc = ViewConfiguration.get(context);
        this.touchSlop = vc.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        switch (action) {
        case MotionEvent.ACTION_DOWN:
            // The start point is recorded only on press, so later moves are measured from the
            // first touch, not from the previous move.
            this.lastTouchX = ev.getX();
            break;
        case MotionEvent.ACTION_MOVE:
            // Let horizontal drags pass through to children instead of starting a refresh
            float dX = Math.abs(ev.getX() - this.lastTouchX);
            // The threshold is the system touch slop plus 60 px. With a 16 px slop, a move 80 px
            // sideways from the press passes 76 and is left to the child.
            if (dX > this.touchSlop + 60) {
                return false;
            }
        }

        return super.onInterceptTouchEvent(ev);
    }
}
