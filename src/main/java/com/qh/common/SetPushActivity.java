/*
 * Lets the user configure push notifications: a main switch that stops or resumes the JPush
 * service, a second switch that toggles RongIM notification quiet hours, an hourly window for push
 * delivery, and an alarm sound picked in SetAlarmSoundActivity. onCreate reads every setting from
 * the private "data" SharedPreferences, and the switch listeners, the time dialog and
 * onActivityResult each write their own setting back, so the stored values and the on-screen
 * labels stay in step. The begin and end indices are shared by the two time lists and the dialog
 * callback. The callback keeps begin no later than end before it saves anything.
 */
package com.qh.common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.qh.qh2298.R;
import com.qh.utils.CommonUtils;
import com.qh.widget.MyActivity;
import com.braberia.cloud.ChatManager;

import io.rong.imkit.RongIM;

import java.util.HashSet;
import java.util.Set;

public class SetPushActivity extends MyActivity {
	/**
	 * Request code for SetAlarmSoundActivity; onActivityResult only handles results that carry it.
	 */
	private static final int REQUEST_SOUND = 100;
	private static final String ALARM_SOUND_KEY = "pushAlarmSound";
	private SharedPreferences prefs = null;
	private boolean pushEnabled = false;
	private TextView alarmSoundText = null;
	private TextView beginTimeText = null;
	private TextView endTimeText = null;
	private String alarmSound = "";
	private int beginIndex = 0;
	private int endIndex = 23;
	
