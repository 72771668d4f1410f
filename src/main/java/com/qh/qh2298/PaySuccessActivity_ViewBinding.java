package com.qh.qh2298;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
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

    target.pasMoneys = butterknife.internal.Utils.b(source, R.id.pasMoneys, "field 'pasMoneys'", TextView.class);
    target.txtBuyName = butterknife.internal.Utils.b(source, R.id.txtBuyName, "field 'txtBuyName'", TextView.class);
    target.txtBuyTel = butterknife.internal.Utils.b(source, R.id.txtBuyTel, "field 'txtBuyTel'", TextView.class);
    target.txtBuyAddress = butterknife.internal.Utils.b(source, R.id.txtBuyAddress, "field 'txtBuyAddress'", TextView.class);
    View view;
    view = butterknife.internal.Utils.findRequiredView(source, R.id.seeOrder, "field 'seeOrder' and method 'seeOrder'");
    target.seeOrder = butterknife.internal.Utils.c(view, R.id.seeOrder, "field 'seeOrder'", TextView.class);
    seeOrderView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.seeOrder();
      }
    });
    view = butterknife.internal.Utils.findRequiredView(source, R.id.backHome, "field 'backHome' and method 'goHome'");
    target.backHome = butterknife.internal.Utils.c(view, R.id.backHome, "field 'backHome'", TextView.class);
    backHomeView = view;
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goHome();
      }
    });
    target.recyclerView = butterknife.internal.Utils.b(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @CallSuper
  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.pasMoneys = null;
    target.txtBuyName = null;
    target.txtBuyTel = null;
    target.txtBuyAddress = null;
    target.seeOrder = null;
    target.backHome = null;
    target.recyclerView = null;

    seeOrderView.setOnClickListener(null);
    seeOrderView = null;
    backHomeView.setOnClickListener(null);
    backHomeView = null;

    this.target = null;
  }
}
