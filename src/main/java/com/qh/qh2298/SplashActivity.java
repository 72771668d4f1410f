/*
 * Startup screen that either plays a progress animation or shows a launch ad, restores the saved
 * login from the "data" preferences, and then opens MainActivity. onCreate picks the mode from the
 * "adType" extra. Both modes start AppUpdater, whose next-step callback either repeats the login
 * through doUserLoginAction or goes straight to CheckSuccess. CheckSuccess enters at once in
 * splash mode, but in ad mode it waits for a second call; that call can come from the countdown,
 * the skip button, the ad image or the login. EnterMainUI keeps the screen visible for at least
 * iMaxTime and passes the message, room and URL extras on.
 */
package com.qh.qh2298;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.qh.common.AppConstants;
import com.app.utils.AppUpdater;
import com.app.utils.DeviceInfoReporter;
import com.app.utils.GlideUtils;
import com.app.utils.HandlerThread;
import com.app.utils.MyRegisteNotifyDialog;
import com.app.utils.CommonUtils;
import com.qh.widget.MyActivity;
import com.braberia.cloud.RongMessageManager;

import io.rong.imkit.RongIM;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪屏页
 */
public class SplashActivity extends MyActivity {


	/**
	 * Start time for the minimum display time. It is set when the progress animation starts or, in
	 * ad mode, right after the countdown starts.
	 */
	private Long lBeforeTime;
	/**
	 * Guards the ad-mode path so MainActivity is opened only once.
	 */
	private boolean bHasEnterHome = false;// 是否已经进入主页

	private Context context;
	private AppUpdater myUpdate;

	private int iMaxTime = 1500;// 闪屏停顿时间
	private boolean bMsgSystemEnter = false;// 是否直接进入消息界面
	private String sGotoUrl = "";
	private String sRoomId = "";

	private int adType = 0;// 启动页还是广告
	/**
	 * In ad mode this records that the first of the two calls CheckSuccess waits for has arrived,
	 * whichever source made it.
	 */
	private boolean getUserSuccess = false;// 登录状态验证在广告期间验证是否成功
	private MyCountDown mCountDown;// 广告计时器

	private static final int adTimer = 3000;
	/**
	 * Set by EnterMainUI, and stops the progress animation from restarting itself.
	 */
	private boolean loadIsOver = false;// 加载已完成，进度动画不再循环

	/**
	 * Shows the remaining whole seconds with the skip label (2999 ms shows 2), and counts its
	 * finish as one call to CheckSuccess.
	 */
	public class MyCountDown extends CountDownTimer {

		private TextView tvCountDown;

		public MyCountDown(long millisInFuture, long countDownInterval,
				TextView tv) {
			super(millisInFuture, countDownInterval);
			tvCountDown = tv;

		}

		@Override
		public void onFinish() {
			tvCountDown.setText("0 跳过");
			CheckSuccess();

		}

		@SuppressLint("SetTextI18n")
		@Override
		public void onTick(long millisUntilFinished) {
			tvCountDown.setText(millisUntilFinished / 1000 + " 跳过");
		}

	}

	/**
	 * Two-call join for ad mode. The first call only sets getUserSuccess, the next call enters the
	 * main screen, and later calls do nothing because bHasEnterHome is set. For example, if the
	 * countdown ends before the login reply, the reply triggers entry. Splash mode enters on every
	 * call without this guard.
	 */
	private void CheckSuccess() {
		if (adType == 1) {

			// 此时是广告环节
			if (getUserSuccess) {

				if (!bHasEnterHome) {
					bHasEnterHome = true;
					EnterMainUI();
				}
			} else {
				getUserSuccess = true;
			}
		} else {
			EnterMainUI();
		}

	}

