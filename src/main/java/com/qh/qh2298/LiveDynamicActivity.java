/*
 * Shows the user's followed live rooms as a paged list loaded from the server, and lets them open
 * a room or its replay, or unfollow it. Every load goes through getVideoList: onResume and
 * pull-to-refresh set bNew to true to reload from the start, and load-more sets it to false to
 * append. One HandlerThread is created on the first load and reused. Its success callback fills
 * livesList, which DataAdapter holds as the same list object, so a notify redraws the rows. A long
 * press asks for confirmation and then calls doCancelFollow, which removes the row only after the
 * server succeeds.
 */
package com.qh.qh2298;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qh.qh2298.util.UiUtils;
import com.app.utils.CommonUtils;
import com.app.utils.GlideUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;
import com.qh.widget.WrapRecyclerViewAdapter;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 关注的直播动态
 */
public class LiveDynamicActivity extends MyActivity implements View.OnClickListener {

    /**
     * Set to this activity in onCreate; the network callbacks, the adapter's image loads and the
     * click handlers use it.
     */
    private Context context;

    // 数据相关
    private List<Map<String, String>> livesList;   // 我的直播信息
    /**
     * Built over the same livesList instance, so changes to livesList followed by a notify update
     * the screen.
     */
    private DataAdapter dataAdapter;    //数据适配器

    /**
     * Null until the first getVideoList call, which creates it and registers its callback once.
     * onResume also checks for null to tell whether this is the first load.
     */
    private HandlerThread handGetLiverList;	//异步类

    /**
     * True makes the next request use SkipNum 0 and makes its reply replace the list. False makes
     * the request skip the rows already held and the reply append to them.
     */
    private boolean bNew = false;	//是否从头重新加载
    private SmartRefreshLayout refreshLayout;	//刷新框架

    /*************************************************************************************************************************************************
     * 取消关注
     **********************************************************************************************************************************************/
    private void doCancelFollow(final int pos) {
        // List.remove(Object) matches rows by HashMap equality, so if two rows hold identical
        // contents, the first of them is removed.
        final Map<String, String> item = livesList.get(pos);
        HandlerThread handCancel = new HandlerThread(context);
        handCancel.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject jsonRoot) {
                // item is the row captured when the long-press happened. The row is removed
                // only after the server confirms the unfollow.
                livesList.remove(item);
                dataAdapter.notifyDataSetChanged();
                // When the last followed row is removed, the first page is requested again, which
                // brings up the empty-data view or any rows the server still returns.
                if (livesList.size() <= 0) {
                    bNew = true;
                    getVideoList(false);
                }
            }

