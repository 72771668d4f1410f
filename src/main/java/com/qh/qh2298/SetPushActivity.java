/*
 * Shows the user's push-notification switches and time period, loaded by the getPushSwitch request
 * into pushSwitchBean. getCurrentSetting fetches the settings, and displayPushSwitchData rebuilds
 * one row per switch plus the time text. Tapping a row sends setPushStatus with the opposite of
 * that row's current state; on success the whole list reloads instead of flipping locally. The
 * time row opens PushTimeActivity with the current period, and returning from it reloads the
 * settings. Nothing loads unless the user is logged in.
 */
package com.qh.qh2298;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.qh.common.AppConstants;
import com.qh.qh2298.bean.PushSwitchBean;
import com.app.utils.HandlerThread;
import com.app.utils.CommonUtils;
import com.qh.widget.MyActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 安全中心-消息通知
 *
 */
public class SetPushActivity extends MyActivity {

    private static final int REQUEST_CODE_TIME = 100;

    /**
     * Null until the first load succeeds; while it is null the time row ignores taps.
     */
    private PushSwitchBean pushSwitchBean;

    /**
     * 更新显示开关信息
     */
    @SuppressLint("SetTextI18n")
    private void displayPushSwitchData() {
        LinearLayout layContainer = (LinearLayout) findViewById(R.id.laySwitchList);
        // Cleared first so a reload does not add a second copy of every row.
        layContainer.removeAllViews();

        for (int i = 0; i < pushSwitchBean.getSwitchList().size(); i++) {
            View v = getLayoutInflater().inflate(R.layout.layout_push_switch, null);

            RelativeLayout layPushSwitch = (RelativeLayout) v.findViewById(R.id.layPushSwitch);
            View viewPushSwitch = (View) v.findViewById(R.id.viewPushSwitch);
            TextView tvPushSwitch = (TextView) v.findViewById(R.id.tvPushSwitch);
            final ImageView ivPushSwitch = (ImageView) v.findViewById(R.id.ivPushSwitch);

            // Only the first row hides its divider, so dividers appear only between rows.
            if (i == 0) {
                viewPushSwitch.setVisibility(View.GONE);
            } else {
                viewPushSwitch.setVisibility(View.VISIBLE);
            }

            // The tag holds the switch id that the click listener sends.
            layPushSwitch.setTag(pushSwitchBean.getSwitchList().get(i).getId());
            layPushSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setPushStatus(v.getTag().toString(), ivPushSwitch);
                }
            });
            tvPushSwitch.setText(pushSwitchBean.getSwitchList().get(i).getName());
            // A status of "1" means on and shows the icon as selected.
            ivPushSwitch.setSelected(pushSwitchBean.getSwitchList().get(i).isStatus().equals("1"));

            layContainer.addView(v);
        }

        TextView tvPushTime = (TextView) findViewById(R.id.tvPushTime);
        tvPushTime.setText(pushSwitchBean.getTimeBegin() + " - " + pushSwitchBean.getTimeEnd());
    }

    /**
     * 设置开关状态
     */
    private void setPushStatus(String switchId, final ImageView ivPushSwitch) {
        // The icon is not changed here; its selected state only decides the value sent. The reload
        // after success redraws it from the returned data.
        HandlerThread hdler = new HandlerThread(this);
        hdler.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject result) {
                getCurrentSetting();
            }

            @Override
            public void ProcessStatusError(int i, int i1, String s) {

            }
        });

        JSONObject mt = new JSONObject();
        try {
            mt.put("userId", AppConstants.userName);
            mt.put("userPwd", AppConstants.loginPwd);

            JSONObject objPush = new JSONObject();
            objPush.put("id", switchId);
            // Sends the inverse of what is shown: a selected icon sends "0" and an unselected icon
            // sends "1".
            objPush.put("status", (ivPushSwitch.isSelected() ? "0" : "1"));

            JSONArray array = new JSONArray();
            array.put(objPush);
            mt.put("switchList", array);
            // The current period is sent unchanged along with the single switch being toggled.
            mt.put("timeBegin", pushSwitchBean.getTimeBegin());
            mt.put("timeEnd", pushSwitchBean.getTimeEnd());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hdler.request(false, "setPushSwitch", mt.toString());
    }

    public void getCurrentSetting() {
        HandlerThread hdler = new HandlerThread(this);
        hdler.bindLoadingView((FrameLayout) findViewById(R.id.layAll), (LinearLayout) findViewById(R.id.layDispAll));
        hdler.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject result) throws Exception {
                // Replaces pushSwitchBean with the parsed "returnData" object and then rebuilds
                // the rows from it.
                pushSwitchBean = new Gson().fromJson(result.getJSONObject("returnData").toString(), PushSwitchBean.class);
                displayPushSwitchData();
            }

            @Override
            public void ProcessStatusError(int i, int i1, String s) {

            }
        });

        JSONObject mt = new JSONObject();
        try {
            mt.put("userId", AppConstants.userName);
            mt.put("userPwd", AppConstants.loginPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        hdler.requestWithLoading(true, "getPushSwitch", mt.toString());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads after PushTimeActivity returns, whatever its result code, so a changed period is
        // shown.
        if (requestCode == REQUEST_CODE_TIME) {
            getCurrentSetting();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_push);

        initTitle(R.string.Title_SetPush);
        setTitleMenu(null, null);

        RelativeLayout layTimePeriod = (RelativeLayout) findViewById(R.id.layTimePeriod);
        layTimePeriod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (pushSwitchBean == null) {
                    return;
                }
                Intent intent = new Intent(SetPushActivity.this, PushTimeActivity.class);
                // Passes the current period so the time screen can start from it.
                intent.putExtra("beginTime", pushSwitchBean.getTimeBegin());
                intent.putExtra("endTime", pushSwitchBean.getTimeEnd());
                startActivityForResult(intent, REQUEST_CODE_TIME);
            }
        });

        // When the user is not logged in, no settings are requested and only a toast is shown.
        if(AppConstants.isLogin) {
            getCurrentSetting();
        } else {
            CommonUtils.showShortToast(this, "请先进行登录");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }
}