	/**
	 * Opens MainActivity and finishes this one, delaying if needed so the screen has been visible
	 * for iMaxTime. With 400 ms elapsed since lBeforeTime the start is posted 1100 ms later; with
	 * 1600 ms elapsed it happens immediately.
	 */
	private void EnterMainUI() {
		long lCurrTime = System.currentTimeMillis();

		long dura = lCurrTime - lBeforeTime;
		loadIsOver = true;
		if (dura < iMaxTime) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent intent = new Intent(context, MainActivity.class);
					intent.putExtra("msgSystem", bMsgSystemEnter);
					intent.putExtra("roomId", sRoomId);
					intent.putExtra("gotoUrlStr", sGotoUrl);
					startActivity(intent);
					finish();
				}
			}, iMaxTime - dura);

		} else {
			Intent intent = new Intent(context, MainActivity.class);
			intent.putExtra("msgSystem", bMsgSystemEnter);
			intent.putExtra("roomId", sRoomId);
			intent.putExtra("gotoUrlStr", sGotoUrl);
			startActivity(intent);
			finish();
		}

	}

	private void animatorJoine() {
		ImageView ivLineDefault = findViewById(R.id.ivLine);
		// Measures with unspecified specs to get the line image's own width before layout has run.
		ivLineDefault.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(
				0, View.MeasureSpec.UNSPECIFIED));
		final ImageView ivPoint = findViewById(R.id.ivPoint);
		findViewById(R.id.layoutPrograss).setVisibility(View.VISIBLE);
		int width = ivLineDefault.getMeasuredWidth();
		// 进度条从左侧平移进来
		final AnimationSet set = new AnimationSet(true);
		set.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Restarts the same set each time it ends, until EnterMainUI sets loadIsOver, so
				// the point keeps looping while loading continues.
				if (!loadIsOver) {
					ivPoint.startAnimation(set);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});
		TranslateAnimation translateAnimation = new TranslateAnimation(
				(36 - width), 0, 0, 0);
		set.addAnimation(translateAnimation);
		set.setDuration(iMaxTime);
		set.setInterpolator(new AccelerateDecelerateInterpolator());
		// 需要先平移进度条
		ivPoint.offsetLeftAndRight(width);
		ivPoint.startAnimation(set);
		lBeforeTime = System.currentTimeMillis();
	}

	private void checkUpdate() {

		myUpdate = new AppUpdater(this, true, new AppUpdater.UpdateListener() {

			@Override
			public void EnterNextStep(int iFlag) {
				// 已有登录帐号并且保留登录状态
				if (AppConstants.isLogin) {
					// 需要装入用户其他基本数据
					doUserLoginAction();
				} else {
					CheckSuccess();
				}

			}
		});

	}

	/**
	 * Logs in again with the stored username and password hash. Success refreshes the token and
	 * profile in AppConstants and the preferences, and reconnects push and messaging. Both
	 * outcomes end in CheckSuccess, so startup continues even when the login fails.
	 */
	private void doUserLoginAction() {

		HandlerThread thread = new HandlerThread(context,true);
		thread.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusSuccess(JSONObject jsonDecode)
					throws Exception {

				DeviceInfoReporter.reportDeviceInfo(context);
				JSONObject jsonData = jsonDecode.getJSONObject("data");
				if (jsonData != null) {
					AppConstants.token = jsonData.getString("token");


					JSONObject jsonUser = jsonData.getJSONObject("user");
					AppConstants.userName = jsonUser.getString("username");// 用户名
					AppConstants.dispName = jsonUser
							.getString("nickname");// 昵称
					// An empty nickname falls back to the username for display.
					if (AppConstants.dispName.length() <= 0) {
						AppConstants.dispName = AppConstants.userName;
					}
					AppConstants.userImage = jsonUser
							.getString("avatarurl");// 头像信息
					AppConstants.mobile = jsonUser.getString("mobile");// 手机号或邮箱
					AppConstants.rongToken = jsonUser
							.getString("rongyuntoken");// 融云token

					AppConstants.isLogin = true;

					SharedPreferences pref = getSharedPreferences("data",
							MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putString("UserName", AppConstants.userName);
					editor.putString("UserPwd", AppConstants.loginPwd);
					editor.putBoolean("LoginOk", AppConstants.isLogin);
					editor.putString("dispName", AppConstants.dispName);
					editor.putString("image", AppConstants.userImage);
					editor.putString("mobile", AppConstants.mobile);
					editor.putString("token", AppConstants.token);
					editor.putString("rongToken", AppConstants.rongToken);
					editor.apply();

					// 重新连接融云服务器
					SharedPreferences pr = getSharedPreferences("data", MODE_PRIVATE);
					// Push is resumed and aliased to the username unless the "pushSwitch"
					// preference is false; it defaults to true when never set.
					boolean isPush = pr.getBoolean("pushSwitch",true);
					if(isPush){
						JPushInterface.resumePush(getApplicationContext());
						JPushInterface.setAlias(getApplicationContext(), AppConstants.userName, null);
					}
					RongMessageManager.getInstance().connect(AppConstants.rongToken, null);
				}

				CheckSuccess();

			}

			@Override
			public void ProcessStatusError(int statusCode, int iError,
					String errorInfo) {
				if (errorInfo.length() > 0) {
					CommonUtils.showLongToast(context, errorInfo);
				}

				AppConstants.isLogin = false;
				// Only status 2 clears the stored hash and token and persists LoginOk as false.
				// For other errors the stored preferences keep their values, so the next launch
				// tries the login again.
				if(statusCode == 2){
					AppConstants.loginPwd = "";
					AppConstants.token = "";
					SharedPreferences pref = getSharedPreferences("data",
							MODE_PRIVATE);
					SharedPreferences.Editor editor = pref.edit();
					editor.putBoolean("LoginOk", AppConstants.isLogin);
					editor.putString("UserPwd", AppConstants.loginPwd);
					editor.putString("token", AppConstants.token);
					editor.apply();
				}
				JPushInterface.stopPush(getApplicationContext());
				if(RongIM.getInstance() != null){
					RongIM.getInstance().logout();
				}
				CheckSuccess();

			}

		});

		JSONObject json = new JSONObject();
		try {
			json.put("username", AppConstants.userName);
			json.put("password", AppConstants.loginPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		thread.requestWithType(false, "/api/auth/appuser",1, json.toString());

	}

	/**
	 * 当前时间小于开始时间返回false，当前时间大于结束时间返回false
	 */
	public static boolean isInTime(String start, String end) {
		Date da = new Date();
		DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		try {
			Date s = df.parse(start);
			Date e = df.parse(end);
			// 大于开始时间，小于结束时间，就在范围内
			return (da.getTime() - s.getTime()) > 0
					&& (e.getTime() - da.getTime()) > 0;
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 看是否有广告
	 */
	public static boolean hasLaunchAd(Context ctx) {
		// True only when a launch image URL is stored and the current time lies strictly between
		// the stored begin and end times.
		SharedPreferences sp = ctx.getSharedPreferences("data", MODE_PRIVATE);
		String sImageUrl = sp.getString("launchImageUrl", "");
		if (sImageUrl != null && sImageUrl.length() > 0) {
			String begin = sp.getString("launchBegin", "");
			String end = sp.getString("launchEnd", "");
			return isInTime(begin, end);
		}

		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Starts the download only when the activity launched with request code 100 returns
		// RESULT_OK.
		if (resultCode == RESULT_OK && requestCode == 100) {
			myUpdate.startDownload();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		CommonUtils.setStatusBarColor(this, 0, true, true);

		Intent intent = getIntent();
		bMsgSystemEnter = intent.getBooleanExtra("msgSystem", false);
		adType = intent.getIntExtra("adType", 0);
		sRoomId = intent.getStringExtra("roomId");

		SharedPreferences pref = getSharedPreferences("data", MODE_PRIVATE);
		// 获取AppConstants静态变量
		AppConstants.userName = pref.getString("UserName", "");
		AppConstants.loginPwd = pref.getString("UserPwd", "");
		AppConstants.isLogin = pref.getBoolean("LoginOk", false);
		AppConstants.token = pref.getString("token", "");// 每次登录获新

		// Without a network the saved login is treated as absent, so the update callback skips the
		// login request.
		if (!CommonUtils.isNetworkConnected(this)) {
			AppConstants.isLogin = false;
		}

		if (adType == 0) {
			setContentView(R.layout.activity_splash);
			// 查看是否已经同意隐私政策
			SharedPreferences pref1 = getBaseContext().getSharedPreferences(
					"data", Context.MODE_PRIVATE);
			// The animation and the update check only start once the agreement is accepted. The
			// dialog cannot be cancelled, and declining ends the process.
			if (!pref1.getBoolean("agreeWithPrivacyAgreement", false)) {
				new MyRegisteNotifyDialog.Builder(this)
						.setTitle(getString(R.string.customer_aggrement_title))
						.setMessage(R.string.customer_aggrement_content1)

						.setPositiveButton(getString(R.string.Alert_Ok),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										SharedPreferences pref = getSharedPreferences(
												"data", MODE_PRIVATE);
										SharedPreferences.Editor editor = pref.edit();
										editor.putBoolean("agreeWithPrivacyAgreement",
												true);
										editor.apply();
										animatorJoine();
										checkUpdate();

									}
								})
						.setNegativeButton(getString(R.string.customer_aggrement_notagree),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
										System.exit(0);

									}
								}).setCancelable(false).show();
			} else {
				animatorJoine();
				checkUpdate();
			}

		} else {
			setContentView(R.layout.activity_ad_launch);
			final ImageView imageView = findViewById(R.id.iv_adImage);
			RelativeLayout closeLaunch = findViewById(R.id.rl_closeAd);
			TextView tvTimer = findViewById(R.id.tv_timer);

			closeLaunch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					CheckSuccess();
				}
			});
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SharedPreferences option = getSharedPreferences("data",
							MODE_PRIVATE);
					String sUrl = option.getString("launchGotoUrl", "");
					// A tap on the ad proceeds only when a target URL is stored; that URL reaches
					// MainActivity as gotoUrlStr.
					if (sUrl != null && sUrl.length() > 0) {
						sGotoUrl = sUrl;
						CheckSuccess();
					}
				}
			});
			String sImageUrl = pref.getString("launchImageUrl", "");
			if (sImageUrl != null && sImageUrl.length() > 0) {
				GlideUtils.loadWithDefault(this, sImageUrl, imageView);
			}
			mCountDown = new MyCountDown(adTimer, 1000, tvTimer);
			mCountDown.start();

			lBeforeTime = System.currentTimeMillis();
			// The update check, and through it the login, runs alongside the countdown, and each
			// can supply one of the two calls CheckSuccess waits for.
			checkUpdate();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops onFinish from calling CheckSuccess after the activity is
		// destroyed.
		if (mCountDown != null) {
			mCountDown.cancel();
			mCountDown = null;
		}
	}
}
