package com.qh.qh2298;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

public class NewSellerSearchActivity_ViewBinding<T extends NewSellerSearchActivity> implements Unbinder {
  protected T target;

  @UiThread
  public NewSellerSearchActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.search_button = butterknife.internal.Utils.b(source, R.id.search_button, "field 'search_button'", TextView.class);
  }

  @CallSuper
  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.search_button = null;

    this.target = null;
  }
}