            // A failed unfollow changes nothing, so the row stays in the list.
            @Override
            public void ProcessStatusError(int statusCode, int errorCode, String errorMsg) {

            }
        });
        JSONObject json = new JSONObject();
        try {
            // The room id is read from the row again by position and sent as a number, and collect
            // set to false asks the server to drop the follow.
            json.put("roomid", CommonUtils.parseIntOrZero(livesList.get(pos).get("id")));
            json.put("collect", false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handCancel.requestWithType(true, "/api/live/collect", 1, json.toString());
    }

    /*************************************************************************************************************************************************
     * 获取视频列表
     **********************************************************************************************************************************************/
    private void getVideoList(boolean bShow) {
        // The handler is built once so later refresh and load-more calls share its callback and
        // loading view.
        if (handGetLiverList == null) {
            handGetLiverList = new HandlerThread(context, true);
            handGetLiverList.bindLoadingView(findViewById(R.id.layAll), findViewById(R.id.layDispAll));
            handGetLiverList.setCallback(new HandlerThread.StatusCallback() {

                @Override
                public void ProcessStatusError(int statusCode, int errorCode, String errorMsg) {
                    if (errorMsg.length() > 0) {
                        CommonUtils.showLongToast(getBaseContext(), errorMsg);
                    }

                    // Whichever indicator is running is stopped. A load started from onResume is
                    // neither a refresh nor a load-more, and it takes the finishLoadMore branch.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }

                @Override
                public void ProcessStatusSuccess(JSONObject jsonRoot) throws Exception {
                    // Old rows are cleared only when the reply arrives, so they stay visible while
                    // a reload is in flight.
                    if (bNew) {
                        livesList.clear();
                    }
                    JSONArray jsonList = jsonRoot.getJSONArray("data");
                    for (int i = 0; i < jsonList.length(); i++) {
                        // getString and getLong throw JSONException when a key is missing. The
                        // exception leaves this callback through its throws clause, after any
                        // earlier rows have already been added but before the adapter is notified.
                        JSONObject jsonItem = (JSONObject) jsonList.opt(i);
                        Map<String, String> mapItem = new HashMap<String, String>();

                        mapItem.put("id", jsonItem.getString("id"));
                        mapItem.put("photo", jsonItem.getString("avatarurl"));
                        mapItem.put("name", jsonItem.getString("companyname"));
                        // addtime is read as a long and stored as display text through
                        // CommonUtils.formatDate.
                        mapItem.put("time", CommonUtils.formatDate(jsonItem.getLong("addtime")));
                        mapItem.put("image", jsonItem.getString("imgurl"));
                        mapItem.put("title", jsonItem.getString("name"));
                        mapItem.put("status", jsonItem.getString("status"));
                        mapItem.put("view", jsonItem.getString("viewcount"));
                        mapItem.put("like", jsonItem.getString("likecount"));
                        // An empty lastvideourl marks a room with no replay. Both the click
                        // handler and the status badge test its length.
                        mapItem.put("url", jsonItem.getString("lastvideourl"));

                        livesList.add(mapItem);
                    }

                    dataAdapter.notifyDataSetChanged();

                    // After a fresh reload the list can be empty; in that case the null-data hint
                    // is drawn into layAll, and otherwise it is hidden.
                    if (livesList.size() <= 0) {
                        UiUtils.showNullData(context, true, (ViewGroup) findViewById(R.id.layAll), R.drawable.icon_null_data, getString(R.string.LiveDynamic_NoDataHint), "");
                    } else {
                        UiUtils.showNullData(context, false, (ViewGroup) findViewById(R.id.layAll), 0, "", "");
                    }

                    // 不足一页说明没有更多数据
                    refreshLayout.setNoMoreData(jsonList.length() != 14);
                    // The check depends on 14 being the PageSize sent in the request. For example,
                    // a reply of 14 rows keeps load-more enabled, and a reply of 5 rows turns it
                    // off.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }

            });
        }

        JSONObject json = new JSONObject();
        try {
            // For example, with two full pages held (28 rows), load-more sends SkipNum 28, and a
            // refresh sends 0 whatever the current size.
            json.put("SkipNum", bNew ? 0 : livesList.size());
            json.put("PageSize", 14);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // bShow is true only for the very first load from onResume, so the bound loading view is
        // requested only then. Refresh and load-more pass false because the refresh layout shows
        // its own indicator.
        handGetLiverList.requestWithLoadingType(bShow, "/api/live/collectlist", 2, json.toString());
    }


    /*************************************************************************************************************************************************
     * 初始化页面
     **********************************************************************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_live_dynamic);
        context = this;

        // 标题栏样式
        LinearLayout layTop = findViewById(R.id.layTitleTop);
        LinearLayout.LayoutParams lay = (LinearLayout.LayoutParams) layTop.getLayoutParams();
        // The top bar is made as tall as the status bar plus the titlebar_height dimension.
        lay.height = (CommonUtils.getStatusBarHeight(context) + (int) getResources().getDimension(R.dimen.titlebar_height));
        layTop.setLayoutParams(lay);
        findViewById(R.id.layTitle).setBackgroundColor(getResources().getColor(R.color.transparent));
        findViewById(R.id.viewTitle).setVisibility(View.GONE);
        layTop.setBackgroundColor(getResources().getColor(R.color.clBackTitle));
        TextView txtTitle = findViewById(R.id.txtTitle);
        txtTitle.setTextColor(getResources().getColor(R.color.white));
        txtTitle.getPaint().setFakeBoldText(true);
        ((ImageButton) findViewById(R.id.btnTitleBack)).setImageDrawable(getResources().getDrawable(R.drawable.new_title_back_witle));

        // The list must exist before the adapter is built from it and before any refresh or resume
        // handler can fill it.
        livesList = new ArrayList<>();
        initTitle(R.string.Tilte_LiveDynamic);

        // 初始化标题右侧图标
        setTitleMenuWhite(null, null);

        // 初始化刷新控件
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh replaces the whole list with the first page.
                bNew = true;
                getVideoList(false);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Load-more appends the next page after the rows already held.
                bNew = false;
                getVideoList(false);
            }
        });

        // 显示视频列表
        RecyclerView lvLiveList = findViewById(R.id.lvLiveList);
        lvLiveList.setLayoutManager(new LinearLayoutManager(this));
        dataAdapter = new DataAdapter(this, livesList);
        lvLiveList.setAdapter(new WrapRecyclerViewAdapter(dataAdapter));
        ((WrapRecyclerViewAdapter) Objects.requireNonNull(lvLiveList.getAdapter())).setOnItemClickListener(new WrapRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Positions beyond the last data row are ignored, so only real rows react to taps.
                if (position > livesList.size() - 1) {
                    return;
                }
                // A status of "1" opens the live room by id. Otherwise, a non-empty replay url
                // opens the video player with an empty image extra, and with neither a hint toast
                // is shown.
                if (livesList.get(position).get("status").equals("1")) {
                    Intent liveIntent = new Intent(context, LiveVideoActivity.class);
                    liveIntent.putExtra("id", livesList.get(position).get("id"));
                    startActivity(liveIntent);
                } else if (livesList.get(position).get("url").length() > 0) {
                    Intent historyIntent = new Intent(context, VideoPlayerActivity.class);
                    historyIntent.putExtra("id", livesList.get(position).get("id"));
                    historyIntent.putExtra("title", livesList.get(position).get("title"));
                    historyIntent.putExtra("url", livesList.get(position).get("url"));
                    historyIntent.putExtra("image", "");
                    startActivity(historyIntent);
                } else {
                    CommonUtils.showShortToast(context, getString(R.string.LiveDynamic_NoHistoryHint));
                }
            }

            @Override
            public void onItemLongClick(View view, final int position) {
                // The position is taken at the moment of the long press. doCancelFollow reads
                // livesList at that index only when OK is tapped, so the list must not have
                // shifted in between.
                new MyAlertDialog.Builder(context)
                        .setMessage(getString(R.string.LiveDynamic_CancelHint))
                        .setPositiveButton(getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                doCancelFollow(position);
                            }
                        })
                        .setNegativeButtonText(getString(R.string.Alert_Cancel), (DialogInterface.OnClickListener) null)
                        .show();
            }
        });

    }

    /*************************************************************************************************************************************************
     * 页面展现
     **********************************************************************************************************************************************/
    @Override
    public void onResume() {
        super.onResume();
        // Each resume, including the first one after onCreate, reloads the first page from
        // scratch.
        bNew = true;
        // The handler is still null only before the very first request, so only that load asks for
        // the loading view.
        getVideoList(handGetLiverList == null);
    }

    /*************************************************************************************************************************************************
     * 列表相关
     **********************************************************************************************************************************************/
    private class DataAdapter extends RecyclerView.Adapter<DataAdapter.MyViewHolder> {
        /**
         * Binds livesList rows to list_video_dynamic items. It reads the keys filled in
         * getVideoList, so renaming a key there means changing it here too.
         */
        private LayoutInflater mLayoutInflater;
        List<Map<String, String>> mDataList;

        DataAdapter(Context context, List<Map<String, String>> dataList) {
            mLayoutInflater = LayoutInflater.from(context);
            mDataList = dataList;
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // Bind requests for positions past the end of the data are skipped.
            if (position >= mDataList.size()) {
                return;
            }
            Map<String, String> item = mDataList.get(position);
            GlideUtils.loadRoundedImageWithPlaceholder(context, item.get("photo"), R.drawable.user_icon_without_login, holder.ivPhoto, 3);
            holder.tvName.setText(item.get("name"));
            holder.tvTime.setText(item.get("time"));
            GlideUtils.loadRoundedImageWithPlaceholder(context, item.get("image"), R.drawable.icon_default_round_3dp, holder.ivImage, 3);
            holder.tvTitle.setText(item.get("title"));
            // The badge follows the same order as the click handler: live first, then replay when
            // a url exists. It is hidden otherwise, so a recycled view does not keep a stale
            // badge.
            if (item.get("status").equals("1")) {
                holder.tvStatus.setVisibility(View.VISIBLE);
                holder.tvStatus.setText(R.string.LiveChoice_LivingHint);
                holder.tvStatus.setBackground(getResources().getDrawable(R.drawable.bg_live_follow_status_ing));
            } else if (item.get("url").length() > 0) {
                holder.tvStatus.setVisibility(View.VISIBLE);
                holder.tvStatus.setText(R.string.LiveChoice_HistoryHint);
                holder.tvStatus.setBackground(getResources().getDrawable(R.drawable.bg_live_follow_status_his));
            } else {
                holder.tvStatus.setVisibility(View.GONE);
            }
            holder.tvName.setText(item.get("name"));
            holder.tvView.setText(item.get("view"));
            holder.tvLike.setText(item.get("like"));
        }

        @Override
        @NonNull
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new MyViewHolder(mLayoutInflater.inflate(R.layout.list_video_dynamic, parent, false));
        }

        /**
         * Looks up each child view once when the row is inflated, so binding does not search the
         * view tree again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView ivPhoto, ivImage;
            TextView tvTime, tvName, tvTitle, tvStatus, tvView, tvLike;

            MyViewHolder(View itemView) {
                super(itemView);
                ivPhoto = itemView.findViewById(R.id.ivPhoto);
                tvName = itemView.findViewById(R.id.tvName);
                tvTime = itemView.findViewById(R.id.tvTime);
                ivImage = itemView.findViewById(R.id.ivImage);
                tvTitle = itemView.findViewById(R.id.tvTitle);
                tvStatus = itemView.findViewById(R.id.tvStatus);
                tvView = itemView.findViewById(R.id.tvView);
                tvLike = itemView.findViewById(R.id.tvLike);
            }
        }
    }

}
