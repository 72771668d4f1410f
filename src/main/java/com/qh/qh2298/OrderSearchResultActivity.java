/*
 * Lists the orders that match a search keyword and lets the user act on each one from its row.
 * onCreate reads the keyword and loads page 1 through handlerSearch. Pull-to-refresh reloads page
 * 1, and load-more asks for the next page. processReturnDataSearchOrder fills listOrder, which is
 * the same list MySimpleAdapter draws, and the adapter picks each row's buttons from its status.
 * Each button first records the row in iDoneIndex, and later callbacks (onActivityResult, the
 * receive callbacks, pushToServer) change or remove that row and refresh the adapter. Confirming
 * receipt depends on is6DigitPassword, fetched at start-up: "0" opens a typed-password dialog, "1"
 * opens a six-digit keypad whose click handlers feed PasswordHandler.
 */
package com.qh.qh2298;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qh.common.AppConstants;
import com.qh.qh2298.adpater.OrderProductListAdapter;
import com.qh.qh2298.util.OrderOperationUtil;
import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.DialogSixDigitPWD;
import com.qh.widget.LoadMoreListView;
import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;
import com.qh.widget.RefreshableView;
import com.qh.widget.RoundDialog;

import java.io.Serializable;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderSearchResultActivity extends MyActivity {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to decide
     * whether to reload or to patch the row at iDoneIndex.
     */
    private static final int ORDER_PAY = 101;
    private static final int ORDER_CLOSE = 102;
    private static final int ORDER_SCORE = 103;
    private static final int ORDER_DETAIL = 104;
    private static final int ORDER_PAY_BATCH = 105;
    /**
     * Search keyword taken from the launching intent; a null value is sent to the server as an
     * empty string.
     */
    private String keyInput;
    private RefreshableView refreshableView;
    private LoadMoreListView loadMoreListView;
    private MySimpleAdapter adapter;
    private TextView tvTitle;
    private TextView noData;
    /**
     * Page index of the next request. It starts at 1, callers set it to 1 before a full reload,
     * and processReturnDataSearchOrder raises it after every successful response, even one that
     * carried no rows.
     */
    private int iCurPage = 1;
    /**
     * Total record count reported by the server as dataCount; load-more is switched off once
     * listOrder holds at least this many rows.
     */
    private int iAllRecordNums = 0;
    /**
     * Sent as orderType. After a row action, the value 0 patches the row in place and any other
     * value removes the row; the value 1 also shows a selection checkbox on each row.
     */
    private int iFilterType = 0;
    private HandlerThread handlerSearch = null;
    private LayoutInflater inflater = null;

    private PopupWindow popDispType = null;
    private RefreshableView refreshableView1 = null;
    private LoadMoreListView loadMoreListView1 = null;
    /**
     * Owned by the activity and handed to MySimpleAdapter as its data, so every change here must
     * be followed by adapter.notifyDataSetChanged.
     */
    private List<Map<String, String>> listOrder;
    private List<Map<String, String>> listGoods;
    /**
     * Index of the row whose button was last tapped, or -1 when its id was not found. Async
     * callbacks read it later, so it must still point at that row when the result arrives.
     */
    private int iDoneIndex = -1;

    private LinearLayout tabStrip;
    private List<String> tabs;
    /**
     * Written by getView for each row and read again later in the same call, where it is clamped
     * before indexing the status hint array.
     */
    int status;
    /**
     * Pay-password mode from getPayPwdStatus. It stays "-1" until that reply arrives, and any
     * value other than "0" or "1" makes receipt confirmation show a failure toast.
     */
    private String is6DigitPassword = "-1";
    private DialogSixDigitPWD dialogTradeTypeSelect;
    private View view;
    /**
     * Created only when the six-digit dialog opens; the click0 to clickDelete handlers forward
     * keys to it.
     */
    private PasswordHandler showStar;
    /**
     * sId1 holds the order id for the six-digit receipt path, because pushToServer reads it
     * instead of taking a parameter.
     */
    private String sId1 = "", sOrderId;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful results are handled; cancelled child screens leave the list as it is.
        if (resultCode == RESULT_OK) {
            // Detail and batch-pay results may have changed any order, so the whole list is
            // reloaded from page 1 with the wait dialog.
            if (requestCode == ORDER_DETAIL) {
                iCurPage = 1;
                doSearchOrderAction(true);
            } else if (requestCode == ORDER_PAY_BATCH) {
                iCurPage = 1;
                doSearchOrderAction(true);
            } else if (iDoneIndex >= 0) {
                // Payment counts only when the result extras carry orderOk equal to "1".
                // requireNonNull throws if the extras or that key are missing. A paid row moves to
                // status "2".
                if (requestCode == ORDER_PAY && Objects.requireNonNull(Objects.requireNonNull(data.getExtras()).getString("orderOk")).equals("1")) {
                    if (iFilterType == 0) {
                        listOrder.get(iDoneIndex).put("status", "2");
                    } else {
                        listOrder.remove(iDoneIndex);
                    }
                }

                // A closed order becomes status "5", which getView draws with only a delete
                // button.
                if (requestCode == ORDER_CLOSE) {
                    if (iFilterType == 0) {
                        listOrder.get(iDoneIndex).put("status", "5");
                    } else {
                        listOrder.remove(iDoneIndex);
                    }
                }

                // Scoring sets score to "1" rather than changing status.
                if (requestCode == ORDER_SCORE) {
                    if (iFilterType == 0) {
                        listOrder.get(iDoneIndex).put("score", "1");
                    } else {
                        listOrder.remove(iDoneIndex);
                    }
                }

                adapter.notifyDataSetChanged();
                // Removing the last row empties the list, so the empty-state view replaces the
                // list.
                if (listOrder.size() == 0) {
                    noData.setVisibility(View.VISIBLE);
                    loadMoreListView.setVisibility(View.GONE);
                } else {
                    noData.setVisibility(View.GONE);
                    loadMoreListView.setVisibility(View.VISIBLE);
                }
            }
        }

        // The base class receives every result, whether handled above or not.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.order_search_result);
        refreshableView = findViewById(R.id.refreshableView);
        loadMoreListView = findViewById(R.id.loadMoreListView);
        noData = findViewById(R.id.noData);

        EditText edtSearch = findViewById(R.id.edtSearch);
        // The keyword shown in the search box is the one this screen searches with.
        keyInput = getIntent().getStringExtra("keyInput");
        edtSearch.setText(keyInput);

        findViewById(R.id.btnTitleLabel1).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Tapping the search box opens OrderSearchActivity and finishes this screen, so a new
        // keyword always produces a fresh result screen.
        edtSearch.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CommonUtils.startActivityWithExtras(OrderSearchResultActivity.this, OrderSearchActivity.class, new BasicNameValuePair[0]);
                finish();
            }
        });

        listOrder = new ArrayList<>();
        inflater = LayoutInflater.from(this);

        // One HandlerThread serves every list request, and its loading view is bound to the page
        // layouts. Its callback tells a refresh apart from a load-more by checking
        // refreshableView.isRefreshing.
        handlerSearch = new HandlerThread(this, true);
        handlerSearch.bindLoadingView((FrameLayout) findViewById(R.id.layAll), (RelativeLayout) findViewById(R.id.layDispAll));
        handlerSearch.setCallback(new HandlerThread.StatusCallback() {
            // During a pull refresh a non-empty error is toasted and the refresh indicator stops;
            // otherwise the failure came from load-more, so the list footer shows an error state.
            public void ProcessStatusError(int sub_code, int status, String error) {
                if (refreshableView.isRefreshing()) {
                    if (error.length() > 0) {
                        CommonUtils.showLongToast(OrderSearchResultActivity.this, error);
                    }
                    refreshableView.finishRefresh();
                } else {
                    loadMoreListView.showError();
                }
            }

            // Rows are merged first and the indicator is stopped afterwards. On a load-more the
            // footer is set to its no-more state, while setCanLoadMore inside
            // processReturnDataSearchOrder controls whether further loads fire.
            public void ProcessStatusSuccess(JSONObject result) throws Exception {
                processReturnDataSearchOrder(result);
                if (refreshableView.isRefreshing()) {
                    refreshableView.finishRefresh();
                } else {
                    loadMoreListView.showNoMore();
                }
            }
        });

        refreshableView = findViewById(R.id.refreshableView);
        refreshableView.setRefreshListener(new RefreshableView.RefreshListener() {
            public void onRefresh() {
                // A refresh restarts paging at 1 and skips the wait dialog, because the pull
                // indicator already shows progress.
                iCurPage = 1;
                doSearchOrderAction(false);
            }
        }, 9);

        loadMoreListView = findViewById(R.id.loadMoreListView);
        loadMoreListView.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
            // Load-more leaves iCurPage unchanged, so it requests the page after the last one
            // parsed.
            public void onLoadMore() {
                doSearchOrderAction(false);
            }
        });
        loadMoreListView.setCacheColorHint(0);
        loadMoreListView.setDivider(new ColorDrawable(getResources().getColor(R.color.clListDivider)));
        adapter = new MySimpleAdapter(OrderSearchResultActivity.this, listOrder);
        loadMoreListView.setAdapter(adapter);
        // Tapping a row opens its detail screen; the ORDER_DETAIL result then reloads the list.
        loadMoreListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Map<String, String> map = (Map<String, String>) parent.getItemAtPosition(position);

                Intent intent = new Intent(OrderSearchResultActivity.this, OrderDetailActivity.class);
                intent.putExtra("orderId", map.get("id"));

                startActivityForResult(intent, ORDER_DETAIL);
            }
        });
        // The first list page and the pay-password status are requested one after the other
        // without waiting. If receipt is tapped before the status reply arrives, it shows the
        // failure toast.
        doSearchOrderAction(false);
        doSearchProvince();
    }

    // 判断是否有无6位密码
    private void doSearchProvince() {
        // Requests getPayPwdStatus and stores returnData.short into is6DigitPassword. Errors are
        // ignored, which leaves the value at "-1".
        HandlerThread handlerThread = new HandlerThread(this, true);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject result) throws Exception {
                if (result.has("returnData")) {
                    JSONObject returnData = result.getJSONObject("returnData");
                    is6DigitPassword = returnData.getString("short");
                }
            }

            @Override
            public void ProcessStatusError(int sub_code, int status, String error) {

            }
        });
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", AppConstants.userName);
            obj.put("userPwd", AppConstants.loginPwd);
        } catch (Exception e) {
            e.printStackTrace();
        }

        handlerThread.request(false, "getPayPwdStatus", obj.toString());
    }

    /**
     * Row button handlers read the order id from the view tag set in getView and resolve it to a
     * list index before doing anything. Pay sends a one-element list holding id, no and money to
     * the payment screen.
     */
    private class ClickOrderPay implements View.OnClickListener {
        public void onClick(View v) {
            iDoneIndex = getIndexFromOrderId(v.getTag().toString());
            if (iDoneIndex >= 0) {
                List<Map<String, String>> listOrders = new ArrayList<>();
                Map<String, String> order = new HashMap<>();

                order.put("id", listOrder.get(iDoneIndex).get("id"));
                order.put("no", listOrder.get(iDoneIndex).get("orderNo"));
                order.put("money", listOrder.get(iDoneIndex).get("money"));
                listOrders.add(order);
                Intent intent = new Intent(OrderSearchResultActivity.this, OrderPayNewActivity.class);
                // ArrayList and HashMap both implement Serializable, so the cast picks the
                // putExtra overload that carries the whole list.
                intent.putExtra("orderList", (Serializable) listOrders);
                startActivityForResult(intent, ORDER_PAY);

            }
        }
    }

    private class ClickOrderClose implements View.OnClickListener {
        public void onClick(View v) {
            iDoneIndex = getIndexFromOrderId(v.getTag().toString());
            if (iDoneIndex >= 0) {
                // The order id goes to the close screen, and the ORDER_CLOSE result later marks
                // the row closed.
                Intent intent = new Intent(OrderSearchResultActivity.this, OrderCloseActivity.class);
                intent.putExtra("id", listOrder.get(iDoneIndex).get("id"));
                startActivityForResult(intent, ORDER_CLOSE);
            }
        }
    }

    private class ClickOrderTransit implements View.OnClickListener {
        public void onClick(View v) {
            iDoneIndex = getIndexFromOrderId(v.getTag().toString());
            if (iDoneIndex >= 0) {
                // Started without a result code, so viewing logistics never changes the list.
                Intent intent = new Intent(OrderSearchResultActivity.this, OrderTransitActivity.class);
                intent.putExtra("id", listOrder.get(iDoneIndex).get("id"));
                intent.putExtra("orderNo", listOrder.get(iDoneIndex).get("orderNo"));
                intent.putExtra("productList", listOrder.get(iDoneIndex).get("productList"));
                startActivity(intent);
            }
        }
    }

    private class ClickOrderExtend implements View.OnClickListener {
        public void onClick(View v) {
            // Extend-receipt is allowed only when lastReceiveTime is at most 10 whole days after
            // sendTime, both parsed as yyyy/MM/dd. Dates 12 days apart give 12 and show the
            // refusal toast; dates 10 days apart go on to OrderOperationUtil.extendReceive.
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
            iDoneIndex = getIndexFromOrderId(v.getTag().toString());
            if (iDoneIndex < 0) {
                return;
            }
            try {
                // These fields are filled with optString, so a missing value is an empty string;
                // parsing it throws ParseException and the tap does nothing beyond the stack
                // trace.
                Date sDate = df.parse(listOrder.get(iDoneIndex).get("sendTime"));
                Date eDate = df.parse(listOrder.get(iDoneIndex).get("lastReceiveTime"));
                long days = (eDate.getTime() - sDate.getTime()) / (1000 * 60 * 60 * 24);
                int day = (int) Math.ceil(days);
                if (day > 10) {
                    CommonUtils.showShortToast(OrderSearchResultActivity.this, "超过延长期限不能延长收货");
                } else {
                    iDoneIndex = getIndexFromOrderId(v.getTag().toString());
                    if (iDoneIndex >= 0) {
                        String orderId = listOrder.get(iDoneIndex).get("id");
                        OrderOperationUtil.extendReceive(OrderSearchResultActivity.this, orderId);
                    }
                }

            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    private class ClickOrderReceive implements View.OnClickListener {
        public void onClick(View v) {
            iDoneIndex = getIndexFromOrderId(v.getTag().toString());
            if (iDoneIndex >= 0) {
                String orderId = listOrder.get(iDoneIndex).get("id");
                String proTitle = getFirstProductTitle(listOrder.get(iDoneIndex).get("productList"));
                // Money is the two-decimal string stored by processReturnDataSearchOrder, so it
                // parses back to the same amount shown in the row.
                double mondy = CommonUtils.parseDoubleSafe(listOrder.get(iDoneIndex).get("money"));
                doOrderReciveAction(orderId, proTitle, mondy);
            }
        }
    }

    private class ClickOrderSend implements View.OnClickListener {
        public void onClick(View v) {
            iDoneIndex = getIndexFromOrderId(v.getTag().toString());
            if (iDoneIndex >= 0) {
                String orderId = listOrder.get(iDoneIndex).get("id");
                // Sending is handed to OrderOperationUtil with only the order id; the list is not
                // changed here.
                OrderOperationUtil.doOrderSendAction(OrderSearchResultActivity.this, orderId);
            }
        }
    }

    private class ClickOrderScore implements View.OnClickListener {
        public void onClick(View v) {
            iDoneIndex = getIndexFromOrderId(v.getTag().toString());
            if (iDoneIndex >= 0) {
                // The product list JSON is passed along so the score screen can list the goods;
                // the ORDER_SCORE result sets the row's score flag.
                Intent intent = new Intent(OrderSearchResultActivity.this, OrderScoreActivity.class);
                intent.putExtra("orderId", listOrder.get(iDoneIndex).get("id"));
                intent.putExtra("productList", listOrder.get(iDoneIndex).get("productList"));
                startActivityForResult(intent, ORDER_SCORE);
            }
        }
    }

    private class ClickOrderDelete implements View.OnClickListener {
        public void onClick(View v) {
            iDoneIndex = getIndexFromOrderId(v.getTag().toString());
            if (iDoneIndex >= 0) {
                String orderId = listOrder.get(iDoneIndex).get("id");
                // The index, list, adapter and both views are passed so OrderOperationUtil can
                // update the shown list after deleting.
                OrderOperationUtil.doOrderDeleteAction(OrderSearchResultActivity.this, orderId, iDoneIndex, listOrder, adapter, loadMoreListView, noData);
            }
        }
    }

    /**
     * Linear search by the "id" key, returning the first match or -1; every click handler checks
     * for -1 before using the index.
     */
    public int getIndexFromOrderId(String orderId) {
        for (int i = 0; i < listOrder.size(); i++) {
            if (listOrder.get(i).get("id").equals(orderId)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Parses the product list JSON and URL-decodes the first element's title as UTF-8. An empty
     * array or any parse or decode exception yields an empty string.
     */
    public String getFirstProductTitle(String sProductList) {
        String proTitle = "";

        try {
            JSONArray list = new JSONArray(sProductList);
            if (list.length() > 0) {
                JSONObject json = (JSONObject) list.opt(0);
                proTitle = URLDecoder.decode(json.getString("title"), "UTF-8");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return proTitle;
    }

    /**
     * Builds the getOrderList request from the shared paging state, so callers must set iCurPage
     * before calling. All values are sent as strings, with 14 rows per page.
     */
    private void doSearchOrderAction(boolean bShowWaitDialog) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", AppConstants.userName);
            obj.put("userPwd", AppConstants.loginPwd);
            obj.put("orderType", String.valueOf(iFilterType));
            obj.put("pageIndex", "" + iCurPage);
            obj.put("pageSize", "14");
            if (keyInput == null) {
                obj.put("keyInput", "");
            } else {
                obj.put("keyInput", keyInput);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // bShowWaitDialog is true only for the reloads after detail and batch-pay results; the
        // first load, refresh and load-more pass false.
        handlerSearch.requestWithLoading(bShowWaitDialog, "getOrderList", obj.toString());
    }

    protected void processReturnDataSearchOrder(JSONObject result) throws Exception {
        boolean bCanLoadMore = true;

        // An empty returnData string skips parsing, but the page counter still advances below.
        if (result.getString("returnData").length() > 0) {
            // Page 1 replaces the list, so a refresh or reload drops old rows, while later pages
            // append.
            if (iCurPage == 1) {
                listOrder.clear();
            }
            JSONObject returnData = result.getJSONObject("returnData");
            // A non-numeric dataCount throws NumberFormatException, which leaves this method
            // before the list or paging state is updated.
            iAllRecordNums = Integer.valueOf(returnData.getString("dataCount"));
            if (iAllRecordNums > 0 && returnData.getString("orderList").length() > 0) {
                JSONArray list = returnData.getJSONArray("orderList");
                for (int i = 0; i < list.length(); i++) {
                    JSONObject json = (JSONObject) list.opt(i);
                    Map<String, String> map = new HashMap<>();
                    map.put("id", json.getString("id"));
                    map.put("name", URLDecoder.decode(json.getString("name"), "UTF-8"));
                    map.put("nums", json.getString("nums"));
                    // Money is normalised to two decimals with Locale.US so the separator is
                    // always a dot; "12.5" becomes "12.50".
                    map.put("money", String.format(Locale.US, "%.2f", CommonUtils.parseDoubleSafe(json.getString("money"))));
                    map.put("productList", json.getString("productList"));
                    map.put("status", json.getString("status"));
                    map.put("score", json.getString("score"));
                    map.put("mnyTransit", json.getString("mnyTransit"));
                    // Empty image and title placeholders; the row view reads product data from
                    // productList instead.
                    map.put("image", "");
                    map.put("title", "");

                    // Optional fields default to empty strings so later equals and indexOf calls
                    // on them do not meet null.
                    if (json.has("orderNo")) {
                        map.put("orderNo", json.getString("orderNo"));
                    } else {
                        map.put("orderNo", "");
                    }
                    if (json.has("time")) {
                        map.put("time", json.getString("time"));
                    } else {
                        map.put("time", "");
                    }
                    map.put("sendTime", json.optString("sendTime"));
                    map.put("lastReceiveTime", json.optString("lastReceiveTime"));
                    // A missing freeze flag counts as not frozen, which keeps the row's buttons
                    // visible.
                    if (json.has("freeze")) {
                        map.put("freeze", json.getString("freeze"));
                    } else {
                        map.put("freeze", "0");
                    }

                    // Per-row UI flags start cleared; select is read and written by the selection
                    // checkbox.
                    map.put("expand", "0");
                    map.put("select", "0");
                    listOrder.add(map);
                }
            }
        }

        // Advances even when no rows were parsed, so the next load-more asks for the following
        // page.
        iCurPage++;
        adapter.notifyDataSetChanged();
        // With dataCount 30, two pages of 14 leave 28 rows, so loading stays on; a third page
        // bringing 2 more makes 30 and switches it off.
        bCanLoadMore = listOrder.size() >= iAllRecordNums ? false : bCanLoadMore;
        loadMoreListView.setCanLoadMore(bCanLoadMore);

        // A zero or missing total hides the list and shows the empty-state view instead.
        if (iAllRecordNums <= 0) {
            loadMoreListView.showNoMore();
            loadMoreListView.setVisibility(View.GONE);
            noData.setVisibility(View.VISIBLE);
        } else {
            loadMoreListView.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        }
    }

    /**
     * Six-digit path for confirming receipt: sends setOrderReceive for sId1 with the password run
     * through md5Hex three times, plus the device Wi-Fi MAC address from CommonUtils.
     */
    private void pushToServer(String payPwd) {
        HandlerThread threadReplyDataDetail = new HandlerThread(OrderSearchResultActivity.this, true);
        threadReplyDataDetail.setCallback(new HandlerThread.StatusCallback() {
            public void ProcessStatusError(int sub_code, int status, String error) {
                if (error.length() > 0) {
                    CommonUtils.showLongToast(OrderSearchResultActivity.this, error);
                }
            }

            // On success the row at iDoneIndex becomes status "4", or is removed when iFilterType
            // is not 0.
            public void ProcessStatusSuccess(JSONObject result) {
                CommonUtils.showShortToast(OrderSearchResultActivity.this, getString(R.string.OrderRecive_OkHint));
                if (iFilterType == 0) {
                    listOrder.get(iDoneIndex).put("status", "4");
                } else {
                    listOrder.remove(iDoneIndex);
                }
                adapter.notifyDataSetChanged();
            }
        });

        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", AppConstants.userName);
            obj.put("userPwd", AppConstants.loginPwd);
            obj.put("orderId", sId1);
            obj.put("payPwd", CommonUtils.md5Hex(CommonUtils.md5Hex(CommonUtils.md5Hex(payPwd))));
            obj.put("devSerial", CommonUtils.getWifiMacAddress(this));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        threadReplyDataDetail.request(true, "setOrderReceive", obj.toString());
    }


    /**
     * Draws one order row per map in mData, which is the activity's listOrder, rebuilding the
     * row's product data and buttons on every getView call.
     */
    public class MySimpleAdapter extends BaseAdapter {
        List<Map<String, String>> mData;
        private int cWidth = getResources().getDimensionPixelSize(R.dimen.order_list_image_width);
        private int hSpacing = (int) (getResources().getDisplayMetrics().density * 10.0f);

        public MySimpleAdapter(Context context, List<Map<String, String>> data) {
            mData = data;
        }

        public int getCount() {
            return mData.size();
        }

        public Object getItem(int position) {
            return mData.get(position);
        }

        /**
         * The position doubles as the row id; rows have no stable numeric id here.
         */
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SetTextI18n")
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Status is parsed into the shared field and clamped further down before it is used as
            // an array index.
            status = CommonUtils.parseIntSafe(mData.get(position).get("status"));
            String sOrderId1 = mData.get(position).get("id");
            View view;
            // Recycled row views keep their earlier text, visibility and listeners, so every
            // branch below must set each button again rather than rely on layout defaults.
            if (convertView == null) {
                view = inflater.inflate(R.layout.list_order, null);
            } else {
                view = convertView;
            }

            String scorer = mData.get(position).get("score");
            boolean score = scorer.equals("1");
            String sProductList = mData.get(position).get("productList");
            // Both lists start with the same product maps. listGoods keeps every line for
            // repurchase and the popup, while listFilter is de-duplicated by id below. A parse
            // failure leaves whatever entries were read before it.
            final List<Map<String, String>> listGoods = new ArrayList<>();
            final List<Map<String, String>> listFilter = new ArrayList<>();
            try {
                JSONArray array = new JSONArray(sProductList);
                for (int i = 0; i < array.length(); i++) {
                    JSONObject json = (JSONObject) array.opt(i);
                    Map<String, String> map = new HashMap<>();
                    map.put("id", json.getString("id"));
                    map.put("title", URLDecoder.decode(json.getString("title"), "UTF-8"));
                    map.put("image", json.getString("image"));
                    map.put("nums", json.getString("nums"));
                    map.put("money", json.getString("money"));
                    map.put("goodsNo", json.getString("goodsNo"));
                    map.put("attribId", json.getString("attribId"));
                    map.put("status", json.getString("status"));
                    map.put("numsAll", json.getString("numsAll"));
                    map.put("statusAttrib", json.getString("statusAttrib"));
                    listGoods.add(map);
                    listFilter.add(map);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            //商铺名称
            TextView txtCompanyName = view.findViewById(R.id.txtCompanyName);
            txtCompanyName.setText(mData.get(position).get("name"));
            //商品
            int iTotalNums = listGoods.size();
            int iTotalPrice = 0;
            for (int j = 0; j < listGoods.size(); j++) {
                iTotalPrice += Integer.valueOf(listGoods.get(j).get("nums"));
            }

            TextView sumNum = view.findViewById(R.id.sumNum);
            sumNum.setText(String.format(getString(R.string.OrderList_ProductNums), iTotalNums, iTotalPrice));
            // 总金额
            TextView priceSum = view.findViewById(R.id.priceSum);
            // listOrder and mData are the same list, so these reads come from the same row.
            priceSum.setText(String.format("￥%.2f", CommonUtils.parseDoubleSafe(listOrder.get(position).get("money"))));
            TextView trait = view.findViewById(R.id.trait);
            trait.setText(listOrder.get(position).get("mnyTransit"));
            trait.setText(String.format("￥%.2f", CommonUtils.parseDoubleSafe(listOrder.get(position).get("mnyTransit"))));
            // Removes later entries whose id repeats an earlier one, keeping the first. With ids
            // A, B, A, A, the pass for i equal to 0 removes index 3 then index 2, leaving A, B.
            // Scanning j downward keeps the indexes still to be visited valid after each removal.
            for (int i = 0; i < listFilter.size() - 1; i++) {
                for (int j = listFilter.size() - 1; j > i; j--) {
                    if (listFilter.get(j).get("id").equals(listFilter.get(i).get("id"))) {
                        listFilter.remove(j);
                    }
                }
            }

            //商品列表
            RecyclerView recyclerView = view.findViewById(R.id.recyclerView);
            // A new layout manager and product adapter are attached on every bind, so the nested
            // list always matches this row even when the view is recycled.
            recyclerView.setLayoutManager(new LinearLayoutManager(OrderSearchResultActivity.this));
            final OrderProductListAdapter adapter = new OrderProductListAdapter(listFilter, listGoods, OrderSearchResultActivity.this);
            recyclerView.setAdapter(adapter);
            adapter.setItemOnclick(new OrderProductListAdapter.ItemOnclick() {
                @Override
                public void goDetail() {
                    Intent intent = new Intent(OrderSearchResultActivity.this, OrderDetailActivity.class);
                    intent.putExtra("orderId", listOrder.get(position).get("id"));
                    startActivityForResult(intent, ORDER_DETAIL);
                }
            });

            //  再次采购
            TextView repurchase = view.findViewById(R.id.repurchase);
            // The label and listener are reset on every bind because status 3 below replaces them
            // with the logistics action on the same view.
            repurchase.setText("再次采购");
            repurchase.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    List<Map<String, String>> list = new ArrayList<>();
                    for (int i = 0; i < listGoods.size(); i++) {
                        // A product qualifies for repurchase only when status is "1", numsAll is
                        // above 0 and statusAttrib is "1". Each line that fails shows a toast.
                        // With three lines of which one has numsAll 0, two are passed to
                        // goToRepurchase; with none left, a toast appears instead.
                        if (listGoods.get(i).get("status").equals("1") && Integer.valueOf(listGoods.get(i).get("numsAll")) > 0 && listGoods.get(i).get("statusAttrib").equals("1")) {
                            list.add(listGoods.get(i));
                        } else {
                            CommonUtils.showShortToast(OrderSearchResultActivity.this, "已自动过滤掉失效商品");
                        }
                    }
                    if (list.size() > 0) {
                        OrderOperationUtil.goToRepurchase(OrderSearchResultActivity.this, list);
                    } else {
                        CommonUtils.showShortToast(OrderSearchResultActivity.this, "商品已经失效或者下架");
                    }
                }
            });

            CheckBox chkSel = view.findViewById(R.id.chkSel);
            // iFilterType 1 shows the checkbox and drops the name's left margin; otherwise the
            // margin is 10 dp (density times 10) and the box is hidden.
            if (iFilterType == 1) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) txtCompanyName.getLayoutParams();
                layoutParams.leftMargin = 0;
                txtCompanyName.setLayoutParams(layoutParams);

                chkSel.setVisibility(View.VISIBLE);
                // The tag is set before setChecked, so any listener left on a recycled checkbox
                // writes to this row rather than the one it last showed.
                chkSel.setTag(position);
                chkSel.setChecked(listOrder.get(position).get("select").equals("1"));
                chkSel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        int position = Integer.parseInt(buttonView.getTag().toString());
                        if (isChecked) {
                            listOrder.get(position).put("select", "1");
                        } else {
                            listOrder.get(position).put("select", "0");
                        }

                        for (int i = 0; i < listOrder.size(); i++) {
                            listOrder.get(i).get("select").equals("1");
                        }
                    }
                });
            } else {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) txtCompanyName.getLayoutParams();
                layoutParams.leftMargin = (int) (getResources().getDisplayMetrics().density * 10.0f);
                txtCompanyName.setLayoutParams(layoutParams);

                chkSel.setVisibility(View.GONE);
            }


            //状态
            final TextView txtStatus = view.findViewById(R.id.txtStatus);
            // Out-of-range status values are clamped to the last hint. With a six-entry array,
            // status 0 or 9 becomes 6 and indexes entry 5.
            if (status < 1 || status > getResources().getStringArray(R.array.strOrderStatusHint).length) {
                status = getResources().getStringArray(R.array.strOrderStatusHint).length;
            }
            // Frozen orders get the freeze hint appended to their status text, and their buttons
            // are hidden further down.
            if (mData.get(position).get("freeze").equals("1")) {
                txtStatus.setText(getResources().getStringArray(R.array.strOrderStatusHint)[status - 1] + getString(R.string.OrderDetail_FreezeHint));
            } else {
                txtStatus.setText(getResources().getStringArray(R.array.strOrderStatusHint)[status - 1]);
            }

            String sOrderTime = mData.get(position).get("time");
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
            boolean b = true;
            // b turns false when the order time, parsed as yyyy-MM-dd, is more than 90 days ago;
            // 100 days gives diff 100. Times without a hyphen after the first character, or that
            // fail to parse, keep b true.
            if (sOrderTime.indexOf('-') > 0) {
                try {
                    Date compareDate = dateFormat.parse(sOrderTime);
                    Date currentDate = new Date();
                    GregorianCalendar compareCal = new GregorianCalendar();
                    GregorianCalendar currentCal = new GregorianCalendar();
                    compareCal.setTime(compareDate);
                    currentCal.setTime(currentDate);
                    long diff = (currentCal.getTimeInMillis() - compareCal.getTimeInMillis()) / 86400000L;
                    if (diff > 90) {
                        b = false;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            //按钮
            RelativeLayout layButton = view.findViewById(R.id.layButton);
            if (mData.get(position).get("freeze").equals("1")) {
                layButton.setVisibility(View.GONE);
            } else {
                final TextView more = view.findViewById(R.id.more);
                TextView button1 = view.findViewById(R.id.button1);
                TextView button2 = view.findViewById(R.id.button2);

                // Status 1 offers close and pay. The tags carry the order id that the click
                // handlers resolve back to a row.
                if (status == 1) {
                    layButton.setVisibility(View.VISIBLE);
                    more.setVisibility(View.GONE);
                    button1.setText(R.string.OrderList_BtnClose);
                    button1.setTag(sOrderId1);
                    button1.setOnClickListener(new ClickOrderClose());
                    button1.setVisibility(View.VISIBLE);
                    button2.setText(R.string.OrderList_BtnPay);
                    button2.setTag(sOrderId1);
                    button2.setOnClickListener(new ClickOrderPay());
                    button2.setVisibility(View.VISIBLE);
                } else if (status == 2) {
                    layButton.setVisibility(View.VISIBLE);
                    // 申请退款
                    button1.setText("申请退款");
                    button1.setVisibility(View.VISIBLE);
                    button1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(OrderSearchResultActivity.this, RefundApplyActivity.class);
                            intent.putExtra("orderId", sOrderId1);
                            intent.putExtra("refundType", "0");
                            startActivity(intent);
                        }
                    });

                    button2.setText(R.string.OrderList_BtnSend);
                    button2.setTag(sOrderId1);
                    button2.setOnClickListener(new ClickOrderSend());
                    button2.setVisibility(View.VISIBLE);
                    more.setVisibility(View.GONE);
                } else if (status == 3) {
                    more.setVisibility(View.VISIBLE);
                    layButton.setVisibility(View.VISIBLE);
                    button1.setText(R.string.OrderList_BtnExtendReceive);
                    button1.setTag(sOrderId1);
                    button1.setOnClickListener(new ClickOrderExtend());
                    button1.setVisibility(View.VISIBLE);

                    repurchase.setText("查看物流");
                    repurchase.setTag(sOrderId1);
                    repurchase.setOnClickListener(new ClickOrderTransit());

                    more.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showPopWindow(more, listGoods, sOrderId1);
                        }
                    });
                    button2.setText(R.string.OrderList_BtnReceive);
                    button2.setTag(sOrderId1);
                    button2.setOnClickListener(new ClickOrderReceive());

                    button2.setVisibility(View.VISIBLE);
                } else if (status == 4) {
                    more.setVisibility(View.GONE);
                    layButton.setVisibility(View.VISIBLE);
                    if (b) {
                        // 三个月的才去否则，不管
                        button1.setVisibility(View.INVISIBLE);

                        button2.setText(R.string.OrderList_BtnTransit);
                        button2.setTag(sOrderId1);
                        button2.setOnClickListener(new ClickOrderTransit());
                        button2.setVisibility(View.VISIBLE);
                    } else {
                        layButton.setVisibility(View.GONE);
                    }
                } else if (status == 5) {
                    more.setVisibility(View.GONE);
                    layButton.setVisibility(View.VISIBLE);
                    button1.setVisibility(View.INVISIBLE);

                    button2.setText(R.string.OrderList_BtnDelete);
                    button2.setTag(sOrderId1);
                    button2.setOnClickListener(new ClickOrderDelete());
                    button2.setVisibility(View.VISIBLE);
                } else {
                    layButton.setVisibility(View.GONE);
                }
            }
            return view;
        }
    }

    /**
     * Shows a popup centred horizontally above anchorView. With the anchor at x 300, width 100 and
     * a popup width of 160, it is placed at x 270, and its top sits one popup-height above the
     * anchor's top.
     */
    private void showPopWindow(View anchorView, final List<Map<String, String>> listGoods, final String sOrderId) {
        View contentView = LayoutInflater.from(this).inflate(R.layout.order_more, null);
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set together with focus and outside touch so that tapping
        // outside the popup dismisses it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        final TextView tabSetDefault = contentView.findViewById(R.id.transit);
        tabSetDefault.setTag(anchorView.getTag());
        tabSetDefault.setText("再次采购");
        tabSetDefault.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<Map<String, String>> list = new ArrayList<>();
                for (int i = 0; i < listGoods.size(); i++) {
                    // Same product filter as the row's repurchase button: only lines with status
                    // "1", numsAll above 0 and statusAttrib "1" are passed on.
                    if (listGoods.get(i).get("status").equals("1") && Integer.valueOf(listGoods.get(i).get("numsAll")) > 0 && listGoods.get(i).get("statusAttrib").equals("1")) {
                        list.add(listGoods.get(i));
                    } else {
                        CommonUtils.showShortToast(OrderSearchResultActivity.this, "已自动过滤掉失效商品");
                    }
                }
                if (list.size() > 0) {
                    OrderOperationUtil.goToRepurchase(OrderSearchResultActivity.this, list);
                } else {
                    CommonUtils.showShortToast(OrderSearchResultActivity.this, "商品已经失效或者下架");
                }
            }
        });

        final TextView btnRefund = contentView.findViewById(R.id.btnRefund);
        btnRefund.setTag(anchorView.getTag());
        btnRefund.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup's refund goes to RefundTypeActivity, unlike status 2, which opens
                // RefundApplyActivity directly.
                Intent intent = new Intent(OrderSearchResultActivity.this, RefundTypeActivity.class);
                intent.putExtra("orderId", sOrderId);
                intent.putExtra("refundType", "0");
                startActivity(intent);
            }
        });

        // The content is measured with unspecified specs before showing, so its natural width and
        // height are known for the position.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int popupHeight = contentView.getMeasuredHeight();
        int popupWidth = contentView.getMeasuredWidth();
        int[] location = new int[2];
        anchorView.getLocationOnScreen(location);
        popupWindow.showAtLocation(anchorView, Gravity.NO_GRAVITY, location[0] + anchorView.getWidth() / 2 - popupWidth / 2, location[1] - popupHeight);
    }


    /**
     * Confirms receipt in the mode given by is6DigitPassword: "0" uses a typed password in a
     * RoundDialog, "1" uses the six-digit keypad, and anything else shows a failure toast. The row
     * to update is always the one in iDoneIndex.
     */
    private void doOrderReciveAction(String sId,String proTitle ,double mondy) {
        if (is6DigitPassword.equals("0")) {
            View view = getLayoutInflater().inflate(R.layout.dialog_order_receive, null);
            final EditText edtPayPwd = view.findViewById(R.id.edtPayPwd);
            edtPayPwd.setText("");
            TextView btnForgetPwd = view.findViewById(R.id.btnForgetPwd);
            btnForgetPwd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(OrderSearchResultActivity.this, ModifyPayPwdFragmentActivity.class);
                    startActivity(intent);
                }
            });

            TextView tvMoney = view.findViewById(R.id.tvMoney);
            // Shows the order amount with two decimals above the password field.
            tvMoney.setText(String.format("￥%.2f", mondy));

            final RoundDialog dialogPay = new RoundDialog(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, view, R.style.my_round_dialog);
            dialogPay.setCanceledOnTouchOutside(false);

            TextView btnOk = view.findViewById(R.id.btnOk);
            btnOk.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String sPayPwd = edtPayPwd.getText().toString();
                    // An empty password keeps the dialog open and moves focus back to the field.
                    if (sPayPwd.length() <= 0) {
                        edtPayPwd.setFocusable(true);
                        edtPayPwd.requestFocus();
                        return;
                    }
                    dialogPay.dismiss();
                    HandlerThread threadReplyDataDetail = new HandlerThread(OrderSearchResultActivity.this, true);
                    threadReplyDataDetail.setCallback(new HandlerThread.StatusCallback() {
                        public void ProcessStatusError(int sub_code, int status, String error) {
                            // sub_code 2 with status -1 appends a re-confirm question to the
                            // server message; OK restarts this method for the row at iDoneIndex.
                            // Other statuses under sub_code 2 show the message in a dialog, and
                            // other sub_codes only toast a non-empty error.
                            if (sub_code == 2) {
                                if (status == -1) {
                                    String message = error + "再次确认收货操作?";
                                    new MyAlertDialog.Builder(OrderSearchResultActivity.this)
                                            .setTitle(getString(R.string.Alert_Question))
                                    .setMessage(message)
                                    .setPositiveButton(getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            String sId = listOrder.get(iDoneIndex).get("id");
                                            String proTitle = getFirstProductTitle(listOrder.get(iDoneIndex).get("productList"));
                                            double money = CommonUtils.parseDoubleSafe(listOrder.get(iDoneIndex).get("money"));
                                            doOrderReciveAction(sId, proTitle, money);
                                        }
                                    }).setNegativeButton(getString(R.string.Alert_Cancel), (DialogInterface.OnClickListener) null).show();
                                }else{
                                    new MyAlertDialog.Builder(OrderSearchResultActivity.this)
                                            .setTitle(getString(R.string.Alert_Question))
                                            .setMessage(error)
                                            .setPositiveButton(getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int which) {
                                                }
                                            }).show();
                                }
                            } else {
                                if (error.length() > 0) {
                                    CommonUtils.showLongToast(OrderSearchResultActivity.this, error);
                                }
                            }
                        }

                        // Success marks the row status "4", or removes it when iFilterType is not
                        // 0, then redraws the list.
                        public void ProcessStatusSuccess(JSONObject result) {
                            CommonUtils.showShortToast(OrderSearchResultActivity.this, getString(R.string.OrderRecive_OkHint));
                            if (iFilterType == 0) {
                                listOrder.get(iDoneIndex).put("status", "4");
                            } else {
                                listOrder.remove(iDoneIndex);
                            }
                            adapter.notifyDataSetChanged();
                        }
                    });

                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("userId", AppConstants.userName);
                        obj.put("userPwd", AppConstants.loginPwd);
                        obj.put("orderId", sId);
                        // The password is run through md5Hex three times before sending, as in
                        // pushToServer.
                        obj.put("payPwd", CommonUtils.md5Hex(CommonUtils.md5Hex(CommonUtils.md5Hex(sPayPwd))));
                        obj.put("devSerial", CommonUtils.getWifiMacAddress(OrderSearchResultActivity.this));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    threadReplyDataDetail.request(true, "setOrderReceive", obj.toString());
                }
            });

            TextView btnCancel = view.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialogPay.dismiss();
                }
            });
            // A non-empty lastPushDate for which daysUntilDate returns at least -7 opens the
            // password dialog directly. Otherwise a prompt to upgrade the pay password appears
            // first, and an empty value is stored as now so later taps are judged against it.
            SharedPreferences sharedPreferences = getSharedPreferences("lastPushDate", Context.MODE_PRIVATE);
            String date1 = sharedPreferences.getString("lastPushDate", "");  //获取存储的日期
            if (!date1.equals("") && CommonUtils.daysUntilDate(date1) >= -7) {  //在设置的天数内则不进行推送
                dialogPay.show();
            } else {
                if (date1.equals("")) {
                    Date now = new Date(System.currentTimeMillis());
                    SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                    String nowTime = format.format(now);
                    SharedPreferences sharedPreference = getSharedPreferences("lastPushDate", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreference.edit();
                    editor.putString("lastPushDate", nowTime);  //存入日期
                    editor.apply();
                }
                new MyAlertDialog.Builder(this)
                        .setMessage("为了支付更便捷，建议您先去升级支付密码哦！")
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.Alert_GoUpdate), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        Intent intent = new Intent(OrderSearchResultActivity.this, ModifyPayPwdFragmentActivity.class);
                        startActivity(intent);
                    }
                }).setNegativeButton(getString(R.string.Alert_Cancel), new DialogInterface.OnClickListener() {
                    // Cancel records now as the stored time and then opens the password dialog, so
                    // the prompt stays away while daysUntilDate keeps returning at least -7.
                    public void onClick(DialogInterface arg0, int arg1) {
                        Date now = new Date(System.currentTimeMillis());
                        SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
                        String nowTime = format.format(now);
                        SharedPreferences sharedPreference = getSharedPreferences("lastPushDate", Context.MODE_PRIVATE);
                        SharedPreferences.Editor editor = sharedPreference.edit();
                        editor.putString("lastPushDate", nowTime);  //存入日期
                        editor.apply();
                        dialogPay.show();

                    }
                }).show();
            }
        } else if (is6DigitPassword.equals("1")) {
            dialogTradeTypeSelect = new DialogSixDigitPWD(this);
            // A fresh PasswordHandler starts with empty input, and sId1 is saved because the
            // keypad path reaches pushToServer with no order id argument.
            showStar = new PasswordHandler();   //星号的显示
            sId1 = sId;
            dialogTradeTypeSelect.setCallback(new DialogSixDigitPWD.PwdCallback() {
                @Override
                public void callBack(String code, String msg) {
                    CommonUtils.showLongToast(OrderSearchResultActivity.this, code);
                }
            });
            dialogTradeTypeSelect.show();
        } else {
            CommonUtils.showShortToast(OrderSearchResultActivity.this, "获取支付密码状态失败，请稍后重试");
        }

    }

    /**
     * Keypad handlers append one digit each. They rely on showStar, which exists only after the
     * six-digit dialog has been opened once.
     */
    public void click0(View v) {
        showStar.input("0");
    }

    public void click1(View v) {
        showStar.input("1");
    }

    public void click2(View v) {
        showStar.input("2");
    }

    public void click3(View v) {
        showStar.input("3");
    }

    public void click4(View v) {
        showStar.input("4");
    }

    public void click5(View v) {
        showStar.input("5");
    }

    public void click6(View v) {
        showStar.input("6");
    }

    public void click7(View v) {
        showStar.input("7");
    }

    public void click8(View v) {
        showStar.input("8");
    }

    public void click9(View v) {
        showStar.input("9");
    }

    /**
     * Removes the last entered digit through the same handler.
     */
    public void clickDelete(View v) {
        showStar.delete();
    }

    /**
     * Collects up to six digits for the six-digit dialog and mirrors their count as stars in its
     * six boxes; the sixth digit submits the password at once.
     */
    public class PasswordHandler {
        String inputPassword = "";  //输入新密码

        PasswordHandler() {
        }

        /**
         * Clears all six boxes, then stars the first len boxes; with four digits entered, boxes
         * one to four show "*" and five and six stay blank.
         */
        private void upDateUI() { // 更新UI
            int[] viewIds = {R.id.tv_pass1, R.id.tv_pass2, R.id.tv_pass3, R.id.tv_pass4, R.id.tv_pass5, R.id.tv_pass6};
            for (int i = 0; i < viewIds.length; i++) {
                TextView et = dialogTradeTypeSelect.findViewById(viewIds[i]);
                et.setText("");

            }
            int len = inputPassword.length();
            for (int i = 0; i < len; i++) {
                TextView et = dialogTradeTypeSelect.findViewById(viewIds[i]);
                et.setText("*");
            }
        }

        /**
         * Extra digits past six are ignored. Reaching six dismisses the dialog, sends the password
         * through pushToServer and clears the buffer for the next use.
         */
        void input(String s) {
            if (inputPassword.length() < 6) {
                inputPassword += s;
            }
            upDateUI();
            if (inputPassword.length() == 6) {
                dialogTradeTypeSelect.dismiss();
                pushToServer(inputPassword);
                inputPassword = "";
            }
        }

        /**
         * Does nothing on an empty buffer; otherwise drops the last digit and redraws the stars.
         */
        public void delete() {
            if (inputPassword.length() > 0) {
                StringBuilder builder = new StringBuilder(inputPassword);
                builder.deleteCharAt(inputPassword.length() - 1);
                inputPassword = builder.toString();
                upDateUI();

            }
        }
    }
}
