/*
 * Binds OrderDetailActivity's time, total and money labels, and routes clicks on the repurchase
 * and append message views to the target's repurchase and addMessage methods. The clicked views
 * are kept in this object so unbind can remove their listeners before dropping them. A second
 * unbind throws because the target is cleared at the end of the first.
 */
package com.qh.qh2298;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

public class OrderDetailActivity_ViewBinding<T extends OrderDetailActivity> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can detach the click listener; the target has no field for this view.
   */
  private View repurchaseView;

  /**
   * Held for the same reason, though the target also keeps this view in appendMessage.
   */
  private View appendMessageView;

  @UiThread
  public OrderDetailActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.last_time = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.last_time, "field 'last_time'", TextView.class);
    target.layoutLastTime = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layoutLastTime, "field 'layoutLastTime'", LinearLayout.class);
    target.tvSumGoods = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tvSumGoods, "field 'tvSumGoods'", TextView.class);
    target.tvFactAllMoney = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tvFactAllMoney, "field 'tvFactAllMoney'", TextView.class);
    target.tvAllMoney = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tvAllMoney, "field 'tvAllMoney'", TextView.class);
    View view;
    view = butterknife.internal.Utils.findRequiredView(source, R.id.repurchase, "field 'repurchase' and method 'repurchase'");
    repurchaseView = view;
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // calls repurchase once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.repurchase();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.appendMessage, "field 'appendMessage' and method 'addMessage'");
    // castView checks that the view found by id is a TextView before it is stored on the target.
    target.appendMessage = butterknife.internal.Utils.castView(view, R.id.appendMessage, "field 'appendMessage'", TextView.class);
    appendMessageView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.addMessage();
      }
    });
  }

  @CallSuper
  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.last_time = null;
    target.layoutLastTime = null;
    target.tvSumGoods = null;
    target.tvFactAllMoney = null;
    target.tvAllMoney = null;
    target.appendMessage = null;

    // Removing the listeners stops the views from holding the anonymous listeners, and through
    // them the target, after unbind.
    repurchaseView.setOnClickListener(null);
    repurchaseView = null;
    appendMessageView.setOnClickListener(null);
    appendMessageView = null;

    this.target = null;
  }
}
