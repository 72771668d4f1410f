/*
 * Lets the user pick the hour range in which push messages are shown, and sends each change to the
 * server as a setPushSwitch request. onCreate reads the current range from the intent, turns it
 * into the two list indexes, and wires the begin row, the end row and the all-day check box.
 * SelectPushTime shows an hour list, checks the pick against the other end of the range, and then
 * calls SetNoticeTime, which posts startTime and endTime with the stored credentials. The index
 * fields and the time strings are shared by these paths, and onRestart writes the strings back to
 * the two labels.
 */
package com.qh.qh2298;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.qh.common.AppConstants;
import com.app.utils.HandlerThread;
import com.app.utils.CommonUtils;
import com.qh.widget.MyActivity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 设置消息通知时间段
 */
public class PushMessagePeriodActivity extends MyActivity {
    private SharedPreferences spPush = null;
    private int iBeginTime = 0; // 开始时间
    /**
     * The order checks in the dialog compare against these indexes, which start from the times
     * that arrive in the intent, or at 0 and 23 when those times cannot be read.
     */
    private int iEndTime = 23; // 结束时间

    /**
     * Index i here shows hour i, so a begin index is the same number as the hour it shows.
     */
    private final CharSequence[] aryBeginTime = {"0:00", "1:00", "2:00",
            "3:00", "4:00", "5:00",
            "6:00", "7:00", "8:00",
            "9:00", "10:00", "11:00",
            "12:00", "13:00", "14:00", "15:00",
            "16:00", "17:00", "18:00", "19:00", "20:00",
            "21:00", "22:00", "23:00"};

    /**
     * Shifted by one against aryBeginTime: index i shows hour i + 1, so 24:00 can be picked as an
     * end but 0:00 cannot. iEndTime therefore holds the end hour minus one.
     */
    private final CharSequence[] aryEndTime = {"1:00",
            "2:00", "3:00", "4:00", "5:00", "6:00",
            "7:00", "8:00", "9:00", "10:00", "11:00",
            "12:00", "13:00", "14:00", "15:00", "16:00",
            "17:00", "18:00", "19:00", "20:00", "21:00",
            "22:00", "23:00", "24:00"};

    /**
     * The strings sent to the server. They start as the intent extras and are replaced by a list
     * entry such as "9:00", or by "00:00" and "24:00" for the all-day case.
     */
    private String startTime = "";
    private String endTime = "";

