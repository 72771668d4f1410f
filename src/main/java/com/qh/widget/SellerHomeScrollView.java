/*
 * Vertical scroll container that takes over vertical drags from its children while scrolled less
 * than threshold - 300. It stops scrolling itself once scrollY reaches threshold, which is derived
 * from the height of the child with id top. Every scroll change is forwarded to the registered
 * position listeners.
 */
package com.qh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import androidx.core.widget.NestedScrollView;

import com.qh.qh2298.R;
import com.app.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

public class SellerHomeScrollView extends NestedScrollView {

	private View topView;
	private Context context;
	private float downY;
	private float downX;
	private int threshold;
	private AbsListView.OnScrollListener scrollListener;
	/**
	 * Holds MyChangeScrollView.ScrollPositionListener entries; onScrollChanged casts each one back
	 * and passes the new scrollY.
	 */
	List listeners = new ArrayList();

	public void addScrollListener(MyChangeScrollView.ScrollPositionListener listener) {
		listeners.add(listener);
	}

	public SellerHomeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
	}

	public SellerHomeScrollView(Context context) {
		super(context);
		this.context = context;
	}

	public SellerHomeScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		topView = findViewById(R.id.top);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean intercepted = super.onInterceptTouchEvent(ev);
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Near or past the top section the parent's own decision stands; for example,
			// threshold 656 stops forced interception at scrollY 356.
			if (getScrollY() >= threshold - 300) {
				break;
			}
			float dx = Math.abs(downX - ev.getX());
			float dy = Math.abs(downY - ev.getY());
			// A mainly vertical move of more than 5px is intercepted so this view scrolls instead
			// of the child.
			if (dy > dx && dy > 5) {
				return true;
			}
			break;
		}
		return intercepted;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		topView = findViewById(R.id.top);
		if (topView != null) {
			// Reassigned here on each measure (top height less 48dp) and in onSizeChanged (full
			// top height); the last call wins.
			threshold = topView.getHeight() - CommonUtils.dpToPx(context, 48.0);
		}

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		for (int i = 0; i < listeners.size(); i++) {
			((MyChangeScrollView.ScrollPositionListener) listeners.get(i)).onScrollListener(t);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (topView != null)
			threshold = topView.getHeight();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float scrollY = getScrollY();
		// At or past threshold, move events are declined so this view stops scrolling further.
		if (ev.getAction() == MotionEvent.ACTION_MOVE) {
			if (scrollY >= threshold)
				return false;
		}
		return super.onTouchEvent(ev);
	}

	public interface ScrollListener {
		void onScrollListener(int scrollY);
	}

	public void setListener(AbsListView.OnScrollListener listener) {
		this.scrollListener = listener;
	}

}
