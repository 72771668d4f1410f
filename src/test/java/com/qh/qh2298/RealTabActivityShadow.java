package com.qh.qh2298;

import android.app.TabActivity;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowTabActivity;

/** Robolectric's TabActivity hands out a detached TabHost; a device's hands out the layout's. */
@Implements(TabActivity.class)
public class RealTabActivityShadow extends ShadowTabActivity {

    @RealObject
    private TabActivity activity;

    @Implementation
    @Override
    protected TabHost getTabHost() {
        return activity.findViewById(android.R.id.tabhost);
    }
}
