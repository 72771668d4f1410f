/*
 * Shows the user's message centre as a tab page: tab 0 hosts an instant-messaging conversation
 * list fragment, and tabs 1 to 3 show a paged, server-backed list of seller messages. A tab choice
 * flows through displayCurTypeMessage, which sets iType, resets paging and calls
 * doMessageListAction; the server reply lands in ProcessProductMessage, which fills listMessage
 * for MyMessageAdapter. listMessage is shared by the adapter, the select/delete/read helpers and
 * the item click handler, each row being a string map whose "check" and "read" flags drive edit
 * mode. Bulk delete and mark-read post the checked ids, then reload from page 1.
 */
package com.qh.qh2298;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.jpush.android.api.JPushInterface;

import com.qh.common.AppConstants;
import com.qh.qh2298.util.UiUtils;
import com.qh.qh2298.util.WebViewUtil;
import com.app.utils.CommonUtils;
import com.app.utils.GlideUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.ClickableLinearLayout;
import com.qh.widget.MyAlertDialog;
import com.qh.widget.MyFragmentActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import io.rong.imkit.fragment.ConversationListFragment;
import io.rong.imlib.model.Conversation;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every request below sends AppConstants.userName and AppConstants.loginPwd, so a logged-in state
 * is assumed before any list call; onCreate and onActivityResult gate on it.
 */
public class MessageFragmentActivity extends MyFragmentActivity implements View.OnClickListener {
    private Context context;
    /**
     * Each row map holds the URL-decoded keys id, name, profile, time, read, image and url, plus a
     * local "check" flag; "read" and "check" are compared as the strings "0" and "1". The same
     * list object is handed to the adapter, so changes show after notifyDataSetChanged.
     */
    private List<Map<String, String>> listMessage; //消息数据
    private MyMessageAdapter adapterMsg; //消息适配器
    /**
     * Created lazily on the first list request and reused for every later page, so its callback
     * and loading-view binding are set up only once.
     */
    private HandlerThread handlerGetMsg; //获取消息数据线程类

    /**
     * Page number sent as pageIndex. It is reset to 1 before a fresh load and advanced by
     * ProcessProductMessage only after a non-empty reply, so load-more reuses the value left by
     * the last success.
     */
    private int iCurPage = 1; //当前页码
    /**
     * Value sent as the request "type". It is derived from the tab index in displayCurTypeMessage,
     * with tabs 1 and 2 swapped (tab 1 sends 1, tab 2 sends 0, tab 3 sends 2).
     */
    private int iType = 0; //消息类型
    /**
     * True while row checkboxes and the delete/mark-read bar are shown; item clicks then toggle
     * selection instead of opening the message.
     */
    private boolean isOnEdit = false;

    private SmartRefreshLayout refreshLayout = null;
    private ListView lvMessage = null;
    private RelativeLayout layBottomButton = null;
    private CheckBox chkSelAll = null;
    private Button btnDel = null;

    private TextView btnEdit = null;

    /**
     * Width in pixels of one tab and of the sliding indicator, a quarter of the screen width;
     * selectNavSelection multiplies it by the tab index.
     */
    private int indicatorWidth;
    private TextView mMainConversationTv;
    private TextView mMainSystemTv;
    private TextView mMainNoticeTv;
    private TextView mMainCouponTv;

    private ImageView mMainSelectImg;
    private ClickableLinearLayout layButtonList;

    /**
     * Either the fragment already held by the fragment manager in layConversation or a newly built
     * conversation list.
     */
    private Fragment mConversationFragment = null;

