package com.qh.utils;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over a list of maps; subclasses build the row views in getView.
 */
public abstract class ListMapAdapter extends BaseAdapter {

    protected Context context;
    protected List list;

    public ListMapAdapter(Context context, List list) {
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
