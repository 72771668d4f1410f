/*
 * Hosts UnBindAhtFragment, and finishes with RESULT_OK when the fragment reports success through
 * onBindSuccess.
 */
package com.qh.qh2298;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.qh.qh2298.fragment.UnBindAhtFragment;
import com.qh.widget.MyFragmentActivity;

public class UnBindAhtFragmentActivity extends MyFragmentActivity implements UnBindAhtFragment.ImplBindAnhuitong {

    @Override
    public void onBindSuccess() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unbind_anhuitong);
        initTitle(getString(R.string.Title_UnBindAnhuitong));
        setTitleMenu(null, null);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Replace the contents of the container with the new fragment
        if (savedInstanceState == null) {
            fragmentTransaction.replace(R.id.fragmentContainer, new UnBindAhtFragment());
        }
        fragmentTransaction.commitAllowingStateLoss();
    }
}
