/*
 * Fades a title view's background in as the content scrolls past an anchor view, and passes scroll
 * positions on to registered listeners. setupByWhichView and setupTitleView must both be called
 * before the first over-scroll pass, because onOverScrolled reads both views.
 */
package com.qh.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;

import androidx.core.widget.NestedScrollView;

import com.qh.qh2298.R;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class MyChangeScrollView extends NestedScrollView {

	private View anchorView;
	private View titleView;
	private boolean shouldSlowlyChange = true;
	private AbsListView.OnScrollListener l;

	public void addListener(ScrollPositionListener listener) {
		listeners.add(listener);
	}

	List listeners = new ArrayList<>();

	public MyChangeScrollView(Context context) {
		super(context);
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX,
			boolean clampedY) {
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);

		if (scrollY >= (anchorView.getTop() + anchorView.getMeasuredHeight())) {
			titleView.setBackgroundColor(getResources().getColor(
					R.color.tab_titleSelected));
		} else if (scrollY >= 0) {
			if (!shouldSlowlyChange) {
				titleView.setBackgroundColor(Color.TRANSPARENT);
			} else {

				// Alpha is the fraction of the anchor's bottom edge that has been scrolled past.
				// An anchor with top 100 and height 200 gives 300, so scrollY 150 yields 0.5 * 255
				// = 127 after truncation. At 300 or more the branch above paints the solid title
				// color, and a negative scrollY changes nothing.
				float value = 1.0f * scrollY
						/ (anchorView.getTop() + anchorView.getMeasuredHeight());

				value = value * 255f;
				int color = Color.argb((int) value, 255, 165, 0);
				titleView.setBackgroundColor(color);
			}

		}
		// The single list-style listener gets a null view, with scrollX and scrollY passed in the
		// item-count parameters.
		if (l != null)
			l.onScroll(null, scrollX, scrollY, scrollY);
	}
	@Override
		protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
			// Each registered listener gets the new top offset t, in the order the listeners were
			// added.
			for (int i = 0 ; i<listeners.size(); i++){
				((ScrollPositionListener)listeners.get(i)).onScrollListener(t);
			}

	}

	public void setListener(AbsListView.OnScrollListener l) {
		this.l = l;
	}

	public void setShouldSlowlyChange(boolean shouldSlowlyChange) {
		this.shouldSlowlyChange = shouldSlowlyChange;
	}

	public void setupByWhichView(View anchorView) {
		this.anchorView = anchorView;
	}

	public void setupTitleView(View titleView) {
		this.titleView = titleView;
	}

	public MyChangeScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyChangeScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public interface ScrollPositionListener{
		void onScrollListener(int position);
	}

}