    /**
     * 初始化
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        context = this;

        initTitle(R.string.Title_Message);
        ImageButton btnBack = SetFormBackAction();

        listMessage = new ArrayList<>();
        // The extra defaults to true, so unless a caller passes false the back button is hidden
        // and the title bar is pushed down by the status bar height.
        if (getIntent().getBooleanExtra("homeEnter", true)) { //标识来自首页下方消息点击，需要隐藏掉标题栏图标，并且标题栏顶部与通知栏之间间隔
            btnBack.setVisibility(View.GONE);
            LinearLayout layTitleTop = (LinearLayout) findViewById(R.id.layTitleTop);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layTitleTop.getLayoutParams();
            layoutParams.topMargin = CommonUtils.getStatusBarHeight(context);
            layTitleTop.setLayoutParams(layoutParams);
        }

        // Looking the fragment up first lets a recreated activity reuse the instance the fragment
        // manager restored instead of adding a second one on top.
        mConversationFragment = getSupportFragmentManager().findFragmentById(R.id.layConversation);
        if (mConversationFragment == null) {
            ConversationListFragment listFragment = new ConversationListFragment();
            // The query parameters, keyed by conversation type name, ask the conversation list to
            // show system conversations and not to aggregate private ones.
            Uri uri = Uri.parse("rong://" + getApplicationInfo().packageName).buildUpon()
                    .appendPath("conversationlist")
                    .appendQueryParameter(Conversation.ConversationType.PRIVATE.getName(), "false")
                    .appendQueryParameter(Conversation.ConversationType.SYSTEM.getName(), "true")
                    .build();

            listFragment.setUri(uri);
            mConversationFragment = listFragment;
        }

        // Adding only when not yet added keeps a restored fragment from being committed twice into
        // the same container.
        if (!mConversationFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().add(R.id.layConversation, mConversationFragment).commit();
        }
        findViewById(R.id.menu).setVisibility(View.GONE);

        btnEdit = (TextView) findViewById(R.id.btnTitleText);
        btnEdit.setText("编辑");
        btnEdit.setTextColor(getResources().getColor(R.color.clColor333));
        btnEdit.setOnClickListener(this);
        layButtonList = (ClickableLinearLayout) findViewById(R.id.layButtonList);

        RelativeLayout linearLayoutConversation = (RelativeLayout) findViewById(R.id.main_conversation_liner);
        RelativeLayout linearLayoutSystem = (RelativeLayout) findViewById(R.id.main_order_liner);
        RelativeLayout linearLayoutNotice = (RelativeLayout) findViewById(R.id.main_notice_liner);
        RelativeLayout linearLayoutCoupon = (RelativeLayout) findViewById(R.id.main_coupon_liner);
        linearLayoutConversation.setOnClickListener(this);
        linearLayoutSystem.setOnClickListener(this);
        linearLayoutNotice.setOnClickListener(this);
        linearLayoutCoupon.setOnClickListener(this);
        mMainConversationTv = (TextView) findViewById(R.id.main_conversation_tv);
        mMainSystemTv = (TextView) findViewById(R.id.main_order_tv);
        mMainNoticeTv = (TextView) findViewById(R.id.main_notice_tv);
        mMainCouponTv = (TextView) findViewById(R.id.main_coupon_tv);

        mMainSelectImg = (ImageView) findViewById(R.id.main_switch_img);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Computed before initUI so the indicator offsets in selectNavSelection are ready. For
        // example a 1080-pixel-wide screen gives 270, so tab 2 sits at 540.
        indicatorWidth = dm.widthPixels / 4;
        ViewGroup.LayoutParams linearParams = mMainSelectImg.getLayoutParams(); //取控件mMainSelectImg当前的布局参数
        linearParams.width = indicatorWidth;
        mMainSelectImg.setLayoutParams(linearParams);

        layBottomButton = (RelativeLayout) findViewById(R.id.layBottomButton);
        layBottomButton.setVisibility(View.GONE);
        chkSelAll = (CheckBox) findViewById(R.id.chkSelAll);
        chkSelAll.setOnClickListener(this);
        btnDel = (Button) findViewById(R.id.btnDel);
        btnDel.setOnClickListener(this);
        Button btnReaded = (Button) findViewById(R.id.btnReaded);
        btnReaded.setOnClickListener(this);

        lvMessage = (ListView) findViewById(R.id.lvMessage);
        adapterMsg = new MyMessageAdapter(context, listMessage);
        lvMessage.setAdapter(adapterMsg);
        lvMessage.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // In edit mode the click is forwarded to the row's checkbox, whose listener in the
                // adapter flips the row's "check" flag and updates the counters.
                if (isOnEdit) {
                    view.findViewById(R.id.ivCheckbox).callOnClick();
                } else {
                    // Unread rows are marked read on the server first; the local "read" flag flips
                    // only when that request succeeds.
                    if (listMessage.get(position).get("read").equals("0")) {
                        setMessageReaded(position);
                    }

                    String strUrl = listMessage.get(position).get("url");
                    if (strUrl.trim().length() > 0) {
                        if (strUrl.toLowerCase().startsWith("order://")) {//订单
                            String[] arrUrl = strUrl.toLowerCase().split("order://");
                            CommonUtils.startActivityWithExtras((Activity) context, OrderDetailActivity.class,
                                    new BasicNameValuePair[]{new BasicNameValuePair("orderId", arrUrl[1])});
                        } else if (strUrl.toLowerCase().startsWith("favour://")) {
                            Intent intent = new Intent(context, MyFavourActivity.class);
                            startActivity(intent);
                        } else if (WebViewUtil.dealWebUrl(context, strUrl)) {
                            // 已由WebViewUtil处理
                        } else if (strUrl.startsWith("http")) { //普通页面，跳转至网页界面
                            Intent intent = new Intent(context, WebActivity.class);
                            intent.putExtra("title", listMessage.get(position).get("name"));
                            intent.putExtra("url", strUrl);
                            startActivity(intent);
                        } else if (strUrl.toLowerCase().startsWith("live://")) {  //直播间
                            String[] arrUrl = strUrl.toLowerCase().split("live://");

                            String url = arrUrl[1];
                            Intent intent = new Intent(context, LiveVideoActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("id", url);
                            startActivity(intent);

                        } else {
                            CommonUtils.showShortToast(context, getString(R.string.Message_LinkUrlErr));
                        }
                    } else {
                        // Messages without a link show their stored name, profile and time on a
                        // detail page.
                        Intent intent = new Intent(context, MessageDetailActivity.class);
                        intent.putExtra("title", (String) listMessage.get(position).get("name"));
                        intent.putExtra("content", listMessage.get(position).get("profile"));
                        intent.putExtra("time", listMessage.get(position).get("time"));
                        startActivity(intent);
                    }
                }
            }
        });
        lvMessage.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // A long press toggles edit mode and the bottom bar but leaves the title button's
                // text unchanged, and it refreshes the delete count so the bar shows the current
                // selection.
                if (!isOnEdit) {
                    isOnEdit = true;
                    layBottomButton.setVisibility(View.VISIBLE);
                } else {
                    isOnEdit = false;
                    layBottomButton.setVisibility(View.GONE);
                }
                adapterMsg.notifyDataSetChanged();
                updateSellNums();
                return true;
            }
        });
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts at page 1 so ProcessProductMessage clears the list
                // before adding rows; the false argument skips the full-screen loading view
                // because the refresh header already shows progress.
                iCurPage = 1;
                doMessageListAction(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more keeps iCurPage, which already points to the next page after the
                // previous success.
                doMessageListAction(false);
            }
        });

        // The tabs and list initialize only when AppConstants.isLogin is true. Otherwise the
        // not-logged-in view is shown and no list request is made.
        if (!AppConstants.isLogin) {
            // Shows the login prompt in place of both tabs; a successful login comes back through
            // onActivityResult with request code 5001.
            gotoNoLogin();
        } else {
            initUI();
        }
    }

    /**
     * 清除通知并刷新主界面的数量显示
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Opening this screen clears all pending push notifications, then asks the hosting
        // activity, if any, to recolour the status bar and refresh its cart and message badges.
        JPushInterface.clearAllNotifications(getApplicationContext());
        // getParent() is non-null only when this activity is embedded in a parent activity; a
        // standalone launch skips the badge refresh.
        MainActivity parent = (MainActivity) getParent();
        if (parent != null) {
            parent.setStatusBarColor(Color.WHITE, false);
            parent.refreshShopcartNums();
            parent.refreshMessageNums();
        }
    }

    /**
     * 初始化界面显示效果
     */
    private void initUI() {
        //按传入的标签位置显示，默认会话
        displayCurTypeMessage(getIntent().getIntExtra("index", 0));
    }

