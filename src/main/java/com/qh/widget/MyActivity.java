package com.qh.widget;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.baidu.mobstat.StatService;
import com.qh.common.AppConstants;
import com.qh.qh2298.LoginActivity;
import com.qh.qh2298.MainActivity;
import com.qh.qh2298.MessageFragmentActivity;
import com.qh.qh2298.R;
import com.qh.qh2298.util.UiUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.rong.imkit.RongIM;

/**
 * MyFragmentActivity for plain screens (an android.app.Activity): the same title bar
 * (btnTitleBack, txtTitle, btnTitleMenu, tvMsgNums) and the same message badge. The static
 * helpers here serve both classes.
 */
public class MyActivity extends Activity implements View.OnClickListener {

    /**
     * 标题栏菜单项点击后的回调，action 为菜单项的 "action"
     */
    public interface MenuActionListener {
        void onMenuAction(String action);
    }

    /** MenuActionListener under the name SellerHomeActivity uses. */
    public interface OnMenuActionListener extends MenuActionListener {
    }

    /** MenuActionListener under the name GoodRecommend uses. */
    public interface MenuCallback extends MenuActionListener {
    }

    private boolean bDiskMsg = false;

    /**
     * The last message count shown in a title bar: above 0 the unread chat count, -1/-2/-3 a
     * marker for unread personal/system/favour messages (the message screen opens on that tab),
     * 0 nothing.
     */
    private static int numsMsg = 0;

    /**
     * One receiver per instance, registered at most once, on the Application context. As an
     * inner class it updates the views of the activity that registered it.
     */
    private MsgNumReceiver receiver;

