/*
 * Shows the business layout with its title, and sets the title menu with null arguments.
 */
package com.qh.qh2298;

import android.os.Bundle;

import com.qh.widget.MyActivity;

public class BusinessActivity extends MyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business);
        initTitle(R.string.Title_Business);
        setTitleMenu(null, null);
    }
}
