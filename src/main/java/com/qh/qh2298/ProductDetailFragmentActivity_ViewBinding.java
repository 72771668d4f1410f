package com.qh.qh2298;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.qh.widget.NotifyingScrollView;
import com.qh.widget.ScrollViewContainer;
import com.qh.widget.SelfAdapterViewPager;

public class ProductDetailFragmentActivity_ViewBinding<T extends ProductDetailFragmentActivity> implements Unbinder {
  protected T target;

  @UiThread
  public ProductDetailFragmentActivity_ViewBinding(T target, View source) {
    this.target = target;

    target.vShopCartNum = butterknife.internal.Utils.b(source, R.id.vShopCartNum, "field 'vShopCartNum'", TextView.class);
    target.tabProduct = butterknife.internal.Utils.b(source, R.id.tab_product, "field 'tabProduct'", TextView.class);
    target.tabDetail = butterknife.internal.Utils.b(source, R.id.tab_detail, "field 'tabDetail'", TextView.class);
    target.tabSwipeLeft = butterknife.internal.Utils.findRequiredView(source, R.id.tab_SwipeLeft, "field 'tabSwipeLeft'");
    target.tabSwipeRight = butterknife.internal.Utils.findRequiredView(source, R.id.tab_SwipeRight, "field 'tabSwipeRight'");
    target.titleBar = butterknife.internal.Utils.b(source, R.id.titleBar, "field 'titleBar'", RelativeLayout.class);
    target.viewpagerGroom = butterknife.internal.Utils.b(source, R.id.viewpager_groom, "field 'viewpagerGroom'", SelfAdapterViewPager.class);
    target.more = butterknife.internal.Utils.b(source, R.id.more, "field 'more'", LinearLayout.class);
    target.layoutColor = butterknife.internal.Utils.b(source, R.id.layoutColor, "field 'layoutColor'", LinearLayout.class);
    target.layout_Size = butterknife.internal.Utils.b(source, R.id.layout_Size, "field 'layout_Size'", LinearLayout.class);
    target.color = butterknife.internal.Utils.b(source, R.id.color, "field 'color'", TextView.class);
    target.size = butterknife.internal.Utils.b(source, R.id.size, "field 'size'", TextView.class);
    target.productAttribute = butterknife.internal.Utils.b(source, R.id.product_attribute, "field 'productAttribute'", RelativeLayout.class);
    target.more_assurance = butterknife.internal.Utils.b(source, R.id.more_assurance, "field 'more_assurance'", ImageView.class);
    target.serviceAssurance = butterknife.internal.Utils.b(source, R.id.service_assurance, "field 'serviceAssurance'", RelativeLayout.class);
    target.recyclerViewSafe = butterknife.internal.Utils.b(source, R.id.recyclerViewSafe, "field 'recyclerViewSafe'", RecyclerView.class);
    target.vip = butterknife.internal.Utils.b(source, R.id.vip, "field 'vip'", ImageView.class);
    target.vipNum = butterknife.internal.Utils.b(source, R.id.vipNum, "field 'vipNum'", TextView.class);
    target.GoTop = butterknife.internal.Utils.b(source, R.id.GoTop, "field 'GoTop'", TextView.class);
    target.scrollView1 = butterknife.internal.Utils.b(source, R.id.scrollView1, "field 'scrollView1'", NotifyingScrollView.class);
    target.scrollViewContainer = butterknife.internal.Utils.b(source, R.id.scrollViewContainer, "field 'scrollViewContainer'", ScrollViewContainer.class);
  }

  @CallSuper
  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.vShopCartNum = null;
    target.tabProduct = null;
    target.tabDetail = null;
    target.tabSwipeLeft = null;
    target.tabSwipeRight = null;
    target.titleBar = null;
    target.viewpagerGroom = null;
    target.more = null;
    target.layoutColor = null;
    target.layout_Size = null;
    target.color = null;
    target.size = null;
    target.productAttribute = null;
    target.more_assurance = null;
    target.serviceAssurance = null;
    target.recyclerViewSafe = null;
    target.vip = null;
    target.vipNum = null;
    target.GoTop = null;
    target.scrollView1 = null;
    target.scrollViewContainer = null;

    this.target = null;
  }
}
