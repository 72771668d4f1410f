/*
 * Shows a screen of chosen live broadcasts, with a header carousel of hot items and its own dot
 * indicator above a paged list of videos. onCreate styles the title bar and creates both lists,
 * then either builds the UI and loads data or opens LoginActivity; onActivityResult resumes the
 * same sequence when login succeeds. Two HandlerThread requests fill hotList and livesList from
 * JSON, and the list callback advances iCurPage and sets the refresh layout's no-more-data flag.
 * SampleHeader assigns the decoratorLayout and layDotList fields that the hot-list callback needs,
 * so InitUI must run before the carousel can show. Tapping an item opens LiveVideoActivity or
 * VideoPlayerActivity, chosen by its status flag.
 */
package com.qh.qh2298;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.ibooker.zviewpagerlib.DecoratorLayout;
import cc.ibooker.zviewpagerlib.Holder;
import cc.ibooker.zviewpagerlib.HolderCreator;
import cc.ibooker.zviewpagerlib.OnItemClickListener;

import com.qh.common.AppConstants;
import com.qh.qh2298.util.UiUtils;
import com.app.utils.CommonUtils;
import com.app.utils.GlideUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.HeaderRecyclerViewAdapter;
import com.qh.widget.MyActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LiveChoiceActivity extends MyActivity implements View.OnClickListener {
    /**
     * Request code for the login screen, matched in onActivityResult.
     */
    public final static int REQUEST_CODE_LOGIN = 100;
    private Context context;


    /**
     * Each handler is created lazily on its first request and then reused, so its callback is
     * registered only once.
     */
    private HandlerThread handGetVideoHotList, handGetVideoList;
    /**
     * Next page to request from the list endpoint, starting at 1. It only advances after a
     * successful response, so a failed request retries the same page.
     */
    private int iCurPage = 1;

    private SmartRefreshLayout refreshLayout;
    private LinearLayout layDotList;
    /**
     * One dot per carousel item, rebuilt on each hot-list load and recoloured by the page listener
     * in SampleHeader.
     */
    private ImageView[] mImageViews;


    /**
     * hotList feeds the carousel and livesList feeds DataAdapter. Both are created in onCreate and
     * then only cleared and refilled, never replaced.
     */
    private List<Map<String, Object>> hotList, livesList;
    private DataAdapter dataAdapter;
    private DecoratorLayout decoratorLayout;


    /**
     * Wires the pull gestures, builds the list adapter around livesList inside a
     * HeaderRecyclerViewAdapter, and adds the carousel header. Constructing SampleHeader fills
     * decoratorLayout and layDotList.
     */
    private void InitUI() {
        refreshLayout = findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Resetting to 1 makes the next list success clear livesList before adding, so a
                // refresh replaces rows instead of appending.
                iCurPage = 1;
                getVideoHotLive();
                getVideoList(false);
            }
        });

        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout refreshLayout) {
                // Requests the page that iCurPage holds after the last success; for example, after
                // page 1 has loaded it asks for page 2.
                getVideoList(false);
            }
        });

        RecyclerView lvWinnerListView = findViewById(R.id.lvLiveList);
        lvWinnerListView.setLayoutManager(new LinearLayoutManager(this));

        dataAdapter = new DataAdapter(this, livesList);
        HeaderRecyclerViewAdapter headerRecyclerViewAdapter = new HeaderRecyclerViewAdapter(dataAdapter);
        lvWinnerListView.setAdapter(headerRecyclerViewAdapter);
        // The header sits as the first row, above the DataAdapter rows.
        setHeaderView(lvWinnerListView, new SampleHeader(this));
    }

    /**
     * Sends the hot-list request. On success, hotList is rebuilt, the carousel and its dots are
     * rebuilt, and the carousel is restarted. Errors leave the current carousel as it was.
     */
    private void getVideoHotLive() {
        if (handGetVideoHotList == null) {
            handGetVideoHotList = new HandlerThread(context);
            handGetVideoHotList.bindLoadingView((FrameLayout) findViewById(R.id.layAll), (ViewGroup) findViewById(R.id.layDispAll));
            handGetVideoHotList.setCallback(new HandlerThread.StatusCallback() {
                @Override
                public void ProcessStatusSuccess(JSONObject resultObj) throws Exception {
                    // Cleared so that a refresh replaces the carousel items instead of adding to
                    // them.
                    hotList.clear();
                    JSONArray jsonArray = resultObj.getJSONArray("data");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjDetail = (JSONObject) jsonArray.opt(i);
                        Map<String, Object> map = new HashMap<>();
                        // The id is kept as a String here but as an int in livesList; both readers
                        // call toString, so either works.
                        map.put("id", jsonObjDetail.getString("id"));
                        map.put("photo", jsonObjDetail.getString("avatarurl"));
                        map.put("name", jsonObjDetail.getString("companyname"));
                        map.put("title", jsonObjDetail.getString("name"));
                        map.put("view", jsonObjDetail.getInt("viewcount"));
                        map.put("like", jsonObjDetail.getInt("likecount"));
                        map.put("image", jsonObjDetail.getString("imgurl"));
                        map.put("url", jsonObjDetail.getString("url"));
                        map.put("status", jsonObjDetail.getBoolean("status"));
                        hotList.add(map);
                    }
                    // If the header has not been built yet, hotList is still filled but no
                    // carousel is set up.
                    if (decoratorLayout != null) {
                        decoratorLayout.init(new HolderCreator<BanerViewHolder>() {
                            @Override
                            public BanerViewHolder createHolder() {
                                return new BanerViewHolder();
                            }
                        }, hotList);
                        decoratorLayout.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void onItemClickListener(int position) {
                                // Live items open the live screen with only the id. Others go to
                                // the player with id, title, url and image.
                                if ((Boolean) hotList.get(position).get("status")) {
                                    Intent intent = new Intent(context, LiveVideoActivity.class);
                                    intent.putExtra("id", hotList.get(position).get("id").toString());
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(context, VideoPlayerActivity.class);
                                    intent.putExtra("id", hotList.get(position).get("id").toString());
                                    intent.putExtra("title", hotList.get(position).get("title").toString());
                                    intent.putExtra("url", hotList.get(position).get("url").toString());
                                    intent.putExtra("image", hotList.get(position).get("image").toString());
                                    startActivity(intent);
                                }
                            }
                        });

                        // With an empty hot list, the old dots and mImageViews are left as they
                        // were.
                        if (layDotList != null && hotList.size() > 0) {
                            layDotList.removeAllViews();
                            mImageViews = new ImageView[hotList.size()];
                            for (int i = 0; i < hotList.size(); i++) {
                                ImageView imageView = new ImageView(context);
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                // Margins of 5 dp on each side space the dots apart.
                                layoutParams.setMargins(CommonUtils.dpToPx(context, 5.0), 0, CommonUtils.dpToPx(context, 5.0), 0);
                                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                                imageView.setLayoutParams(layoutParams);
                                mImageViews[i] = imageView;
                                if (i == 0) {//默认选中第一张图片
                                    mImageViews[i].setBackgroundResource(R.drawable.bg_live_banner_select);
                                } else {
                                    mImageViews[i].setBackgroundResource(R.drawable.bg_live_banner_default);
                                }
                                layDotList.addView(mImageViews[i]);
                            }
                        }

                        decoratorLayout.start();
                    }
                }

                @Override
                public void ProcessStatusError(int errorType, int errorCode, String hintInfo) {

                }
            });
        }

        // The body is an empty JSON object, so this list has no paging.
        handGetVideoHotList.requestWithLoadingType(false, "/api/live/hotchoice", 2, "{}");
    }

    /**
     * need_loading is passed to requestWithLoadingType. It is true on first load and false from
     * the pull gestures, which show their own indicator.
     */
    private void getVideoList(boolean need_loading) {
        if (handGetVideoList == null) {
            handGetVideoList = new HandlerThread(context, true);
            handGetVideoList.bindLoadingView((FrameLayout) findViewById(R.id.layAll), (ViewGroup) findViewById(R.id.layDispAll));
            handGetVideoList.setCallback(new HandlerThread.StatusCallback() {
                @Override
                public void ProcessStatusSuccess(JSONObject resultObj) throws Exception {
                    // Page 1 means a first load or a refresh, so the old rows are dropped.
                    if (iCurPage == 1) {
                        livesList.clear();
                    }

                    JSONObject joData = resultObj.getJSONObject("data");
                    // count is the server's total number of items, compared at the no-more-data
                    // check.
                    int totalNums = joData.getInt("count");

                    JSONArray jsonArray = joData.getJSONArray("list");
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObjDetail = (JSONObject) jsonArray.opt(i);
                        Map<String, Object> map = new HashMap<>();
                        map.put("id", jsonObjDetail.getInt("id"));
                        map.put("title", jsonObjDetail.getString("name"));
                        map.put("url", jsonObjDetail.getString("fileurl"));
                        map.put("image", jsonObjDetail.getString("imgurl"));
                        map.put("view", jsonObjDetail.getInt("viewcount"));
                        map.put("like", jsonObjDetail.getInt("likecount"));
                        map.put("status", jsonObjDetail.getBoolean("status"));
                        map.put("type", jsonObjDetail.getBoolean("type"));
                        map.put("time", jsonObjDetail.getLong("liveduration"));
                        livesList.add(map);
                    }

                    // The adapter holds the same livesList object, so a full notify picks up the
                    // in-place changes.
                    dataAdapter.notifyDataSetChanged();

                    // Advanced only here, after rows are added; for example, after page 1 succeeds
                    // the next load-more asks for page 2.
                    iCurPage += 1;
                    // The empty-data placeholder covers layAll only when no rows exist at all
                    // after this response.
                    if (livesList.size() <= 0) {
                        UiUtils.showNullData(context, true, (ViewGroup) findViewById(R.id.layAll),
                                R.drawable.icon_null_data, getString(R.string.LiveChoice_NoDataHint), "");
                    } else {
                        UiUtils.showNullData(context, false, (ViewGroup) findViewById(R.id.layAll),
                                0, "", "");
                    }

                    // For example, with count 20: after page 1 there are 14 rows, which is under
                    // 20, so load-more stays on; after page 2 there are 20 rows, so it turns off.
                    refreshLayout.setNoMoreData(livesList.size() >= totalNums);
                    // The same callback serves both gestures, so it closes whichever indicator is
                    // active.
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }

                @Override
                public void ProcessStatusError(int errorType, int errorCode, String hintInfo) {
                    // The server hint is shown only when it is non-empty. iCurPage is not changed,
                    // so the next load-more asks for the same page.
                    if (hintInfo.length() > 0) CommonUtils.showShortToast(getBaseContext(), hintInfo);
                    if (refreshLayout.isRefreshing()) {
                        refreshLayout.finishRefresh();
                    } else {
                        refreshLayout.finishLoadMore();
                    }
                }
            });
        }

        // Each request asks for 14 items of page iCurPage; a failed put is only logged.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pageIndex", iCurPage);
            jsonObject.put("pageSize", 14);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handGetVideoList.requestWithLoadingType(need_loading, "/api/live/choicelist", 2, jsonObject.toString());
    }

    /**
     * Adds the header only when the adapter supports headers and has none yet, so calling this
     * again on the same adapter does not duplicate it.
     */
    private void setHeaderView(RecyclerView recyclerView, View view) {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (!(adapter instanceof HeaderRecyclerViewAdapter)) return;

        HeaderRecyclerViewAdapter headerRecyclerViewAdapter = (HeaderRecyclerViewAdapter) adapter;
        if (headerRecyclerViewAdapter.getHeaderViewsCount() == 0) headerRecyclerViewAdapter.addHeaderView(view);
    }

    /**
     * Resumes setup after the login screen returns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 登录返回
        if (requestCode == REQUEST_CODE_LOGIN) {
            // Success runs the same sequence as a logged-in onCreate: build the UI, then load both
            // lists with the loading view shown.
            if (resultCode == RESULT_OK) {
                InitUI();
                getVideoHotLive();
                getVideoList(true);
            } else {
                // Any other result closes this screen, so it is never shown logged out.
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_choice);
        context = this;

        // “标题”栏
        LinearLayout layTitleTop = findViewById(R.id.layTitleTop);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) layTitleTop.getLayoutParams();
        // The bar height is the status-bar height plus the title-bar dimension; for example, 24 px
        // + 48 px gives 72 px.
        layoutParams.height = CommonUtils.getStatusBarHeight(context) + (int) getResources().getDimension(R.dimen.titlebar_height);
        layTitleTop.setLayoutParams(layoutParams);

        View layTitle = findViewById(R.id.layTitle);
        // The title row is made transparent and its divider hidden, with white text and a white
        // back icon on the clBackTitle background of the outer bar.
        layTitle.setBackgroundColor(getResources().getColor(R.color.transparent));
        View viewTitle = findViewById(R.id.viewTitle);
        viewTitle.setVisibility(View.GONE);
        layTitleTop.setBackgroundColor(getResources().getColor(R.color.clBackTitle));
        TextView tvTitle = findViewById(R.id.txtTitle);
        tvTitle.setTextColor(getResources().getColor(R.color.white));
        tvTitle.getPaint().setFakeBoldText(true);
        ImageButton btnBack = findViewById(R.id.btnTitleBack);
        btnBack.setImageDrawable(getResources().getDrawable(R.drawable.new_title_back_witle));


        hotList = new ArrayList<>();
        livesList = new ArrayList<>();

        initTitle(R.string.Tilte_LiveChoice);
        setTitleMenuWhite(null, null);

        // The lists must exist before InitUI, because DataAdapter captures livesList when it is
        // built. Logged out, nothing loads until login returns RESULT_OK.
        if (AppConstants.isLogin) {
            InitUI();
            getVideoHotLive();
            getVideoList(true);
        } else {
            Intent intent = new Intent(context, LoginActivity.class);
            startActivityForResult(intent, REQUEST_CODE_LOGIN);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // May still be null if login never succeeded. Stopping ends the carousel's automatic
        // paging.
        if (decoratorLayout != null) {
            decoratorLayout.stop();
        }
    }

    /**
     * Binds livesList rows, each with a thumbnail, a title, a duration, view and like counts, and
     * a play overlay. It keeps the list reference it was given, so the activity's changes to
     * livesList show after a notify.
     */
    private class DataAdapter extends RecyclerView.Adapter<DataAdapter.MyViewHolder> {
        private LayoutInflater mLayoutInflater;
        List<Map<String, Object>> mDataList;

        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView ivPhoto;
            TextView tvTitle;
            LinearLayout layViewLike;
            TextView tvTime;
            TextView tvView;
            TextView tvLike;
            RelativeLayout layPlay;

            MyViewHolder(View view) {
                super(view);
                ivPhoto = view.findViewById(R.id.ivPhoto);
                tvTitle = view.findViewById(R.id.tvTitle);
                layViewLike = view.findViewById(R.id.layViewLike);
                tvTime = view.findViewById(R.id.tvTime);
                tvView = view.findViewById(R.id.tvView);
                tvLike = view.findViewById(R.id.tvLike);
                layPlay = view.findViewById(R.id.layPlay);
            }
        }

        DataAdapter(Context context, List<Map<String, Object>> list) {
            mLayoutInflater = LayoutInflater.from(context);
            mDataList = list;
        }

        @Override
        public int getItemCount() {
            return mDataList.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder myViewHolder, int i) {
            Map<String, Object> map = mDataList.get(i);
            // Loads the thumbnail with 3-unit rounded corners and a placeholder drawable.
            GlideUtils.loadRoundedImageWithPlaceholder(context, map.get("image").toString(), R.drawable.icon_default_round_3dp, myViewHolder.ivPhoto, 3);


            // Official items get an icon before the title. For example, the title "Demo" becomes "
            // Demo", and its first space is drawn as the icon.
            boolean type = (boolean) map.get("type");
            if (type) {
                //设置图片显示
                final String str = "  " + map.get("title").toString();
                SpannableString spannableString = new SpannableString(str);
                ImageSpan imageSpan = new ImageSpan(context, R.drawable.icon_live_official);
                // The span covers index 0 only (the end index 1 is exclusive), so the icon
                // replaces the first space and the second space leaves a gap before the title.
                spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                myViewHolder.tvTitle.setText(spannableString);
            } else {
                myViewHolder.tvTitle.setText(map.get("title").toString());
            }


            // Live rows show the play overlay, hide the duration and view count, and left-align
            // the counts row. Other rows do the reverse. The duration text is set even when it is
            // hidden.
            boolean status = (boolean) map.get("status");
            myViewHolder.tvTime.setVisibility(status ? View.GONE : View.VISIBLE);
            myViewHolder.tvTime.setText(getString(R.string.LiveChoice_TimeLenHint) + CommonUtils.formatDuration((long) map.get("time")));

            if (status) {
                myViewHolder.layViewLike.setGravity(Gravity.LEFT);
            } else {
                myViewHolder.layViewLike.setGravity(Gravity.RIGHT);
            }
            myViewHolder.tvView.setVisibility(status ? View.GONE : View.VISIBLE);
            myViewHolder.tvView.setText(map.get("view").toString());
            myViewHolder.tvLike.setText(map.get("like").toString());

            myViewHolder.layPlay.setVisibility(status ? View.VISIBLE : View.GONE);

            // The tag stores the bound position, because recycled views are rebound and the click
            // must read the current row from livesList.
            myViewHolder.itemView.setTag(i);
            myViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = (int) view.getTag();
                    Intent intent = new Intent(context, VideoPlayerActivity.class);
                    intent.putExtra("id", livesList.get(position).get("id").toString());
                    intent.putExtra("title", livesList.get(position).get("title").toString());
                    intent.putExtra("url", livesList.get(position).get("url").toString());
                    intent.putExtra("image", livesList.get(position).get("image").toString());
                    startActivity(intent);
                }
            });
            // The play overlay carries the item id in its tag and opens the live screen with it.
            myViewHolder.layPlay.setTag(map.get("id"));
            myViewHolder.layPlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, LiveVideoActivity.class);
                    intent.putExtra("id", view.getTag().toString());
                    startActivity(intent);
                }
            });

        }

        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // Inflated against the parent for its layout params but not attached, since
            // RecyclerView attaches the view itself.
            return new MyViewHolder(mLayoutInflater.inflate(R.layout.list_live_choice, viewGroup, false));
        }
    }

    /**
     * Carousel page holder. createView inflates the banner layout and keeps an inner holder for
     * its views. UpdateUI reads each field from hotList at the given position, not from the data
     * argument.
     */
    private class BanerViewHolder implements Holder<Map<String, String>> {
        private MyViewHolder holder;

        @Override
        public View createView(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.list_live_choice_banner, null);
            holder = new MyViewHolder(view);
            return holder.itemView;
        }

        @Override
        public void UpdateUI(Context context, final int position, Map<String, String> data) {
            // Status picks the live or history badge and text. Live pages show the support count
            // and hide tvHot; other pages hide the count and show tvHot.
            boolean status = (boolean) hotList.get(position).get("status");

            GlideUtils.loadRoundedImageWithPlaceholder(context, hotList.get(position).get("image").toString(), R.drawable.icon_default_round_5dp, holder.ivPhoto, 5);
            GlideUtils.loadCircleImage(context, hotList.get(position).get("photo").toString(), R.drawable.user_icon_without_login, holder.ivOwnerPhoto);
            holder.tvOwnerName.setText(hotList.get(position).get("name").toString());
            holder.tvTitle.setText(hotList.get(position).get("title").toString());

            holder.tvStatus.setBackground(getResources().getDrawable(status ? R.drawable.bg_live_choice_text_left_ing : R.drawable.bg_live_choice_text_left_his));
            holder.tvStatus.setText(getString(status ? R.string.LiveChoice_LivingHint : R.string.LiveChoice_HistoryHint));
            // The view count is joined with a hint string, for example 120 followed by the hint
            // text.
            holder.tvView.setText(hotList.get(position).get("view") + getString(R.string.LiveChoice_ViewNumsHint));

            holder.laySupport.setVisibility(status ? View.VISIBLE : View.GONE);
            holder.tvSupportNums.setText(hotList.get(position).get("like") + "");

            holder.tvHot.setVisibility(status ? View.GONE : View.VISIBLE);

        }

        /**
         * Looks up the banner layout's views once per created page.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {
            ImageView ivPhoto, ivOwnerPhoto;
            TextView tvTitle, tvStatus;
            TextView tvOwnerName, tvView;
            LinearLayout laySupport;
            TextView tvSupportNums;
            TextView tvHot;

            MyViewHolder(View view) {
                super(view);
                ivOwnerPhoto = view.findViewById(R.id.ivOwnerPhoto);
                tvOwnerName = view.findViewById(R.id.tvOwnerName);

                ivPhoto = view.findViewById(R.id.ivPhoto);
                tvTitle = view.findViewById(R.id.tvTitle);
                tvStatus = view.findViewById(R.id.tvStatus);
                tvView = view.findViewById(R.id.tvView);

                laySupport = view.findViewById(R.id.laySupport);
                tvSupportNums = view.findViewById(R.id.tvSupportNums);
                tvHot = view.findViewById(R.id.tvHot);
            }
        }
    }

    /**
     * Header row that holds the carousel and the dot strip. Building it stores both views in the
     * activity's fields for the hot-list callback.
     */
    class SampleHeader extends LinearLayout {
        private SampleHeader(Context context) {
            super(context);
            init(context);
        }

        public SampleHeader(Context context, AttributeSet attrs) {
            super(context, attrs);
            init(context);
        }

        public SampleHeader(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init(context);
        }

        /**
         * Inflates the header layout into this view and sets up the carousel. The library's own
         * point view is hidden because the activity draws its dots in layDotList.
         */
        private void init(Context context) {
            View view = LinearLayout.inflate(context, R.layout.layout_live_choice_header, this);
            layDotList = view.findViewById(R.id.layDotList);
            decoratorLayout = view.findViewById(R.id.decoratorLayout);
            decoratorLayout.setDuration(3000L);
            decoratorLayout.setPointViewVisible(false);
            // Highlights the dot for the shown page. For example, with three dots, selecting page
            // 2 marks dot 2 as selected and dots 0 and 1 as default.
            decoratorLayout.setOnViewPagerChangeListener(new DecoratorLayout.OnViewPagerChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    // Stays null until the first hot list that has items.
                    if (mImageViews != null) {
                        for (int i = 0; i < mImageViews.length; i++) {
                            if (position == i) {
                                mImageViews[i].setBackgroundResource(R.drawable.bg_live_banner_select);
                            } else {
                                mImageViews[i].setBackgroundResource(R.drawable.bg_live_banner_default);
                            }
                        }
                    }
                }
            });

        }
    }
}
