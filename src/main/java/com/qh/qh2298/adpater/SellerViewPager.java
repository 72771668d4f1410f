/*
 * Pages a fixed list of views in a ViewPager. `instantiateItem` adds the view for a position to
 * the container and returns it, and `destroyItem` removes it again.
 */
package com.qh.qh2298.adpater;

import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class SellerViewPager extends PagerAdapter {

    List<View> views;

    /**
     * The raw List is stored unchecked; an element that is not a View fails only when its page is
     * added.
     */
    public SellerViewPager(List views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(views.get(position));
        return views.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(views.get(position));
    }
}
