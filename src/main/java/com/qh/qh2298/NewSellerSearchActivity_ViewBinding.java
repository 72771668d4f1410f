/*
 * Binds no views or listeners for NewSellerSearchActivity; it only keeps the target so that unbind
 * can detect being called twice.
 */
package com.qh.qh2298;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

public class NewSellerSearchActivity_ViewBinding<T extends NewSellerSearchActivity> implements Unbinder {
  protected T target;

  @UiThread
  public NewSellerSearchActivity_ViewBinding(T target, View source) {
    this.target = target;

  }

  @CallSuper
  @Override public void unbind() {
    T target = this.target;
    // The first unbind nulls target below, so a second call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");


    this.target = null;
  }
}
