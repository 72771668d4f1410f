/*
 * Binds PaySuccessActivity's amount, buyer name, phone and address labels, its two navigation
 * labels and its RecyclerView by looking up each id under the source view. Unbind sets all seven
 * fields back to null and throws if it is called again. The seeOrderView and backHomeView fields
 * are declared, but the constructor assigns neither.
 */
package com.qh.qh2298;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

public class PaySuccessActivity_ViewBinding<T extends PaySuccessActivity> implements Unbinder {
  protected T target;

  private View seeOrderView;

  private View backHomeView;

  @UiThread
  public PaySuccessActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.pasMoneys = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.pasMoneys, "field 'pasMoneys'", TextView.class);
    target.txtBuyName = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.txtBuyName, "field 'txtBuyName'", TextView.class);
    target.txtBuyTel = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.txtBuyTel, "field 'txtBuyTel'", TextView.class);
    target.txtBuyAddress = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.txtBuyAddress, "field 'txtBuyAddress'", TextView.class);
    View view;
    // The lookup description names the seeOrder method, but this constructor attaches no click
    // listener; the view is only cast and stored in the field.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.seeOrder, "field 'seeOrder' and method 'seeOrder'");
    target.seeOrder = butterknife.internal.Utils.castView(view, R.id.seeOrder, "field 'seeOrder'", TextView.class);
    // Likewise, goHome is named in the description, but no listener is set on backHome here.
    view = butterknife.internal.Utils.findRequiredView(source, R.id.backHome, "field 'backHome' and method 'goHome'");
    target.backHome = butterknife.internal.Utils.castView(view, R.id.backHome, "field 'backHome'", TextView.class);
    // Bound as an androidx RecyclerView, so the layout must use that class under this id.
    target.recyclerView = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @CallSuper
  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Every field the constructor set is cleared, which drops the target's references to the
    // views.
    target.pasMoneys = null;
    target.txtBuyName = null;
    target.txtBuyTel = null;
    target.txtBuyAddress = null;
    target.seeOrder = null;
    target.backHome = null;
    target.recyclerView = null;

    this.target = null;
  }
}
