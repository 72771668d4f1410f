/*
 * Lets the user choose the hour range for system push messages, or the whole day, and reports each
 * change to the server through setPushSwitch. The labels tvBeginTime and tvEndTime carry the
 * pending range: SelectPushTime and the all-day toggle write them first, then SetNoticeTime sends
 * their text. bOneDay, beginTime and endTime hold the last range the server accepted. A successful
 * reply copies the toggle and labels into them, and an error reply puts the labels, toggle and row
 * states back to them.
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
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qh.common.AppConstants;
import com.app.utils.HandlerThread;
import com.app.utils.CommonUtils;
import com.qh.widget.MyActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description: 系统消息的时间段
 */
public class PushTimeActivity extends MyActivity {
    private SharedPreferences spPush = null;
    /**
     * The last all-day state the server accepted, used to undo the toggle when a request fails.
     */
    private boolean bOneDay = false;  // 全天
    private int iBeginTime = 0; // 开始时间
    private int iEndTime = 23; // 结束时间

    /**
     * Its selected state is the all-day flag; the click handler on layPushSwitch flips it.
     */
    private ImageView ivPushSwitch = null;   // 全天消息提醒
    private RelativeLayout layBeginTime = null; // 开始时间
    private TextView tvBeginTime = null;

    private RelativeLayout layEndTime = null; // 结束时间
    private TextView tvEndTime = null;

    /**
     * These start as the intent extras and afterwards hold the last confirmed label text, which is
     * restored on error.
     */
    private String beginTime; //开始时间
    private String endTime; //结束时间

    private final CharSequence[] aryBeginTime = {"0:00", "1:00", "2:00",
            "3:00", "4:00", "5:00",
            "6:00", "7:00", "8:00",
            "9:00", "10:00", "11:00",
            "12:00", "13:00", "14:00", "15:00",
            "16:00", "17:00", "18:00", "19:00", "20:00",
            "21:00", "22:00", "23:00"};

    /**
     * Index i shows hour i + 1, so index 23 is 24:00.
     */
    private final CharSequence[] aryEndTime = {"1:00",
            "2:00", "3:00", "4:00", "5:00", "6:00",
            "7:00", "8:00", "9:00", "10:00", "11:00",
            "12:00", "13:00", "14:00", "15:00", "16:00",
            "17:00", "18:00", "19:00", "20:00", "21:00",
            "22:00", "23:00", "24:00"};

    private void SelectPushTime(final boolean bBegin) {
        AlertDialog.Builder builder = new AlertDialog.Builder(PushTimeActivity.this);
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
                // Any pick is taken without comparing it to the other end. The label changes
                // before the request and is put back only if the server answers with an error.
                if (bBegin) {
                    iBeginTime = item;
                    tvBeginTime.setText(aryBeginTime[iBeginTime]);
                    SetNoticeTime();
                } else {
                    iEndTime = item;
                    tvEndTime.setText(aryEndTime[iEndTime]);
                    SetNoticeTime();
                }
            }
        });

        // The dialog opens only while all-day is off, in addition to the rows being disabled.
        if (!ivPushSwitch.isSelected()) {
            AlertDialog alert = builder.create();
            alert.show();
            Display display = getWindowManager().getDefaultDisplay();
            if (alert.getWindow() != null) {
                WindowManager.LayoutParams params = alert.getWindow().getAttributes();
                params.width = display.getWidth() * 7 / 8;
                params.height = display.getHeight() / 2;
                alert.getWindow().setAttributes(params);
            }
        }

    }

    private void SetNoticeTime() {
        HandlerThread th = new HandlerThread(PushTimeActivity.this, true);
        th.setCallback(new HandlerThread.StatusCallback() {

            @Override
            public void ProcessStatusSuccess(JSONObject jobj) {
                // The labels are captured only after success, so they become the state that a
                // later error restores.
                bOneDay = ivPushSwitch.isSelected();
                beginTime = tvBeginTime.getText().toString();
                endTime = tvEndTime.getText().toString();
            }

            @Override
            public void ProcessStatusError(int status, int errorcode, String message) {
                // An empty message skips the toast, but the rollback below still runs.
                if (message.length() > 0)
                    CommonUtils.showLongToast(PushTimeActivity.this, message);
                // For example, picking 9:00 over a confirmed 8:00 and failing puts 8:00 back. If
                // the toggle had just been switched on, it is cleared and the rows are enabled
                // again.
                ivPushSwitch.setSelected(bOneDay);
                tvBeginTime.setText(beginTime);
                tvEndTime.setText(endTime);
                layBeginTime.setEnabled(!bOneDay);
                layEndTime.setEnabled(!bOneDay);
            }

        });

        JSONObject jobj = new JSONObject();
        try {
            jobj.put("userId", AppConstants.userName);
            jobj.put("userPwd", AppConstants.loginPwd);
            JSONArray jary = new JSONArray();
            jobj.put("switchList", jary);
            // The times are read from the labels, so they carry whatever text is showing,
            // including the SetPush_Time0 and SetPush_Time24 strings in the all-day case.
            jobj.put("timeBegin", tvBeginTime.getText());
            jobj.put("timeEnd", tvEndTime.getText());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        th.request(true, "setPushSwitch", jobj.toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_time);
        initTitle("消息通知时间段");
        ivPushSwitch = (ImageView) findViewById(R.id.ivPushSwitch);
        layBeginTime = (RelativeLayout) findViewById(R.id.layBeginTime);
        tvBeginTime = (TextView) findViewById(R.id.tvBeginTime);
        layEndTime = (RelativeLayout) findViewById(R.id.layEndTime);
        tvEndTime = (TextView) findViewById(R.id.tvEndTime);
        setTitleMenu(null, null);
        Intent intent = getIntent();
        beginTime = intent.getStringExtra("beginTime");
        endTime = intent.getStringExtra("endTime");
        // A range of 00:00 to 24:00 marks all day, so the toggle is shown selected and both rows
        // are disabled.
        if (beginTime.equalsIgnoreCase("00:00") && endTime.equalsIgnoreCase("24:00")) {
            bOneDay = true;
            ivPushSwitch.setSelected(true);
            layBeginTime.setEnabled(false);
            layEndTime.setEnabled(false);
        } else {
            bOneDay = false;
        }

        tvBeginTime.setText(beginTime);
        tvEndTime.setText(endTime);

        findViewById(R.id.layBeginTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPushTime(true);
            }
        });
        findViewById(R.id.layEndTime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectPushTime(false);
            }
        });
        ((RelativeLayout) findViewById(R.id.layPushSwitch)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turning all-day on writes the full-day strings to the labels and sends them.
                // Turning it off only enables the rows and sends nothing, so bOneDay stays true
                // until a later request succeeds.
                ivPushSwitch.setSelected(!ivPushSwitch.isSelected());
                if (ivPushSwitch.isSelected()) {
                    tvBeginTime.setText(getString(R.string.SetPush_Time0));
                    tvEndTime.setText(getString(R.string.SetPush_Time24));
                    SetNoticeTime();
                    // The rows are disabled right after the request is queued; if it fails, the
                    // error callback sets them back from bOneDay.
                    layBeginTime.setEnabled(false);
                    layEndTime.setEnabled(false);
                } else {
                    layBeginTime.setEnabled(true);
                    layEndTime.setEnabled(true);

                }
            }
        });


    }


}
