/*
 * Hosts SetPayPwdFragment under the pay-password title; when the fragment reports success through
 * CallbackSetPayPwd, the activity finishes with RESULT_OK.
 */
package com.qh.qh2298;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qh.qh2298.fragment.SetPayPwdFragment;
import com.qh.widget.MyFragmentActivity;

public class SetPayPwdFragmentActivity extends MyFragmentActivity implements SetPayPwdFragment.CallbackSetPayPwd {

	@Override
	public void SetSuccess() {
		setResult(RESULT_OK);

		this.finish();
		return;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pay_pwd);
		initTitle(getString(R.string.Title_SetPayPwd));
		setTitleMenu(null, null);
		
		FragmentManager fragmentMgr = getSupportFragmentManager();
		FragmentTransaction fragmentTran = fragmentMgr.beginTransaction();
		// The fragment is added only on a fresh start. After recreation the fragment manager
		// restores the existing fragment, and adding another would stack a duplicate.
		if (savedInstanceState == null) {
			Fragment fragment = new SetPayPwdFragment();
			fragmentTran.replace(R.id.fragmentContainer, fragment);
		}
		fragmentTran.commitAllowingStateLoss();
		
	}
}