    /**
     * Lets other code switch tabs; it takes the same path as a tab click.
     */
    public void gotoMessagePage(int index) {
        displayCurTypeMessage(index);
    }

    /**
     * 根据当前选中的标签来更新当前消息列表
     *
     * @param index 当前选中的Message标签
     */
    private void displayCurTypeMessage(int index) {
        // Highlights the tab and moves the indicator first, then swaps the visible content.
        selectNavSelection(index);
        findViewById(R.id.layButtonList).setVisibility(View.VISIBLE);
        // Tab 0 is handled entirely by the conversation fragment, so no list request is made and
        // editing is hidden.
        if (index == 0) {
            btnEdit.setVisibility(View.GONE);
            findViewById(R.id.layAll).setVisibility(View.GONE);
            findViewById(R.id.layConversation).setVisibility(View.VISIBLE);
        } else {
            // Maps the tab to the request type: index 1 gives 0, swapped to 1; index 2 gives 1,
            // swapped to 0; index 3 gives 2 and is left as is.
            iType = index - 1;
            if (iType <= 1) { // 如果等于 0或者1，取反
                iType = iType == 0 ? 1 : 0;
            }

            findViewById(R.id.layConversation).setVisibility(View.GONE);
            findViewById(R.id.layAll).setVisibility(View.VISIBLE);
            findViewById(R.id.lvMessage).setVisibility(View.VISIBLE);
            btnEdit.setText("编辑");
            btnEdit.setTextColor(getResources().getColor(R.color.clColor333));
            btnEdit.setVisibility(listMessage.size() > 0 ? View.VISIBLE : View.GONE);
            layBottomButton.setVisibility(View.GONE);
            isOnEdit = false;
            // Clearing every check before the reload keeps the delete counter and select-all box
            // consistent with the list that is about to be replaced.
            for (int i = 0; i < listMessage.size(); i++) {
                listMessage.get(i).put("check", "0");
            }
            updateSellNums();
            checkAllIsSelected();
            // Hides any empty-data placeholder from the previous tab before the new request
            // starts.
            UiUtils.showNullData(context, false, (ViewGroup) findViewById(R.id.layAll), 0, "", "");
            iCurPage = 1;
            // Page 1 with the loading view; the reply clears the old tab's rows because iCurPage
            // is 1.
            doMessageListAction(true);
        }
    }

