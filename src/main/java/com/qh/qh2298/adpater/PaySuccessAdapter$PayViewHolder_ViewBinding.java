/*
 * Fills the `PayViewHolder` fields from a row view and clears them again; ButterKnife uses this
 * class when `ButterKnife.bind` runs in the `PayViewHolder` constructor.
 */
package com.qh.qh2298.adpater;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.qh.qh2298.R;

/**
 * Assigns the four holder views from source by id. unbind() clears them again.
 */
public class PaySuccessAdapter$PayViewHolder_ViewBinding<T extends PaySuccessAdapter.PayViewHolder> implements Unbinder {
    /**
     * Held only until `unbind`, which sets it to null.
     */
    protected T target;

    @UiThread
    public PaySuccessAdapter$PayViewHolder_ViewBinding(T target, View source) {
        this.target = target;

        // `findRequiredViewAsType` fails with an exception naming the field when the id is absent
        // or the view has the wrong type.
        target.imgPhoto = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.imgPhoto, "field 'imgPhoto'", ImageView.class);
        target.txtTitle = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.txtTitle, "field 'txtTitle'", TextView.class);
        target.txtPrice = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.txtPrice, "field 'txtPrice'", TextView.class);
        target.txtNum = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.txtNum, "field 'txtNum'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second call throws, because the first call clears `target` at its end.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.imgPhoto = null;
        target.txtTitle = null;
        target.txtPrice = null;
        target.txtNum = null;

        this.target = null;
    }
}
