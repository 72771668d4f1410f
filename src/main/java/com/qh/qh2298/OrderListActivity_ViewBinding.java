/*
 * Binds OrderListActivity's noData label from the source view and clears it on unbind; a second
 * unbind throws because the target is cleared on the first.
 */
package com.qh.qh2298;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

public class OrderListActivity_ViewBinding<T extends OrderListActivity> implements Unbinder {
  protected T target;

  @UiThread
  public OrderListActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.noData = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.noData, "field 'noData'", TextView.class);
  }

  @CallSuper
  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Only this one field is bound, so it is the only one cleared.
    target.noData = null;

    this.target = null;
  }
}
