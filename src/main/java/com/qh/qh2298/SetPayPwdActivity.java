package com.qh.qh2298;

import android.os.Bundle;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.qh.qh2298.fragment.SetPayPwdFragment;
import com.qh.widget.MyFragmentActivity;

public class SetPayPwdActivity extends MyFragmentActivity implements
		SetPayPwdFragment.CallbackSetPayPwd {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pay_pwd);
		this.setTitleText(getString(R.string.Title_SetPayPwd));
		initTitleBar(null, null);
		
		//初始化Fragment
		FragmentManager fm = this.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// replace swaps out any fragment in the container, so it runs only on a first creation;
		// a restored SetPayPwdFragment is kept.
		if (savedInstanceState == null) {
			ft.replace(R.id.fragmentContainer, new SetPayPwdFragment());
		}
		// Unlike commit(), this does not throw once state is saved, but the transaction may then
		// be lost.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void SetSuccess() {
		//设置支付密码成功，关闭自身
		this.setResult(RESULT_OK);
		this.finish();
	}

}
