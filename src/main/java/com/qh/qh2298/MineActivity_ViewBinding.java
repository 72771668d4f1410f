/*
 * Looks up MineActivity's four order count labels and three order section layouts under the source
 * view and stores them in the target's fields, and unbind sets the same fields back to null. The
 * binding sets no click listeners, so unbind only clears references. Calling unbind a second time
 * throws, because the stored target is dropped at the end of the first call.
 */
package com.qh.qh2298;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

public class MineActivity_ViewBinding<T extends MineActivity> implements Unbinder {
  protected T target;

  @UiThread
  public MineActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if its id is absent or the view is not of the named class, so the layout
    // must contain all seven views.
    target.txtNumPay = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.txtNumPay, "field 'txtNumPay'", TextView.class);
    target.txtNumSend = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.txtNumSend, "field 'txtNumSend'", TextView.class);
    target.txtNumReceive = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.txtNumReceive, "field 'txtNumReceive'", TextView.class);
    target.txtNumRefund = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.txtNumRefund, "field 'txtNumRefund'", TextView.class);
    // These three are bound as LinearLayout; a different view type under one of these ids makes
    // binding throw.
    target.layOrderPay = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layOrderPay, "field 'layOrderPay'", LinearLayout.class);
    target.layOrderSend = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layOrderSend, "field 'layOrderSend'", LinearLayout.class);
    target.layOrderReceive = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layOrderReceive, "field 'layOrderReceive'", LinearLayout.class);
  }

  @CallSuper
  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.txtNumPay = null;
    target.txtNumSend = null;
    target.txtNumReceive = null;
    target.txtNumRefund = null;
    target.layOrderPay = null;
    target.layOrderSend = null;
    target.layOrderReceive = null;

    // Clearing the target is what makes a later unbind fail the null check above.
    this.target = null;
  }
}
