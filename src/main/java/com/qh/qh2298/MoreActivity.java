/*
 * Settings screen that shows the app version and the cache size, and routes taps to push settings,
 * about, feedback, comments, the update check, sharing, logout and cache clearing. Cache clearing
 * runs on a worker thread, which then posts MSG_WHAT_CLEAR_CACHE to the handler so the size label
 * is refreshed on the main thread. Logout resets the login fields in AppConstants and the "data"
 * preferences, returns to MainActivity, and then stops push and logs out of RongIM and QQ. The
 * logout button is hidden at creation when no user is logged in, and onResume shows it again once
 * isLogin is true.
 */
package com.qh.qh2298;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.qh.common.AppConstants;
import com.app.utils.AppUpdater;
import com.app.utils.CacheManager;
import com.app.utils.CommonUtils;
import com.qh.widget.DialogCustomProgress;
import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;
import com.qh.widget.ShareDialog;
import com.tencent.tauth.Tencent;

import io.rong.imkit.RongIM;

public class MoreActivity extends MyActivity implements OnClickListener {
	private ShareDialog dialogShare;

	private DialogCustomProgress progressDialog;
	private TextView tvCashFileSize;
	private String fileSize;
	private static final int MSG_WHAT_CLEAR_CACHE = 100;

	/**
	 * The no-argument Handler binds to the looper of the thread that constructs the activity,
	 * which is the main thread, so handleMessage can safely update views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_WHAT_CLEAR_CACHE:
				// The size is read again after clearing, so the label shows whatever cache
				// remains.
				fileSize = CacheManager.getCacheSizeText(MoreActivity.this);
				tvCashFileSize.setText(fileSize);
				CommonUtils.showShortToast(MoreActivity.this, getResources().getString(R.string.More_ClearCache_success));
				break;
			}
			super.handleMessage(msg);
		}
	};

	@SuppressLint("SetTextI18n")
	private void initUI() {
		initTitle(R.string.Title_Setting);
		setTitleMenu(null, null);

		TextView tvVersion = (TextView) findViewById(R.id.tvVersion);
		findViewById(R.id.layoutCheckVersion).setOnClickListener(this);
		findViewById(R.id.layoutShare).setOnClickListener(this);
		findViewById(R.id.layoutAbout).setOnClickListener(this);
		findViewById(R.id.btnLogout).setOnClickListener(this);
		findViewById(R.id.laySetPush).setOnClickListener(this);
		findViewById(R.id.layoutCleanCash).setOnClickListener(this);
		findViewById(R.id.ideaFeedLayout).setOnClickListener(this);
		findViewById(R.id.goodComment).setOnClickListener(this);

		// The button is hidden only here; onResume can show it again but never hides it.
		if (!AppConstants.isLogin)
			findViewById(R.id.btnLogout).setVisibility(View.GONE);

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			// For example, versionName "2.1" with versionCode 15 is shown as "V2.1 build15".
			tvVersion.setText("V" + packageInfo.versionName + " build" + packageInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		tvCashFileSize = (TextView) findViewById(R.id.tvCashFileSize);
		fileSize = CacheManager.getCacheSizeText(this);

		tvCashFileSize.setText(fileSize);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes every activity result to the Tencent SDK, with a null listener, before the
		// default handling runs.
		Tencent.onActivityResultData(requestCode, resultCode, data, null);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.laySetPush:
			// Push settings open only for a logged-in user; otherwise a toast is shown.
			if (AppConstants.isLogin)
				CommonUtils.startActivity(this, SetPushActivity.class);
			else
				CommonUtils.showShortToast(MoreActivity.this, "请先进行登录");
			break;
		case R.id.layoutAbout:
			CommonUtils.startActivity(this, AboutActivity.class);
			break;
		case R.id.ideaFeedLayout:
			CommonUtils.startActivity(this, FeedbackActivity.class);
			break;
		case R.id.goodComment:
			CommonUtils.startActivity(this, GoodsCommentActivity.class);
			break;
		case R.id.layoutCheckVersion:
			// An existing progress dialog is reused. The update listener dismisses it and sets the
			// field to null, so the next tap creates a fresh one.
			if (progressDialog == null) {
				progressDialog = DialogCustomProgress.create(this);
			}
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.setHint("");
			progressDialog.show();
			new AppUpdater(MoreActivity.this, false, new AppUpdater.UpdateListener() {

				@Override
				public void EnterNextStep(int result) {
					progressDialog.dismiss();
					progressDialog = null;
					// A result of 1 or 2 shows a toast; any other value only closes the progress
					// dialog.
					if (result == 1)
						CommonUtils.showShortToast(MoreActivity.this, getString(R.string.soft_update_no));
                    if (result == 2)
                        CommonUtils.showShortToast(MoreActivity.this, getString(R.string.soft_update_err));
                }
			});
			break;
		case R.id.layoutShare:
			// The share dialog is built on the first tap and reused on later taps.
			if (dialogShare == null) {
				dialogShare = new ShareDialog(this, getString(R.string.app_name), getString(R.string.Share_More),
						"", "https://www.store.example/app/index.html", "");
			}
			dialogShare.show();
			break;
		case R.id.btnLogout:
			new MyAlertDialog.Builder(this).setTitle(getString(R.string.Alert_Question)).setMessage(getString(R.string.Mine_LogoutHint))
					.setPositiveButton(getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The fields are cleared before the editor runs, so the preferences
							// are written with the emptied values.
							AppConstants.loginPwd = "";
							AppConstants.isLogin = false;
							AppConstants.dispName = "";
							AppConstants.token = "";

							SharedPreferences sp = getSharedPreferences("data", 0);
							SharedPreferences.Editor editor = sp.edit();
							editor.putString("UserPwd", AppConstants.loginPwd);
							editor.putBoolean("LoginOk", AppConstants.isLogin);
							editor.putString("token", AppConstants.token);
							editor.apply();

							setResult(Activity.RESULT_OK);
							Intent intent = new Intent(MoreActivity.this, MainActivity.class);
							// CLEAR_TOP brings back the existing MainActivity, and the gotoMine
							// extra is passed along with it.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							intent.putExtra("gotoMine", true);
							startActivity(intent);
							finish();

							// These calls still run after finish(), because finish only schedules
							// destruction.
							JPushInterface.stopPush(getApplicationContext());
							if (RongIM.getInstance() != null) {
								RongIM.getInstance().logout();
							}

							// 移除QQ登陆凭证
							Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
							mTencent.logout(MoreActivity.this);

						}
					}).setNegativeButton(getString(R.string.Alert_Cancel), null).show();
			break;

		case R.id.layoutCleanCash:
			// An empty cache shows a toast and returns without opening the confirmation dialog.
			if (CacheManager.getCacheSize(MoreActivity.this) == 0) {
				CommonUtils.showShortToast(MoreActivity.this, getString(R.string.More_ClearCache_null));
				return;
			}
			new MyAlertDialog.Builder(MoreActivity.this).setTitle(getResources().getString(R.string.Alert_Information))
					.setMessage(getResources().getString(R.string.More_ClearCache_alertInfo))
					.setPositiveButton(getResources().getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clearing runs off the main thread; the result returns through the
							// handler because this thread cannot touch views.
							new Thread(new Runnable() {
								@Override
								public void run() {
									CacheManager.clearCache(MoreActivity.this);
									handler.sendEmptyMessage(MSG_WHAT_CLEAR_CACHE);
								}
							}).start();
						}
					}).setNegativeButton(getString(R.string.Alert_Cancel), null).setCancelable(true).show();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		initUI();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restores the logout button when a login happened while this screen was in the
		// background.
		if (AppConstants.isLogin) {
			findViewById(R.id.btnLogout).setVisibility(View.VISIBLE);
		}
	}
}
