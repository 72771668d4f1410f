package com.qh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * ListView that is as tall as all its rows, for a list placed inside another scrolling list.
 */
public class ListViewHeight extends ListView {

	public ListViewHeight(Context context) {
		super(context);
	}

	public ListViewHeight(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ListViewHeight(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The largest size an AT_MOST MeasureSpec can hold, so every row is measured.
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}
}
