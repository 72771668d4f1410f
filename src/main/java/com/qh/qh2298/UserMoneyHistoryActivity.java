/*
 * Shows the logged-in user's account transactions as a paged list grouped by month, with filters
 * for trade type and month. Every query goes through doSearchAction, which sends the paging cursor
 * tradeId and the filters tradeTime and tradeType as a getUserTradeHistory request. The callback
 * set up in initUserWithdrewHistoryHancle appends the returned rows to listTradeHistroy and
 * refreshes MyHistroyAdapter. Pull-to-refresh, the type dialog and the month picker each reset the
 * cursor to "0" and clear the list and monthRecord before searching, while reaching the list
 * bottom reuses the cursor to fetch the next page. onCreate must create the handler before its
 * first doSearchAction call.
 */
package com.qh.qh2298;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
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
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserMoneyHistoryActivity extends MyActivity {

	private RefreshableView refreshableView1 = null;
	private MyHistroyAdapter adapter;
	private LoadMoreListView loadMoreListView1 = null;
	private List<Map<String, String>> listTradeHistroy;
	
	//获取交易记录
	private HandlerThread handlerGetHistroy;
	
	//查询条件
	private String tradeId = "0";
	private String tradeType = "";
	private String tradeTime = "";
	/**
	 * Months that have already been seen in the current list. Insertion order keeps the first
	 * month at the front, which is how lastMonth is chosen.
	 */
	private Set<String> monthRecord = new LinkedHashSet<>();
	/**
	 * The first month added since monthRecord was last emptied. Only that month's header row shows
	 * the month-picker view.
	 */
	private String lastMonth = "";
	
	private void doSearchAction(boolean dispProgress){
		JSONObject args = new JSONObject();
		try {

			args.put("userId", AppConstants.userName);
			args.put("userPwd", AppConstants.loginPwd);
			// Must stay equal to the 14 compared with iCount when the callback decides whether
			// another page may exist.
			args.put("pageSize", "14");     //每页返回的记录数
			args.put("qORh","0");           //String # 请求类型
			args.put("tradeId",this.tradeId);  //String 上一次查询返回结果的最后一条记录 (分页查询用)
			args.put("tradeTime",this.tradeTime);  //String 筛选交易月份 格式 yyyy/MM
			args.put("tradeType",this.tradeType); //String 筛选交易类别

		} catch (Exception e) {
			e.printStackTrace();
		}
		//联网加载数据
		handlerGetHistroy.requestWithLoading(Boolean.valueOf(dispProgress), "getUserTradeHistory", args.toString());
	}
	
	//初始化网络请求处理器
	private void initUserWithdrewHistoryHancle(){
		
		//获取用户账户交易记录
		handlerGetHistroy = new HandlerThread(this, Boolean.valueOf(true));
		
		//绑定读取进度显示
		handlerGetHistroy.bindLoadingView((FrameLayout) findViewById(R.id.layAll),(LinearLayout) findViewById(R.id.layDispAll));
		
		//设置请求状态回调接口
		handlerGetHistroy.setCallback(new HandlerThread.StatusCallback() {
			
			@Override
			public void ProcessStatusSuccess(JSONObject obj) throws Exception {
				
				//取得返回结果
				String strReturnData = obj.getString("returnData");
				// returnData is read as a string first so that an empty value skips every list
				// update; only a non-empty value is parsed as an object.
				if(strReturnData.length() > 0){
					JSONObject parentNode = obj.getJSONObject("returnData");
					JSONArray jsons = parentNode.getJSONArray("tradeAllList");
					// More data is assumed whenever any month groups come back. An empty array
					// shows the empty message only on a first page (cursor "0"), so an empty later
					// page keeps the rows already shown.
					boolean hasMoreData = jsons.length() > 0 ? true : false;
					if (jsons.length() <= 0) {
						if (UserMoneyHistoryActivity.this.tradeId.equals("0")) {
							findViewById(R.id.noItemMessage).setVisibility(View.VISIBLE);
						}
					}else{
						findViewById(R.id.noItemMessage).setVisibility(View.GONE);
					}


					// Counts records across all month groups of this page, not the groups
					// themselves.
					int iCount = 0;
					for (int i = 0; i < jsons.length(); i++) {
						JSONObject c = jsons.getJSONObject(i);
						String time = c.getString("time"); //String 月份 (可能为空)
						String expend = c.getString("expend");//String 月度支出 (可能为空)
						String income = c.getString("income");// String 月度收入
						JSONArray tradeList  = c.getJSONArray("tradeList");
						for(int ii = 0 ; ii < tradeList.length();ii ++){
							iCount ++;
							JSONObject oo = tradeList.getJSONObject(ii);
							Map<String, String> map = new HashMap<String, String>();
							map.put("id", oo.getString("id"));//String 交易标识(分页查询用)
							map.put("orderNo", oo.getString("orderNo"));  //String 交易编号
							map.put("time", oo.getString("time"));//String 交易时间
							map.put("timeDetail",oo.getString("timeDetail"));//String 交易时间显示字符串
							map.put("money",oo.getString("money"));  //String 交易金额
							map.put("balance",oo.getString("balance"));//String 账户余额
							map.put("source",oo.getString("source"));//String 交易渠道
							map.put("type",URLDecoder.decode(oo.getString("type"), "UTF-8"));//String 交易类型 (需要UrlDecode)
							map.put("description", URLDecoder.decode(oo.getString("description"), "UTF-8")); //String 交易名称 (需要UrlDecode)
							//如果月份 发生变化  就将月份显示提醒加到对象中
							if((!monthRecord.contains(time)) && time != null && time.length() != 0){
								map.put("timeMonth",time);
								if(expend != null && expend.length() != 0 ){
									map.put("expend",expend);
								}
								if(income != null && income.length() != 0 ){
									map.put("income",income);
								}
							}
							//如果当前为本页最后一个则保存为请求交易标识
							if(ii == tradeList.length()-1){
								tradeId = oo.getString("id");
							}
							//加载数据
							listTradeHistroy.add(map);
							// After the blanking below, later records add "" here. An empty string
							// never gets a header, because the check above requires a non-empty
							// time.
							monthRecord.add(time);
							// Set only when the first month enters a freshly cleared set, so later
							// pages do not move it.
							if(monthRecord.size() == 1){
								lastMonth = monthRecord.iterator().next();
							}
							//月份汇总只放在该月第一条记录上
							time = "";
							expend = "";
							income = "";
						}
					}



					adapter.notifyDataSetChanged();
					// Loading more stays on only when exactly a full page arrived. For example, 9
					// records means this was the last page.
					loadMoreListView1.setCanLoadMore(iCount == 14 && hasMoreData);
				}

				// Also reached when returnData was empty on a first load, so the user sees a
				// no-data toast.
				if(	listTradeHistroy.size() <= 0){
					CommonUtils.showShortToast(UserMoneyHistoryActivity.this, UserMoneyHistoryActivity.this.getString(R.string.Withdraw_NoData));
				}
				// A pull-to-refresh ends its animation. Any other request marks the bottom of the
				// list as having no more rows.
				if (refreshableView1.isRefreshing()) {
					refreshableView1.finishRefresh();
				}else{
					loadMoreListView1.showNoMore();
				}
			}
			
			@Override
			public void ProcessStatusError(int reqCode, int respCode, String msg) {
				
				// The message is toasted only for a refresh. A failed load-more instead puts the
				// bottom of the list into its error state, and tapping that row retries it.
				if (refreshableView1.isRefreshing()) {
					CommonUtils.showLongToast(UserMoneyHistoryActivity.this, msg);
					refreshableView1.finishRefresh();
				}else{
					loadMoreListView1.showError();
				}
			}
		});
	}

	private DatePickerDialog.OnDateSetListener mDateSetListener =
			new DatePickerDialog.OnDateSetListener() {
				public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {
					// monthOfYear is zero-based and gets padded to two digits: 2 gives "03", 10
					// gives "11". The day is ignored.
					String month = monthOfYear < 9 ? "0" + (monthOfYear + 1) : String.valueOf(monthOfYear + 1);
					UserMoneyHistoryActivity.this.tradeTime = year + "/" + month;
					// A month search starts again from the first page across all trade types.
					UserMoneyHistoryActivity.this.tradeId = "0";
					UserMoneyHistoryActivity.this.tradeType = "";
					listTradeHistroy.clear();
					monthRecord.clear();
					doSearchAction(true);
				}
			};

	public void PickMonth(View view){
		// The picker opens on today's date.
		final Calendar c = Calendar.getInstance(Locale.CHINA);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		MonPickerDialog pickerDialog = new MonPickerDialog(this, AlertDialog.THEME_HOLO_LIGHT, mDateSetListener, year, month, day);
		pickerDialog.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_money_histroy);
		
		//设置页面标题
		initTitle(R.string.Title_MoneyHistroy);
		setTitleMenu(null, null);
		findViewById(R.id.btnTitleMenu).setVisibility(View.GONE);
		//右1按钮
		final TextView label = (TextView) findViewById(R.id.btnTitleLabel1);
		label.setText("类型");
		label.setVisibility(View.VISIBLE);
		label.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// The current tradeType is passed so the dialog knows the active filter.
				TradeTypeDialog dialog = new TradeTypeDialog(UserMoneyHistoryActivity.this, tradeType, true);
				dialog.setCallBack(new TradeTypeDialog.OnTradeTypeListener() {
					@Override
					public void callBack(String s, String tradeType) {
						// A new type keeps any month filter in tradeTime but restarts paging from
						// the first page.
						UserMoneyHistoryActivity.this.tradeType = tradeType;
						UserMoneyHistoryActivity.this.tradeId = "0";
						listTradeHistroy.clear();
						monthRecord.clear();
						doSearchAction(true);
					}
				});
				dialog.show();
			}
		});
		
		//加载列表后台刷新回调函数
		refreshableView1 = (RefreshableView) findViewById(R.id.refreshableView);
		refreshableView1.setRefreshListener(new RefreshableView.RefreshListener() {
			@Override
			public void onRefresh() {
				// Refresh drops every filter and starts again from the first page.
				tradeId = "0";
				tradeType = "";
				tradeTime = "";
				listTradeHistroy.clear();
				monthRecord.clear();
				doSearchAction(true);
			}
		}, 63);

		//加载列表滑动到底部后台回调函数
		loadMoreListView1 = (LoadMoreListView)findViewById(R.id.loadMoreListView);
		loadMoreListView1.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The month filter is cleared before the next page is fetched, and false is passed
				// for the progress display, unlike the refresh and filter paths.
				tradeTime = "";
				doSearchAction(false);
			}
		});
		
		//设置列表背景缓存色
		loadMoreListView1.setCacheColorHint(0);
	
	
		//加入列表适配器内容
		listTradeHistroy = new ArrayList<Map<String, String>>();
		// The adapter shares this same list instance, so the clear() and add() calls elsewhere,
		// followed by notifyDataSetChanged, update the screen.
		adapter = new MyHistroyAdapter(this,listTradeHistroy);
		loadMoreListView1.setAdapter(adapter);
		
		//设置列表item的触发事件
		loadMoreListView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				//判断页面是否只是loading状态显示
				if(null == parent.getAdapter().getItem(position)){
					loadMoreListView1.retryLoad();
				}else{
					Intent intent = new Intent(UserMoneyHistoryActivity.this,UserMoneyDetailActivity.class);
					// The row is a HashMap, so it can travel as a Serializable extra to the detail
					// screen.
					Serializable s = (Serializable)listTradeHistroy.get(position);
					//跳转到交易详情界面 展示
					intent.putExtra("listTradeHistroy", s);
					startActivity(intent);
				}
			}
		});
		
		//初始化所有网络请求回调函数方式
		initUserWithdrewHistoryHancle();
		
		//启动加载列表
		doSearchAction(true);
		
	}

	/**
	 * Builds each row from one map in the shared list, adding a month header to rows that carry
	 * timeMonth.
	 */
	private class MyHistroyAdapter extends BaseListAdapter{

		public MyHistroyAdapter(Context context, List<Map<String, String>> list) {
			super(context, list);
		}

		@SuppressLint("SetTextI18n")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder holder = ViewHolder.get(mContext, convertView, parent, R.layout.list_sells_histroy);
			String timeDetail = mList.get(position).get("timeDetail");  //String 交易时间显示字符串
			String money = mList.get(position).get("money");				//String 交易金额
			String type = mList.get(position).get("type"); // 交易类型
			String description = mList.get(position).get("description"); // 交易名称
			String timeMonth = mList.get(position).get("timeMonth"); // 月份显示
			String expend = mList.get(position).get("expend"); // 月度支出
			String income = mList.get(position).get("income"); // 月度收入
			//有月份汇总时才显示月份头部
			if((null != timeMonth && null!= expend)
					&&(!(timeMonth).equals("") && !(expend).equals(""))){
				holder.findView(R.id.header).setVisibility(View.VISIBLE);
				((TextView)holder.findView(R.id.time)).setText(timeMonth);
				((TextView)holder.findView(R.id.moneyAll)).setText("支出 ￥"+expend+"     收入 ￥"+income);
				// Only the header of the first month loaded shows the month-picker view.
				if (lastMonth.equals(timeMonth)){
					holder.findView(R.id.dataPicker).setVisibility(View.VISIBLE);
				}else{
					holder.findView(R.id.dataPicker).setVisibility(View.GONE);
				}
			}else{
				holder.findView(R.id.header).setVisibility(View.GONE);
			}
			//显示交易类型和名称
			((TextView)holder.findView(R.id.money)).setText(type);
			((TextView)holder.findView(R.id.bankName)).setText(description);
			//显示交易金额
			((TextView)holder.findView(R.id.status)).setText(money);
			// The amount's sign picks the colour: a leading minus uses the pay colour, and
			// anything else uses the earn colour.
			if (money.startsWith("-")){
				((TextView) holder.findView(R.id.status)).setTextColor(UserMoneyHistoryActivity.this.getResources().getColor(R.color.money_pay));
			}else{
				((TextView) holder.findView(R.id.status)).setTextColor(UserMoneyHistoryActivity.this.getResources().getColor(R.color.money_earn));
			}
			//显示交易时间
			((TextView)holder.findView(R.id.timeDone)).setText(timeDetail);
			return holder.getRootView();
		}
	}

	/**
	 * A DatePickerDialog that keeps its title in year and month form while the selection changes.
	 */
	public class MonPickerDialog extends DatePickerDialog {

		MonPickerDialog(Context context, int themeResId, OnDateSetListener listener, int year, int monthOfYear, int dayOfMonth) {
			super(context, themeResId, listener, year, monthOfYear, dayOfMonth);
			setTitle(year + "年" + (monthOfYear + 1) + "月");
			ViewGroup rootView = (ViewGroup) getDatePicker().getChildAt(0);
			ViewGroup subView = (ViewGroup) rootView.getChildAt(0);
			// Hides the third child view of the picker's nested layout. The listener never uses
			// the day value anyway.
			subView.getChildAt(2).setVisibility(View.GONE);
		}

		@Override
		public void onDateChanged(@NonNull DatePicker datePicker, int year, int month, int day) {
			super.onDateChanged(datePicker, year, month, day);
			// Rebuilds the title on every change, converting the zero-based month to a calendar
			// month.
			setTitle(year + "年" + (month + 1) + "月");
		}
	}
}
