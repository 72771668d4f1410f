/*
 * Guide screen for recovering the login password. It offers two options, each opening
 * ForgetLoginPwdNewActivity with a different state extra: 1 for recovery by user name and 0 for
 * recovery by mobile. The screen registers itself with MyApplication so that finishAll can close
 * it together with the other registered screens.
 */
package com.qh.qh2298;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.qh.qh2298.MyApplication;
import com.qh.widget.MyActivity;

/**
 * 找回登录密码说明界面
 * */
public class ForgetLoginPwdGuideActivity extends MyActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_login_pwd_guide);
		
		// 向MyApplication中添加Activity
		MyApplication.getInstance().addActivity(this);
		
		setTitleById(R.string.Title_Forget_Pwd);
		
		// Passing this works because MyActivity provides the OnClickListener that onClick below
		// overrides.
		findViewById(R.id.llGetPwdForUser).setOnClickListener(this);
		findViewById(R.id.llGetPwdForMobile).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId())
		{
		case R.id.llGetPwdForUser:
			// 通过用户名找回
			Intent intentUser = new Intent(this, ForgetLoginPwdNewActivity.class);
			// The receiving screen reads this state to choose between recovery by user name (1)
			// and by mobile (0).
			intentUser.putExtra("state", 1);
			startActivity(intentUser);
			break;
		case R.id.llGetPwdForMobile:
			// 通过手机找回
			Intent intentMobile = new Intent(this, ForgetLoginPwdNewActivity.class);
			intentMobile.putExtra("state", 0);
			startActivity(intentMobile);
			break;
		// The title back button calls MyApplication.finishAll() rather than only finishing this screen,
		// and super.onClick runs first.
		case R.id.btnTitleBack:
			MyApplication.getInstance().finishAll();
			break;
		default:
			break;
		}
	}
}
