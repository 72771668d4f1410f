/*
 * Binds the product list screen's views onto fields of a ProductListActivity for Butter Knife. The
 * constructor looks up twelve views in the given root by id and assigns them, and unbind sets the
 * same fields back to null. The two calls must pair up, constructor first, and unbind may run only
 * once.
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
import butterknife.internal.Utils;

public class ProductListActivity_ViewBinding<T extends ProductListActivity> implements Unbinder {
  /**
   * Holds the activity until unbind clears it; null afterwards marks this binding as spent.
   */
  protected T target;

  @UiThread
  public ProductListActivity_ViewBinding(T target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing from source or the view is not of the requested
    // class, with the quoted field name in the message, so a layout change that drops or retypes
    // one of these views fails here rather than leaving a null field.
    target.imgSort = Utils.findRequiredViewAsType(source, R.id.imgSort, "field 'imgSort'", ImageView.class);
    target.imgHot = Utils.findRequiredViewAsType(source, R.id.imgHot, "field 'imgHot'", ImageView.class);
    target.imgNew = Utils.findRequiredViewAsType(source, R.id.imgNew, "field 'imgNew'", ImageView.class);
    target.tvSortDefaultLayout = Utils.findRequiredViewAsType(source, R.id.tvSortDefaultLayout, "field 'tvSortDefaultLayout'", RelativeLayout.class);
    target.tvSortHotLayout = Utils.findRequiredViewAsType(source, R.id.tvSortHotLayout, "field 'tvSortHotLayout'", RelativeLayout.class);
    target.tvSortNewLayout = Utils.findRequiredViewAsType(source, R.id.tvSortNewLayout, "field 'tvSortNewLayout'", RelativeLayout.class);
    target.main_content = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'main_content'", FrameLayout.class);
    target.beginNumLayout = Utils.findRequiredViewAsType(source, R.id.beginNum_layout, "field 'beginNumLayout'", RelativeLayout.class);
    // Kept as a plain View, so no type cast is checked for this id.
    target.viewSortBegin = Utils.findRequiredView(source, R.id.viewSortBegin, "field 'viewSortBegin'");
    target.parentList = Utils.findRequiredViewAsType(source, R.id.parentList, "field 'parentList'", RecyclerView.class);
    target.choseLayout = Utils.findRequiredViewAsType(source, R.id.chose_layout, "field 'choseLayout'", LinearLayout.class);
    target.btnOk = Utils.findRequiredViewAsType(source, R.id.btnOk, "field 'btnOk'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind finds target already null and throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imgSort = null;
    target.imgHot = null;
    target.imgNew = null;
    target.tvSortDefaultLayout = null;
    target.tvSortHotLayout = null;
    target.tvSortNewLayout = null;
    target.main_content = null;
    target.beginNumLayout = null;
    target.viewSortBegin = null;
    target.parentList = null;
    target.choseLayout = null;
    target.btnOk = null;

    // Clearing target last is what arms the check above for later calls.
    this.target = null;
  }
}
