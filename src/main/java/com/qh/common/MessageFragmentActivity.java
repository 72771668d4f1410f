/*
 * Hosts a two-page message screen: page 0 is the chat conversation list and page 1 a
 * MessageFragment. Pages change by swiping or by tapping either tab header, and the chosen header
 * is highlighted with an indicator image moved under it. onCreate builds the pager, opens the page
 * named by the "index" extra and starts a Timer. The timer fires after 2 s and then every 10 s,
 * posting to the main-thread handler, which asks ConversationStatusManager to refresh statuses and
 * redraws the list on any change. fetchUserStatus fills the shared userStatusMap from a server
 * reply, and the ConversationAdapter holds that same map.
 */
package com.qh.common;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.qh.qh2298.R;
import com.qh.qh2298.fragment.MessageFragment;
import com.qh.utils.HandlerThread;
import com.qh.utils.CommonUtils;
import com.qh.widget.MyFragmentActivity;
import com.braberia.cloud.ConversationStatusManager;
import com.braberia.cloud.ConversationStatusManager.ConversationStatusListener;

import io.rong.imkit.RongContext;
import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imkit.model.UIConversation;
import io.rong.imkit.widget.AsyncImageView;
import io.rong.imkit.widget.adapter.ConversationListAdapter;
import io.rong.imlib.model.Conversation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 消息页面主控
 */
public class MessageFragmentActivity extends MyFragmentActivity implements ViewPager.OnPageChangeListener,View.OnClickListener {
    /*
     * 当前实例
     */
    public static MessageFragmentActivity instance = null;

    /**
     * Stays null until the pager first asks for page 0, which is why the handler's listener checks
     * it before redrawing.
     */
    ConversationAdapter conversationAdapter;

    /** Tab页面宽 */
    private int tabWidth;
    private TextView conversationTab;
    private TextView systemTab;
    private ViewPager pager;
    private ImageView switchImage;
    private Fragment conversationFragment = null;
    private Fragment messageFragment = null;

