/*
 * Shows the favour list screen as a single FavourCardFragment page inside a NoScrollViewPager,
 * with the title set and no menu items. The page list is built once in onCreate and handed to a
 * FragmentViewPagerAdapter.
 */
package com.qh.qh2298;

import android.os.Bundle;
import androidx.fragment.app.Fragment;

import com.qh.qh2298.fragment.FavourCardFragment;
import com.qh.widget.FragmentViewPagerAdapter;
import com.qh.widget.MyFragmentActivity;
import com.qh.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class MyFavourCardFragmentActivity extends MyFragmentActivity {
    private static final int TYPE_FAVOUR = 1;

    private NoScrollViewPager viewPager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myfavour_list);
        setupViewPager();
    }

    @SuppressWarnings("unchecked")
    private void setupViewPager() {
        setTitleText(R.string.Title_MyFavourList);
        initMenu(null, null);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager);
        List<Fragment> fragment = new ArrayList<Fragment>();
        fragment.add(FavourCardFragment.newInstance(1));
        // Only the adapter's constructor is called, with the fragment manager, the pager and the
        // page list; the object itself is not kept.
        new FragmentViewPagerAdapter(getSupportFragmentManager(), viewPager, fragment);
        // The limit equals the page count, here 1, so the single page stays in memory.
        viewPager.setOffscreenPageLimit(fragment.size());
    }
}
