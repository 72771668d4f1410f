package com.qh.widget;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.c;

import com.qh.qh2298.R;

public class DialogMainReduce$MainReduceAdapter$ReduceViewHolder_ViewBinding<T extends DialogMainReduce.MainReduceAdapter.ReduceViewHolder>
        implements Unbinder {
    protected T target;

    @UiThread
    public DialogMainReduce$MainReduceAdapter$ReduceViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        target.mnyLimit = c.b(source, R.id.tvFavour1, "field 'mnyLimit'", TextView.class);
        target.mnyFavour = c.b(source, R.id.tvFavour2, "field 'mnyFavour'", TextView.class);
        target.tvTime = c.b(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // unbind may be called only once. A second call throws because target has already been
        // cleared.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.mnyLimit = null;
        target.mnyFavour = null;
        target.tvTime = null;

        // Dropping target releases the holder and marks these bindings as cleared.
        this.target = null;
    }
}
