/*
 * Shows the detail of one refund request, identified by the "id" intent extra. onResume posts a
 * getRefundDetail request through a HandlerThread that is created on first use. Its success
 * callback parses returnData into refundDetailMap and the product list arrayList, which MyAdapter
 * holds by reference and draws as a header, one row per product attribute, and a footer. Binding
 * the header relabels the three bottom buttons from the refund status and starts a MyCountDown for
 * the deadline. onClick then acts on whatever label the pressed button carries, and a RESULT_OK
 * from a child activity is passed back and triggers a silent reload.
 */
package com.qh.qh2298;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.qh.common.AppConstants;
import com.app.utils.GlideUtils;
import com.app.utils.HandlerThread;
import com.app.utils.CommonUtils;
import com.qh.widget.MyActivity;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RefundDetailActivity extends MyActivity {
	/**
	 * True only until the first onResume, so that the first load shows the loading view and later
	 * resumes refresh quietly.
	 */
	private boolean isFirst = true;
	
	private Context context;
    private HandlerThread handRefundDetail;

    /**
     * Product groups, each a map with id, image, price, title and an "attribList" of attribute
     * maps. The adapter keeps this same list object, so it is cleared and refilled in place rather
     * than replaced.
     */
    private List<Map> arrayList;
    /**
     * Flat refund fields plus "imageList" and "productList", filled by the success callback. The
     * adapter reads this same map object when binding the header and footer.
     */
    private Map<String, Object> refundDetailMap;
	private MyAdapter mAdapter;
	
	/**
	 * Refund id taken from the "id" extra and sent with every detail, cancel and child-activity
	 * request.
	 */
	private String sRefundId;
	/**
	 * The bottom bar and its buttons are shown, hidden and relabeled per refund status while the
	 * header is bound, and onClick reads the label to choose the action.
	 */
	public RelativeLayout rl_bottomView;
	public Button btn_01;
	public Button btn_02;
	public Button btn_03;
	
	/**
	 * The only running deadline timer. The header bind cancels it before starting a new one, so
	 * repeated binds never leave two timers writing to the same TextView.
	 */
	private MyCountDown mc;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refund_detail);
		context = this;
		
		initTitle(getString(R.string.Title_Refund_Detail));
		setTitleMenu(null, null);
		
		arrayList = new ArrayList<>();
		refundDetailMap = new HashMap<>();
		
		rl_bottomView = findViewById(R.id.rl_bottomView);
		btn_01 = findViewById(R.id.btn_01);
		btn_02 = findViewById(R.id.btn_02);
		btn_03 = findViewById(R.id.btn_03);
		// All three buttons share the activity's onClick, which dispatches on button text rather
		// than on id.
		btn_01.setOnClickListener(this);
		btn_02.setOnClickListener(this);
		btn_03.setOnClickListener(this);

		Intent mIntent = this.getIntent();
		sRefundId = mIntent.getStringExtra("id");
		RecyclerView mRecyclerView = findViewById(R.id.recyclerView);
		// Vertical list with no reversal; header, product rows and footer all scroll together in
		// this one RecyclerView.
		mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

		// The adapter receives the same list and map instances that the network callback clears
		// and refills, which is why notifyDataSetChanged alone is enough to show new data.
		mAdapter = new MyAdapter(this, arrayList, refundDetailMap);
		// Item click callbacks are registered with empty bodies, so tapping a product row does
		// nothing beyond what the bound views handle themselves.
		mAdapter.setOnItemClickListener(new RefundDetailActivity.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int postion) {
			}
			
			@Override
			public void onItemLongClick(View view, int postion) {
			}
		});
		mRecyclerView.setAdapter(mAdapter);
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Stops the countdown so onTick no longer updates a TextView after the activity is gone.
		if(mc!=null){
			mc.cancel();
			mc = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Runs on every resume, so returning from any child activity reloads the detail. Only the
		// first call asks for the loading view.
		getRefundData(this.isFirst);
		if(this.isFirst) {
			this.isFirst = false;
		}
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any child that returned RESULT_OK (for example, the edit screen started with request
        // code 1001) marks this screen's result OK for its own caller and reloads without the
        // loading view.
        if((resultCode == Activity.RESULT_OK)){
            setResult(Activity.RESULT_OK);
            getRefundData(false);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Builds the detail request and sends it through a single reused HandlerThread. blLoading is
     * passed on to requestWithLoading to decide whether the loading view is shown.
     */
    private void getRefundData(boolean blLoading) {
		// The handler, its loading-view binding and its callback are set up once, and later calls
		// only send a new request through them.
		if(handRefundDetail==null){
			handRefundDetail = new HandlerThread(this);
			// Binds the loading overlay to layAll and the content area to layDispAll for requests
			// sent with loading enabled.
			handRefundDetail.bindLoadingView((FrameLayout)findViewById(R.id.layAll), (LinearLayout)findViewById(R.id.layDispAll));
			handRefundDetail.setCallback(new HandlerThread.StatusCallback() {
				@Override
				public void ProcessStatusSuccess(JSONObject response) throws JSONException {
					// getJSONException from a missing key is not caught here and leaves the
					// callback through its throws clause, after whatever fields were already
					// stored.
					JSONObject returnData = response.getJSONObject("returnData");

					try {

						String status,orderId,content,type,goodsStatus,money,reason,memo,serial,time,timeout,canService,timeBegin,userId,userLoginName,userName,refundNum,canFreight;
						JSONArray imageArr, prodArr;
						JSONObject imageObj, prodObj, attribObj;
						String imgUrl, id, image, price, title, attribVal, color, size, nums, isFirst;
						List<Map> imageList, attribList;
						Map<String, Object> prodMap, attribMap, imageMap;

						// Both containers are emptied before parsing so that a reload replaces the
						// previous data instead of appending a second copy of every product.
						refundDetailMap.clear();
						arrayList.clear();

						status =  returnData.getString("status");
						orderId = returnData.getString("orderId");
						// Text fields (content, reason, memo, userName, titles and attribute
						// texts) arrive URL-encoded and are decoded as UTF-8. Ids, amounts and
						// times are stored as received.
						content = URLDecoder.decode(returnData.getString("content"),"UTF-8");
						type =  returnData.getString("type");// 类型 0仅退款;1退货退款
						goodsStatus =  returnData.getString("goodsStatus");// 货物状态 1已收到;其他未收到
						money =  returnData.getString("money");
						reason =  URLDecoder.decode(returnData.getString("reason"),"UTF-8");
						memo =  URLDecoder.decode(returnData.getString("memo"),"UTF-8");
						serial =  returnData.getString("serial");
						time =  returnData.getString("time");
						// timeout is a count of minutes. The header later parses it with
						// Integer.parseInt and Long.parseLong, so it must be a plain integer
						// string.
						timeout = returnData.getString("timeout");// 超时限制(分钟)
						canService =  returnData.getString("canService");
						timeBegin =  returnData.getString("timeBegin");
						userId =  returnData.getString("userId");
						userLoginName = returnData.getString("userLoginName");
						userName =  URLDecoder.decode(returnData.getString("userName"),"UTF-8");
						refundNum =  returnData.getString("refundNum");
						canFreight = returnData.getString("canFreight");

						refundDetailMap.put("status", status);
						refundDetailMap.put("orderId", orderId);
						refundDetailMap.put("content", content);
						refundDetailMap.put("type", type);
						refundDetailMap.put("goodsStatus", goodsStatus);
						refundDetailMap.put("money", money);
						refundDetailMap.put("reason", reason);
						refundDetailMap.put("memo", memo);
						refundDetailMap.put("serial", serial);
						refundDetailMap.put("time", time);
						refundDetailMap.put("timeout", timeout);
						refundDetailMap.put("canService", canService);
						refundDetailMap.put("timeBegin", timeBegin);
						refundDetailMap.put("userId", userId);
						refundDetailMap.put("userLoginName", userLoginName);
						refundDetailMap.put("userName", userName);
						refundDetailMap.put("refundNum", refundNum);
						refundDetailMap.put("canFreight", canFreight);

						// Each image entry becomes a map holding only "imgUrl"; an empty array
						// gives an empty list, which hides the image strip in the header.
						imageArr = returnData.getJSONArray("imageList");

						imageList = new ArrayList<>();
						for (int i = 0; i < imageArr.length(); i++) {
							imageObj = (JSONObject) imageArr.opt(i);

							imgUrl = imageObj.getString("imgUrl");
							imageMap = new HashMap<>();
							imageMap.put("imgUrl", imgUrl);
							imageList.add(imageMap);
						}
						refundDetailMap.put("imageList", imageList);

						// Each product becomes one group map in arrayList. Its attributes become
						// the rows of the list, so a product with three attributes takes three
						// rows.
						prodArr = returnData.getJSONArray("productList");
						for (int i = 0; i < prodArr.length(); i++) {
							prodObj = (JSONObject) prodArr.opt(i);

							id = prodObj.getString("id");
							image = prodObj.getString("image");
							price = prodObj.getString("price");
							title = URLDecoder.decode(prodObj.getString("title"), "UTF-8");

							prodMap = new HashMap<>();
							prodMap.put("id", id);
							prodMap.put("image", image);
							prodMap.put("price", price);
							prodMap.put("title", title);

							attribList = new ArrayList<>();
							JSONArray attribArr = prodObj.getJSONArray("attribList");
							for (int j = 0; j < attribArr.length(); j++) {
								attribObj = (JSONObject) attribArr.opt(j);

								// decode turns '+' into a space and fails on a malformed '%'
								// escape with IllegalArgumentException, which is not caught here.
								attribVal = URLDecoder.decode(attribObj.getString("attribVal"), "UTF-8");
								color = URLDecoder.decode(attribObj.getString("color"), "UTF-8");
								size = URLDecoder.decode(attribObj.getString("size"), "UTF-8");
								nums = attribObj.getString("nums");
								// 每个商品的第一条属性显示商品信息
								isFirst = (j == 0) ? "1" : "0";

								// "isFirst" is "1" only for index 0 of each product, and the row
								// binder shows the product header block only for that row.
								attribMap = new HashMap<>();
								attribMap.put("attribVal", attribVal);
								attribMap.put("color", color);
								attribMap.put("size", size);
								attribMap.put("nums", nums);
								attribMap.put("isFirst", isFirst);

								attribList.add(attribMap);
							}
							prodMap.put("attribList", attribList);
							arrayList.add(prodMap);
						}
						// The same arrayList instance is also stored in the map, so the edit
						// screen that receives refundDetailMap gets the product groups too.
						refundDetailMap.put("productList", arrayList);

						// Header and footer are inflated afresh on every successful response and
						// replace the previous ones. ViewHolder tells the header from the footer
						// by identity with these exact View objects.
						View mHeaderView = LayoutInflater.from(context).inflate(R.layout.refund_detail_header, null);
						mAdapter.setHeaderView(mHeaderView);
						View mFooterView = LayoutInflater.from(context).inflate(R.layout.refund_detail_footer, null);
						mAdapter.setFooterView(mFooterView);
						// A full refresh is needed because the header, the row count and the
						// footer position can all change with new data.
						mAdapter.notifyDataSetChanged();
					}
					catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				
				@Override
				public void ProcessStatusError(int nCode, int nDataCode, String sMsg) {
				}
			});
		}
		// Credentials come from AppConstants on every call. A JSONException while building only
		// prints, and the request is still sent.
		JSONObject requestData = new JSONObject();
		try {
			requestData.put("userId", AppConstants.userName);
			requestData.put("userPwd", AppConstants.loginPwd);
			requestData.put("refundId", sRefundId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		handRefundDetail.requestWithLoading(blLoading, "getRefundDetail", requestData.toString());
	}

    /**
     * Returns how many milliseconds have passed since beginDate, given as "yyyy-MM-dd HH:mm:ss" in
     * the device time zone. A parse failure prints and returns 0, so the countdown then uses the
     * whole timeout.
     */
    public long getTimeDifference(String beginDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long diff = 0;
        try {
            // 开始日期
            Date date1 = format.parse(beginDate);
            // 当前时间
            Date date2 = new Date(System.currentTimeMillis());

            // 相差的毫秒数
            diff =(date2.getTime() - date1.getTime());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return diff;
    }

    /**
     * Formats a minute count as days, hours and minutes, zero-padded to two digits. For example,
     * 1500 gives day 1500/1440 = 1, hour (1500 % 1440) / 60 = 1 and min 1500 % 60 = 0, which is
     * "01天01时00分". Values of 100 days or more simply print more digits.
     */
    public String minToDay(long iMinute){
        long day = iMinute / (24*60);
        long hour = iMinute % (24*60) / 60;
        long min = iMinute % 60;

        String sFormat = "%02d天%02d时%02d分";
        String sResult = String.format(sFormat, day, hour, min);
        return sResult;
    }
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The three bottom buttons share one case because their meaning is set by the label bound
		// for the current status, not by which slot they occupy.
		switch (v.getId()) {
        case R.id.btn_01:
		case R.id.btn_02:
		case R.id.btn_03:
			// Each label is checked in turn, and at most one can match, since every label text is
			// distinct.
			String btnText = ((Button)v).getText().toString();
            if (btnText.equals("填写物流")) {
                Intent mIntent = new Intent(this, RefundTransitActivity.class);
                mIntent.putExtra("id", sRefundId);
                startActivity(mIntent);
            }
            // Cancelling posts setCancelRefund, and on success that call closes this screen with
            // RESULT_OK.
            if (btnText.equals("撤销申请")) {
                setCancelRefund(sRefundId);
            }

            // Editing opens the apply screen with the whole refundDetailMap as a Serializable
            // extra (a HashMap) and refundType "1". Request code 1001 brings the result back to
            // onActivityResult, which reloads.
            if (btnText.equals("修改申请")) {
                Intent mIntent = new Intent(this, RefundApplyActivity.class);
                mIntent.putExtra("orderId", (String) refundDetailMap.get("orderId"));
                mIntent.putExtra("refundId", sRefundId);
                mIntent.putExtra("refundMap",(Serializable) refundDetailMap);
                mIntent.putExtra("refundType", "1");
                startActivityForResult(mIntent, 1001);
            }
            // Viewing logistics uses the order id and the refund serial from the last loaded
            // detail, so it relies on getRefundData having succeeded.
            if (btnText.equals("查看物流")) {
                Intent mIntent = new Intent(this, OrderTransitActivity.class);
                mIntent.putExtra("id", (String) refundDetailMap.get("orderId"));
                mIntent.putExtra("orderNo", (String) refundDetailMap.get("serial"));
                mIntent.putExtra("productList", "");
                startActivity(mIntent);
            }
            if (btnText.equals("客服介入")) {
                get53kFInfo();
            }

			break;
			
		default:
			break;
		}
	}

	/**
	 * Shows an optional header at position 0, then one row per attribute of every product in
	 * mData, then an optional footer as the last position. Positions of normal rows are shifted by
	 * one to skip the header.
	 */
	public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
		static final int TYPE_HEADER = 0;
		static final int TYPE_FOOTER = 1;
    	static final int TYPE_NORMAL = 2;
    	
		private View mHeaderView;
		private View mFooterView;
		private Context mContext;
		private List mData;
		private Map mMap;
		private OnItemClickListener onItemClickListener;

		/**
		 * Stores references only. The activity mutates these same objects and then calls
		 * notifyDataSetChanged.
		 */
		MyAdapter(Context context, List data, Map map) {
			this.mContext = context;
			this.mData = data;
			this.mMap = map;
		}

		public View getFooterView() {
			return mFooterView;
		}
		
		public int getGroup() {
			return mData.size();
		}

		/**
		 * Number of rows a product group takes, equal to the size of its "attribList".
		 */
		int getGroupCount(int group) {
			List myList = (List)(((Map)(mData.get(group))).get("attribList"));
			return myList.size();
		}
		
		public View getHeaderView() {
			return mHeaderView;
		}

		/**
		 * Header and footer add one each. For example, with products having 2 and 1 attributes
		 * plus both a header and a footer, the count is 1 + 1 + 2 + 1 = 5.
		 */
		@Override
		public int getItemCount() {
			int iCount = 0;
			if(mHeaderView != null) iCount = iCount + 1;
			if(mFooterView != null) iCount = iCount + 1;
			
			if (null == mData) {
				return iCount;
			}
			
			for(int i =0;i<getGroup();i++){
				iCount = iCount + getGroupCount(i);
			}
			return iCount;
		}

		/**
		 * Maps a row index, counted from the first product row, to its attribute map by
		 * subtracting each group's size until the index falls inside a group. With groups of sizes
		 * 2 and 1, index 2 passes the first group (2 <= 2, leaving 0) and returns the second
		 * group's attribute 0. An index past the end returns null.
		 */
		Map getItemMsg(int position) {
			for (int i = 0; i < mData.size(); i++) {
				List childlist = (List)((Map)(mData.get(i))).get("attribList");
				if (childlist.size() <= position) {
					position = position - childlist.size();
				}else{
					return (Map)childlist.get(position);
				}
			}
			return null;
		}
		
		/**
		 * With neither a header nor a footer, every position is a product row. Otherwise, position
		 * 0 is the header and the last position is the footer.
		 */
		@Override
		public int getItemViewType(int position) {
			if (null == mHeaderView && null == mFooterView) return TYPE_NORMAL;
			if (null != mHeaderView && position == 0) return TYPE_HEADER;
			if (null != mFooterView && position == getItemCount() - 1) return TYPE_FOOTER;
			return TYPE_NORMAL;
		}

		/**
		 * Same walk as getItemMsg, but it returns the enclosing product group so a row can show
		 * that product's title, image and price.
		 */
		Map getPostionGroup(int position) {
			for (int i = 0; i < mData.size(); i++) {
				 Map group = (Map)(mData.get(i));
                 List myList = (List)((Map)(mData.get(i))).get("attribList");
				if (myList.size() <= position) {
					position = position - myList.size();
				} else {
					 return group;
				}
			}
			return null;
		}

		@SuppressLint("SetTextI18n")
		@Override
		public void onBindViewHolder(@NonNull MyAdapter.ViewHolder holder, final int position) {
			// The header is filled only after refundDetailMap has data. Before the first response,
			// the inflated header keeps its layout defaults.
			if(getItemViewType(position) == TYPE_HEADER){
				if (mMap != null && !mMap.isEmpty()) {
					final String status = (String)mMap.get("status");
					// content is split on single spaces into up to three tip lines. Tips with no
					// matching piece are hidden, except that tip 3 is replaced by the countdown
					// text in statuses that have a deadline.
					String[] content = ((String)mMap.get("content")).split(" ");
					final String timeout = (String)mMap.get("timeout");
					// sTimeout is the full timeout as text, such as "01天00时00分" for 1440. It fills
					// the first static text, and the timer's ticks then replace it with the
					// remaining time.
					final String sTimeout = minToDay(Integer.parseInt((String)mMap.get("timeout")));
                    String sTime = (String)mMap.get("time");
					// 剩余毫秒数
					final String endDate = String.valueOf(Long.parseLong(timeout)*60*1000 - getTimeDifference(sTime));

                    // Any timer from an earlier bind is stopped first, so only one timer ever
                    // writes into tip 3.
                    if (mc != null){
                        mc.cancel();
                        mc = null;
					}

					// btn_03 is made visible before the status branches. Statuses that use only
					// two buttons hide it again.
					btn_03.setVisibility(View.VISIBLE);
					// "-1" is a closed refund, so all three tips come from content and the bottom
					// bar is hidden.
					if (status.equals("-1")) {
						holder.tv_orderStatus.setText("退款关闭");
						if(content.length > 0 && content[0].length() > 0)holder.tv_contentTip1.setText(content[0]); else holder.tv_contentTip1.setVisibility(View.GONE);
						if(content.length > 1) holder.tv_contentTip2.setText(content[1]); else holder.tv_contentTip2.setVisibility(View.GONE);
						if(content.length > 2) holder.tv_contentTip3.setText(content[2]); else holder.tv_contentTip3.setVisibility(View.GONE);
						rl_bottomView.setVisibility(View.GONE);
					} else if (status.equals("10")) {
                        holder.tv_orderStatus.setText("等待卖家处理");
                        if(content.length > 0 && content[0].length() > 0)holder.tv_contentTip1.setText(content[0]); else holder.tv_contentTip1.setVisibility(View.GONE);
                        if(content.length > 1) holder.tv_contentTip2.setText(content[1]); else holder.tv_contentTip2.setVisibility(View.GONE);
                        // The orange span starts after the leading phrase and covers exactly the
                        // length of sTimeout. The phrase "如果卖家在" is 5 characters, so a 9-character
                        // time colors characters 5 to 14.
                        String sReplace = String.format("如果卖家在%s内未处理，申请自动达成", sTimeout);
						SpannableString strBuider = new SpannableString(CommonUtils.convertFullWidthToHalf(sReplace));
						strBuider.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.textOrangeColor)), "如果卖家在".length(),
										"如果卖家在".length()+sTimeout.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						holder.tv_contentTip3.setText(strBuider);

						// Ticks every second and rewrites tip 3 with the same phrases around the
						// remaining time. With a zero or negative duration, CountDownTimer
						// finishes without ticking, so the static text stays.
						mc = new MyCountDown(Long.parseLong(endDate), 1000, holder.tv_contentTip3, "如果卖家在", "内未处理，申请自动达成");
						mc.start();

						rl_bottomView.setVisibility(View.VISIBLE);
						btn_01.setText("撤销申请");
						btn_02.setText("修改申请");
						btn_03.setVisibility(View.GONE);
					} else if (status.equals("11")) {
						holder.tv_orderStatus.setText("退款成功");
						if(content.length > 0 && content[0].length() > 0)holder.tv_contentTip1.setText(content[0]); else holder.tv_contentTip1.setVisibility(View.GONE);
						if(content.length > 1) holder.tv_contentTip2.setText(content[1]); else holder.tv_contentTip2.setVisibility(View.GONE);
						if(content.length > 2) holder.tv_contentTip3.setText(content[2]); else holder.tv_contentTip3.setVisibility(View.GONE);
						rl_bottomView.setVisibility(View.GONE);
 					} else if (status.equals("12")) {
						holder.tv_orderStatus.setText("卖家已拒绝，请修改申请");
						if(content.length > 0 && content[0].length() > 0)holder.tv_contentTip1.setText(content[0]); else holder.tv_contentTip1.setVisibility(View.GONE);
						if(content.length > 1) holder.tv_contentTip2.setText(content[1]); else holder.tv_contentTip2.setVisibility(View.GONE);

                        String sReplace = String.format("请在%s内修改退款申请，逾期未修改申请将关闭", sTimeout);
                        SpannableString strBuider = new SpannableString(CommonUtils.convertFullWidthToHalf(sReplace));
                        strBuider.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.textOrangeColor)), "请在".length(),
                                "请在".length()+sTimeout.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.tv_contentTip3.setText(strBuider);

                        mc = new MyCountDown(Long.parseLong(endDate), 1000, holder.tv_contentTip3, "请在", "内修改退款申请，逾期未修改申请将关闭");
                        mc.start();

                        rl_bottomView.setVisibility(View.VISIBLE);
                        btn_01.setText("客服介入");
                        btn_02.setText("撤销申请");
                        btn_03.setText("修改申请");
                    } else if (status.equals("20")) {
                        holder.tv_orderStatus.setText("等待卖家处理");
                        if(content.length > 0 && content[0].length() > 0)holder.tv_contentTip1.setText(content[0]); else holder.tv_contentTip1.setVisibility(View.GONE);
                        if(content.length > 1) holder.tv_contentTip2.setText(content[1]); else holder.tv_contentTip2.setVisibility(View.GONE);

                        String sReplace = String.format("如果卖家在%s内未处理，申请自动达成", sTimeout);
                        SpannableString strBuider = new SpannableString(CommonUtils.convertFullWidthToHalf(sReplace));
                        strBuider.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.textOrangeColor)), "如果卖家在".length(),
                                "如果卖家在".length()+sTimeout.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.tv_contentTip3.setText(strBuider);

                        mc = new MyCountDown(Long.parseLong(endDate), 1000, holder.tv_contentTip3, "如果卖家在", "内未处理，申请自动达成");
                        mc.start();

                        rl_bottomView.setVisibility(View.VISIBLE);
                        btn_01.setText("撤销申请");
                        btn_02.setText("修改申请");
                        btn_03.setVisibility(View.GONE);
                    } else if (status.equals("21")) {
						holder.tv_orderStatus.setText("请退货");
						if(content.length > 0 && content[0].length() > 0)holder.tv_contentTip1.setText(content[0]); else holder.tv_contentTip1.setVisibility(View.GONE);
						if(content.length > 1) holder.tv_contentTip2.setText(content[1]); else holder.tv_contentTip2.setVisibility(View.GONE);

                        String sReplace = String.format("请在%s内填写退货物流信息，逾期未填申请将关闭", sTimeout);
                        SpannableString strBuider = new SpannableString(CommonUtils.convertFullWidthToHalf(sReplace));
                        strBuider.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.textOrangeColor)), "请在".length(),
                                "请在".length()+sTimeout.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.tv_contentTip3.setText(strBuider);

                        mc = new MyCountDown(Long.parseLong(endDate), 1000, holder.tv_contentTip3, "请在", "内填写退货物流信息，逾期未填申请将关闭");
                        mc.start();

                        rl_bottomView.setVisibility(View.VISIBLE);
                        btn_01.setText("客服介入");
                        btn_02.setText("撤销申请");
                        btn_03.setText("填写物流");
                    } else if (status.equals("22")) {
                        holder.tv_orderStatus.setText("卖家已拒绝，请修改申请");
                        if(content.length > 0 && content[0].length() > 0)holder.tv_contentTip1.setText(content[0]); else holder.tv_contentTip1.setVisibility(View.GONE);
                        if(content.length > 1) holder.tv_contentTip2.setText(content[1]); else holder.tv_contentTip2.setVisibility(View.GONE);

                        String sReplace = String.format("请在%s内修改退款申请，逾期未修改申请将关闭", sTimeout);
                        SpannableString strBuider = new SpannableString(CommonUtils.convertFullWidthToHalf(sReplace));
                        strBuider.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.textOrangeColor)), "请在".length(),
                                "请在".length()+sTimeout.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.tv_contentTip3.setText(strBuider);

                        mc = new MyCountDown(Long.parseLong(endDate), 1000, holder.tv_contentTip3, "请在", "内修改退款申请，逾期未修改申请将关闭");
                        mc.start();

                        rl_bottomView.setVisibility(View.VISIBLE);
                        btn_01.setText("客服介入");
                        btn_02.setText("撤销申请");
                        btn_03.setText("修改申请");
                    } else if (status.equals("23")) {
						holder.tv_orderStatus.setText("等待卖家收货并退款");
						if(content.length > 0 && content[0].length() > 0)holder.tv_contentTip1.setText(content[0]); else holder.tv_contentTip1.setVisibility(View.GONE);
						if(content.length > 1) holder.tv_contentTip2.setText(content[1]); else holder.tv_contentTip2.setVisibility(View.GONE);

                        String sReplace = String.format("如果卖家在%s内未处理，系统将自动退款给您", sTimeout);
                        SpannableString strBuider = new SpannableString(CommonUtils.convertFullWidthToHalf(sReplace));
                        strBuider.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.textOrangeColor)), "如果卖家在".length(),
                                "如果卖家在".length()+sTimeout.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.tv_contentTip3.setText(strBuider);

                        mc = new MyCountDown(Long.parseLong(endDate), 1000, holder.tv_contentTip3, "如果卖家在", "内未处理，系统将自动退款给您");
                        mc.start();

                        rl_bottomView.setVisibility(View.GONE);
                        btn_01.setText("撤销申请");
                        btn_02.setVisibility(View.GONE);
                        btn_02.setText("查看物流");
                        btn_02.setVisibility(View.GONE);
                        btn_03.setVisibility(View.GONE);
					} else if (status.equals("24")) {
						holder.tv_orderStatus.setText("退款成功");
                        if(content.length > 0 && content[0].length() > 0)holder.tv_contentTip1.setText(content[0]); else holder.tv_contentTip1.setVisibility(View.GONE);
                        if(content.length > 1) holder.tv_contentTip2.setText(content[1]); else holder.tv_contentTip2.setVisibility(View.GONE);
                        if(content.length > 2) holder.tv_contentTip3.setText(content[2]); else holder.tv_contentTip3.setVisibility(View.GONE);
                        rl_bottomView.setVisibility(View.GONE);
					}
                    else if (status.equals("25")) {
                        holder.tv_orderStatus.setText("卖家已拒绝，请修改申请");
                        if(content.length > 0 && content[0].length() > 0)holder.tv_contentTip1.setText(content[0]); else holder.tv_contentTip1.setVisibility(View.GONE);
                        if(content.length > 1) holder.tv_contentTip2.setText(content[1]); else holder.tv_contentTip2.setVisibility(View.GONE);

                        String sReplace = String.format("请在%s内修改退款申请，逾期未修改申请将关闭", sTimeout);
                        SpannableString strBuider = new SpannableString(CommonUtils.convertFullWidthToHalf(sReplace));
                        strBuider.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.textOrangeColor)), "请在".length(),
                                "请在".length()+sTimeout.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.tv_contentTip3.setText(strBuider);

                        mc = new MyCountDown(Long.parseLong(endDate), 1000, holder.tv_contentTip3, "请在", "内修改退款申请，逾期未修改申请将关闭");
                        mc.start();

                        rl_bottomView.setVisibility(View.VISIBLE);
                        btn_01.setText("客服介入");
                        btn_02.setText("撤销申请");
                        btn_03.setText("修改申请");
                    }
					else {
						holder.tv_orderStatus.setText("退款关闭");
						rl_bottomView.setVisibility(View.GONE);
					}

					// type "0" means refund only and "1" means return and refund. Any other value
					// falls back to refund only.
					String sRefundType = "仅退款";
					if (mMap.get("type").equals("0")) {
						sRefundType = "仅退款";
					} else if (mMap.get("type").equals("1")) {
						sRefundType = "退货退款";
					}
					holder.tv_refundType.setText(sRefundType);

                    String sOrderType = "";
                    // goodsStatus "1" means the goods were received, and any other value counts as
                    // not received.
                    if (mMap.get("goodsStatus").equals("1")) {
                        sOrderType = "已收到货";
                    } else {
                        sOrderType = "未收到货";
                    }
					holder.tv_orderType.setText(sOrderType);

					// The amount string is shown as received, with a yen sign in front and no
					// formatting.
					holder.tv_refundNum.setText("¥"+mMap.get("money"));
					holder.tv_refundId.setText((String)mMap.get("serial"));
					holder.tv_applyTime.setText((String)mMap.get("timeBegin"));
					holder.companyName.setText((String)mMap.get("userName"));
					
					// The header has five fixed image slots. The first imageList.size() slots get
					// images and the rest become INVISIBLE, so images beyond five are not shown in
					// the strip.
					List imageList = (List)mMap.get("imageList");
					for (int i = 0; i < holder.imageList.size(); i++) {
						if (i < imageList.size()) {
							ImageView myImageView = (ImageView) holder.imageList.get(i);
							myImageView.setVisibility(View.VISIBLE);
							// The slot index stored in the tag tells the click handler which image
							// to open first in the album.
							myImageView.setTag(R.id.tag_glide_image_postion, i);
							GlideUtils.loadWithDefault(mContext, ((Map)(imageList.get(i))).get("imgUrl").toString(), myImageView);
							myImageView.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									Intent mIntent = new Intent(RefundDetailActivity.this, DisplayAlbumActivity.class);
									// The album list is rebuilt at click time from mMap, mapping
									// each "imgUrl" to the "image" key the album screen reads.
									mIntent.putExtra("pos", CommonUtils.parseIntOrZero(v.getTag(R.id.tag_glide_image_postion).toString()));
									ArrayList sAlbumList = new ArrayList();
									List imageList = (List)mMap.get("imageList");

									for (int i = 0; i < imageList.size() ; i++ ) {
										Map itemMap = new HashMap();
										itemMap.put("image", (String)((Map)imageList.get(i)).get("imgUrl"));
										sAlbumList.add(itemMap);
									}
									mIntent.putExtra("AlbumData", sAlbumList);

									startActivity(mIntent);
								}
							});
						} else {
							ImageView myImageView = (ImageView) holder.imageList.get(i);
							myImageView.setVisibility(View.INVISIBLE);
						}
					}
					// The whole strip collapses when there are no images instead of leaving five
					// empty slots.
					if(imageList.size()==0){
						holder.ll_imageList.setVisibility(View.GONE);
					}else{
						holder.ll_imageList.setVisibility(View.VISIBLE);
					}

					holder.rl_findhistory.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            Intent mIntent = new Intent(RefundDetailActivity.this, RefundHistoryActivity.class);

                            mIntent.putExtra("id", sRefundId);
                            startActivity(mIntent);
                        }
                    });
				}
			} else if(getItemViewType(position) == TYPE_NORMAL){
				Map dataMap;
				Map groupMap;
				// position - 1 skips the header row. Both lookups walk the groups the same way, so
				// the attribute and its product always match.
				dataMap = getItemMsg(position - 1);
				groupMap = getPostionGroup(position - 1);
				holder.tv_productName.setText((String)groupMap.get("title"));
				GlideUtils.loadWithDefault(mContext, groupMap.get("image").toString(), holder.iv_imageIcon);
				// The product image, title and price block shows only on the first attribute row
				// of each product, so multi-attribute products read as one group.
				holder.rl_topContent.setVisibility((dataMap.get("isFirst").equals("1") ? View.VISIBLE : View.GONE));
				holder.tv_color.setText((String)dataMap.get("color"));
				holder.tv_price.setText((String)groupMap.get("price"));
				holder.tv_size.setText((String)dataMap.get("size"));
				holder.tv_productNum.setText((String)dataMap.get("nums"));
			} else if(getItemViewType(position)==TYPE_FOOTER){
				// The footer opens the order detail for this refund's orderId.
				// FLAG_ACTIVITY_CLEAR_TOP reuses an existing order detail in the task and closes
				// what sits above it.
				holder.footView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mMap != null) {
							Intent mIntent = new Intent(RefundDetailActivity.this, OrderDetailActivity.class);
							mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							mIntent.putExtra("orderId", (String)mMap.get("orderId"));
							startActivity(mIntent);
						}
					}
				});
			}
		}
		
		@NonNull
		@Override 
	    public MyAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
			// The viewType alone is not enough, because header and footer holders must wrap the
			// exact stored Views that ViewHolder compares against.
			if(mHeaderView != null && i == TYPE_HEADER){
				return new ViewHolder(mHeaderView);
			}
			if(mFooterView != null && i == TYPE_FOOTER){
				return new ViewHolder(mFooterView);
			}
			View layout = LayoutInflater.from(mContext).inflate(R.layout.item_refund_detail, viewGroup, false);
			return new ViewHolder(layout);

		}

		/**
		 * One holder class for all three row kinds. Only the fields for its own kind are set, and
		 * the rest stay null.
		 */
		public class ViewHolder extends RecyclerView.ViewHolder {
			// [HeaderView]
			TextView tv_orderStatus;
			TextView tv_contentTip1;
			TextView tv_contentTip2;
			TextView tv_contentTip3;
			TextView tv_refundType;
			TextView tv_orderType;
			TextView tv_refundNum;
			TextView tv_refundId;
			TextView tv_applyTime;
			RelativeLayout rl_findhistory;
			TextView companyName;
			LinearLayout ll_imageList;
			ArrayList imageList;

			// [NormalView]
			RelativeLayout rl_topContent;
			ImageView iv_imageIcon;
			TextView tv_productName;
			TextView tv_color;
			TextView tv_size;
			TextView tv_price;
			TextView tv_productNum;
			
			// [footView]
			View footView;
			
			public ViewHolder(View view) {
				super(view);

				// The row kind is chosen by comparing the View reference with the adapter's header
				// and footer. A newly inflated header only matches after setHeaderView has stored
				// it.
				if (view == mHeaderView) {
					tv_orderStatus = (TextView) view.findViewById(R.id.tv_orderStatus);
					tv_contentTip1 = (TextView) view.findViewById(R.id.tv_contentTip1);
					tv_contentTip2 = (TextView) view.findViewById(R.id.tv_contentTip2);
					tv_contentTip3 = (TextView) view.findViewById(R.id.tv_contentTip3);
					tv_refundType = (TextView) view.findViewById(R.id.tv_refundType);
					tv_orderType = (TextView) view.findViewById(R.id.tv_orderType);
					tv_refundNum = (TextView) view.findViewById(R.id.tv_refundNum);
					tv_refundId = (TextView) view.findViewById(R.id.tv_refundId);
					tv_applyTime = (TextView) view.findViewById(R.id.tv_applyTime);
					rl_findhistory = (RelativeLayout) view.findViewById(R.id.rl_findhistory);
					companyName = (TextView) view.findViewById(R.id.companyName);
					ll_imageList = view.findViewById(R.id.ll_imageList);

					// The five slots are kept in order so that the image index matches the slot
					// index in the header bind.
					imageList = new ArrayList();
					imageList.add(view.findViewById(R.id.iv_product1));
					imageList.add(view.findViewById(R.id.iv_product2));
					imageList.add(view.findViewById(R.id.iv_product3));
					imageList.add(view.findViewById(R.id.iv_product4));
					imageList.add(view.findViewById(R.id.iv_product5));
				} else if (view == mFooterView) {
					footView = view;
				} else {
					rl_topContent = (RelativeLayout) view.findViewById(R.id.rl_topContent);
					iv_imageIcon = (ImageView) view.findViewById(R.id.iv_imageIcon);
					tv_productName = (TextView) view.findViewById(R.id.tv_productName);
					tv_color = (TextView) view.findViewById(R.id.tv_color);
					tv_size = (TextView) view.findViewById(R.id.tv_size);
					tv_price = (TextView) view.findViewById(R.id.tv_price);
					tv_productNum = (TextView) view.findViewById(R.id.tv_productNum);
				}
			}
		}

		/**
		 * Stores the header and announces one inserted row at position 0.
		 */
		void setHeaderView(View headerView) {
			mHeaderView = headerView;
			notifyItemInserted(0);
		}

		/**
		 * The footer is stored before counting, so getItemCount - 1 is the footer's own position.
		 */
		void setFooterView(View footerView) {
			mFooterView = footerView;
			notifyItemInserted(getItemCount() - 1);
		}
		public void setOnItemClickListener(RefundDetailActivity.OnItemClickListener onItemClickListener) {
			this.onItemClickListener = onItemClickListener;
		}
		/**
		 * Replaces the list reference rather than refilling it, after which the adapter no longer
		 * shares the activity's arrayList.
		 */
		public void updateData(ArrayList data) {
			mData = data;
			notifyDataSetChanged();
		}
		
	}

    /**
     * Counts down to a refund deadline and, every tick, rewrites one TextView as sBeforeStr +
     * remaining time + sEndStr, with the time in orange.
     */
    public class MyCountDown extends CountDownTimer {
        private TextView tvCountDown;
        private String sBeforeStr;
		private String sEndStr;
        private Context mContext;

        /**
         * The context is taken from the TextView so that colors can be resolved on each tick.
         */
        public MyCountDown(long millisInFuture, long countDownInterval, TextView tv, String sBeforeStr, String sEndStr){
            super(millisInFuture,countDownInterval);
            this.tvCountDown = tv;
            this.mContext = tv.getContext();
            this.sBeforeStr = sBeforeStr;
            this.sEndStr = sEndStr;
        }

        /**
         * No finish action: the last tick's text stays in place when the time runs out.
         */
        @Override
        public void onFinish() {
        }

        // 每次计时刷新剩余时间并高亮显示
        @Override
        public void onTick(long arg0) {
            // Ticks that arrive while the activity is finishing are skipped, so the view is not
            // updated during teardown.
            if (!isFinishing()) {
            	// Milliseconds are cut to whole minutes before formatting. For example, 79,200,000
            	// ms gives 1320 minutes, which is "00天22时00分".
            	String sReplace = minToDay(arg0/60/1000);

				// The phrases are placed into the format string itself, so a '%' in either phrase
				// would be read as a format specifier.
				String sResult = String.format(sBeforeStr + "%s" + sEndStr, sReplace);
				SpannableString strBuider = new SpannableString(CommonUtils.convertFullWidthToHalf(sResult));
				strBuider.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.textOrangeColor)), sBeforeStr.length(),
						sBeforeStr.length()+sReplace.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				tvCountDown.setText(strBuider);
            }
        }
    }
	
	/**
	 * Item click contract stored by MyAdapter. The activity registers empty implementations of
	 * both methods.
	 */
	public interface OnItemClickListener {
		void onItemClick(View view, int postion);
		void onItemLongClick(View view, int postion);
	}

	/**
	 * Posts setCancelRefund with the stored credentials and the refund id. On success it shows a
	 * toast, sets RESULT_OK for the caller and closes this screen.
	 */
	private void setCancelRefund(String sRefundId) {
		// A fresh handler is built for each cancel, with no loading view bound. Errors reach an
		// empty callback, so the screen stays as it is.
		HandlerThread handCancelRefund = new HandlerThread(this);
		handCancelRefund.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusSuccess(JSONObject response) {
				CommonUtils.showShortToast(RefundDetailActivity.this, getString(R.string.refund_cancel_refund_success));
				setResult(Activity.RESULT_OK);
				finish();
			}

			@Override
			public void ProcessStatusError(int nCode, int nDataCode, String sMsg) {
			}
		});

		JSONObject jo = new JSONObject();
		try {
			jo.put("userId", AppConstants.userName);
			jo.put("userPwd", AppConstants.loginPwd);
			jo.put("refundId", sRefundId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		handCancelRefund.request(true, "setCancelRefund", jo.toString());
	}

	/**
	 * Asks the server for the customer service chat address and opens it in WebActivity. Only the
	 * credentials are sent, not the refund id.
	 */
	private void get53kFInfo() {
		HandlerThread handCustomService = new HandlerThread(this);
		handCustomService.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusSuccess(JSONObject response) throws Exception {
				JSONObject returnData = response.getJSONObject("returnData");
				String sUrlService = returnData.getString("urlService");
				// An empty urlService is treated as a service outage, and a toast is shown instead
				// of opening the web page.
				if (!sUrlService.equals("")) {
					Intent mIntent = new Intent(RefundDetailActivity.this, WebActivity.class);
					mIntent.putExtra("title", getString(R.string.ProductDetail_BtnServiceIm));
					mIntent.putExtra("url", sUrlService);
					startActivity(mIntent);
				} else {
					CommonUtils.showShortToast(RefundDetailActivity.this, "客服平台维护中.");
				}
			}

			@Override
			public void ProcessStatusError(int nCode, int nDataCode, String sMsg) {
			}
		});

		JSONObject jo = new JSONObject();
		try {
			jo.put("userId", AppConstants.userName);
			jo.put("userPwd", AppConstants.loginPwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		handCustomService.request(true, "getCustomService", jo.toString());
	}


}
