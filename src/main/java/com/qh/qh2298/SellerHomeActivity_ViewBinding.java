/*
 * Binds the seller home screen's views onto a SellerHomeActivity for Butter Knife and wires the
 * code image to its showTwoCode method. The constructor assigns seven view fields and registers
 * one click listener, keeping that view so unbind can detach the listener as well as null the
 * fields. Unbind may run only once.
 */
package com.qh.qh2298;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qh.widget.SellerHomeScrollView;

public class SellerHomeActivity_ViewBinding<T extends SellerHomeActivity> implements Unbinder {
  protected T target;

  /**
   * The clicked view for imgTwoCode, held only so unbind can remove its listener after the field
   * on target is cleared.
   */
  private View twoCodeClickView;

  @UiThread
  public SellerHomeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    target.myScroll = Utils.findRequiredViewAsType(source, R.id.scrollView, "field 'myScroll'", SellerHomeScrollView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.imgTwoCode, "field 'imgTwoCode' and method 'showTwoCode'");
    // The same found view is cast into the field and also given the listener, so the id is looked
    // up once.
    target.imgTwoCode = Utils.castView(view, R.id.imgTwoCode, "field 'imgTwoCode'", ImageView.class);
    twoCodeClickView = view;
    // A debouncing listener drops a repeat click that arrives before the previous one is released,
    // so a fast double tap calls showTwoCode once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showTwoCode();
      }
    });
    target.vipNum = Utils.findRequiredViewAsType(source, R.id.vipNum, "field 'vipNum'", TextView.class);
    target.layoutSelect = Utils.findRequiredViewAsType(source, R.id.layoutSelect, "field 'layoutSelect'", LinearLayout.class);
    target.layoutBottom = Utils.findRequiredViewAsType(source, R.id.layoutBottom, "field 'layoutBottom'", LinearLayout.class);
    target.layoutIntro = Utils.findRequiredViewAsType(source, R.id.layoutIntro, "field 'layoutIntro'", LinearLayout.class);
    target.newLayout = Utils.findRequiredViewAsType(source, R.id.newLayout, "field 'newLayout'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.myScroll = null;
    target.imgTwoCode = null;
    target.vipNum = null;
    target.layoutSelect = null;
    target.layoutBottom = null;
    target.layoutIntro = null;
    target.newLayout = null;

    // Detaching the listener drops its reference to target, so the view no longer keeps the
    // activity reachable.
    twoCodeClickView.setOnClickListener(null);
    twoCodeClickView = null;

    this.target = null;
  }
}
