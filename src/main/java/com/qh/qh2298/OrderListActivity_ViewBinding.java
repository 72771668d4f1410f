package com.qh.qh2298;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

public class OrderListActivity_ViewBinding<T extends OrderListActivity> implements Unbinder {
  protected T target;

  @UiThread
  public OrderListActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.right = butterknife.internal.Utils.b(source, R.id.right, "field 'right'", RelativeLayout.class);
    target.left = butterknife.internal.Utils.b(source, R.id.left, "field 'left'", RelativeLayout.class);
    target.noData = butterknife.internal.Utils.b(source, R.id.noData, "field 'noData'", TextView.class);
  }

  @CallSuper
  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.right = null;
    target.left = null;
    target.noData = null;

    this.target = null;
  }
}
