/*
 * Lists the live rooms the user manages and loads them from "/api/live/manageroomlist" on every
 * onResume and on pull-to-refresh. One HandlerThread is created on the first load and then reused;
 * its success callback rebuilds roomsList, which DataAdapter displays through
 * WrapRecyclerViewAdapter. An empty-data hint replaces the list when no rooms come back. Tapping a
 * room opens LiveVideoActivity only if its status is "1".
 */
package com.qh.qh2298;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qh.qh2298.util.UiUtils;
import com.app.utils.GlideUtils;
import com.app.utils.HandlerThread;
import com.app.utils.CommonUtils;
import com.qh.widget.MyActivity;
import com.qh.widget.WrapRecyclerViewAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONObject;

public class LiveRoomMgrActivity extends MyActivity implements View.OnClickListener {
    private Context context;
    // 内容变量
    private SmartRefreshLayout refreshLayout;        //刷新

    private List<Map<String, String>> roomsList;
    private DataAdapter dataAdapter;

    // 获取大厅列表 /////////////////////////////////////////////////////////////////////////////
    private HandlerThread handGetRoomsList;

    /**
     * Requests the room list and rebuilds roomsList from the reply. onResume passes true only on
     * its first call (when the handler is still null), and a pull-to-refresh passes false.
     */
    private void getVideoList(boolean bDismissLoad) {
        // Created once and reused, so later loads keep the same loading view binding and callback.
        if (handGetRoomsList == null) {
            handGetRoomsList = new HandlerThread(context, true);
            // Binds HandlerThread's loading display to the root and content layouts; how that
            // display looks is handled inside HandlerThread.
            handGetRoomsList.bindLoadingView((FrameLayout) findViewById(R.id.layAll), (ViewGroup) findViewById(R.id.layDispAll));
            handGetRoomsList.setCallback(new HandlerThread.StatusCallback() { //定义了一个实现该接口的匿名内部类,并将该类的实例传递给 setCallback() 方法。
                @Override
                public void ProcessStatusSuccess(JSONObject jsonResultObject) throws Exception {
                    //清空列表
                    roomsList.clear();
                    //处理数据
                    JSONArray jArray = jsonResultObject.getJSONArray("data");
                    // Each room is copied into a map of strings. A missing field makes getString
                    // throw, and that exception is passed on out of this callback.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject j = (JSONObject) jArray.opt(i);
                        Map<String, String> mapData = new HashMap<>();
                        mapData.put("id", j.getString("id"));// 直播ID
                        mapData.put("title", j.getString("name"));// 标题
                        mapData.put("image", j.getString("imgurl"));// 图片
                        mapData.put("name", j.getString("companyname"));// 房主名称
                        mapData.put("status", j.getString("status"));   // 状态
                        roomsList.add(mapData);
                    }
                    dataAdapter.notifyDataSetChanged();
                    // Shows the null-data hint when the reply has no rooms, and clears it
                    // otherwise, so a later non-empty load takes the hint away again.
                    if (roomsList.size() <= 0) {
                        UiUtils.showNullData(context, true, findViewById(R.id.layAll), R.drawable.icon_null_data,
                                getString(R.string.RoomMgr_NoDataHint), "");
                    } else {
                        UiUtils.showNullData(context, false, findViewById(R.id.layAll), 0, "", "");
                    }
                    // The list area starts hidden in onCreate and only becomes visible once a load
                    // returns at least one room.
                    findViewById(R.id.layLiveList).setVisibility(roomsList.size() <= 0 ? View.GONE : View.VISIBLE);

                    // Ends the pull-to-refresh animation. The error path below does the same, so
                    // the spinner stops whatever the outcome.
                    refreshLayout.finishRefresh();
                }

                @Override
                public void ProcessStatusError(int iStatus, int iErrCode, String sErrText) {
                    if (sErrText.length() > 0) {
                        CommonUtils.showShortToast(getBaseContext(), sErrText);
                    }
                    refreshLayout.finishRefresh();
                }
            });
        }
        // The request body is an empty JSON object.
        JSONObject data = new JSONObject();
        handGetRoomsList.requestWithLoadingType(bDismissLoad, "/api/live/manageroomlist", 2, data.toString());
    }

    // 布局管理
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_room_mgr);
        context = this;

        //设置标题透明
        LinearLayout layTitleTop = findViewById(R.id.layTitleTop);
        // 获取要调整的 LinearLayout.LayoutParams
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layTitleTop.getLayoutParams();
        // 设置新的高度
        int iBarHeight = CommonUtils.getStatusBarHeight(context) + (int) getResources().getDimension(R.dimen.titlebar_height);
        // The title block is made tall enough to cover the status bar plus the normal title bar.
        // Example: a 24 px status bar and a 48 px title bar give 72 px.
        layoutParams.height = iBarHeight;
        // 将修改后的 LayoutParams 应用到 LinearLayout 上
        layTitleTop.setLayoutParams(layoutParams);

        findViewById(R.id.layTitle).setBackgroundColor(getResources().getColor(R.color.transparent));
        findViewById(R.id.viewTitle).setVisibility(View.GONE);
        layTitleTop.setBackgroundColor(getResources().getColor(R.color.clBackTitle));

        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setTextColor(getResources().getColor(R.color.white));
        txtTitle.getPaint().setFakeBoldText(true);  // 文字变粗

        ImageButton btnTitleBack = findViewById(R.id.btnTitleBack);
        btnTitleBack.setImageDrawable(getResources().getDrawable(R.drawable.new_title_back_witle));

        // Must exist before the adapter below is built, because the adapter keeps this same list
        // reference.
        roomsList = new ArrayList<>();

        initTitle(R.string.Tilte_LiveRoomMgr);
        setTitleMenuWhite(null, null);

        // 刷新
        refreshLayout = findViewById(R.id.refreshLayout);
        // Only pull-to-refresh is used; paging is turned off because each load replaces the whole
        // list.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                //加载列表
                getVideoList(false);
            }
        });
        // 直播列表
        RecyclerView lvHallList = findViewById(R.id.lvLiveList);
        lvHallList.setLayoutManager(new LinearLayoutManager(this));
        dataAdapter = new DataAdapter(this, roomsList);
        // The adapter is wrapped, and the click listener is set on the wrapper, which is fetched
        // back from the RecyclerView.
        lvHallList.setAdapter(new WrapRecyclerViewAdapter(dataAdapter));
        ((WrapRecyclerViewAdapter) Objects.requireNonNull(lvHallList.getAdapter())).setOnItemClickListener(new WrapRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {  //方法的事件处理逻辑绑定到 RecyclerView 的适配器
                // The position is used directly as an index into roomsList. Only rooms with status
                // "1" (the same value that shows the "living" label) open the player; the other
                // rows ignore taps.
                if (roomsList.get(position).get("status").equals("1")) {
                    Intent intent = new Intent(context, LiveVideoActivity.class);
                    intent.putExtra("id", roomsList.get(position).get("id"));
                    startActivity(intent);
                }
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });

        // Kept hidden until the first load reports rooms.
        findViewById(R.id.layLiveList).setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        // Reloads on every return to this screen, so the list reflects changes made elsewhere.
        super.onResume();
        //加载列表
        getVideoList(null == handGetRoomsList);
    }

    // 事件管理
    @Override
    public void onClick(View v) {
    }

    // 列表相关
    // Holder
    private class DataAdapter extends RecyclerView.Adapter<DataAdapter.MyViewHolder> {       //泛型参数表面在 DataAdapter 中使用 DataAdapter.MyViewHolder 这种类型的 ViewHolder。
        private LayoutInflater mLayoutInflater;
        List<Map<String, String>> mDataList;

        DataAdapter(Context context, List<Map<String, String>> data) {
            mLayoutInflater = LayoutInflater.from(context);
            mDataList = data;
        }

        @Override
        public int getItemCount() {
            // One row per room, with no extra rows.
            return mDataList.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder mViewHolder, int i) {
            Map<String, String> mapData = mDataList.get(i);
            GlideUtils.loadRoundedImageWithPlaceholder(context, mapData.get("image"), R.drawable.icon_default_round_3dp, mViewHolder.ivPhoto, 3);
            // The "living" label shows only for status "1", the same rule the item click uses to
            // open a room.
            mViewHolder.tvLiving.setVisibility(mapData.get("status").equals("1") ? View.VISIBLE : View.GONE);
            mViewHolder.tvTitle.setText(mapData.get("title"));
            // The room id is shown after the label text from R.string.RoomMgr_LiveIdHint.
            mViewHolder.tvLiveId.setText(getString(R.string.RoomMgr_LiveIdHint)+ mapData.get("id"));
            mViewHolder.tvName.setText(mapData.get("name"));
        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {// MyViewHolder 是 DataAdapter 的内部类
            // Inflating with the parent and false gives the row the parent's layout parameters
            // without adding it twice.
            return new DataAdapter.MyViewHolder(mLayoutInflater.inflate(R.layout.list_live_room_mgr, parent, false));
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView ivPhoto;
            TextView tvLiving;
            TextView tvTitle;
            TextView tvLiveId;
            TextView tvName;

            MyViewHolder(View itemView) {       //itemView代表RecyclerView的一个列表单元View
                super(itemView);
                ivPhoto = itemView.findViewById(R.id.ivPhoto);
                tvLiving = itemView.findViewById(R.id.tvLiving);
                tvTitle = itemView.findViewById(R.id.tvTitle);
                tvLiveId = itemView.findViewById(R.id.tvLiveId);
                tvName = itemView.findViewById(R.id.tvName);
            }
        }
    }


}
