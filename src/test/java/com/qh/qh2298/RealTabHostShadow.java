package com.qh.qh2298;

import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric's TabHost shadow tells the listener on every setCurrentTab; a device's TabHost
 * returns when the tab is already current (MainActivity's listener relies on that), and shows each
 * tab's indicator in its TabWidget. The tabs' activities are started by the tests, as a device would.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowTabHost {

    @RealObject
    private TabHost tabHost;

    @Implementation
    @Override
    protected void addTab(TabHost.TabSpec spec) {
        super.addTab(spec);
        android.view.View indicator = ((ShadowTabSpec) Shadow.extract(spec)).getIndicatorAsView();
        ((android.view.ViewGroup) indicator.getParent()).removeView(indicator);
        indicator.setLayoutParams(new android.widget.LinearLayout.LayoutParams(0, android.view.ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        getTabWidget().addView(indicator);
    }

    @Implementation
    @Override
    protected void setCurrentTabByTag(String tag) {
        java.util.List<TabHost.TabSpec> specs = ReflectionHelpers.getField(this, "tabSpecs");
        for (int i = 0; i < specs.size(); i++) {
            if (tag.equals(ReflectionHelpers.getField(Shadow.extract(specs.get(i)), "tag"))) {
                setCurrentTab(i);
            }
        }
    }

    @Implementation
    @Override
    protected void setCurrentTab(int index) {
        if (index != (int) ReflectionHelpers.getField(tabHost, "mCurrentTab")) {
            ReflectionHelpers.setField(tabHost, "mCurrentTab", index);
            getTabWidget().setCurrentTab(index);
            super.setCurrentTab(index);
        }
    }
}