    /**
     * 跳转到未登录界面
     */
    public void gotoNoLogin() {
        // Hides the conversation area, edit button, tab bar and list, leaving only layAll to host
        // the login placeholder.
        findViewById(R.id.layConversation).setVisibility(View.GONE);
        findViewById(R.id.btnTitleText).setVisibility(View.GONE);
        findViewById(R.id.layButtonList).setVisibility(View.GONE);

        findViewById(R.id.lvMessage).setVisibility(View.GONE);
        findViewById(R.id.layAll).setVisibility(View.VISIBLE);
        UiUtils.showNullData(context, true, (ViewGroup) findViewById(R.id.layAll), R.drawable.icon_null_message, getString(R.string.Message_NoLoginHint), getString(R.string.No_Login));
    }

    /**
     * @Description: 登录返回当前类
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 5001 is the login request code; on success the placeholder is removed, the tab bar and
        // layDispAll are shown again, and the starting tab is reloaded.
        if (resultCode == Activity.RESULT_OK && requestCode == 5001) { //登录
            UiUtils.showNullData(context, false, (ViewGroup) findViewById(R.id.layAll), 0, "", "");
            findViewById(R.id.layButtonList).setVisibility(View.VISIBLE);
            findViewById(R.id.layDispAll).setVisibility(View.VISIBLE);

            initUI();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * 处理返回的消息列表数据
     */
    private void ProcessProductMessage(JSONObject jsonObj) throws Exception {
        // An empty returnData is ignored entirely: the list is kept and iCurPage is not advanced,
        // so a later load-more asks for the same page.
        if (jsonObj.getString("returnData").length() > 0) {
            // Only the first page replaces the rows; later pages append.
            if (iCurPage == 1) {
                listMessage.clear();
            }

            JSONObject jsonData = jsonObj.getJSONObject("returnData");
            // dataCount is the server's total across all pages and decides below whether more
            // pages exist; a non-numeric value throws and ends the method before the list or
            // adapter changes.
            int iAllCount = Integer.valueOf(jsonData.getString("dataCount"));
            // With dataCount 0 or an empty messageList no rows are added, but the empty-state
            // handling below still runs.
            if (iAllCount > 0 && jsonData.getString("messageList").length() > 0) {
                JSONArray jsonMessageList = jsonData.getJSONArray("messageList");
                for (int i = 0; i < jsonMessageList.length(); i++) {
                    JSONObject jsonMessage = jsonMessageList.getJSONObject(i);
                    Map<String, String> mapList = new HashMap<>();
                    mapList.put("id", URLDecoder.decode(jsonMessage.getString("id"), "UTF-8"));
                    mapList.put("name", URLDecoder.decode(jsonMessage.getString("name"), "UTF-8"));
                    mapList.put("profile", URLDecoder.decode(jsonMessage.getString("profile"), "UTF-8"));
                    mapList.put("time", URLDecoder.decode(jsonMessage.getString("time"), "UTF-8"));
                    mapList.put("read", URLDecoder.decode(jsonMessage.getString("read"), "UTF-8"));
                    // image is optional and stored as an empty string when missing, so the adapter
                    // always gets a value and shows its placeholder drawable.
                    if (jsonMessage.has("image")) {
                        mapList.put("image", URLDecoder.decode(jsonMessage.getString("image"), "UTF-8"));
                    } else {
                        mapList.put("image", "");
                    }
                    mapList.put("url", URLDecoder.decode(jsonMessage.getString("url"), "UTF-8"));
                    // New rows start unchecked, so a reload always drops the previous selection.
                    mapList.put("check", "0");
                    listMessage.add(mapList);
                }
            }

            // An empty result shows the no-data placeholder and also leaves edit mode, since there
            // is nothing left to select.
            if (listMessage.size() <= 0) {
                UiUtils.showNullData(context, true, (ViewGroup) findViewById(R.id.layAll), R.drawable.icon_null_message, getString(R.string.Message_DataNullHint), "");
                btnEdit.setText("编辑");
                btnEdit.setTextColor(getResources().getColor(R.color.clColor333));
                layBottomButton.setVisibility(View.GONE);
                isOnEdit = false;
            } else {
                UiUtils.showNullData(context, false, (ViewGroup) findViewById(R.id.layAll), 0, "", "");
            }

            btnEdit.setVisibility(listMessage.size() > 0 ? View.VISIBLE : View.GONE);
            adapterMsg.notifyDataSetChanged();
            // Scrolling to the top only on page 1 keeps the scroll position while appending later
            // pages.
            if (iCurPage == 1) {
                lvMessage.setSelection(0);
            }
            // Advanced after each successful reply, so the next load-more requests the following
            // page.
            iCurPage++;

            checkAllIsSelected();
            // More data stays available while fewer rows are held than dataCount. For example with
            // dataCount 30 and pageSize 14: 14 rows, then 28, still more; then 30, no more.
            refreshLayout.setNoMoreData(listMessage.size() < iAllCount ? false : true);
        }
    }

