/*
 * Wires GoodCommentActivity's annotated fields to views found under the given source view, failing
 * if any id is absent. It routes clicks on the save view to setSave through a debouncing listener,
 * and unbind releases every reference in one call.
 */
package com.qh.qh2298;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

public class GoodCommentActivity_ViewBinding<T extends GoodCommentActivity> implements Unbinder {
    protected T target;

    /**
     * Kept so unbind can detach the click listener it installed.
     */
    private View saveView;

    @UiThread
    public GoodCommentActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.twoCode = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.twoCode, "field 'twoCode'", ImageView.class);
        // A single lookup serves both the save field and the setSave click handler.
        View view = butterknife.internal.Utils.findRequiredView(source, R.id.save, "field 'save' and method 'setSave'");
        target.save = butterknife.internal.Utils.castView(view, R.id.save, "field 'save'", TextView.class);
        saveView = view;
        // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so one
        // tap triggers one save.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setSave();
            }
        });
        target.goodComment = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.goodComment, "field 'goodComment'", TextView.class);
        target.textOne = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.textOne, "field 'textOne'", TextView.class);
        target.textTwo = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.textTwo, "field 'textTwo'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // target is nulled at the end, so a second unbind call throws here.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.twoCode = null;
        target.save = null;
        target.goodComment = null;
        target.textOne = null;
        target.textTwo = null;

        // Removing the listener stops the view from keeping the activity reachable after
        // unbinding.
        saveView.setOnClickListener(null);
        saveView = null;

        this.target = null;
    }
}
