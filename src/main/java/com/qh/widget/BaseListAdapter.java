package com.qh.widget;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/**
 * Base adapter for lists of string maps. Subclasses only write getView; the context and the list
 * are kept under the names that the subclasses read (mContext/context, mList/data/dataList all
 * refer to the same objects).
 */
public abstract class BaseListAdapter extends BaseAdapter {

	protected Context mContext;
	protected Context context;
	protected List<Map<String, String>> mList;
	protected List<Map<String, String>> data;
	protected List<Map<String, String>> dataList;

	public BaseListAdapter(Context context, List<Map<String, String>> list) {
		this.mContext = context;
		this.context = context;
		this.mList = list;
		this.data = list;
		this.dataList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