	/**
	 * Index i shows hour i, so index 8 reads "8:00"; beginIndex is stored and sent to JPush as
	 * this index.
	 */
	private final CharSequence[] beginTimeOptions = { "0:00", "1:00", "2:00",
			"3:00", "4:00", "5:00","6:00", "7:00", "8:00",
			"9:00", "10:00", "11:00", "12:00", "13:00", "14:00", "15:00",
			"16:00", "17:00", "18:00", "19:00", "20:00", "21:00", "22:00",
			"23:00"};
	/**
	 * One hour ahead of beginTimeOptions: index i reads hour i+1, and the last index 23 reads
	 * "0:00" for the end of the day. So endIndex 17 is shown as "18:00", and the default 23 shows
	 * "0:00".
	 */
	private final CharSequence[] endTimeOptions = {"1:00", "2:00", "3:00",
		"4:00", "5:00", "6:00", "7:00", "8:00", "9:00", "10:00", "11:00",
		"12:00", "13:00", "14:00", "15:00", "16:00", "17:00", "18:00",
		"19:00", "20:00", "21:00", "22:00","23:00", "0:00"};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_set_push);
		super.setTitleBar(R.string.Title_SetPush);
		super.setTitleButtons(null, null);
		
		// 读取推送开关状态
		this.prefs = this.getSharedPreferences("data", Context.MODE_PRIVATE);
		// Both switches count as on when nothing has been stored yet.
		this.pushEnabled = this.prefs.getBoolean("pushSwitch", true);
		boolean p2 = this.prefs.getBoolean("pushSwitch2", true);
		// Until a sound is chosen, the label falls back to the system-sound string, which
		// onActivityResult compares against.
		this.alarmSound = this.prefs.getString(ALARM_SOUND_KEY,
				this.getString(R.string.SetPush_AlarmSystem));
		// The stored indices index the option arrays directly below, so they must stay within
		// 0..23.
		this.beginIndex = this.prefs.getInt("tmPushBegin", 0);
		this.endIndex = this.prefs.getInt("tmPushEnd", 23);
		
		this.alarmSoundText = (TextView)this.findViewById(R.id.tvSelAlarmSound);
		this.alarmSoundText.setText(alarmSound);
		
		RelativeLayout v = (RelativeLayout)this.findViewById(R.id.btnAlarmSound);
		v.setOnClickListener(this);
		v = (RelativeLayout)this.findViewById(R.id.layBeginTime);
		v.setOnClickListener(this);
		v = (RelativeLayout)this.findViewById(R.id.layEndTime);
		v.setOnClickListener(this);
		
		this.beginTimeText = (TextView)this.findViewById(R.id.tvBeginTime);
		this.endTimeText = (TextView)this.findViewById(R.id.tvEndTime);
		this.beginTimeText.setText(this.beginTimeOptions[this.beginIndex]);
		this.endTimeText.setText(this.endTimeOptions[this.endIndex]);
		
		CheckBox chk = (CheckBox)this.findViewById(R.id.chkPushSwitch);
		chk.setChecked(this.pushEnabled);
		chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SetPushActivity.this.pushEnabled = isChecked;
				// Turning on resumes the service and, for a logged-in user, sets the alias to
				// userId again; turning off stops the service. Either way the new state is then
				// saved under pushSwitch.
				if (SetPushActivity.this.pushEnabled) {
					JPushInterface.resumePush(getApplicationContext());
					// 对停止后重开的极光服务
					if(UserSession.isLogin) JPushInterface.setAlias(SetPushActivity.this.getApplicationContext(), UserSession.userId, null);
				} else {
					JPushInterface.stopPush(getApplicationContext());
				}
				SharedPreferences.Editor editor = SetPushActivity.this.prefs.edit();
				editor.putBoolean("pushSwitch", SetPushActivity.this.pushEnabled);
				editor.apply();
			}
        });
		chk = (CheckBox)this.findViewById(R.id.chkPushSwitch2);
		chk.setChecked(p2);
		chk.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				SharedPreferences.Editor editor = SetPushActivity.this.prefs.edit();
				editor.putBoolean("pushSwitch2", isChecked);
				editor.apply();
				// The new state is saved first. When on, ChatManager recomputes its quiet hours.
				// When off, RongIM quiet hours start at 00:00:00 and run for 24*60-1 = 1439
				// minutes, up to 23:59. This call only runs when a RongIM instance exists.
				if (isChecked) {
					ChatManager.getInstance().updateQuietHours();
				} else if (RongIM.getInstance() != null) {
					RongIM.getInstance().getRongIMClient().setNotificationQuietHours("00:00:00", 24 * 60 - 1, null);
				}
			}
		});
	}

	@Override
	public void onClick(View view) {
		// Both time rows go to showTimePicker; the argument is true only for layBeginTime, so the
		// begin row gets the begin list and the end row gets the end list.
		switch (view.getId()) {
		case R.id.btnAlarmSound :
			Intent intent = new Intent(this, SetAlarmSoundActivity.class);
			intent.putExtra("sound", this.alarmSound);
			this.startActivityForResult(intent, REQUEST_SOUND);
			break;
			
		case R.id.layBeginTime :
			this.showTimePicker(view.getId() == R.id.layBeginTime);
			break;
			
		case R.id.layEndTime :
			this.showTimePicker(view.getId() == R.id.layBeginTime);
			break;
		}
	}
	
	/**
	 * Shows a list dialog of hours for either the begin or the end of the push window. A pick that
	 * would put begin after end is refused with a message, and nothing is saved. Otherwise both
	 * indices are saved, passed to JPush for all days, and ChatManager quiet hours are updated.
	 */
	private void showTimePicker(final boolean beginTime) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		final CharSequence[] options = beginTime ? this.beginTimeOptions
				: this.endTimeOptions;
		if (beginTime)
			builder.setTitle(getString(R.string.SetPush_BeginTime));
		else
			builder.setTitle(getString(R.string.SetPush_EndTime));
		builder.setItems(options, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				int sel = which;
				if (beginTime) {
					// Indices are compared, not labels: with endIndex 17 ("18:00"), a begin pick
					// of 18 is refused while 17 ("17:00") is allowed.
					if (sel > SetPushActivity.this.endIndex) {
						CommonUtils.showMessage(SetPushActivity.this,
								getString(R.string.SetPush_BeginErr));
						return;
					}
					SetPushActivity.this.beginIndex = sel;
					SetPushActivity.this.beginTimeText.setText(SetPushActivity.this.beginTimeOptions[SetPushActivity.this.beginIndex]);
				} else {
					// The same rule from the other side: with beginIndex 8, an end pick of 7
					// ("8:00") is refused because its index is below 8.
					if (sel < SetPushActivity.this.beginIndex) {
						CommonUtils.showMessage(SetPushActivity.this,
								getString(R.string.SetPush_EndErr));
						return;
					}
					SetPushActivity.this.endIndex = sel;
					SetPushActivity.this.endTimeText.setText(SetPushActivity.this.endTimeOptions[SetPushActivity.this.endIndex]);
				}

				// Both indices are written on every accepted pick, even though only one of them
				// changed.
				SharedPreferences.Editor editor = SetPushActivity.this.prefs.edit();
				editor.putInt("tmPushBegin", SetPushActivity.this.beginIndex);
				editor.putInt("tmPushEnd", SetPushActivity.this.endIndex);
				editor.apply();

				// Day numbers 0 through 6 cover every day of the week, so the window applies
				// daily.
				Set<Integer> days = new HashSet<Integer>();
				days.add(0);
				days.add(1);
				days.add(2);
				days.add(3);
				days.add(4);
				days.add(5);
				days.add(6);
				// The raw indices are passed as the start and end hours.
				JPushInterface.setPushTime(SetPushActivity.this.getApplicationContext(), days,
						SetPushActivity.this.beginIndex, SetPushActivity.this.endIndex);
				ChatManager.getInstance().updateQuietHours();
			}
		});

		AlertDialog alertDialog = builder.create();
		alertDialog.show();

		// Resizes the dialog after show() to 7/8 of the screen width and half its height; a
		// 1080x1920 display gives 945x960.
		Display display = this.getWindowManager().getDefaultDisplay();
		if(alertDialog.getWindow()!=null) {
			WindowManager.LayoutParams layoutParams = alertDialog.getWindow().getAttributes();
			layoutParams.width = display.getWidth() * 7 / 8;
			layoutParams.height = display.getHeight() / 2;
			alertDialog.getWindow().setAttributes(layoutParams);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A cancelled result leaves the current sound unchanged.
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
				case REQUEST_SOUND : // 选择声音
					this.alarmSound = data.getExtras().getString("sound");
					this.alarmSoundText.setText(this.alarmSound);
					SharedPreferences.Editor editor = SetPushActivity.this.prefs.edit();
					editor.putString(ALARM_SOUND_KEY, this.alarmSound);
					editor.apply();
                    // A non-empty sound other than the system label sets the JPush silence time
                    // from 0:00 to 23:59; the system sound, or an empty one, sets it from 0:00 to
                    // 0:00.
                    if (alarmSound.length() > 0 && !alarmSound.equals(this.getString(R.string.SetPush_AlarmSystem)))
                        JPushInterface.setSilenceTime(getApplicationContext(), 0, 0, 23, 59);
                    else
                        JPushInterface.setSilenceTime(getApplicationContext(), 0, 0, 0, 0);
					break;
				default:
					break;
			}
		}
	}
}
