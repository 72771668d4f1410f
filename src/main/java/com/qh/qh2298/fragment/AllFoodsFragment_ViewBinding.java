/*
 * Wires the views of an AllFoodsFragment layout into the fragment's fields and sends clicks on
 * four sort and filter bars to the fragment's methods. The constructor looks up each view by id
 * under the given root and stores it on the target. For the four clickable bars it also keeps its
 * own reference, so unbind can later detach their listeners. unbind reverses all of this: it nulls
 * every field it filled, clears the four listeners, then drops the target, so it can succeed only
 * once per binding.
 */
package com.qh.qh2298.fragment;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qh.qh2298.R;

/**
 * T is bounded by AllFoodsFragment so that every field and click method written below exists on
 * the target.
 */
public class AllFoodsFragment_ViewBinding<T extends AllFoodsFragment> implements Unbinder {
    /**
     * Becomes null at the end of unbind, which is how a second unbind call is detected and
     * rejected.
     */
    protected T target;
    /**
     * These four View fields hold the clickable bars apart from the target's own fields, so their
     * listeners can still be removed after the target's fields are nulled.
     */
    private View btnSortDefaultView;
    private View btnSortPriceView;
    private View btnSortSaleView;
    private View btnFilterView;

    @UiThread
    public AllFoodsFragment_ViewBinding(final T target, View source) {
        this.target = target;
        // findRequiredView fails at bind time if the id is missing from the layout, and the
        // description string is what its error names; castView also fails if the view is not a
        // RelativeLayout.
        View view = Utils.findRequiredView(source, R.id.btnSortDefault, "field 'btnSortDefault' and method 'showPopWidows'");
        target.btnSortDefault = Utils.castView(view, R.id.btnSortDefault, "field 'btnSortDefault'", RelativeLayout.class);
        this.btnSortDefaultView = view;
        // DebouncingOnClickListener suppresses rapid repeated clicks, so a quick double tap does
        // not run showPopWidows twice in a row.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.showPopWidows();
            }
        });
        target.viewSortDefault = Utils.findRequiredView(source, R.id.viewSortDefault, "field 'viewSortDefault'");
        target.txtSortDefault = Utils.findRequiredViewAsType(source, R.id.txtSortDefault, "field 'txtSortDefault'", TextView.class);
        target.vPopDefault = Utils.findRequiredView(source, R.id.vPopDefault, "field 'vPopDefault'");
        // Follows the same lookup, cast and listener pattern as the default sort bar, but here the
        // click calls setPriceOrder.
        View view2 = Utils.findRequiredView(source, R.id.btnSortPrice, "field 'btnSortPrice' and method 'setPriceOrder'");
        target.btnSortPrice = Utils.castView(view2, R.id.btnSortPrice, "field 'btnSortPrice'", RelativeLayout.class);
        this.btnSortPriceView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setPriceOrder();
            }
        });
        target.viewSortPrice = Utils.findRequiredView(source, R.id.viewSortPrice, "field 'viewSortPrice'");
        target.txtSortPrice = Utils.findRequiredViewAsType(source, R.id.txtSortPrice, "field 'txtSortPrice'", TextView.class);
        target.vPriceHint = Utils.findRequiredView(source, R.id.vPriceHint, "field 'vPriceHint'");
        View view3 = Utils.findRequiredView(source, R.id.btnSortSale, "field 'btnSortSale' and method 'setSaleOrder'");
        target.btnSortSale = Utils.castView(view3, R.id.btnSortSale, "field 'btnSortSale'", RelativeLayout.class);
        this.btnSortSaleView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setSaleOrder();
            }
        });
        target.viewSortSale = Utils.findRequiredView(source, R.id.viewSortSale, "field 'viewSortSale'");
        target.txtSortSale = Utils.findRequiredViewAsType(source, R.id.txtSortSale, "field 'txtSortSale'", TextView.class);
        // A click on the filter bar calls setBegin on the fragment.
        View view4 = Utils.findRequiredView(source, R.id.btnFilter, "field 'btnFilter' and method 'setBegin'");
        target.btnFilter = Utils.castView(view4, R.id.btnFilter, "field 'btnFilter'", RelativeLayout.class);
        this.btnFilterView = view4;
        view4.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.setBegin();
            }
        });
        target.txtFilter = Utils.findRequiredViewAsType(source, R.id.txtFilter, "field 'txtFilter'", TextView.class);
        target.viewSortFilter = Utils.findRequiredView(source, R.id.viewSortFilter, "field 'viewSortFilter'");
        // This view is bound by type only, and no listener is attached here.
        target.banDipType = Utils.findRequiredViewAsType(source, R.id.btnDispType, "field 'banDipType'", RelativeLayout.class);
        target.imgDispType = Utils.findRequiredViewAsType(source, R.id.imgDispType, "field 'imgDispType'", ImageView.class);
        target.layAll = Utils.findRequiredViewAsType(source, R.id.layAll, "field 'layAll'", FrameLayout.class);
        target.layDispAll = Utils.findRequiredViewAsType(source, R.id.layDispAll, "field 'layDispAll'", FrameLayout.class);
        target.tvTip = Utils.findRequiredViewAsType(source, R.id.tvTip, "field 'tvTip'", TextView.class);
        target.sort_buttons = Utils.findRequiredViewAsType(source, R.id.sort_buttons, "field 'sort_buttons'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        T target = this.target;
        // A second call finds target null and throws here, before it can dereference the view
        // fields that were already cleared.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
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
        target.banDipType = null;
        target.imgDispType = null;
        target.layAll = null;
        target.layDispAll = null;
        target.tvTip = null;
        target.sort_buttons = null;
        // Each anonymous listener captures the target, so listeners are removed before the
        // references are dropped; otherwise the views would keep the fragment reachable.
        this.btnSortDefaultView.setOnClickListener(null);
        this.btnSortDefaultView = null;
        this.btnSortPriceView.setOnClickListener(null);
        this.btnSortPriceView = null;
        this.btnSortSaleView.setOnClickListener(null);
        this.btnSortSaleView = null;
        this.btnFilterView.setOnClickListener(null);
        this.btnFilterView = null;
        // This is cleared last, after every use of target above.
        this.target = null;
    }
}
