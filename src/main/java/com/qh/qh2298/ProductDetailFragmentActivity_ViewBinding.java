/*
 * Binds the views of ProductDetailFragmentActivity: the cart count badge, the product and detail
 * tabs with their swipe indicators, the recommendation list, the colour and size rows, the service
 * list, the VIP marks, the back to top label and the two custom scroll containers. Each lookup
 * throws if its id is missing or of the wrong class, so the layout must provide all seventeen
 * views. Unbind clears every one of these fields and throws if called a second time. No click
 * listeners are attached here.
 */
package com.qh.qh2298;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;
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

    // Field names do not always match ids: tab_product is stored in tabProduct and
    // service_assurance in serviceAssurance.
    target.vShopCartNum = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vShopCartNum, "field 'vShopCartNum'", TextView.class);
    target.tabProduct = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tab_product, "field 'tabProduct'", TextView.class);
    target.tabDetail = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.tab_detail, "field 'tabDetail'", TextView.class);
    // findRequiredView is used without a type, so these two fields take any View and no cast is
    // checked.
    target.tabSwipeLeft = butterknife.internal.Utils.findRequiredView(source, R.id.tab_SwipeLeft, "field 'tabSwipeLeft'");
    target.tabSwipeRight = butterknife.internal.Utils.findRequiredView(source, R.id.tab_SwipeRight, "field 'tabSwipeRight'");
    // The id viewpager_groom is bound as a RecyclerView, not a ViewPager.
    target.viewpagerGroom = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.viewpager_groom, "field 'viewpagerGroom'", RecyclerView.class);
    target.layoutColor = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layoutColor, "field 'layoutColor'", LinearLayout.class);
    target.layout_Size = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.layout_Size, "field 'layout_Size'", LinearLayout.class);
    target.color = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.color, "field 'color'", TextView.class);
    target.size = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.size, "field 'size'", TextView.class);
    // This row is bound as a RelativeLayout, unlike the colour and size rows, which are
    // LinearLayouts.
    target.serviceAssurance = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.service_assurance, "field 'serviceAssurance'", RelativeLayout.class);
    target.recyclerViewSafe = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.recyclerViewSafe, "field 'recyclerViewSafe'", RecyclerView.class);
    target.vip = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vip, "field 'vip'", ImageView.class);
    target.vipNum = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.vipNum, "field 'vipNum'", TextView.class);
    target.GoTop = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.GoTop, "field 'GoTop'", TextView.class);
    // These two are the project's own widget classes, so the layout must declare exactly these
    // types under these ids.
    target.scrollView1 = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.scrollView1, "field 'scrollView1'", NotifyingScrollView.class);
    target.scrollViewContainer = butterknife.internal.Utils.findRequiredViewAsType(source, R.id.scrollViewContainer, "field 'scrollViewContainer'", ScrollViewContainer.class);
  }

  @CallSuper
  @Override public void unbind() {
    T target = this.target;
    // The first unbind nulls target, so a repeat call fails here before touching any field.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Each field set in the constructor is cleared, so the activity holds no views after unbind.
    target.vShopCartNum = null;
    target.tabProduct = null;
    target.tabDetail = null;
    target.tabSwipeLeft = null;
    target.tabSwipeRight = null;
    target.viewpagerGroom = null;
    target.layoutColor = null;
    target.layout_Size = null;
    target.color = null;
    target.size = null;
    target.serviceAssurance = null;
    target.recyclerViewSafe = null;
    target.vip = null;
    target.vipNum = null;
    target.GoTop = null;
    target.scrollView1 = null;
    target.scrollViewContainer = null;

    // Dropping the target both releases the activity and arms the repeat-call check above.
    this.target = null;
  }
}
