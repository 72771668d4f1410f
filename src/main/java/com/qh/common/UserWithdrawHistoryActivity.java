/*
 * Shows the user's withdrawal history as a paged list with pull-to-refresh and load-more; tapping
 * a row opens its detail screen. Both gestures call requestPage, which sends the shared pageIndex.
 * A single callback handles every response: page 1 clears records, each page adds its rows, and
 * the page counter moves on. Whether refreshView is still refreshing decides if the refresh or the
 * load-more is marked complete.
 */
package com.qh.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qh.qh2298.R;
import com.qh.utils.HandlerThread;
import com.qh.utils.ViewHolder;
import com.qh.widget.BaseListAdapter;
import com.qh.widget.LoadMoreListView;
import com.qh.widget.MyActivity;
import com.qh.widget.RefreshableView;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserWithdrawHistoryActivity extends MyActivity {
	private HandlerThread requestThread;
	private List<Map<String, String>> records;
	private UserWithdrawHistoryActivity.HistoryAdapter adapter;
	/**
	 * Sent to the server as the string "15".
	 */
	private static final String pageSize = "15";

	private RefreshableView refreshView = null;
	private LoadMoreListView loadMoreList = null;

	/**
	 * Next page to request; starts at 1, goes back to 1 on refresh, and goes up by one after each
	 * response that carries returnData.
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_withdrew_histroy);
		setTitleRes(R.string.Title_WithdrawHistroy);
		initTitleBar(null, null);
		//刷新视图
		refreshView = (RefreshableView) findViewById(R.id.refreshableView);
		refreshView.setOnRefreshListener(new RefreshableView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// With pageIndex back at 1, the success handler clears the old rows before adding
				// new ones.
				pageIndex = 1;// 重设页码

				requestPage(false);

			}
		}, 63);
		//加载更多
		loadMoreList = (LoadMoreListView) findViewById(R.id.loadMoreListView);
		loadMoreList.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				requestPage(false);
			}
		});
		//避免拖动滚动条本身的时候背景色不随之滚动
		loadMoreList.setCacheColorHint(0);
		//数据源
		records = new ArrayList<Map<String, String>>();
		adapter = new HistoryAdapter(UserWithdrawHistoryActivity.this, records);
		//数据源和列表视图适配器绑定
		loadMoreList.setAdapter(adapter);
		
		loadMoreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
				//判断是否点击了加载更多
				if (adapter.getAdapter().getItem(position) == null) {
					loadMoreList.loadMore();
					return;
				}
				Intent intent=new Intent(UserWithdrawHistoryActivity.this,UserWithdrawDetailActivity.class);
				// The whole record map goes under the key the detail screen reads.
				intent.putExtra("moneyHistroy", (Serializable) records.get(position));
				startActivity(intent);
			}
		});
		// 连接服务器获得数据
		setupRequestHandler();
		// Only the first request passes true; refresh and load-more pass false.
		requestPage(true);
	}

	private void setupRequestHandler() {
		requestThread = new HandlerThread(this, true);
		requestThread.setLoadingLayouts((FrameLayout) findViewById(R.id.layAll), (LinearLayout) findViewById(R.id.layDispAll));
		requestThread.setStatusCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusSuccess(JSONObject jObjData) throws Exception {
				int rowsReturn = 0;

				// An empty returnData skips the list update and the page increment, but still
				// shows the toast and ends the refresh or load-more.
				if (jObjData.getString("returnData").length() > 0) {
					if (pageIndex == 1) {
						records.clear();
					}

					JSONObject returnData = jObjData.getJSONObject("returnData");
					// Total number of records on the server, not the number in this page;
					// Integer.valueOf throws on a non-numeric value.
					int dataCount = Integer.valueOf(returnData.getString("dataCount"));
					if (dataCount > 0 && returnData.getString("withdrewList").length() > 0) {
						JSONArray retObjSellers = returnData.getJSONArray("withdrewList");

						for (int i = 0; i < retObjSellers.length(); i++) {
							JSONObject t = retObjSellers.getJSONObject(i);

							Map<String, String> map = new HashMap<String, String>();
							map.put("no", t.getString("no"));
							map.put("time", t.getString("timeUpload"));
							map.put("money", t.getString("money"));
							map.put("bank", URLDecoder.decode(t.getString("bankName"), "UTF-8"));
							map.put("card", URLDecoder.decode(t.getString("bankCard"), "UTF-8"));
							map.put("memo", URLDecoder.decode(t.getString("memo"), "UTF-8"));
							// "-1" maps to the error text and "0" to the waiting text; any other
							// value, even an unexpected one, maps to the ok text.
							if (t.getString("status").equals("-1")) {
								map.put("status", getString(R.string.Withdraw_StatusErr));
							} else if (t.getString("status").equals("0")) {
								map.put("status", getString(R.string.Withdraw_StatusWait));
							} else {
								map.put("status", getString(R.string.Withdraw_StatusOk));
							}
							records.add(map);
						}
					}

					// Shown in the toast as loaded/total, for example 15/42 after the first page.
					rowsReturn = dataCount;

					pageIndex++;

					adapter.notifyDataSetChanged();

					// 判断是否有下一页
					loadMoreList.setCanLoadMore(records.size() < dataCount);
				}

				if (records.size() <= 0) {
					Toast.makeText(UserWithdrawHistoryActivity.this, getString(R.string.Withdraw_NoData), Toast.LENGTH_SHORT).show();
				} else {
					String sTitle = String.valueOf(records.size()) + "/" + String.valueOf(rowsReturn);
					Toast.makeText(UserWithdrawHistoryActivity.this, sTitle, Toast.LENGTH_SHORT).show();
				}

				// A pull-to-refresh is still marked refreshing here; otherwise the request came
				// from load-more.
				if (refreshView.isRefreshing()) {
					// 完成刷新后调用
					refreshView.finishRefreshing();
				} else {
					loadMoreList.onLoadMoreComplete();
				}
			}

			@Override
			public void ProcessStatusError(int type, int errorCode, String errorMessage) {
				// On failure pageIndex is unchanged, so the next refresh or load-more asks for the
				// same page again.
				if (refreshView.isRefreshing()) {
					// 完成刷新后调用
					Toast.makeText(UserWithdrawHistoryActivity.this, errorMessage, Toast.LENGTH_LONG).show();
					refreshView.finishRefreshing();
				} else {
					loadMoreList.onLoadMoreFailed();
				}
			}
		});
	}

	/**
	 * Builds the request body from the current pageIndex and passes isProgress straight to
	 * startRequest.
	 */
	private void requestPage(boolean isProgress) {
		JSONObject jData = new JSONObject();
		try {
			jData.put("userId", UserSession.userId);
			jData.put("userPwd", UserSession.userPwd);
			jData.put("pageIndex", "" + pageIndex);
			jData.put("pageSize", pageSize);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.requestThread.startRequest(isProgress, "getUserWithdrewHistory", jData.toString());
	}

	/**
	 * Each row shows the time, the amount with the currency flag, the bank and the status, with
	 * the status coloured by the same rule as the detail screen.
	 */
	private class HistoryAdapter extends BaseListAdapter {

		HistoryAdapter(Context context, List<Map<String, String>> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = ViewHolder.get(context, convertView, parent, R.layout.list_withdraw_histroy);
			TextView tvTime = (TextView) viewHolder.getView(R.id.tvTime); 
			TextView tvMoney = (TextView) viewHolder.getView(R.id.tvMoney); 
			TextView tvBank = (TextView) viewHolder.getView(R.id.tvBank); 
			TextView tvStatus = (TextView) viewHolder.getView(R.id.tvStatus); 

			tvTime.setText(dataList.get(position).get("time"));
			tvMoney.setText(dataList.get(position).get("money") + getString(R.string.RMB_CHINESE_Flag));
			tvBank.setText(dataList.get(position).get("bank"));
			tvStatus.setText(dataList.get(position).get("status"));

			if (dataList.get(position).get("status").equals(getString(R.string.Withdraw_StatusErr))) {
				tvStatus.setTextColor(context.getResources().getColor(R.color.clPriceRedText));
			} else if (dataList.get(position).get("status").equals(getString(R.string.Withdraw_StatusOk))) {
				tvStatus.setTextColor(context.getResources().getColor(R.color.clPriceGreen));
			} else {
				tvStatus.setTextColor(context.getResources().getColor(R.color.clColor333));
			}

			return viewHolder.getConvertView();
		}
	}

}
