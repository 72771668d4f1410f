/*
 * Caches the child views of one inflated list-row layout and stores itself as the root view's tag,
 * so an adapter can reuse a row and its looked-up children.
 */
package com.app.utils;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ViewHolder {

	private final SparseArray<View> views;
	private View rootView;
	
	public ViewHolder(Context context, ViewGroup parent, int layoutId) {
		this.views = new SparseArray<View>();
		rootView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		rootView.setTag(this);
	}

	/**
	 * A recycled convertView must carry a ViewHolder tag; layoutId is then not used.
	 */
	public static ViewHolder get(Context context, View convertView,
            ViewGroup parent, int layoutId) {
		if (convertView == null) {
            return new ViewHolder(context, parent, layoutId);
        }
		return (ViewHolder) convertView.getTag();
	}
	
	/**
	 * Lookups are kept by id; an id not found caches null, so it is searched again on the next
	 * call.
	 */
	public <T extends View> T findView(int viewId) {  
        View view = views.get(viewId);  
        if (view == null) {
        	view = rootView.findViewById(viewId); 
        	views.put(viewId, view);  
        }
        return (T) view;  
    }
	
	public View getRootView() {  
        return rootView;  
    }  
	
}