    /**
     * @param bBegin 选中时间的类型(开始时间 or 结束时间)
     * @Description: 选择提醒的时间段(开始时间 or 结束时间);
     */
    private void SelectPushTime(final boolean bBegin) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PushMessagePeriodActivity.this);
        CharSequence[] aryItems = null;
        if (bBegin) {
            aryItems = aryBeginTime;
            builder.setTitle(getString(R.string.SetPush_BeginTime));
        } else {
            aryItems = aryEndTime;
            builder.setTitle(getString(R.string.SetPush_EndTime));
        }

        builder.setItems(aryItems, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (bBegin) { // 选择的是开始时间
                    // A begin index may equal iEndTime, because that end index stands for the next
                    // hour. With iEndTime 21 (22:00), picking 21:00 (index 21) passes and 22:00
                    // (index 22) is refused, so a range picked here spans at least one hour.
                    if (item > iEndTime) {
                        CommonUtils.showShortToast(PushMessagePeriodActivity.this, getString(R.string.SetPush_BeginErr));
                    } else {
                        // The index is updated before the request, so later end picks are checked
                        // against the new start. The label and startTime change at once, and the
                        // error callback only shows a toast, so they stay changed even if the
                        // server call fails.
                        iBeginTime = item;
                        startTime = aryBeginTime[iBeginTime].toString(); //开始时间
                        ((TextView) findViewById(R.id.tvBeginTime)).setText(aryBeginTime[iBeginTime]);
                        SetNoticeTime();
                    }
                } else { //选择的是结束时间
                    // Mirror of the begin check: with iBeginTime 8, end index 7 (8:00) is refused
                    // and index 8 (9:00) is the earliest end accepted.
                    if (item < iBeginTime) {
                        CommonUtils.showShortToast(PushMessagePeriodActivity.this, getString(R.string.SetPush_EndErr));
                    } else {
                        iEndTime = item;
                        endTime = aryEndTime[iEndTime].toString(); //结束时间
                        ((TextView) findViewById(R.id.tvEndTime)).setText(aryEndTime[iEndTime]);
                        SetNoticeTime();
                    }
                }
            }
        });
        CheckBox checkBox = (CheckBox) findViewById(R.id.chkPushSwitch);
        // 如果全天的CheckBox没有被选中，就弹出选择时间的对话框,并将对话框宽和高调整为屏幕宽高的7/8和1/2
        if (checkBox.isChecked() == false) {
            AlertDialog alert = builder.create();
            alert.show();
            Display display = getWindowManager().getDefaultDisplay();
            if (alert.getWindow() != null) {
                WindowManager.LayoutParams params = alert.getWindow().getAttributes();
                // The size is set on the window after show(); a 1080 x 1920 display gives 945 x
                // 960 pixels.
                params.width = display.getWidth() * 7 / 8;
                params.height = display.getHeight() / 2;
                alert.getWindow().setAttributes(params);
            }
        }

    }

    /**
     * @Description: 设置时间段的请求(接口：setPushSwitch)
     */
    private void SetNoticeTime() {
        HandlerThread th = new HandlerThread(PushMessagePeriodActivity.this, true);
        th.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject jobj) {
                /**
                 * 设置时间段成功
                 */
                CommonUtils.showShortToast(getApplicationContext(), "消息显示时间设置成功");
            }

            @Override
            public void ProcessStatusError(int status, int errorcode, String message) {
                CommonUtils.showLongToast(getApplicationContext(), "与服务器联系出错，请稍后再试" + message);
            }

        });

        // Both times go out as the current field strings, so the all-day switch sends 00:00 and
        // 24:00 while a list pick sends forms such as 9:00.
        JSONObject jobj = new JSONObject();
        try {
            jobj.put("userId", AppConstants.userName);
            jobj.put("userPwd", AppConstants.loginPwd);
            jobj.put("timeBegin", startTime);
            jobj.put("timeEnd", endTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        th.request(false, "setPushSwitch", jobj.toString());

    }

    /**
     * Reads the hour before the first colon, so "08:00" gives 8. A string without a colon makes
     * substring throw, and a null makes indexOf throw; both are RuntimeExceptions and yield the
     * fallback.
     */
    private int parseHour(String time, int fallback) {
        try {
            return Integer.parseInt(time.substring(0, time.indexOf(':')).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_message_period_activity);
        setTitleMenu(null, null);
        initTitle("消息通知时间段");
        Intent intent = getIntent();
        startTime = intent.getStringExtra("startTime");
        endTime = intent.getStringExtra("endTime");
        // An end of "22:00" gives 22 - 1 = 21, the aryEndTime index showing 22:00. An unreadable
        // end falls back to 24 and so to index 23.
        iBeginTime = parseHour(startTime, 0);
        iEndTime = parseHour(endTime, 24) - 1;
        //时间段为00:00到24:00时，表示全天。
        if (startTime.equalsIgnoreCase("00:00") && endTime.equalsIgnoreCase("24:00")) {
            ((CheckBox) findViewById(R.id.chkPushSwitch)).setChecked(true);
        }
        ((TextView) findViewById(R.id.tvBeginTime)).setText(startTime);
        ((TextView) findViewById(R.id.tvEndTime)).setText(endTime);
        findViewById(R.id.layBeginTime1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPushTime(true);
            }
        });

        findViewById(R.id.layEndTime1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPushTime(false);
            }
        });

        ((CheckBox) findViewById(R.id.chkPushSwitch)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            //选中时设为全天，并禁止选择时间
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This listener is attached after the initial setChecked in onCreate, so opening
                // the screen with an all-day range sends no request. Checking sends 00:00 to 24:00
                // but leaves the labels and the index fields as they were; unchecking only makes
                // the rows clickable again and sends nothing.
                if (isChecked) {
                    startTime = "00:00";
                    endTime = "24:00";
                    SetNoticeTime();
                    // The rows stop taking clicks, and SelectPushTime also refuses to open its
                    // dialog while the box is checked.
                    findViewById(R.id.layBeginTime1).setClickable(false);
                    findViewById(R.id.layEndTime1).setClickable(false);
                } else {
                    findViewById(R.id.layBeginTime1).setClickable(true);
                    findViewById(R.id.layEndTime1).setClickable(true);
                }
            }
        });

    }

    @Override
    protected void onRestart() {
        // Relabels from the fields when the activity comes back to the front, so the labels show
        // the last range this screen set.
        super.onRestart();
        ((TextView) findViewById(R.id.tvBeginTime)).setText(startTime);
        ((TextView) findViewById(R.id.tvEndTime)).setText(endTime);
    }


}
