/*
 * Binds the seller search screen's sort bar, result list and layout views onto a
 * SellerSearchActivity for Butter Knife, and routes clicks on four sort and filter buttons to the
 * activity's methods. The constructor assigns twenty-one fields and registers four debounced
 * listeners, keeping each clicked view so unbind can detach it. Unbind then nulls the fields and
 * the kept views. The two calls must pair up, and unbind may run only once.
 */
package com.qh.qh2298;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class SellerSearchActivity_ViewBinding<T extends SellerSearchActivity> implements Unbinder {
  protected T target;

  /**
   * The next four fields each keep one clicked view apart from target's fields, since those are
   * nulled first in unbind and the listener must still be removed.
   */
  private View sortDefaultClickView;

  private View sortPriceClickView;

  private View sortSaleClickView;

  private View filterClickView;

  @UiThread
  public SellerSearchActivity_ViewBinding(final T target, View source) {
    this.target = target;

    // Reused for each of the four clickable views; each is stored in its own field right after
    // lookup, before the variable is overwritten.
    View view;
    // The message names both the field and the method, so a missing view reports what depends on
    // it.
    view = Utils.findRequiredView(source, R.id.btnSortDefault, "field 'btnSortDefault' and method 'showPopWidows'");
    // castView throws if the found view is not a RelativeLayout.
    target.btnSortDefault = Utils.castView(view, R.id.btnSortDefault, "field 'btnSortDefault'", RelativeLayout.class);
    sortDefaultClickView = view;
    // Debounced so a quick second tap on the same button does not call showPopWidows twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showPopWidows();
      }
    });
    // Plain View lookups like this one skip the type cast.
    target.viewSortDefault = Utils.findRequiredView(source, R.id.viewSortDefault, "field 'viewSortDefault'");
    target.txtSortDefault = Utils.findRequiredViewAsType(source, R.id.txtSortDefault, "field 'txtSortDefault'", TextView.class);
    target.vPopDefault = Utils.findRequiredView(source, R.id.vPopDefault, "field 'vPopDefault'");
    // Clicks on the price button go to setPriceOrder through the same debounced pattern.
    view = Utils.findRequiredView(source, R.id.btnSortPrice, "field 'btnSortPrice' and method 'setPriceOrder'");
    target.btnSortPrice = Utils.castView(view, R.id.btnSortPrice, "field 'btnSortPrice'", RelativeLayout.class);
    sortPriceClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setPriceOrder();
      }
    });
    target.viewSortPrice = Utils.findRequiredView(source, R.id.viewSortPrice, "field 'viewSortPrice'");
    target.txtSortPrice = Utils.findRequiredViewAsType(source, R.id.txtSortPrice, "field 'txtSortPrice'", TextView.class);
    target.vPriceHint = Utils.findRequiredView(source, R.id.vPriceHint, "field 'vPriceHint'");
    // Same pattern for the sales button, routed to setSaleOrder.
    view = Utils.findRequiredView(source, R.id.btnSortSale, "field 'btnSortSale' and method 'setSaleOrder'");
    target.btnSortSale = Utils.castView(view, R.id.btnSortSale, "field 'btnSortSale'", RelativeLayout.class);
    sortSaleClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setSaleOrder();
      }
    });
    target.viewSortSale = Utils.findRequiredView(source, R.id.viewSortSale, "field 'viewSortSale'");
    target.txtSortSale = Utils.findRequiredViewAsType(source, R.id.txtSortSale, "field 'txtSortSale'", TextView.class);
    // The filter button is routed to setBegin.
    view = Utils.findRequiredView(source, R.id.btnFilter, "field 'btnFilter' and method 'setBegin'");
    target.btnFilter = Utils.castView(view, R.id.btnFilter, "field 'btnFilter'", RelativeLayout.class);
    filterClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setBegin();
      }
    });
    target.txtFilter = Utils.findRequiredViewAsType(source, R.id.txtFilter, "field 'txtFilter'", TextView.class);
    target.viewSortFilter = Utils.findRequiredView(source, R.id.viewSortFilter, "field 'viewSortFilter'");
    // The cast fails if the layout uses a class other than SmartRefreshLayout under this id.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.refreshLayout, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.tvTip = Utils.findRequiredViewAsType(source, R.id.tvTip, "field 'tvTip'", TextView.class);
    target.imgDispType = Utils.findRequiredViewAsType(source, R.id.imgDispType, "field 'imgDispType'", ImageView.class);
    target.layAll = Utils.findRequiredViewAsType(source, R.id.layAll, "field 'layAll'", FrameLayout.class);
    target.layDispAll = Utils.findRequiredViewAsType(source, R.id.layDispAll, "field 'layDispAll'", LinearLayout.class);
    target.sort_buttons = Utils.findRequiredViewAsType(source, R.id.sort_buttons, "field 'sort_buttons'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second call throws here, before touching the kept views, which the first call already set
    // to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.btnSortDefault = null;
    target.viewSortDefault = null;
    target.txtSortDefault = null;
    target.vPopDefault = null;
    target.btnSortPrice = null;
    target.viewSortPrice = null;
    target.txtSortPrice = null;
    target.vPriceHint = null;
    target.btnSortSale = null;
    target.viewSortSale = null;
    target.txtSortSale = null;
    target.btnFilter = null;
    target.txtFilter = null;
    target.viewSortFilter = null;
    target.refreshLayout = null;
    target.recyclerView = null;
    target.tvTip = null;
    target.imgDispType = null;
    target.layAll = null;
    target.layDispAll = null;
    target.sort_buttons = null;

    // Removing each listener drops its reference to target; the kept views are then nulled so this
    // binding holds no views.
    sortDefaultClickView.setOnClickListener(null);
    sortDefaultClickView = null;
    sortPriceClickView.setOnClickListener(null);
    sortPriceClickView = null;
    sortSaleClickView.setOnClickListener(null);
    sortSaleClickView = null;
    filterClickView.setOnClickListener(null);
    filterClickView = null;

    // Setting target to null last is what makes a later unbind fail at the guard.
    this.target = null;
  }
}
