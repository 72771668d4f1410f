/*
 * Handles JPush broadcasts by comparing the intent action against fixed action strings. Two
 * actions do work: a received notification plays the msg_system sound, throttled through the
 * jpushPlayEnd and jpushAlarmTime entries in the private "data" preferences, and an opened
 * notification starts either MessageFragmentActivity or the app's launch activity, chosen by
 * AppConstants.isLogin. The other actions either read an extra without using it or do nothing.
 * bundleToString turns an extras bundle into one line per key.
 */
package com.app.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.SystemClock;

import com.qh.common.AppConstants;
import com.qh.qh2298.MessageFragmentActivity;
import com.qh.qh2298.R;

/**
 * 自定义接收器
 */
public class MyPushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	// 将所有的 intent extra 数据拼成字符串
	private String bundleToString(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		// The notification id and connection-change keys are read with their typed getters; every
		// other key is read as a string.
		for (String key : bundle.keySet()) {
			if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			} else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			} else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();

		if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
			String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");

		} else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
			// 自定义消息不做处理

		} else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
			int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
			String data = bundle.getString("cn.jpush.android.EXTRA");
			// The throttle state lives in preferences rather than in fields, so it carries over
			// from one broadcast to the next.
			final SharedPreferences preferences = context.getSharedPreferences("data",Context.MODE_PRIVATE);
			// 上一次提示音已播完，或距上次播放超过 5 秒时才播放
			if(preferences.getBoolean("jpushPlayEnd",true) || (SystemClock.uptimeMillis()-preferences.getLong("jpushAlarmTime",0)) > 5000){
				MediaPlayer mp = MediaPlayer.create(context,R.raw.msg_system);
				mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {

						// Marking playback finished lets the next notification sound at once;
						// release frees the player after each play.
						preferences.edit().putBoolean("jpushPlayEnd",true).apply();
						mp.release();
					}
				});
				// Both entries are written before start, so a notification arriving while this
				// sound is still playing falls under the throttle.
				preferences.edit().putBoolean("jpushPlayEnd",false).apply();
				preferences.edit().putLong("jpushAlarmTime",SystemClock.uptimeMillis()).apply();
				mp.start();
			}

		} else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
			int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
			// The static login flag alone picks which screen the tap opens.
			if(AppConstants.isLogin){
				// When logged in, the message screen opens directly at index 1 instead of relaunching
				// the app. A receiver's context is not an activity, so the launch needs NEW_TASK.
				Intent mIntent = new Intent(context, MessageFragmentActivity.class);
				mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mIntent.putExtra("index", 1);
				mIntent.putExtra("homeEnter", false);
				context.startActivity(mIntent);
			}else{
				PackageManager packageManager = context.getPackageManager();
				Intent intent1 = packageManager.getLaunchIntentForPackage(context.getPackageName());
				// NEW_TASK with CLEAR_TASK discards the app's existing task and starts fresh at
				// the launch activity, which receives msgSystem set to true.
				intent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent1.putExtra("msgSystem", true);
				context.startActivity(intent1);
			}

		} else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
			// 富媒体回调不做处理

		} else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
		}
	}

}
