package com.qh.qh2298;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qh.qh2298.fragment.UnBindAnHuiTongFragment;
import com.qh.widget.MyFragmentActivity;

/*
 * 顶层：Activity
 * 作用：解绑安徽通
 */
public class UnBindAnhuitongActivity extends MyFragmentActivity implements UnBindAnHuiTongFragment.BindAnhuitongListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unbind_anhuitong);
		this.setTitleText(getString(R.string.Title_UnBindAnhuitong));
		initTitleBar(null, null);
		
		//初始化Fragment
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// replace swaps out any fragment in the container, so it runs only on a first creation;
		// a restored UnBindAnHuiTongFragment is kept.
		if (savedInstanceState == null) {
			ft.replace(R.id.fragmentContainer, new UnBindAnHuiTongFragment());
		}
		// Unlike commit(), this does not throw once state is saved, but the transaction may then
		// be lost.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onBindSuccess() {
		//解绑成功，关闭自身
		this.setResult(RESULT_OK);
		this.finish();
	}

}