    /**
     * 判断列表是否被全选了
     */
    private void checkAllIsSelected() {
        // Starts true, so an empty list leaves the select-all box checked.
        boolean anotherCheck = true;
        for (int i = 0; i < listMessage.size(); i++) {
            if (listMessage.get(i).get("check").equals("0")) {
                anotherCheck = false;
                break;
            }
        }
        // Called after any change to a row's "check" flag so the select-all box matches the rows.
        chkSelAll.setChecked(anotherCheck);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.main_conversation_liner:
                displayCurTypeMessage(0);
                break;
            case R.id.main_order_liner:
                // displayCurTypeMessage recomputes iType from the index and gives the same value
                // set here.
                iType = 1;
                displayCurTypeMessage(1);
                break;
            case R.id.main_notice_liner:
                iType = 0;
                displayCurTypeMessage(2);
                break;
            case R.id.main_coupon_liner:
                iType = 2;
                displayCurTypeMessage(3);
                break;
            case R.id.btnTitleText:
                // The title button toggles edit mode and its label, between 编辑 and 完成 in orange;
                // the adapter refresh shows or hides the row checkboxes.
                if (isOnEdit) {
                    btnEdit.setText("编辑");
                    btnEdit.setTextColor(getResources().getColor(R.color.clColor333));
                    isOnEdit = false;
                } else {
                    btnEdit.setText("完成");
                    btnEdit.setTextColor(getResources().getColor(R.color.orange));
                    isOnEdit = true;
                }
                layBottomButton.setVisibility(isOnEdit ? View.VISIBLE : View.GONE);
                adapterMsg.notifyDataSetChanged();
                break;
            case R.id.chkSelAll:
                // By the time the click listener runs the box has already toggled, so its new
                // state is applied to every row; an empty list leaves the rows unchanged.
                CheckBox chkAll = (CheckBox) v;
                boolean boolIsChecked = chkAll.isChecked();
                for (int i = 0; i < listMessage.size(); i++) {
                    if (boolIsChecked) {
                        listMessage.get(i).put("check", "1");
                        chkAll.setChecked(true);
                    } else {
                        listMessage.get(i).put("check", "0");
                        chkAll.setChecked(false);
                    }
                }
                adapterMsg.notifyDataSetChanged();
                updateSellNums();
                break;
            case R.id.btnDel:
                // Delete counts every checked row, read or not.
                if (getSelMsgNums(false) > 0) {
                    doDelSelMessageAction();
                } else {
                    CommonUtils.showShortToast(context, getString(R.string.Message_NoDelHint));
                }
                break;
            case R.id.btnReaded:
                // Mark-read counts only checked rows that are still unread, so selecting only read
                // messages shows the no-unread hint instead of sending a request.
                if (getSelMsgNums(true) > 0) {
                    doReadedSelMessageAction();
                } else {
                    CommonUtils.showShortToast(context, getString(R.string.Message_NoUnreadHint));
                }
                break;
        }
    }

    /**
     * 改变标签类型
     *
     * @param i 标签位置
     */
    private void selectNavSelection(int i) {
        // Resets all four tab labels to the normal colour before highlighting the chosen one.
        mMainConversationTv.setTextColor(getResources().getColor(R.color.clColor333));
        mMainSystemTv.setTextColor(getResources().getColor(R.color.clColor333));
        mMainNoticeTv.setTextColor(getResources().getColor(R.color.clColor333));
        mMainCouponTv.setTextColor(getResources().getColor(R.color.clColor333));
        switch (i) {
            case 0:
                // From and to offsets are equal, so the indicator jumps to the tab's offset
                // instead of sliding; fill-after keeps it there once the 100 ms animation ends.
                // Tab 0 is offset 0.
                TranslateAnimation animation = new TranslateAnimation(0, 0, 0, 0);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(100);
                animation.setFillAfter(true);
                // 执行位移动画
                mMainSelectImg.startAnimation(animation);
                mMainConversationTv.setTextColor(getResources().getColor(R.color.clColorMain));
                btnEdit.setVisibility(View.GONE);
                break;
            case 1:
                // One tab width to the right, for example 270 pixels on a 1080-pixel screen.
                animation = new TranslateAnimation(indicatorWidth, indicatorWidth, 0, 0);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(100);
                animation.setFillAfter(true);
                // 执行位移动画
                mMainSelectImg.startAnimation(animation);
                mMainSystemTv.setTextColor(getResources().getColor(R.color.clColorMain));
                break;
            case 2:
                animation = new TranslateAnimation(indicatorWidth * 2, indicatorWidth * 2, 0, 0);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(100);
                animation.setFillAfter(true);
                // 执行位移动画
                mMainSelectImg.startAnimation(animation);
                mMainNoticeTv.setTextColor(getResources().getColor(R.color.clColorMain));
                break;
            case 3:
                animation = new TranslateAnimation(indicatorWidth * 3, indicatorWidth * 3, 0, 0);
                animation.setInterpolator(new LinearInterpolator());
                animation.setDuration(100);
                animation.setFillAfter(true);
                // 执行位移动画
                mMainSelectImg.startAnimation(animation);
                mMainCouponTv.setTextColor(getResources().getColor(R.color.clColorMain));
                break;
            default:
                break;
        }
    }

    /**
     * 将选中设置为已读
     */
    private void doReadedSelMessageAction() {
        // Nothing happens on error; on success the select-all box is unchecked and the list
        // reloads from page 1 with the loading view.
        HandlerThread thread = new HandlerThread(context);
        thread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int iCode, int iStatus, String strError) {
            }

            @Override
            public void ProcessStatusSuccess(JSONObject jsonObj) {
                chkSelAll.setChecked(false); //取消全选
                updateSellNums();

                iCurPage = 1;
                doMessageListAction(true);
            }
        });

        JSONObject jobParam = new JSONObject();
        try {
            jobParam.put("userId", AppConstants.userName);
            jobParam.put("userPwd", AppConstants.loginPwd);

            JSONArray jsonMsgList = new JSONArray();
            // Only rows both unread and checked are sent, matching the count checked by
            // getSelMsgNums(true) before this is called.
            for (int i = 0; i < listMessage.size(); i++) { //只有是未读的且选中的，才能执行已读操作
                if (listMessage.get(i).get("read").equals("0") && listMessage.get(i).get("check").equals("1")) {
                    JSONObject jsonMsg = new JSONObject();
                    jsonMsg.put("id", listMessage.get(i).get("id"));
                    jsonMsgList.put(jsonMsg);
                }
            }
            jobParam.put("msgList", jsonMsgList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The ids are collected when the request is built, so rows checked afterwards are not
        // included.
        thread.request(true, "setMessageRead", jobParam.toString());
    }

    /**
     * 删除选中消息
     */
    private void doDelSelMessageAction() {
        // The delete request is built only after the user confirms; cancelling leaves the
        // selection as it was.
        final MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
        builder.setTitle(getString(R.string.Alert_Question)).setMessage(getString(R.string.Message_DelSelQuery)).setPositiveButton(getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // As with mark-read, errors are silent and success reloads page 1.
                HandlerThread thread = new HandlerThread(context);
                thread.setCallback(new HandlerThread.StatusCallback() {
                    @Override
                    public void ProcessStatusError(int iCode, int iStatus, String strError) {
                    }

                    @Override
                    public void ProcessStatusSuccess(JSONObject jsonObj) {
                        chkSelAll.setChecked(false); //取消全选
                        updateSellNums();

                        iCurPage = 1;
                        doMessageListAction(true);
                    }
                });

                JSONObject jobParam = new JSONObject();
                try {
                    jobParam.put("userId", AppConstants.userName);
                    jobParam.put("userPwd", AppConstants.loginPwd);

                    JSONArray jsonMsgList = new JSONArray();
                    // Every checked row is sent, regardless of its read state.
                    for (int i = 0; i < listMessage.size(); i++) {
                        if (listMessage.get(i).get("check").equals("1")) {
                            JSONObject jsonMsg = new JSONObject();
                            jsonMsg.put("id", listMessage.get(i).get("id"));
                            jsonMsgList.put(jsonMsg);
                        }
                    }
                    jobParam.put("msgList", jsonMsgList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                thread.request(true, "setMessageDel", jobParam.toString());
            }
        }).setNegativeButton(getString(R.string.Alert_Cancel), null).show();
    }

    /**
     * 更新删除按钮上的选中数量
     */
    private void updateSellNums() {
        // Counts checked rows for the delete button label, for example three checked rows give
        // 删除(3).
        int iCount = 0;
        for (int i = 0; i < listMessage.size(); i++) {
            if (listMessage.get(i).get("check").equals("1")) {
                iCount++;
            }
        }
        btnDel.setText("删除(" + iCount + ")");
    }

    /**
     * 获取选中的消息数量
     */
    private int getSelMsgNums(boolean isMust) {
        // With isMust false this counts all checked rows; with isMust true it counts checked rows
        // whose "read" is "0". For example two checked rows, one already read, give 2 and 1.
        int iCount = 0;
        for (int i = 0; i < listMessage.size(); i++) {
            if (listMessage.get(i).get("check").equals("1")) { //选中状态
                // Rows whose "read" is anything other than "0" are treated as already read here.
                if (isMust && !listMessage.get(i).get("read").equals("0")) { //要求未读但当前已是已读状态，跳过
                    continue;
                }
                iCount++;
            }
        }
        return iCount;
    }

    /**
     * 获取消息数据
     *
     * @param isLoading 标识是否需要刷新效果
     */
    private void doMessageListAction(boolean isLoading) {
        // The handler is built once; later calls only send a new request through it with the
        // current iType and iCurPage.
        if (handlerGetMsg == null) {
            handlerGetMsg = new HandlerThread(context, true);
            // The loading view is tied to layAll and layDispAll, which requestWithLoading uses
            // when isLoading is true.
            handlerGetMsg.bindLoadingView((FrameLayout) findViewById(R.id.layAll), (ViewGroup) findViewById(R.id.layDispAll));
            handlerGetMsg.setCallback(new HandlerThread.StatusCallback() {
                @Override
                public void ProcessStatusError(int iCode, int iStatus, String strError) {
                    // Both callbacks re-enable the tab bar and end whichever refresh or load-more
                    // gesture is active, so a failed request does not leave the tabs locked.
                    if (strError.length() > 0) CommonUtils.showLongToast(context, strError);
                    layButtonList.setChildClickable(true);
                    // If the pull-to-refresh header is not active, the request came from load-more
                    // or from a tab switch, and finishLoadMore is called.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }

                @Override
                public void ProcessStatusSuccess(JSONObject jsonObj) throws Exception {
                    ProcessProductMessage(jsonObj);
                    layButtonList.setChildClickable(true);
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
            });
        }
        JSONObject jobParam = new JSONObject();
        try {
            jobParam.put("userId", AppConstants.userName);
            jobParam.put("userPwd", AppConstants.loginPwd);
            // type and pageIndex are sent as strings, built by concatenating with an empty string.
            jobParam.put("type", "" + iType);
            jobParam.put("pageIndex", "" + iCurPage);
            // Fixed page size of 14 rows, which with dataCount decides when setNoMoreData is
            // reached.
            jobParam.put("pageSize", "14");
        } catch (Exception e) {
            e.printStackTrace();
        }
        handlerGetMsg.requestWithLoading(isLoading, "getSellerMessage", jobParam.toString());
        // Tabs become unclickable until the response callback re-enables them, so a second tab
        // switch cannot start an overlapping request.
        layButtonList.setChildClickable(false); //避免列表数据加载完成前，重复加载数据
    }

    /**
     * 将点击的消息设置为已读
     *
     * @param nPos 点击消息的位置
     */
    private void setMessageReaded(final int nPos) {
        // Errors are ignored and the row stays unread; on success only the row at nPos is marked
        // read and redrawn.
        HandlerThread thread = new HandlerThread(context);
        thread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int iCode, int iStatus, String strError) {
            }

            @Override
            public void ProcessStatusSuccess(JSONObject jsonObj) {
                // nPos is the position captured when the row was clicked.
                listMessage.get(nPos).put("read", "1");
                adapterMsg.notifyDataSetChanged();
            }
        });

        JSONObject jobParam = new JSONObject();
        try {
            jobParam.put("userId", AppConstants.userName);
            jobParam.put("userPwd", AppConstants.loginPwd);

            // Same msgList shape as the bulk mark-read request, with a single id.
            JSONArray jsonMsgList = new JSONArray();
            JSONObject jsonMsg = new JSONObject();
            jsonMsg.put("id", listMessage.get(nPos).get("id"));
            jsonMsgList.put(jsonMsg);
            jobParam.put("msgList", jsonMsgList);
        } catch (Exception e) {
            e.printStackTrace();
        }
        thread.request(false, "setMessageRead", jobParam.toString());
    }

    /*
     * 数据适配器
     */
    private class MyMessageAdapter extends BaseAdapter {

        /**
         * The activity's listMessage itself, so the adapter sees every change the activity makes.
         */
        private List<Map<String, String>> mList;

        MyMessageAdapter(Context context, List<Map<String, String>> mlist) {
            this.mList = mlist;
        }

        @Override
        public int getCount() {
            // The row count follows the shared list directly, so callers must call
            // notifyDataSetChanged after changing it.
            return mList.size();
        }

        @Override
        public Object getItem(int position) {
            return mList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids; the position is used instead.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A recycled row view is reused as is, and every field below is set again so no value
            // is left from the row it showed before.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_message_system, null);
            }

            ImageView img = (ImageView) convertView.findViewById(R.id.ivDefaultImg);
            GlideUtils.loadImageWithPlaceholder(context, mList.get(position).get("image"), R.drawable.message_default_img, img);

            TextView txtTitle = (TextView) convertView.findViewById(R.id.tvTitle);
            txtTitle.setText(mList.get(position).get("name"));

            TextView txtTime = (TextView) convertView.findViewById(R.id.tvTime);
            txtTime.setText(mList.get(position).get("time"));

            TextView txtContent = (TextView) convertView.findViewById(R.id.tvContent);
            txtContent.setText(mList.get(position).get("profile"));

            ImageView imgNew = (ImageView) convertView.findViewById(R.id.ivNew);
            // The new-message marker is hidden for "1" and shown for "0".
            if (mList.get(position).get("read").equals("1")) {
                imgNew.setVisibility(View.INVISIBLE);
            } else if (mList.get(position).get("read").equals("0")) {
                imgNew.setVisibility(View.VISIBLE);
            }

            ImageView ivCheckbox = (ImageView) convertView.findViewById(R.id.ivCheckbox);
            if (mList.get(position).get("check").equals("1")) {
                ivCheckbox.setSelected(true);
            } else {
                ivCheckbox.setSelected(false);
            }
            // The position is stored on the view so the click listener reads the row the recycled
            // view currently shows, not the one it was created for.
            ivCheckbox.setTag(position);
            ivCheckbox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // Toggles both the view's selected state and the row's "check" flag, then
                    // refreshes the delete count and the select-all box without redrawing the
                    // list.
                    int nPos = Integer.valueOf(arg0.getTag().toString());
                    if (arg0.isSelected()) {
                        arg0.setSelected(false);
                        mList.get(nPos).put("check", "0");
                    } else {
                        arg0.setSelected(true);
                        mList.get(nPos).put("check", "1");
                    }
                    updateSellNums(); //更新删除按钮上的选中数量
                    checkAllIsSelected();
                }
            });
            // Checkbox visibility follows isOnEdit at bind time, which is why each edit-mode
            // toggle calls notifyDataSetChanged.
            if (isOnEdit) {
                ivCheckbox.setVisibility(View.VISIBLE);
            } else {
                ivCheckbox.setVisibility(View.GONE);
            }

            return convertView;
        }
    }


}
