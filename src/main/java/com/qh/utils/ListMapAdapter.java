package com.qh.utils;

import android.content.Context;

import com.qh.widget.ListBaseAdapter;

import java.util.List;

/**
 * A list adapter over a list of maps; subclasses build the row views in getView.
 */
public abstract class ListMapAdapter extends ListBaseAdapter {

    public ListMapAdapter(Context context, List list) {
        super(context, list);
    }
}