    private void registerReceiveRongNums() {

        // Registers only when logged in, and only after a title setter has set bDiskMsg.
        if (bDiskMsg && AppConstants.isLogin) {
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
            // A missing count reads as 0, and a count of 0 or less leaves the badge unchanged.
            int i = intent.getIntExtra("numsRongMsg", 0);
            if (i > 0) {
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
     * Needs a layout that contains btnTitleBack, so call it after setContentView. The click
     * closes the screen and then reaches the screen's own onClick, where some screens close more
     * than themselves on R.id.btnTitleBack.
     */
    protected ImageButton SetFormBackAction() {
        ImageButton btnBack = findViewById(R.id.btnTitleBack);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                MyActivity.this.onClick(view);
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

    protected TextView setTitleById(int titleId) {
        return initTitle(titleId);
    }

    protected TextView setTitleRes(int titleId) {
        return initTitle(titleId);
    }

    /**
     * Screens that pass themselves as the click listener of their views override this; it also
     * gets the title bar's back click.
     */
    @Override
    public void onClick(View view) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reset on every create, so only the title setters turn the message badge on.
        bDiskMsg = false;
        myOnCreate(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cleared here if still this activity's name; set again by whichever activity resumes next.
        if (getComponentName().getClassName().equals(AppConstants.curActivityName)) {
            AppConstants.curActivityName = "";
        }
        myOnDestroy(this);
        if (receiver != null) {
            getApplication().unregisterReceiver(receiver);
            receiver = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        myOnPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppConstants.curActivityName = getComponentName().getClassName();
        myOnResume(this, bDiskMsg);
    }

    /**
     * 设置标题栏的menu
     *
     * @param arrayList      菜单项，每项有 "image"、"title"、"action"；为 null 时用默认的消息、首页、我的
     * @param actionListener 点击后的业务执行
     */
    protected void setTitleMenu(ArrayList<Map<String, Object>> arrayList, MenuActionListener actionListener) {
        bDiskMsg = true;
        registerReceiveRongNums();
        setTitleMsgOrMenu(this, false, false, arrayList, actionListener);
    }

    /** setTitleMenu with the white menu icon, for title bars on a dark background. */
    protected void setTitleMenuWhite(ArrayList<Map<String, Object>> arrayList, MenuActionListener actionListener) {
        bDiskMsg = true;
        registerReceiveRongNums();
        setTitleMsgOrMenu(this, true, false, arrayList, actionListener);
    }

    /** setTitleMenu under the names other screens use. */
    protected void initTitleBar(ArrayList<Map<String, Object>> arrayList, MenuActionListener actionListener) {
        setTitleMenu(arrayList, actionListener);
    }

    protected void initMenu(ArrayList<Map<String, Object>> arrayList, MenuActionListener actionListener) {
        setTitleMenu(arrayList, actionListener);
    }

    protected void setTitleMsg() {
        bDiskMsg = true;
        registerReceiveRongNums();
        setTitleMsgOrMenu(this, false, true, null, null);
    }

    protected void setTitleMsgHome() {
        bDiskMsg = true;
        registerReceiveRongNums();
        setTitleMsgOrMenu(this, true, true, null, null);
    }

    public static void myOnCreate(Activity activity) {
        // The screens draw their own title bar.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static void myOnResume(Activity activity, boolean bDiskMsg) {
        StatService.onResume(activity);
        if (bDiskMsg) {
            refreshMsgNums(activity);
        }
    }

    public static void myOnPause(Activity activity) {
        StatService.onPause(activity);
    }

    public static void myOnDestroy(Activity activity) {
        // A title menu still open would leak its window.
        View btnTitleMenu = activity.findViewById(R.id.btnTitleMenu);
        if (btnTitleMenu != null && btnTitleMenu.getTag() instanceof PopupWindow) {
            PopupWindow popupWindow = (PopupWindow) btnTitleMenu.getTag();
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }
    }

    /**
     * Shows the title bar's right button (btnTitleMenu) as the message button or as the menu
     * button.
     *
     * @param isHome    white icon, for title bars on a coloured background
     * @param isMsg     true: the button opens the messages; false: it opens the menu
     * @param arrayList menu items; null gives message, home and mine
     * @param listener  gets the action of every item other than message and home
     */
    public static void setTitleMsgOrMenu(final Activity activity, boolean isHome, boolean isMsg,
                                         final ArrayList<Map<String, Object>> arrayList,
                                         final MenuActionListener listener) {
        ImageButton btnTitleMenu = activity.findViewById(R.id.btnTitleMenu);
        btnTitleMenu.setVisibility(View.VISIBLE);
        if (isMsg) {
            btnTitleMenu.setImageResource(isHome ? R.drawable.icon_menu_white_message : R.drawable.message);
            btnTitleMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openMessage(activity);
                }
            });
        } else {
            btnTitleMenu.setImageResource(isHome ? R.drawable.menu_white : R.drawable.menu);
            btnTitleMenu.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showTitleMenu(activity, v, arrayList, listener);
                }
            });
        }
    }

    private static void openMessage(Activity activity) {
        if (!AppConstants.isLogin) {
            activity.startActivity(new Intent(activity, LoginActivity.class));
        } else {
            Intent intent = new Intent(activity, MessageFragmentActivity.class);
            // A marker opens the message screen on its tab: -1 → 1, -2 → 2, -3 → 3.
            intent.putExtra("index", (numsMsg == -1 || numsMsg == -2 || numsMsg == -3) ? (numsMsg * -1) : 0);
            intent.putExtra("homeEnter", false);
            activity.startActivity(intent);
        }
    }

    private static void addMenuItem(List<Map<String, Object>> list, int image, String title, String action) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("image", image);
        map.put("title", title);
        map.put("action", action);
        map.put("nums", "" + numsMsg);
        list.add(map);
    }

    private static void showTitleMenu(final Activity activity, View anchor, ArrayList<Map<String, Object>> arrayList,
                                      final MenuActionListener listener) {
        List<Map<String, Object>> list = arrayList;
        if (list == null) {
            list = new ArrayList<Map<String, Object>>();
            addMenuItem(list, R.drawable.icon_menu_white_message, activity.getString(R.string.menu_message), "message");
            addMenuItem(list, R.drawable.icon_menu_white_home, activity.getString(R.string.menu_home), "home");
            addMenuItem(list, R.drawable.icon_menu_white_mine, activity.getString(R.string.menu_mine), "mine");
        }

        View view = LayoutInflater.from(activity).inflate(R.layout.dialog_title_menu, null);
        RecyclerView mListView = view.findViewById(R.id.lvMenuItem);
        mListView.setLayoutManager(new LinearLayoutManager(activity));
        final MyRecyclerAdapte myAdapter = new MyRecyclerAdapte(activity, list);
        final PopupWindow mPopWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        myAdapter.setOnItemClickListener(new MyRecyclerAdapte.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                mPopWindow.dismiss();
                String action = myAdapter.getItem(position).get("action").toString().toLowerCase();
                if (action.equals("message")) {
                    openMessage(activity);
                } else if (action.equals("home")) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    // 清除back stack，返回时退出
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    activity.startActivity(intent);
                } else if (listener != null) {
                    listener.onMenuAction(action);
                } else if (action.equals("mine")) {
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("gotoMine", true);
                    activity.startActivity(intent);
                }
            }
        });
        mListView.setAdapter(myAdapter);

        // A background drawable lets the focusable, outside-touchable window close on taps
        // outside it. The window is kept in the button's tag so onDestroy can close it.
        mPopWindow.setFocusable(true);
        mPopWindow.setOutsideTouchable(true);
        mPopWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        anchor.setTag(mPopWindow);
        mPopWindow.showAsDropDown(anchor);
    }

    /**
     * Shows the message count on tvMsgNums: the unread chat count when there is one, otherwise a
     * dot when the server counts personal, system or favour messages. Logged out: no badge.
     */
    private static void refreshMsgNums(final Activity activity) {
        final TextView tvMsgNums = activity.findViewById(R.id.tvMsgNums);
        if (tvMsgNums == null) {
            return;
        }
        if (!AppConstants.isLogin) {
            numsMsg = 0;
            UiUtils.displayTopRightNums(activity, tvMsgNums, 0);
            return;
        }

        numsMsg = 0;
        if (RongIM.getInstance() != null) {
            numsMsg = RongIM.getInstance().getRongIMClient().getTotalUnreadCount();
        }
        if (numsMsg > 0) {
            UiUtils.displayTopRightNums(activity, tvMsgNums, numsMsg);
            return;
        }

        HandlerThread handlerThread = new HandlerThread(activity, true);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject response) throws Exception {
                JSONObject returnData = response.getJSONObject("returnData");
                int numsPersonal = CommonUtils.parseIntSafe(returnData.getString("numsPersonal"));
                int numsSystem = CommonUtils.parseIntSafe(returnData.getString("numsSystem"));
                int numsFavour = CommonUtils.parseIntSafe(returnData.getString("numsFavour"));
                // The first kind with messages gives the marker: personal, system, favour.
                if (numsPersonal > 0) {
                    numsMsg = -1;
                } else if (numsSystem > 0) {
                    numsMsg = -2;
                } else if (numsFavour > 0) {
                    numsMsg = -3;
                }
                UiUtils.displayTopRightNums(activity, tvMsgNums, numsMsg);
            }

            @Override
            public void ProcessStatusError(int errType, int errCode, String errMsg) {
                tvMsgNums.setVisibility(View.GONE);
            }
        });

        JSONObject object = new JSONObject();
        try {
            object.put("userId", AppConstants.userName);
            object.put("userPwd", AppConstants.loginPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handlerThread.request(false, "getSellerMessageStatistics", object.toString());
    }

    /**
     * 标题栏菜单的列表：每项显示 "image" 和 "title"，消息项在 "nums" 有数时带角标。
     */
    public static class MyRecyclerAdapte extends RecyclerView.Adapter<MyRecyclerAdapte.MenuViewHolder> {

        public interface OnItemClickListener {
            void onItemClick(View view, int position);
        }

        private final Context context;
        private final List<Map<String, Object>> list;
        private OnItemClickListener onItemClickListener;

        public MyRecyclerAdapte(Context context, List<Map<String, Object>> list) {
            this.context = context;
            this.list = list;
        }

        public void setOnItemClickListener(OnItemClickListener listener) {
            this.onItemClickListener = listener;
        }

        public Map<String, Object> getItem(int position) {
            return list.get(position);
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @NonNull
        @Override
        public MenuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.item_title_menu, parent, false);
            return new MenuViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull final MenuViewHolder holder, int position) {
            Map<String, Object> item = list.get(position);
            holder.ivMenuImage.setImageResource((Integer) item.get("image"));
            holder.tvMenuTitle.setText(item.get("title").toString());

            int nums = 0;
            if ("message".equals(item.get("action")) && item.get("nums") != null) {
                nums = CommonUtils.parseIntSafe(item.get("nums").toString());
            }
            UiUtils.displayTopRightNums(context, holder.tvMenuNums, nums);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, holder.getAdapterPosition());
                    }
                }
            });
        }

        static class MenuViewHolder extends RecyclerView.ViewHolder {
            final ImageView ivMenuImage;
            final TextView tvMenuTitle;
            final TextView tvMenuNums;

            MenuViewHolder(View itemView) {
                super(itemView);
                ivMenuImage = itemView.findViewById(R.id.ivMenuImage);
                tvMenuTitle = itemView.findViewById(R.id.tvMenuTitle);
                tvMenuNums = itemView.findViewById(R.id.tvMenuNums);
            }
        }
    }
}
