/*
 * Base fragment activity that sets up the shared title bar and a message-count badge. The title
 * helpers set the back button and title text. The menu and message helpers set bDiskMsg, register
 * a receiver for unread counts when the user is logged in, and hand the bar to MyActivity.
 * Lifecycle callbacks record this activity's name in AppConstants on resume, delegate to
 * MyActivity's static hooks, and unregister the receiver on destroy.
 */
package com.qh.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.qh.common.AppConstants;
import com.qh.qh2298.R;

import java.util.ArrayList;
import java.util.Map;

public class MyFragmentActivity extends FragmentActivity {

    /**
     * Marks a screen whose title bar shows the message or menu area. It is reset to false in
     * onCreate and passed to MyActivity.myOnResume.
     */
    private boolean bDiskMsg = false;

    /**
     * One receiver per instance, registered at most once, on the Application context. As an
     * inner class it updates the views of the activity that registered it.
     */
    private MsgNumReceiver receiver;

    private void registerReceiveRongNums() {

        // Registers only when logged in, and only after a title setter has set bDiskMsg.
        if (bDiskMsg && AppConstants.isLogin) {
            // The null check stops repeated title setter calls from registering a second receiver.
            // After a failure the field is null again, so a later call can retry.
            if (receiver == null) {
                try {
                    receiver = new MsgNumReceiver();
                    IntentFilter filter = new IntentFilter();
                    filter.addAction("android.intent.action.RONG_MSG_RECEIVER");
                    getApplication().registerReceiver(receiver, filter);
                } catch (Exception e) {
                    receiver = null;
                    e.printStackTrace();
                }
            }
        }
    }

    private class MsgNumReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing count reads as 0, and a count of 0 or
            // less leaves the badge unchanged.
            int i = intent.getIntExtra("numsRongMsg", 0);
            if (i > 0) {
                // Looked up on each broadcast, so the badge is shown only while the title menu
                // button exists and is visible at that moment.
                ImageButton btnTitleMenu = findViewById(R.id.btnTitleMenu);
                if (btnTitleMenu != null && btnTitleMenu.getVisibility() == View.VISIBLE) {
                    TextView tv = findViewById(R.id.tvMsgNums);
                    tv.setText(String.valueOf(i));
                    tv.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    /**
     * Returns the button so a subclass can replace the click handler, which otherwise just
     * finishes the activity.
     */
    protected ImageButton SetFormBackAction() {
        ImageButton btnBack = findViewById(R.id.btnTitleBack);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        return btnBack;
    }

    protected TextView SetFormTitle(String title) {
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setText(title);
        return txtTitle;
    }

    protected TextView SetFormTitle(int resId) {
        return SetFormTitle(getString(resId));
    }

    /**
     * Call only after the content layout holding btnTitleBack and txtTitle has been set.
     */
    protected TextView initTitle(String title) {
        SetFormBackAction();
        return SetFormTitle(title);
    }

    protected TextView initTitle(int titleId) {
        return initTitle(getString(titleId));
    }

    /** initTitle under the name some screens use: back button and title. */
    protected TextView setTitleText(String title) {
        return initTitle(title);
    }

    protected TextView setTitleText(int titleId) {
        return initTitle(titleId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bDiskMsg = false;
        MyActivity.myOnCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here if still this activity's name; set again by whichever activity resumes next.
        if (getComponentName().getClassName().equals(AppConstants.curActivityName)) {
            AppConstants.curActivityName = "";
        }
        MyActivity.myOnDestroy(this);
        // Unregistered from the same Application context that registerReceiveRongNums used.
        if (receiver != null) {
            getApplication().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MyActivity.myOnPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so after returning from another screen the name points back to this
        // activity.
        AppConstants.curActivityName = getComponentName().getClassName();
        MyActivity.myOnResume(this, bDiskMsg);
    }


    /**
     * 设置标题栏的menu
     *
     * @param arrayList      保存的是点击item显示的内容的arraylist
     * @param actionListener 点击后的业务执行
     */
    protected void setTitleMenu(ArrayList<Map<String, Object>> arrayList, MyActivity.MenuActionListener actionListener) {
        // bDiskMsg is set before registering because registerReceiveRongNums checks it.
        bDiskMsg = true;
        registerReceiveRongNums();
        MyActivity.setTitleMsgOrMenu(this, false, false, arrayList, actionListener);
    }

    /** setTitleMenu under the names other screens use. */
    protected void initTitleBar(ArrayList<Map<String, Object>> arrayList, MyActivity.MenuActionListener actionListener) {
        setTitleMenu(arrayList, actionListener);
    }

    protected void initMenu(ArrayList<Map<String, Object>> arrayList, MyActivity.MenuActionListener actionListener) {
        setTitleMenu(arrayList, actionListener);
    }

    protected void initTitleMenu(ArrayList<Map<String, Object>> arrayList, MyActivity.MenuActionListener actionListener) {
        setTitleMenu(arrayList, actionListener);
    }

    protected void setTitleMsg() {
        bDiskMsg = true;
        registerReceiveRongNums();
        // Same as setTitleMsg except the first flag passed to MyActivity.setTitleMsgOrMenu is
        // true.
        MyActivity.setTitleMsgOrMenu(this, false, true, null, null);
    }

    protected void setTitleMsgHome() {
        bDiskMsg = true;
        registerReceiveRongNums();
        MyActivity.setTitleMsgOrMenu(this, true, true, null, null);
    }

}
