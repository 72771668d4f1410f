package com.qh.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base adapter over a plain list: counts and returns its items; subclasses write getView.
 */
@SuppressWarnings("rawtypes")
public abstract class ListBaseAdapter extends BaseAdapter {

	protected Context context;
	protected List list;

	public ListBaseAdapter(Context context, List list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