    /**
     * Keyed by user id; each value is a Map with "status" and "phoneType" strings. The adapter
     * holds this same instance, so filling it and then calling notifyDataSetChanged is how new
     * statuses reach the list.
     */
    private Map<String,Object> userStatusMap = new HashMap<String ,Object>();
    private List<String> userIds = new ArrayList<String>();   //待查询状态的用户ID列表
    /**
     * A single background thread drives the periodic refresh; onDestroy cancels it so no tick is
     * posted once the activity is gone.
     */
    private final Timer refreshTimer = new Timer();

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_message);
        // Published through the static field; onDestroy clears it only while it still refers to
        // this instance.
        instance = this;
        // 清除推送的通知
        JPushInterface.clearAllNotifications(getApplicationContext());

        setTitleText(R.string.Title_Message);
        initTitleBar(null, null);

	    //屏幕宽度
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Each of the two tabs takes half the screen, e.g. 540 px on a 1080 px display; this width
        // sizes the indicator and is its x offset for the second tab.
        tabWidth = dm.widthPixels / 2;

        //实例化控件
        RelativeLayout conversationLiner = (RelativeLayout)this.findViewById(R.id.main_conversation_liner);
        RelativeLayout messageLiner = (RelativeLayout)this.findViewById(R.id.main_system_liner);
        conversationTab = (TextView)this.findViewById(R.id.main_conversation_tv);
        systemTab = (TextView)this.findViewById(R.id.main_system_tv);

        pager = (ViewPager)this.findViewById(R.id.main_viewpager);
        //动画
        switchImage = (ImageView)this.findViewById(R.id.main_switch_img);
        // The indicator image is stretched to one tab width so it sits under exactly one header.
        ViewGroup.LayoutParams para1 = switchImage.getLayoutParams();
        para1.width = tabWidth;
        switchImage.setLayoutParams(para1);
        //监听
        conversationLiner.setOnClickListener(this);
        messageLiner.setOnClickListener(this);


        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);

        // The "index" extra picks the starting page, 0 (conversations) when absent and 1 for the
        // system messages page.
        int index = getIntent().getIntExtra("index",0);
        pager.setCurrentItem(index);

        // Started last, after the adapter is set; the first refresh comes 2 s later.
        startRefreshTimer();

	}
    @Override
    public void onClick(View v) {
        // Tapping a header only moves the pager; tab colours and the indicator then update through
        // onPageSelected.
        switch (v.getId()) {
            case R.id.main_conversation_liner:
                pager.setCurrentItem(0);
                break;
            case R.id.main_system_liner:
                pager.setCurrentItem(1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // Only pages 0 and 1 exist, so any other index is ignored.
        switch (arg0) {
            case 0:
                 selectTab(0);
                break;
            case 1:
                selectTab(1);
                break;
            default:
                break;
        }
    }

    /**
     * 重置Tab
     */
    private void resetTabColors() {
        // Both headers return to the normal colour so selectTab can then colour just the chosen
        // one.
        conversationTab.setTextColor(getResources().getColor(R.color.clColor333));
        systemTab.setTextColor(getResources().getColor(R.color.clColor333));
      }

    /**
     * 选择Tab
     * @param num
     */
    private void selectTab(int num) {
        // Case 0 highlights the conversations header and puts the indicator at offset 0; case 1
        // highlights the system header and puts it at offset tabWidth.
        resetTabColors();
        TranslateAnimation animation = null;
        switch (num) {
            case 0:
                conversationTab.setTextColor(getResources().getColor(R.color.clSortHeaderFocus));
                 // The from and to offsets are both 0, so the indicator is placed under the left
                 // tab; setFillAfter keeps it there after the 100 ms run, because a view animation
                 // alone does not keep its end position.
                 animation = new TranslateAnimation(0, 0, 0, 0);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(100);
                animation.setFillAfter(true);
                switchImage.startAnimation(animation);
                break;
            case 1:
                systemTab.setTextColor(getResources().getColor(R.color.clSortHeaderFocus));
                // Places the indicator tabWidth pixels to the right, e.g. x = 540 on a 1080 px
                // screen, under the second header.
                animation = new TranslateAnimation(tabWidth, tabWidth, 0, 0);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(100);
                animation.setFillAfter(true);
                switchImage.startAnimation(animation);
                break;
            default:
                break;
        }
    }

    /**
     * Fixed two-page adapter; FragmentPagerAdapter calls getItem only when it holds no fragment
     * for that position yet.
     */
    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
				// When conversationFragment is null, a new conversation list is built around this
				// activity's adapter; otherwise the stored fragment is returned.
				if (conversationFragment == null) {
                    //实例化聊天列表
				    ConversationListFragment listFragment = new ConversationListFragment();
                    fragment = listFragment;
                    //实例化会话列表适配器
                    conversationAdapter = new ConversationAdapter(RongContext.getInstance(),userStatusMap);

                    //设置聊天列表
                    listFragment.setAdapter(conversationAdapter);
                    Uri uri = Uri.parse("rong://" + MessageFragmentActivity.this.getApplicationInfo().packageName).buildUpon()
                        .appendPath("conversationlist")
                        .build();
                    listFragment.setUri(uri);
                    break;
				}
                    fragment = conversationFragment;
                    break;
                case 1:
                    //实例化消息处理窗口
				if (messageFragment == null) {
                    // Created once and kept, so onKeyDown reaches the same instance through
                    // messageFragment.
                    messageFragment = new MessageFragment();
				}
                    fragment = messageFragment;
                    break;
                default:
                    break;
            }

            return fragment;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the system page, Back is first offered to MessageFragment.handleBackPressed; true
        // there consumes the key, otherwise the default handling runs, which normally closes the
        // activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (pager.getCurrentItem() == 1) {
                if (messageFragment != null) {
                    if (((MessageFragment)messageFragment).handleBackPressed()) {
                        return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sends the pending ids to the getUserIMStatus endpoint and rebuilds userStatusMap from the
     * reply; the map is emptied before the request goes out. The body is built from the userIds
     * field, e.g. ids a and b give {"userIdList":["a","b"]}.
     */
    private void fetchUserStatus(List<String> userIdList)
    {

        userStatusMap.clear();
        String postUrl = "getUserIMStatus";
        HandlerThread ht = new HandlerThread(this, true);

        JSONObject json = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < userIds.size(); i++) {
            array.put(userIds.get(i));
        }
        try {
            // The key is a literal, so the catch only logs.
            json.put("userIdList", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ht.sendRequest(false, postUrl, json.toString());
        ht.setStatusCallback(new HandlerThread.StatusCallback(){

            @Override
            public void ProcessStatusSuccess(JSONObject result) throws Exception {
                // returnData is read as an object keyed by user id, e.g.
                // {"u1":{"status":"1","phoneType":"ios"}} stores under "u1" a map with status "1"
                // and phoneType "ios". getString throws when either field is missing, leaving the
                // entries already added in the map.
                JSONObject statumap = new JSONObject(result.get("returnData").toString());
                statumap.keys();
                Iterator<String> it = statumap.keys();
                while(it.hasNext()) {
                    String key = it.next();
                    JSONObject value = new JSONObject(statumap.get(key).toString());
                    Map<String,String> data = new HashMap<String, String>();
                    data.put("status", value.getString("status"));
                    data.put("phoneType", value.getString("phoneType"));
                    userStatusMap.put(key, data);
                }
                // Pending ids are cleared and the list redrawn only after every entry has parsed.
                userIds.clear();
                conversationAdapter.notifyDataSetChanged();
            }

            @Override
            public void ProcessStatusError(int Errorstatus, int progress, String result) {
                // The server text is shown after the prefix 错误.
                CommonUtils.showMessage(MessageFragmentActivity.this, "错误" + result);
            }});
    }

    /**
     * Registers a refresh listener that redraws the list on each status change;
     * conversationAdapter is read directly here, so page 0 must already have been created.
     */
    public void registerStatusListener()
    {
        ConversationStatusManager.getInstance(getApplicationContext()).refreshStatus(new ConversationStatusListener(){

            @Override
            public void onStatusLoaded(String id, String name, String portraitUrl, int status)
            {
            }

            @Override
            public void onStatusChanged(String id, String name, String portraitUrl, int status)
            {
                conversationAdapter.notifyDataSetChanged();
            }


        });
    }

    /**
     * Extends the Rong list adapter to rewrite each row's title, content and status label.
     */
    @SuppressWarnings("unchecked") 
    public class ConversationAdapter extends ConversationListAdapter{
        Map<String,Object> statusMap = new HashMap<String ,Object>();
        ConversationAdapter(Context context, Map<String,Object> map) {
            super(context);
            
            // statusMap points at the activity's own userStatusMap, not a copy, so it sees every
            // entry fetchUserStatus writes.
            statusMap = MessageFragmentActivity.this.userStatusMap;
        }

        @Override
        protected View newView(Context context, int position, ViewGroup group) {
            return super.newView(context, position, group);
        }

        @Override
        protected void bindView(View v, int position, UIConversation data) {
            //讨论组消息仅提醒，不显示未读数
            if (data.getConversationType().equals(Conversation.ConversationType.DISCUSSION))
            {
                   // Set before super.bindView so the base binding already sees the remind-only
                   // type.
                   data.setUnreadType(UIConversation.UnreadRemindType.REMIND_ONLY);
            }
            super.bindView(v, position, data);
            // Title and content are written again after the base binding, from the same
            // UIConversation.
            TextView title = (TextView)v.findViewById(R.id.title);
            TextView content = (TextView)v.findViewById(R.id.content);
            title.setText(data.getUIConversationTitle());
            content.setText(data.getConversationContent());
            TextView status = (TextView)v.findViewById(R.id.status);
            
            AsyncImageView headerView = (AsyncImageView) v.findViewById(R.id.rc_left);
            
            // The manager gets the target id, row position and the status TextView; when it
            // reports a change, notifyDataSetChanged rebinds every visible row, not just this one.
            ConversationStatusManager.getInstance(getApplicationContext()).bindStatus(data.getConversationTargetId(), position, new ConversationStatusListener(){
                
                @Override
                public void onStatusLoaded(String id, String name, String portraitUrl, int status)
                {
               }

                @Override
                public void onStatusChanged(String id, String name, String portraitUrl, int status)
                {
                    notifyDataSetChanged();
               }
                
            }, status);
        }
        
    }
    /**
     * Built as a field while the activity is constructed on the main thread, so it is tied to the
     * main looper even though the Timer posts from its own thread. Every message, whatever its
     * content, triggers one status refresh.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            ConversationStatusManager.getInstance(getApplicationContext()).refreshStatus(new ConversationStatusListener(){
                
                @Override
                public void onStatusLoaded(String id, String name, String portraitUrl, int status)
                {
                }

                @Override
                public void onStatusChanged(String id, String name, String portraitUrl, int status)
                {
                    // Guarded because a tick can arrive before page 0 has created the adapter.
                    if (conversationAdapter != null) {
                        conversationAdapter.notifyDataSetChanged();
                    }
                }


            });
            // its on the UI thread, you can safely update UI stuff here.
        }
    };

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops further ticks; otherwise the timer thread would keep posting to handler after
        // destruction.
        refreshTimer.cancel();
        // A newer instance may already have replaced the static reference, so it is cleared only
        // when it still points here.
        if (instance == this) {
            instance = null;
        }
    }

    void startRefreshTimer()
    {
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // Runs on the Timer thread; the empty message only moves the work onto the
                // handler's main thread.
                Message message = new Message();
                handler.sendMessage(message);
            }
        };
        // The first tick comes after 2000 ms, then one every 10 000 ms until refreshTimer is
        // cancelled; a cancelled Timer rejects new schedules, so this must run before onDestroy.
        refreshTimer.schedule(task, 2000, 10 * 1000);
    }
}
