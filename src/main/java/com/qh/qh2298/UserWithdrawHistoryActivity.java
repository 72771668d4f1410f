/*
 * Shows the user's withdrawal records page by page, grouped under month headers, with filters for
 * withdrawal type and month. Every trigger calls doSearchAction, which sends the filters and the
 * paging cursor through handlerGetHistory. Triggers are the first load, pull to refresh, a type
 * choice, a month choice and load more. The success callback flattens each month's records into
 * listMoneyHistory rows, advances tradeId and refreshes MyHistoryAdapter. The reset paths
 * (refresh, type and month choices) clear listMoneyHistory and monthRecord before requesting, so
 * headers and paging start over.
 */
package com.qh.qh2298;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.qh.common.AppConstants;
import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.app.utils.ViewHolder;
import com.qh.widget.BaseListAdapter;
import com.qh.widget.LoadMoreListView;
import com.qh.widget.MyActivity;
import com.qh.widget.RefreshableView;
import com.qh.widget.TradeTypeDialog;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserWithdrawHistoryActivity extends MyActivity {

    private RefreshableView refreshableView1 = null;
    private LoadMoreListView loadMoreListView1 = null;

    private HandlerThread handlerGetHistory;
    private MyHistoryAdapter adapter;
    private List<Map<String, String>> listMoneyHistory;

    /**
     * Paging cursor holding the "no" of the last row received, sent back so the next page
     * continues after it. Refresh and a type choice reset it to "", a month choice resets it to
     * "0".
     */
    private String tradeId = "";
    /**
     * Type filter sent with every request. It starts as "0", takes the value chosen in the type
     * dialog, and becomes "" when a month is picked.
     */
    private String tradeType = "0";
    /**
     * Month filter in "yyyy/MM" form as built in onDateSet. It is empty until a month is picked,
     * and neither refresh nor a type choice clears it.
     */
    String tradeTime = "";
    /**
     * Months that already have a header, in arrival order. A month that spans two pages therefore
     * gets only one header.
     */
    private Set<String> monthRecord = new LinkedHashSet<>();

    /**
     * First month added to monthRecord since it was last cleared. The adapter shows the month
     * picker control only on that month's header.
     */
    private String lastMonth = "";

    /**
     * Sends one page request. isRefresh is passed on unchanged: true for the first load and every
     * reset, false for load more.
     */
    private void doSearchAction(boolean isRefresh) {
        JSONObject jsonDatas = new JSONObject();

        try {
            jsonDatas.put("userId", AppConstants.userName);
            jsonDatas.put("userPwd", AppConstants.loginPwd);
            // Page size 14 pairs with the multiple-of-14 test that decides whether load more stays
            // enabled.
            jsonDatas.put("pageSize", "14");
            jsonDatas.put("qORh", "0");
            jsonDatas.put("tradeId", tradeId);
            jsonDatas.put("tradeTime", tradeTime);
            jsonDatas.put("tradeType", tradeType);

        } catch (Exception e) {
            e.printStackTrace();
        }

        handlerGetHistory.requestWithLoading(isRefresh, "getUserWithdrewHistoryNew", jsonDatas.toString());
    }

    /**
     * Creates the request handler bound to the loading views and installs the callbacks that turn
     * replies into rows. It must run before the first doSearchAction.
     */
    private void initUserWithdrewHistoryHancle() {
        this.handlerGetHistory = new HandlerThread(this, true);
        this.handlerGetHistory.bindLoadingView((FrameLayout) findViewById(R.id.layAll), (LinearLayout) findViewById(R.id.layDispAll));

        this.handlerGetHistory.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusError(int type, int status, String msg) {
                // A failed pull to refresh shows the message as a toast and closes the refresh
                // header. A failed load more shows the list's error state instead.
                if (refreshableView1.isRefreshing()) {
                    CommonUtils.showLongToast(UserWithdrawHistoryActivity.this, msg);
                    refreshableView1.finishRefresh();
                } else
                    loadMoreListView1.showError();
            }

            @Override
            public void ProcessStatusSuccess(JSONObject jsonDoc) throws Exception {
                String retData = jsonDoc.getString("returnData");

                // returnData is first read as a string so that an empty value skips parsing. The
                // load-more flag and the refresh or footer state below are still updated in that
                // case.
                if (retData.length() > 0) {
                    JSONObject updatemake = jsonDoc.getJSONObject("returnData");
                    JSONArray items = updatemake.getJSONArray("monthList");

                    if (items.length() > 0) {
                        findViewById(R.id.noItemMessage).setVisibility(View.GONE);

                        // Each month entry holds its label, its total and its records. The records
                        // are flattened into one row per withdrawal.
                        for (int i = 0; i < items.length(); i++) {
                            String time = "";
                            String moneyAll = "";
                            JSONObject data1 = items.getJSONObject(i);
                            time = data1.getString("time");
                            moneyAll = data1.getString("moneyAll");
                            JSONArray withdrewList = data1.getJSONArray("withdrewList");
                            for (int ii = 0; ii < withdrewList.length(); ii++) {
                                JSONObject data2 = withdrewList.getJSONObject(ii);
                                Map<String, String> obj = new HashMap<String, String>();
                                obj.put("no", data2.getString("no"));
                                obj.put("timeUpload", data2.getString("timeUpload"));
                                obj.put("timeDone", data2.getString("timeDone"));
                                obj.put("bankName", data2.getString("bankName"));
                                obj.put("bankCard", data2.getString("bankCard"));
                                obj.put("money", data2.getString("money"));
                                obj.put("status", data2.getString("status"));
                                // The memo arrives URL-encoded and is decoded as UTF-8 before it
                                // is stored.
                                obj.put("memo", URLDecoder.decode(data2.getString("memo"), "UTF-8"));
                                // Only the first row of a month not yet in monthRecord carries
                                // "time", plus "moneyAll" when that is non-empty. For example,
                                // months A with 3 rows and B with 2 rows put header keys on rows 0
                                // and 3.
                                if (!monthRecord.contains(time) && time != null && time.length() != 0) {
                                    obj.put("time", time);
                                    if (moneyAll != null && moneyAll.length() != 0) {
                                        obj.put("moneyAll", moneyAll);
                                    }
                                }
                                // The last record of each month overwrites tradeId, so after the
                                // loop it holds the page's final record for the next request.
                                if (ii == withdrewList.length() - 1) {
                                    tradeId = data2.getString("no");
                                }
                                listMoneyHistory.add(obj);
                                monthRecord.add(time);
                                // The size is 1 only while the first month's rows are added after
                                // a clear, so lastMonth ends up as the list's first month.
                                if (monthRecord.size() == 1) {
                                    Iterator<String> it = monthRecord.iterator();
                                    lastMonth = it.next();
                                }
                                time = "";
                                moneyAll = "";
                            }
                        }
                    } else {
                        // The empty message appears only when the list holds no rows, which
                        // covers a first page and a month search alike.
                        if (listMoneyHistory.isEmpty()) {
                            findViewById(R.id.noItemMessage).setVisibility(View.VISIBLE);
                        }
                    }

                    adapter.notifyDataSetChanged();
                }

                // More pages are expected while the row count is a non-zero multiple of 14. For
                // example, 28 rows gives true and 27 gives false. Zero rows gives false.
                loadMoreListView1.setCanLoadMore((listMoneyHistory.size() > 0 && listMoneyHistory.size() % 14 == 0));

                // Ends whichever state the request started from: the refresh header if a refresh
                // is running, otherwise the list footer.
                if (refreshableView1.isRefreshing()) {
                    refreshableView1.finishRefresh();
                } else
                    loadMoreListView1.showNoMore();
            }
        });
    }

    /**
     * Opens the month picker at the current year and month. Its View parameter matches the
     * click-handler signature.
     */
    public void PickMonth(View v) {
        Calendar calendar = Calendar.getInstance(Locale.CHINA);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new MonPickerDialog(this, DatePickerDialog.THEME_HOLO_LIGHT, mDateSetListener, year, month, day);
        dialog.show();
    }

    private DatePickerDialog.OnDateSetListener mDateSetListener =
            new DatePickerDialog.OnDateSetListener() {

                // Turns the picked month into "yyyy/MM". monthOfYear is zero-based, so 2 becomes
                // "03" and 11 becomes "12". The list is then emptied and the first page for that
                // month is requested with the type filter cleared.
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    String yearString = String.valueOf(year);
                    String monthOfYearString;
                    if (monthOfYear < 9) {
                        monthOfYearString = "0" + String.valueOf(monthOfYear + 1);
                    } else {
                        monthOfYearString = String.valueOf(monthOfYear + 1);
                    }
                    tradeTime = yearString + "/" + monthOfYearString;
                    tradeId = "0";
                    tradeType = "";
                    monthRecord.clear();
                    listMoneyHistory.clear();
                    doSearchAction(true);
                }
            };


    /**
     * Date picker dialog narrowed to year and month, with a title that follows the current choice.
     */
    public class MonPickerDialog extends DatePickerDialog {

        MonPickerDialog(Context context, int theme, OnDateSetListener listener,
                        int year, int monthOfYear, int dayOfMonth) {
            super(context, theme, listener, year, monthOfYear, dayOfMonth);
            // Adds 1 to the zero-based month so the title reads the calendar month.
            setTitle(year + "年" + (monthOfYear + 1) + "月");

            // hide the day column so only year and month can be picked
            ViewGroup p1 = (ViewGroup) getDatePicker().getChildAt(0);
            ViewGroup p2 = (ViewGroup) p1.getChildAt(0);
            p2.getChildAt(2).setVisibility(View.GONE);

        }

        @Override
        public void onDateChanged(@NonNull DatePicker view, int year, int month, int day) {
            super.onDateChanged(view, year, month, day);
            // Keeps the title in step each time the picker's values change.
            setTitle(year + "年" + (month + 1) + "月");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_withdrew_histroy);

        initTitle(R.string.Title_WithdrawHistroy);

        setTitleMenu(null, null);

        // Its callbacks read refreshableView1, loadMoreListView1 and listMoneyHistory, which are
        // only assigned further down in this method.
        initUserWithdrewHistoryHancle();

        doSearchAction(true);

        findViewById(R.id.btnTitleMenu).setVisibility(View.GONE);

        TextView btnDate = findViewById(R.id.btnTitleLabel1);
        // The title label serves as the type filter button.
        btnDate.setText("类型");
        btnDate.setVisibility(View.VISIBLE);

        btnDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TradeTypeDialog dialog = new TradeTypeDialog(UserWithdrawHistoryActivity.this, tradeType, false);
                dialog.setCallBack(new TradeTypeDialog.OnTradeTypeListener() {
                    @Override
                    public void callBack(String tradeType1, String tradeValue) {
                        tradeType = tradeValue;
                        tradeId = "";
                        monthRecord.clear();
                        listMoneyHistory.clear();
                        doSearchAction(true);
                    }
                });
                dialog.show();
            }
        });

        refreshableView1 = findViewById(R.id.refreshableView);

        refreshableView1.setRefreshListener(new RefreshableView.RefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh restarts from the first page with the current type and month
                // filters.
                tradeId = "";
                monthRecord.clear();
                listMoneyHistory.clear();
                doSearchAction(true);
            }
        }, 63);

        loadMoreListView1 = findViewById(R.id.loadMoreListView);

        loadMoreListView1.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            public void onLoadMore() {
                // Load more sends the current cursor and filters with refresh false, so the new
                // rows are appended to the existing list.
                doSearchAction(false);
            }
        });

        loadMoreListView1.setCacheColorHint(getResources().getColor(R.color.nil));

        this.listMoneyHistory = new ArrayList<Map<String, String>>();
        this.adapter = new MyHistoryAdapter(this, this.listMoneyHistory);
        loadMoreListView1.setAdapter(this.adapter);

        loadMoreListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A null item is not a data row, and clicking it asks the list to retry loading.
                if (adapterView.getAdapter().getItem(i) == null) {
                    loadMoreListView1.retryLoad();
                    return;
                }

                Intent itDetail = new Intent(UserWithdrawHistoryActivity.this, UserWithdrawDetailActivity.class);
                // The whole row map, header keys included, goes to the detail screen under
                // "moneyHistroy". The rows are HashMaps, so the Serializable cast holds.
                itDetail.putExtra("moneyHistroy", (Serializable) listMoneyHistory.get(i));
                startActivity(itDetail);
            }
        });
    }

    /**
     * Draws one withdrawal per row, with a month header above the rows that carry the header keys.
     */
    private class MyHistoryAdapter extends BaseListAdapter {
        MyHistoryAdapter(Context context, List<Map<String, String>> list) {
            super(context, list);
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = ViewHolder.get(mContext, convertView, parent, R.layout.list_withdraw_histroy);
            String timeUpload = mList.get(position).get("timeUpload");
            String bankName = mList.get(position).get("bankName");
            String bankCard = mList.get(position).get("bankCard");
            String money = mList.get(position).get("money");
            String status = mList.get(position).get("status");
            String time = mList.get(position).get("time");
            String moneyAll = mList.get(position).get("moneyAll");

            // The header appears only when time and moneyAll are both non-empty. A first-of-month
            // row whose total was empty therefore gets no header.
            if (time != null && moneyAll != null && time.length() != 0 && moneyAll.length() != 0) {
                vh.findView(R.id.header).setVisibility(View.VISIBLE);
                ((TextView) vh.findView(R.id.time)).setText(time);
                ((TextView) vh.findView(R.id.moneyAll)).setText("提现成功" + " " + "￥" + moneyAll);
                // Only the first month's header shows the month picker control.
                if (lastMonth.equals(time)) {
                    vh.findView(R.id.dataPicker).setVisibility(View.VISIBLE);
                } else {
                    vh.findView(R.id.dataPicker).setVisibility(View.GONE);
                }
            } else {
                vh.findView(R.id.header).setVisibility(View.GONE);
            }
            ((TextView) vh.findView(R.id.timeDone)).setText(timeUpload);
            ((TextView) vh.findView(R.id.bankName)).setText(bankName);
            ((TextView) vh.findView(R.id.bankCard)).setText(bankCard);
            ((TextView) vh.findView(R.id.money)).setText(money);
            // Status "0" is shown as processing in orange, "1" as success in green, and "-1" as
            // failed.
            if (status.equals("0")) {
                ((TextView) vh.findView(R.id.status)).setText("处理中");
                ((TextView) vh.findView(R.id.status)).setTextColor(getResources().getColor(R.color.orange));
            } else if (status.equals("1")) {
                ((TextView) vh.findView(R.id.status)).setText("成功");
                ((TextView) vh.findView(R.id.status)).setTextColor(getResources().getColor(R.color.clColorGreen));
            } else if (status.equals("-1")) {
                ((TextView) vh.findView(R.id.status)).setText("失败");
                ((TextView) vh.findView(R.id.status)).setTextColor(getResources().getColor(R.color.clColorDF));
            }
            return vh.getRootView();
        }

    }

}
