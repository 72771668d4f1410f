/*
 * Shows the user's balance-change history as a paged list, fetched with the "getUserTradeHistory"
 * request through HandlerThread and shown by MyHistoryAdapter. Four shared fields drive each
 * request. refreshFlag chooses prepend ("1", pull-to-refresh) or append ("0", load more and new
 * filters), lastTradeId marks where paging continues, tradeType filters by type, and tradeTime
 * filters by month. Each trigger (type dialog, swipe, adapter load-more, month picker) sets these
 * fields and then calls loadHistory. The single success callback merges the returned groups into
 * historyList, refreshes the adapter, and updates the refresh spinner, the load-more footer and
 * the empty-state view.
 */
package com.qh.common;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qh.qh2298.R;
import com.qh.qh2298.adpater.MyHistoryAdapter;
import com.qh.utils.HandlerThread;
import com.qh.widget.DialogTradeTypeSelect;
import com.qh.widget.MyActivity;
import com.qh.widget.MyLoadRecycleView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserMoneyHistoryActivity extends MyActivity {
    /**
     * Sent as a string with every request.
     */
    private static final int PAGE_SIZE = 15;
    /**
     * Each entry is one group from tradeAllList, with the keys income, expend, time and tradeList.
     * tradeList stays a raw JSON array string and is parsed again in onRefresh. This same list
     * object is passed to the adapter, and adapter.refresh() is called after each change to it.
     */
    private List<Map<String, String>> historyList;
    /**
     * Holds only the items of the latest response until they are merged into historyList.
     */
    private List<Map<String, String>> newItems;

    private MyHistoryAdapter adapter;

    MyLoadRecycleView recycleView;
    SwipeRefreshLayout refreshLayout;
    /**
     * Footer widgets passed in by the adapter's load-more and date callbacks. They are null until
     * one of those callbacks fires, hence the null checks in the response handler.
     */
    ProgressBar loadMoreProgress;
    TextView loadMoreText;

    LinearLayout emptyLayout;
    TextView timeText;
    ImageView dateImage;
    View footerView;

    private HandlerThread handlerThread;
    /**
     * Starts at "0"; a new type or month sets it to "", and pull-to-refresh sets it to the newest
     * trade id.
     */
    private String lastTradeId = "0";
    private String tradeType = "0";
    /**
     * Month filter in yyyy/MM form, empty when no month is chosen.
     */
    private String tradeTime = "";
    /**
     * "1" asks for entries newer than lastTradeId and prepends them; "0" appends. It is sent as
     * qORh.
     */
    String refreshFlag = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_money_histroy);
        setTitleBar(R.string.Title_MoneyHistroy);
        findViewById(R.id.btnTitleMenu).setVisibility(View.GONE);

        emptyLayout = (LinearLayout) findViewById(R.id.reSetLayout);
        timeText = (TextView) findViewById(R.id.time);
        dateImage = (ImageView) findViewById(R.id.imgDate);

        TextView title2 = (TextView) findViewById(R.id.btnTitleLabel1);
        title2.setText("类型");
        title2.setVisibility(View.VISIBLE);
        title2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogTradeTypeSelect select = new DialogTradeTypeSelect(UserMoneyHistoryActivity.this);
                select.setOnTradeTypeSelectListener(new DialogTradeTypeSelect.OnTradeTypeSelectListener() {
                    @Override
                    public void onSelected(String type, String id) {
                        Toast.makeText(UserMoneyHistoryActivity.this, type, Toast.LENGTH_LONG).show();
                        // A new type restarts the list: the list is cleared and lastTradeId
                        // emptied before loading. tradeTime is kept, so an earlier month choice
                        // still applies.
                        tradeType = id;
                        refreshFlag = "0";
                        lastTradeId = "";
                        historyList.clear();
                        loadHistory(true);
                    }
                });
                select.show();
            }
        });
        recycleView = (MyLoadRecycleView) findViewById(R.id.loadRecycleView);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swRefresh);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The newest id comes from the first trade in the first group's tradeList. If that
                // JSON fails to parse, lastTradeId keeps its previous value. With an empty list,
                // "0" is sent instead.
                if (historyList.size() > 0) {
                    String lastTradeList = historyList.get(0).get("tradeList");
                    try {
                        JSONArray nowArray = new JSONArray(lastTradeList);
                        JSONObject object = nowArray.getJSONObject(0);
                        lastTradeId = object.getString("id");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    refreshFlag = "1";
                } else {
                    lastTradeId = "0";
                    refreshFlag = "1";
                }
                // Pull-to-refresh drops any month filter.
                tradeTime = "";
                loadHistory(false);
            }
        });

        historyList = new ArrayList<Map<String, String>>();
        LinearLayoutManager localLayoutManager = new LinearLayoutManager(this);
        recycleView.setLayoutManager(localLayoutManager);
        // The handler must exist before the first loadHistory, because loadHistory calls
        // handlerThread.startRequest.
        adapter = new MyHistoryAdapter(UserMoneyHistoryActivity.this, historyList, lastTradeId);
        recycleView.setAdapter(adapter);

        initRequestHandler();
        loadHistory(true);

        adapter.setOnLoadMoreListener(new MyHistoryAdapter.OnLoadMoreListener() {
            @Override
            public void onLoadMore(ProgressBar load, TextView text, String tradeId) {
                loadMoreText = text;
                refreshFlag = "0";
                lastTradeId = tradeId;
                tradeTime = "";
                loadHistory(false);
                loadMoreProgress = load;
            }
        });
        adapter.setOnDateClickListener(new MyHistoryAdapter.OnDateClickListener() {
            @Override
            public void onDateClick(ProgressBar progress, TextView text) {
                // The picker's confirm button clears the list and reloads it for the chosen month.
                showDatePicker();
                loadMoreProgress = progress;
                loadMoreText = text;
            }
        });
    }

    /**
     * Builds the JSON request body from the session credentials and the current paging and filter
     * fields, then starts the request. The boolean is passed unchanged to startRequest.
     */
    private void loadHistory(boolean visible) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("userId", UserSession.userId);
            jsonObject.put("userPwd", UserSession.userPwd);
            jsonObject.put("pageSize", String.valueOf(PAGE_SIZE));
            jsonObject.put("qORh", refreshFlag);
            jsonObject.put("tradeId", lastTradeId);
            jsonObject.put("tradeTime", tradeTime);
            jsonObject.put("tradeType", tradeType);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handlerThread.startRequest(visible, "getUserTradeHistory", jsonObject.toString());
    }


    private void initRequestHandler() {
        handlerThread = new HandlerThread(this, true);
        handlerThread.setLayouts((FrameLayout) findViewById(R.id.layAll),
                (LinearLayout) findViewById(R.id.layDispAll));
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
                            @Override
                            public void ProcessStatusError(int type, int status, String memo) {
                            }

                            @Override
                            public void ProcessStatusSuccess(JSONObject response) throws Exception {
                                // If returnData or tradeAllList is an empty string, parsing is
                                // skipped and control goes straight to the empty check below.
                                if (response.getString("returnData").length() > 0) {
                                    JSONObject nearJson = response.getJSONObject("returnData");
                                    if (nearJson.getString("tradeAllList").length() > 0) {
                                        JSONArray nowArray = nearJson.getJSONArray("tradeAllList");
                                        if (nowArray.length() > 0) {
                                            newItems = new ArrayList<Map<String, String>>();
                                            for (int i = 0; i < nowArray.length(); i++) {
                                                JSONObject tradeDetail = nowArray.getJSONObject(i);
                                                Map<String, String> listItem = new HashMap<String, String>();
                                                listItem.put("income", tradeDetail.getString("income"));
                                                listItem.put("expend", tradeDetail.getString("expend"));
                                                listItem.put("time", tradeDetail.getString("time"));
                                                listItem.put("tradeList", tradeDetail.getString("tradeList"));
                                                newItems.add(listItem);
                                            }
                                            // A refresh prepends so that newer groups appear at
                                            // the top; every other load appends.
                                            if (refreshFlag.equals("1")) {
                                                historyList.addAll(0, newItems);
                                            } else {
                                                historyList.addAll(newItems);
                                            }
                                            adapter.refresh();
                                            refreshLayout.setRefreshing(false);
                                            if (loadMoreText != null) {
                                                loadMoreText.setVisibility(View.VISIBLE);
                                                // After a non-empty page the footer shows its
                                                // load-more prompt again and the progress bar is
                                                // hidden.
                                                loadMoreText.setText("点击加载更多");
                                            }
                                            if (loadMoreProgress != null) {
                                                loadMoreProgress.setVisibility(View.GONE);
                                            }
                                        } else {
                                            // An empty page means there is nothing more to load:
                                            // the footer text is hidden and a toast says that
                                            // everything is loaded.
                                            refreshLayout.setRefreshing(false);
                                            if (loadMoreText != null) {
                                                loadMoreText.setVisibility(View.GONE);
                                            }
                                            Toast.makeText(UserMoneyHistoryActivity.this, "已经加载全部", Toast.LENGTH_SHORT).show();
                                            if (loadMoreProgress != null) {
                                                loadMoreProgress.setVisibility(View.GONE);
                                            }
                                        }
                                    }
                                }
                                // Runs after every successful response, including one that parsed
                                // nothing. With no entries at all, the empty layout shows the
                                // current month filter, and its date icon opens the picker so
                                // another month can be tried.
                                if (historyList.size() <= 0) {
                                    adapter.refresh();
                                    if (loadMoreText != null) {
                                        loadMoreText.setVisibility(View.GONE);
                                    }
                                    refreshLayout.setRefreshing(false);
                                    emptyLayout.setVisibility(View.VISIBLE);
                                    timeText.setText(tradeTime);
                                    dateImage.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            showDatePicker();
                                        }
                                    });
                                } else {
                                    refreshLayout.setRefreshing(false);
                                    emptyLayout.setVisibility(View.GONE);
                                }
                            }
                        }
        );
    }

    @SuppressLint("SimpleDateFormat")
    private void showDatePicker() {
        // Gravity is set before show() so the dialog opens at the bottom. The window content is
        // then replaced with the custom picker layout at full width.
        final AlertDialog dialog = new AlertDialog.Builder(UserMoneyHistoryActivity.this).create();
        dialog.getWindow().getAttributes().gravity = Gravity.BOTTOM;//显示在底部的对话框
        dialog.show();

        Window window = dialog.getWindow();
        if (window != null) {
            window.setContentView(R.layout.datepicker_layout);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            DatePicker datePicker = (DatePicker) window.findViewById(R.id.dpPicker);
            // Starts at today. onDateChanged keeps the calendar in step with the picker, and only
            // the year and month reach the yyyy/MM string.
            final Calendar calendar = Calendar.getInstance();
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM");

            // 隐藏日期选择器中的“日”列，只选择年月
            ((ViewGroup)((ViewGroup)datePicker.getChildAt(0)).getChildAt(0)).getChildAt(2).setVisibility(View.GONE);
            //动态时间选择
            datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                    new DatePicker.OnDateChangedListener() {
                        @Override
                        public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            calendar.set(year, monthOfYear, dayOfMonth);
                        }
                    });
            RelativeLayout yes = (RelativeLayout) window.findViewById(R.id.YES);
            yes.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Confirming formats the picked month as a four-digit year, a slash and a
                    // two-digit month. It then clears the list and loads from the start with that
                    // filter.
                    tradeTime = sdf.format(calendar.getTime());
                    refreshFlag = "0";
                    lastTradeId = "";
                    historyList.clear();
                    loadHistory(false);
                    Toast.makeText(UserMoneyHistoryActivity.this, sdf.format(calendar.getTime()), Toast.LENGTH_LONG).show();
                    dialog.cancel();
                }
            });
            RelativeLayout no = (RelativeLayout) window.findViewById(R.id.NO);
            no.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
        }
    }

}
