/*
 * Binds a ReduceViewHolder's three TextView fields to views found by id inside the row's view, and
 * clears them again on unbind. The constructor fills the fields. unbind works once, because it
 * nulls target afterwards and a second call throws IllegalStateException.
 */
package com.qh.widget;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qh.qh2298.R;

public class DialogMainReduce$MainReduceAdapter$ReduceViewHolder_ViewBinding<T extends DialogMainReduce.MainReduceAdapter.ReduceViewHolder>
        implements Unbinder {
    protected T target;

    @UiThread
    public DialogMainReduce$MainReduceAdapter$ReduceViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // findRequiredViewAsType fails if the id is absent or the view has another type, and the
        // quoted text names the field in that error.
        target.mnyLimit = Utils.findRequiredViewAsType(source, R.id.tvFavour1, "field 'mnyLimit'", TextView.class);
        target.mnyFavour = Utils.findRequiredViewAsType(source, R.id.tvFavour2, "field 'mnyFavour'", TextView.class);
        target.tvTime = Utils.findRequiredViewAsType(source, R.id.tvTime, "field 'tvTime'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        target.mnyLimit = null;
        target.mnyFavour = null;
        target.tvTime = null;

        this.target = null;
    }
}
