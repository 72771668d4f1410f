/*
 * Hosts the app's five bottom tabs and keeps two badges on them up to date: the message count on
 * the third tab and the cart count on the fourth. onCreate builds the tabs, colors the selected
 * label, installs the tab listener and acts on launch extras. It also registers a broadcast
 * receiver for chat counts and asks for location and camera permission when either is missing.
 * Chat unread counts come from RongIM or the broadcast; order, notice and favour counts come from
 * the server and stay in fields, so gotoMessageForm can open the sub-page that has something new.
 * refreshShopcartNums and refreshMessageNums let other code trigger the two fetches.
 */
package com.qh.qh2298;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.qh.common.AppConstants;
import com.qh.qh2298.util.UiUtils;
import com.app.utils.HandlerThread;
import com.app.utils.CommonUtils;

import io.rong.imkit.RongIM;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends TabActivity {
    private Context context;

    private TabHost mTabHost;
    private LayoutInflater mLayoutFalter;

    // 记录按下返回键的时间
    private long exitTime = 0L;

    private TextView tvMsgNums, vShopCartNum;

    /**
     * Last known counts: numsMsg is the chat unread count, and the other three come from
     * getSellerMessageStatistics. gotoMessageForm reads all four to choose a sub-page.
     */
    private int numsMsg = 0, numsOrder = 0, numsNotify = 0, numsFavour = 0;

    /**
     * Static, so one receiver is shared by every MainActivity instance. registerReceiveRongNums
     * only registers when it is null, and onDestroy unregisters and clears it.
     */
    private static MyMainReceiver receiver;

    /**
     * 接收广播信息定义
     */
    private class MyMainReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Overwrites the chat count with the broadcast value, or 0 when the extra is absent;
            // the context parameter here is the receiver's, not the activity field.
            numsMsg = intent.getIntExtra("numsRongMsg", 0);

            if (tvMsgNums != null) {
                UiUtils.displayTopRightNums(context, tvMsgNums, numsMsg);
            }
        }
    }

    /**
     * When isLogin is false, the badge is hidden and nothing is fetched. A positive chat
     * count is shown as is, and the server is not asked.
     */
    @SuppressLint("SetTextI18n")
    private void getMessageNumsAction() {
        if (!AppConstants.isLogin) {
            tvMsgNums.setVisibility(View.GONE);
            tvMsgNums.setBackground(null);
            return;
        }

        // The SDK's total replaces numsMsg whenever an instance exists; when it is 0, the server
        // statistics decide the badge instead.
        if (RongIM.getInstance() != null) {
            numsMsg = RongIM.getInstance().getRongIMClient().getTotalUnreadCount();
        }

        if (numsMsg > 0) {
            UiUtils.displayTopRightNums(context, tvMsgNums, numsMsg);
            return;
        }

        HandlerThread handlerThread = new HandlerThread(this, true);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject response) throws Exception {

                JSONObject returnData = response.getJSONObject("returnData");
                numsOrder = CommonUtils.parseIntSafe(returnData.getString("numsPersonal"));
                numsNotify = CommonUtils.parseIntSafe(returnData.getString("numsSystem"));
                numsFavour = CommonUtils.parseIntSafe(returnData.getString("numsFavour"));
                int numsTotal = numsOrder + numsNotify + numsFavour;

                // The badge gets -1 rather than the sum whenever any of the three counts is
                // positive, and 0 otherwise; for example 0 + 2 + 0 gives -1. The three fields keep
                // these values for gotoMessageForm.
                UiUtils.displayTopRightNums(context, tvMsgNums, numsTotal > 0 ? -1 : 0);
            }

            @Override
            public void ProcessStatusError(int errorCode, int status, String errorMsg) {
                tvMsgNums.setVisibility(View.GONE);
            }
        });

        // The request body carries the stored user name and password. A JSONException is only
        // printed, and the request is still sent with whatever was added.
        JSONObject object = new JSONObject();
        try {
            object.put("userId", AppConstants.userName);
            object.put("userPwd", AppConstants.loginPwd);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        handlerThread.request(false, "getSellerMessageStatistics", object.toString());
    }

    private void gotoAppActivity() {

        // With gotoMine the last tab is chosen, which is index 4 for the five tabs from
        // initTabSpec; otherwise the first tab.
        boolean bGotoMine = getIntent().getBooleanExtra("gotoMine", false);
        if (bGotoMine) {
            mTabHost.setCurrentTab(mTabHost.getTabWidget().getChildCount() - 1);
        } else {
            mTabHost.setCurrentTab(0);
        }

        // The remaining extras are checked in this order: system messages, live room, web page,
        // login. The first one present starts its screen and returns, so at most one screen opens
        // per intent. An empty roomId or gotoUrlStr string counts as absent.
        boolean gotoSystem = getIntent().getBooleanExtra("msgSystem", false);
        if (gotoSystem) {
            Intent intent = new Intent(context, MessageFragmentActivity.class);
            intent.putExtra("index", 1);
            intent.putExtra("homeEnter",false);
            startActivity(intent);
            return;
        }

        if (getIntent().getStringExtra("roomId") != null && getIntent().getStringExtra("roomId").length() > 0) {
            Intent intent = new Intent(context, LiveVideoActivity.class);
            intent.putExtra("id", getIntent().getStringExtra("roomId"));
            startActivity(intent);
            return;
        }

        if (getIntent().getStringExtra("gotoUrlStr") != null && getIntent().getStringExtra("gotoUrlStr").length() > 0) {
            Intent intent = new Intent(context, WebActivity.class);
            intent.putExtra("url", getIntent().getStringExtra("gotoUrlStr"));
            startActivity(intent);
            return;
        }

        boolean gotoLogin = getIntent().getBooleanExtra("toLogin", false);
        if (gotoLogin) {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent);
        }
    }

    private void gotoMessageForm() {
        mTabHost.setCurrentTabByTag("2");
        updateTab(mTabHost);

        // getCurrentActivity is the selected tab's child activity; only a MessageFragmentActivity
        // is driven from here.
        Activity thisChild = getCurrentActivity();
        if (thisChild instanceof MessageFragmentActivity) {
            if (!AppConstants.isLogin) {
                ((MessageFragmentActivity) thisChild).gotoNoLogin();

            } else {
                // Opens the first sub-page whose count is positive, in the order chat, order,
                // notice, favour; for example counts 0, 0, 3, 1 give index 2. When all are zero it
                // falls back to 0.
                int gotoTabIndex = 0;
                if (numsMsg > 0) {
                    gotoTabIndex = 0;
                } else if (numsOrder > 0) {
                    gotoTabIndex = 1;
                } else if (numsNotify > 0) {
                    gotoTabIndex = 2;
                } else if (numsFavour > 0) {
                    gotoTabIndex = 3;
                }

                ((MessageFragmentActivity) thisChild).gotoMessagePage(gotoTabIndex);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {

            // On the first tab, two back presses within 2000 ms close the app. exitTime starts at
            // 0, so the first press always shows the hint; presses at 10000 then 11500 finish. The
            // event is consumed either way.
            if (mTabHost.getCurrentTab() == 0) {
                if ((System.currentTimeMillis() - exitTime) > 2000) {

                    String tip = getString(R.string.Main_BackHint);
                    CommonUtils.showShortToast(this, tip);
                    exitTime = System.currentTimeMillis();
                } else {
                    finish();
                }
                return true;
            } else {
                // On any other tab, back switches to the first tab and returns false without
                // calling super.
                mTabHost.setCurrentTab(0);
                return false;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    private void initTabSpec() {
        // The three arrays are indexed together by the loop below, and each must hold five entries
        // to match its bound.
        int tabTitles[] = {R.string.Main_TabHome, R.string.Main_TabCategory, R.string.Main_TabMessage,
                R.string.Main_TabShopCart, R.string.Main_TabMine};
        int tabImgs[] = {R.drawable.tab_home_selector, R.drawable.tab_category_selector, R.drawable.tab_message_selector,
                R.drawable.tab_shopcart_selector, R.drawable.tab_mine_selector};
        Class<?> tabClass[] = {HomeActivity.class, CategoryActivity.class, MessageFragmentActivity.class, ShoppingCartActivity.class, MineActivity.class};
        try {
            // The private mCurrentTab field is written by reflection: 0 while tabs are added and
            // -1 afterwards, so no tab counts as current until a later setCurrentTab. Any failure
            // is printed, and the tabs are still added.
            Field currentTab = mTabHost.getClass().getDeclaredField("mCurrentTab");
            currentTab.setAccessible(true);
            currentTab.setInt(mTabHost, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each tab's tag is its index as a string, "0" to "4". onTabChanged and gotoMessageForm
        // rely on tag "2" being the message tab.
        for (int i = 0; i < 5; i++) {
            View view = mLayoutFalter.inflate(R.layout.tab_item_title, null);
            ((ImageView) view.findViewById(R.id.tab_item_iv)).setImageResource(tabImgs[i]);
            ((TextView) view.findViewById(R.id.tab_item_tv)).setText(tabTitles[i]);

            // Index 2 is the message tab and index 3 the cart tab; their num views become the two
            // badges used elsewhere.
            if (i == 2) {
                tvMsgNums = view.findViewById(R.id.num);
            }

            if (i == 3) {
                vShopCartNum = view.findViewById(R.id.num);
            }

            // 创建标签Tab
            TabHost.TabSpec firstTab = mTabHost.newTabSpec(String.valueOf(i));
            firstTab.setIndicator(view);
            firstTab.setContent(new Intent(this, tabClass[i]));
            mTabHost.addTab(firstTab);
        }

        try {
            Field currentTab = mTabHost.getClass().getDeclaredField("mCurrentTab");
            currentTab.setAccessible(true);
            currentTab.set(mTabHost, -1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void getShoppingCartNum() {
        if (!AppConstants.isLogin) {
            vShopCartNum.setVisibility(View.GONE);
            vShopCartNum.setBackground(null);
            return;
        }

        HandlerThread handlerThread = new HandlerThread(this);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @SuppressLint("SetTextI18n")
            @Override
            public void ProcessStatusSuccess(JSONObject response) throws Exception {

                JSONObject returnData = response.getJSONObject("returnData");
                // The badge changes only when the response has nums; the error callback does
                // nothing, so the badge keeps its last state.
                if (returnData.has("nums")) {
                    int cartNum = CommonUtils.parseIntOrZero(returnData.getString("nums"));
                    UiUtils.displayTopRightNums(context, vShopCartNum, cartNum);
                }
            }

            @Override
            public void ProcessStatusError(int errorCode, int status, String errorMsg) {

            }
        });

        JSONObject object = new JSONObject();
        try {
            object.put("userId", AppConstants.userName);
            object.put("userPwd", AppConstants.loginPwd);

        } catch (Exception e) {
            e.printStackTrace();
        }
        handlerThread.request(false, "getShoppingCartNums", object.toString());
    }

    void diplayShopcartNums(int nums) {
        // A zero count hides the cart badge. For any other value the badge's own text decides and
        // nums itself is never shown: empty or "0" hides it, anything else shows it.
        if (nums == 0) {
            vShopCartNum.setVisibility(View.GONE);
            return;
        }

        if (vShopCartNum != null) {
            String numStr = vShopCartNum.getText().toString();
            if (numStr.equals("") || numStr.equals("0")) {
                vShopCartNum.setVisibility(View.GONE);
            } else {
                vShopCartNum.setVisibility(View.VISIBLE);
            }
        }
    }

    public void isDispShopcartNums(int nums) {
        diplayShopcartNums(nums);
    }

    private void updateTab(final TabHost tabHost) {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i)
                    .findViewById(R.id.tab_item_tv);
            // Only the iteration for the selected tab touches the cart badge. On the cart tab it
            // is hidden; on any other tab its visibility follows its text, as in
            // diplayShopcartNums. The selected label uses clColorMain and the rest use clColor666.
            if (tabHost.getCurrentTab() == i) {
                if (i == 3) {
                    vShopCartNum.setVisibility(View.GONE);
                } else {
                    String numStr = vShopCartNum.getText().toString();
                    if (numStr.equals("") || numStr.equals("0")) {
                        vShopCartNum.setVisibility(View.GONE);
                    } else {
                        vShopCartNum.setVisibility(View.VISIBLE);
                    }
                }

                tv.setTextColor(this.getResources().getColor(R.color.clColorMain));
            } else {
                tv.setTextColor(this.getResources().getColor(R.color.clColor666));
            }
        }
    }

    class OnTabChangedListener implements TabHost.OnTabChangeListener {

        @Override
        public void onTabChanged(String tabId) {
            // The message tab is routed through gotoMessageForm, which reselects tag "2" and
            // refreshes the labels itself before choosing a sub-page.
            if (tabId.equals("2")) {
                gotoMessageForm();
                return;
            }

            mTabHost.setCurrentTabByTag(tabId);
            updateTab(mTabHost);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        context = this;
        mLayoutFalter = getLayoutInflater();
        mTabHost = getTabHost();
        mTabHost.getTabWidget().setDividerDrawable(null);
        // initTabSpec must run before updateTab, which reads vShopCartNum set there. The listener
        // is installed afterwards, so building the tabs cannot trigger it.
        initTabSpec();
        updateTab(mTabHost);
        mTabHost.setOnTabChangedListener(new OnTabChangedListener());

        gotoAppActivity();

        registerReceiveRongNums();

        // If either permission is missing, both are requested together under request code 100.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.CAMERA}, 100);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mTabHost != null) {
            mTabHost = null;
        }

        if (receiver != null) {
            // The receiver was registered on the application context, so it is unregistered there;
            // clearing the field lets a later instance register again.
            getApplication().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent comes first so gotoAppActivity reads the new extras rather than those the
        // activity was created with.
        setIntent(intent);
        gotoAppActivity();
    }

    public void setStatusBarColor(int id, boolean isFront) {
        CommonUtils.setStatusBarColor(this, id, isFront, true);
    }

    private void registerReceiveRongNums() {
        if (receiver == null) {
            try {
                receiver = new MyMainReceiver();
                IntentFilter intentFilter = new IntentFilter();
                // A registration failure resets the field, so a later call can try again.
                intentFilter.addAction("android.intent.action.RONG_MSG_RECEIVER");
                getApplication().registerReceiver(receiver, intentFilter);
            } catch (Exception e) {
                receiver = null;
                e.printStackTrace();
            }
        }
    }

    public void refreshShopcartNums() {
        getShoppingCartNum();
    }

    public void refreshMessageNums() {
        getMessageNumsAction();
    }
}
