/*
 * Shows the app name and the build's version name with a "V" in front, so VERSION_NAME "1.2.0"
 * shows "V1.2.0". It also shows two links, each of which opens PrivacyDetailActivity with a "type"
 * extra that chooses which text it shows.
 */
package com.qh.qh2298;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.qh.widget.MyActivity;

/**
 * 关于我们：应用名称、版本号及注册协议、隐私政策
 */
public class AboutActivity extends MyActivity implements OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		initTitle(R.string.Title_About);

		TextView tvAppName = (TextView) findViewById(R.id.tvAppName);
		tvAppName.setText(getString(R.string.app_name));
		TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
		tvVersion.setText("V" + BuildConfig.VERSION_NAME);

		TextView tvRegisterLicense = (TextView) findViewById(R.id.tvRegisterLicense);
		tvRegisterLicense.setText(getString(R.string.About_RegisterLicense));
		tvRegisterLicense.setOnClickListener(this);
		TextView tvPrivacyLicense = (TextView) findViewById(R.id.tvPrivacyLicense);
		tvPrivacyLicense.setText(getString(R.string.About_PrivacyLicense));
		tvPrivacyLicense.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both links share this listener and are told apart by view id; any other id does nothing.
		switch (v.getId()) {
		case R.id.tvRegisterLicense:
			// 注册协议
			Intent intentRegister = new Intent(this, PrivacyDetailActivity.class);
			// The type is put as a String, "0" here and "1" for the privacy policy, so the
			// receiver has to read it with getStringExtra.
			intentRegister.putExtra("type", "0");
			startActivity(intentRegister);
			break;
		case R.id.tvPrivacyLicense:
			// 隐私政策
			Intent intentPrivacy = new Intent(this, PrivacyDetailActivity.class);
			intentPrivacy.putExtra("type", "1");
			startActivity(intentPrivacy);
			break;
		default:
			break;
		}
	}
}
