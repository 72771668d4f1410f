/*
 * Shows the products that one discount applies to, with a header built from Intent extras.
 * onCreate reads the extras, fills the header and, unless the discount is unusable, starts a
 * countdown to the discount's end or start. It then wires pull-to-refresh and load-more to
 * DoSearchAction and loads the first page. Server replies go through the HandlerThread callback
 * into ProcessReturnData, which fills the two-column grid adapter. iCurPage is shared by the
 * refresh, load-more and reply handlers and always holds the next page to request.
 */
package com.qh.qh2298;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.qh.common.AppConstants;
import com.qh.qh2298.bean.FavourProductBean;
import com.app.utils.CommonUtils;
import com.app.utils.GlideUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.MyActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class FavourProductActivity extends MyActivity {

	/**
	 * Next page to request; set back to 1 before a fresh load so the reply replaces the list
	 * instead of appending to it.
	 */
	private int iCurPage = 1;
	private HandlerThread handlerSearch = null;
	private RecyclerView recyclerView;
	private DataAdapter dataAdapter;
	private SmartRefreshLayout refreshLayout;
	private String sFavourId;
	private String sSellerId;
	/**
	 * Target moment in the "yyyy/MM/dd HH:mm:ss" pattern; it is built in onCreate and parsed in
	 * beginToCountDown.
	 */
	private String timeCount;
	/**
	 * True when counting down to the end time; false when counting down to the start time.
	 */
	private boolean bCountDown;
	private TextView tvFavourTime;
	private CountDownTimer countDownTimer;
	/**
	 * Side length in pixels of each square product image, shared by every bound grid cell.
	 */
	private int widImage;

	private FavourProductBean favourProductBean;  //商品打折返回数据

	// 用户搜索动作
	private void DoSearchAction(boolean isProgressShow) {
		// Request body for one page: the user's credentials, the discount id, and the page index
		// and a fixed page size of 14, both sent as strings.
		JSONObject jsonObject = new JSONObject();
		try {

			jsonObject.put("userId", AppConstants.userName);
			jsonObject.put("userPwd", AppConstants.loginPwd);
			jsonObject.put("favourId", sFavourId);
			jsonObject.put("pageIndex", "" + iCurPage);
			jsonObject.put("pageSize", "14");

		} catch (Exception e) {
			e.printStackTrace();
		}

		// The request is sent even if building the JSON failed, with whatever fields were added.
		// Only the first load passes true; refresh and load-more pass false.
		handlerSearch.requestWithLoading(isProgressShow, "getFavourProductList", jsonObject.toString());
	}

	protected void ProcessReturnData(JSONObject json) throws Exception {
		// A returnData string of 10 characters or fewer is treated as an empty result.
		if (json.getString("returnData").length() > 10) {
			Gson gs = new Gson();
			favourProductBean = gs.fromJson(json.getJSONObject("returnData").toString(), FavourProductBean.class);

			int serverRecordCount = CommonUtils.parseIntOrZero(favourProductBean.getDataCount());
			// Page 1 means a fresh load or a refresh, so earlier rows are dropped before new ones
			// are added.
			if (iCurPage == 1) {
				dataAdapter.clearAll();
			}
			iCurPage++;
			dataAdapter.addAll(favourProductBean.getProductList());
			// More data exists while fewer rows are shown than the server's count. With dataCount
			// 30, pages add 14, 28, then 30 rows. After the third page iCurPage is 4, so the hint
			// toast appears. If one page already holds everything, iCurPage is 2 and no toast is
			// shown.
			if (dataAdapter.getItemCount() < serverRecordCount) {
				refreshLayout.setNoMoreData(false);
			} else {
				refreshLayout.setNoMoreData(true);
				if (iCurPage > 2) {
					CommonUtils.showShortToast(this, getString(R.string.NoMoreDataHint));
				}
			}
		} else {
			refreshLayout.setNoMoreData(true);
			CommonUtils.showShortToast(this, getString(R.string.FavourProduct_NoDataHint));
		}
	}

	// 打折倒计时
	private void beginToCountDown() {
		// The current time is formatted and parsed again so both dates pass through the same
		// pattern at whole-second precision.
		Date dateNow =  new Date(System.currentTimeMillis());
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		final String sDateNow = simpleDateFormat.format(dateNow);
		try {
			Date date1 = simpleDateFormat.parse(timeCount);
			Date date2 = simpleDateFormat.parse(sDateNow);
			// If the target has already passed, diff is zero or negative, and CountDownTimer calls
			// onFinish straight away.
			long diff = date1.getTime() - date2.getTime(); // 毫秒级
			// The timer keeps ticking for the full diff, updating tvFavourTime once per second,
			// and is cancelled when the activity is destroyed.
			countDownTimer = new CountDownTimer(diff, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					// Splits the remaining time into days, hours, minutes and seconds. For
					// 90,061,000 ms that is 1 day, 1 hour, 1 minute and 1 second.
					Integer ss = 1000;
					Integer mi = ss * 60;
					Integer hh = mi * 60;
					Integer dd = hh * 24;
					long day = millisUntilFinished / dd;
					long hour = (millisUntilFinished - day * dd) / hh;
					long minute = (millisUntilFinished - day * dd - hour * hh) / mi;
					long second = (millisUntilFinished - day * dd - hour * hh - minute * mi) / ss;
					long days = millisUntilFinished / (1000 * 60 * 60 * 24);    // 天
					long hours = (millisUntilFinished - days * (1000 * 60 * 60 * 24)) / (1000 * 60 * 60);  //小时
					long minutes = (millisUntilFinished - days * (1000 * 60 * 60 * 24) - hours * (1000 * 60 * 60)) / (1000 * 60); //分钟
					// The same four values fill one of two format strings, depending on whether
					// the timer counts to the end or to the start.
					if(bCountDown){
						tvFavourTime.setText(String.format(getString(R.string.FavourProduct_CountDownTime1),days,hours,minutes,second));
					}else {
						tvFavourTime.setText(String.format(getString(R.string.FavourProduct_CountDownTime2),days,hours,minutes,second));
					}
				}

				@Override
				public void onFinish() {
					tvFavourTime.setText(bCountDown?getString(R.string.FavourProduct_TimeOver):getString(R.string.FavourProduct_TimeBegin));
				}
			}.start();
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favour_product);
		initTitle(R.string.Title_FavourProduct);

		setTitleMenu(null, null);

		Intent intent = getIntent();
		sFavourId =intent.getStringExtra("favourId");
		sSellerId =intent.getStringExtra("sellerId");
		int type = intent.getIntExtra("type",0);
		boolean canNotUse = intent.getBooleanExtra("canNotUse",false);
		boolean status = intent.getBooleanExtra("status",false);
		String getTimeBegin = intent.getStringExtra("timeBegin");
		String getTimeEnd = intent.getStringExtra("timeEnd");
		// timeEnd must be present, or length() fails. An empty value switches to counting down to
		// the start time.
		bCountDown = getTimeEnd.length() > 0;
		// The end time counts to the last second of its day; the start time counts to the first
		// second of its day.
		timeCount = bCountDown ? getTimeEnd + " 23:59:59" : getTimeBegin + " 00:00:00";
		// Screen width minus 40dp, split between two columns. A 1080 px screen at 3 px per dp
		// gives (1080 - 120) / 2 = 480 px.
		widImage  = (CommonUtils.getScreenWidth(FavourProductActivity.this) - CommonUtils.dpToPx(FavourProductActivity.this, 40.0)) / 2;

		TextView tvFavourType = (TextView) findViewById(R.id.tvFavourType);
		tvFavourType.setVisibility(canNotUse?View.GONE:View.VISIBLE);
		// type indexes the strFavourType array, so it must fall inside that array. The default is
		// 0.
		tvFavourType.setText(getResources().getStringArray(R.array.strFavourType)[type]);
		TextView tvFavourMoney = (TextView) findViewById(R.id.tvFavourMoney);
		tvFavourMoney.setText(intent.getStringExtra("money"));
		TextView tvNoNewFlag = (TextView) findViewById(R.id.tvNoNewFlag);
		tvFavourTime = (TextView) findViewById(R.id.tvFavourTime);
		TextView tvReceiveCard = (TextView) findViewById(R.id.tvReceiveCard);

		tvFavourMoney.setVisibility(canNotUse?View.GONE:View.VISIBLE);
		tvFavourTime.setVisibility(canNotUse?View.GONE:View.VISIBLE);
		tvNoNewFlag.setVisibility(canNotUse?View.VISIBLE:View.GONE);

		// An unusable discount hides the amount and time, shows the flag, and turns the button
		// into a link to the seller's home page. No countdown starts in this case, so
		// countDownTimer stays null.
		if(canNotUse){
			tvReceiveCard.setText(getString(R.string.FavourProduct_BtnSellerHome));
			tvReceiveCard.setTextColor(getResources().getColor(R.color.white));
			tvReceiveCard.setBackground(getResources().getDrawable(R.drawable.bg_favour_list_button));
			tvReceiveCard.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FavourProductActivity.this, SellerHomeFragmentActivity.class);
					intent.putExtra("id", sSellerId);
					startActivity(intent);
				}
			});
		}else{
			tvReceiveCard.setText(getString(status?R.string.FavourProduct_BtnReceiveOk:R.string.FavourProduct_BtnReceive));
			tvReceiveCard.setTextColor(status?getResources().getColor(R.color.clColor76):getResources().getColor(R.color.white));
			tvReceiveCard.setBackground(status?getResources().getDrawable(R.drawable.bg_favour_list_button_gray):getResources().getDrawable(R.drawable.bg_favour_list_button));
			// An already received discount gets a gray button whose click does nothing. An
			// unreceived one gets no click listener here.
			if(status){
				tvReceiveCard.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
			}
			beginToCountDown();
		}

		recyclerView = findViewById(R.id.recyclerView);
		GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
		recyclerView.setLayoutManager(layoutManager);
		dataAdapter = new DataAdapter(this);
		recyclerView.setAdapter(dataAdapter);

		refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh(RefreshLayout refreshLayout) {
				// Resetting the page makes ProcessReturnData clear the list when the reply
				// arrives.
				iCurPage = 1;
				DoSearchAction(false);
			}
		});
		refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
				// Uses iCurPage as already advanced by the last successful reply.
				DoSearchAction(false);
			}
		});

		// 初始化handler
		handlerSearch = new HandlerThread(this, true);
		// The handler is created after the listeners are set, but the listeners only fire on user
		// gestures, which come after onCreate ends.
		handlerSearch.bindLoadingView((FrameLayout) findViewById(R.id.layAll), (LinearLayout) findViewById(R.id.layDispAll));
		handlerSearch.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusSuccess(JSONObject json) throws Exception {
				ProcessReturnData(json);
				// One callback serves both gestures, so the refresh state decides which indicator
				// to close.
				if (refreshLayout.isRefreshing()) {
					refreshLayout.finishRefresh();
				} else {
					refreshLayout.finishLoadMore();
				}
			}

			@Override
			public void ProcessStatusError(int iErrorCode, int iStatus, String sMsg) {
				CommonUtils.showLongToast(FavourProductActivity.this, "加载失败");
				if (refreshLayout.isRefreshing()) {
					refreshLayout.finishRefresh();
				} else {
					refreshLayout.finishLoadMore();
				}
			}

		});

		// 获取第一页数据
		iCurPage = 1;
		DoSearchAction(true);
	}

	@Override
	protected void onDestroy() {
		// Null when the discount was unusable or the target time failed to parse.
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		super.onDestroy();
	}

	private class DataAdapter extends RecyclerView.Adapter<DataAdapter.MyViewHolder> {
		private LayoutInflater mLayoutInflater;
		private ArrayList<FavourProductBean.ProductListBean> mDataList;

		DataAdapter(Context context) {
			mDataList = new ArrayList<>();
			mLayoutInflater = LayoutInflater.from(context);
		}

		/**
		 * mDataList.addAll returns false for an empty list, so no insert notification is sent
		 * then. Otherwise the new rows are announced starting at the old size.
		 */
		private void addAll(List<FavourProductBean.ProductListBean> lists) {
			int oldSize = mDataList.size();
			if (mDataList.addAll(lists)) {
				notifyItemRangeInserted(oldSize, lists.size());
			}
		}

		/**
		 * Announces removal of every old row so the RecyclerView drops them before page-1 rows are
		 * inserted.
		 */
		private void clearAll() {
			if (mDataList != null) {
				int oldSize = mDataList.size();
				mDataList.clear();
				notifyItemRangeRemoved(0, oldSize);
			}
		}

		class MyViewHolder extends RecyclerView.ViewHolder {
			LinearLayout layProduct;
			LinearLayout layFavour;
			ImageView ivPhoto;
			TextView tvTitle;
			TextView tvFavourLimit;
			TextView tvFavourCard;
			TextView tvFavourReduce;
			TextView tvMix;
			TextView tvPrice;
			TextView tvMixHint;
			TextView tvRegion;

			MyViewHolder(View itemView) {
				super(itemView);
				layProduct = (LinearLayout) itemView.findViewById(R.id.layProduct);
				layFavour = (LinearLayout) itemView.findViewById(R.id.layFavour);
				ivPhoto = (ImageView) itemView.findViewById(R.id.ivPhoto);
				tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
				tvFavourLimit = (TextView) itemView.findViewById(R.id.tvFavourLimit);
				tvFavourCard = (TextView) itemView.findViewById(R.id.tvFavourCard);
				tvFavourReduce = (TextView) itemView.findViewById(R.id.tvFavourReduce);
				tvMix = (TextView) itemView.findViewById(R.id.tvMix);
				tvPrice = (TextView) itemView.findViewById(R.id.tvPrice);
				tvMixHint = (TextView) itemView.findViewById(R.id.tvMixHint);
				tvRegion = (TextView) itemView.findViewById(R.id.tvRegion);
			}
		}

		@Override
		@NonNull
		public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			return new MyViewHolder(mLayoutInflater.inflate(R.layout.list_favour_product, parent, false));
		}

		@Override
		public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
			// Captured as final so the click handler opens the item this holder showed when it was
			// bound.
			final FavourProductBean.ProductListBean item = mDataList.get(position);
			holder.layProduct.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String productId = item.getId();
					Intent intent = new Intent(FavourProductActivity.this, ProductDetailFragmentActivity.class);
					intent.putExtra("id", productId);
					startActivity(intent);
				}
			});

			// Forces each photo to a widImage square so both columns line up.
			ViewGroup.LayoutParams llpimage = holder.ivPhoto.getLayoutParams();
			llpimage.width = widImage;
			llpimage.height = widImage;
			holder.ivPhoto.setLayoutParams(llpimage);

			GlideUtils.loadCornerRoundedImage(FavourProductActivity.this, item.getImage(), R.drawable.product_default_round, holder.ivPhoto, 3);
			holder.tvTitle.setText(item.getTitle());

			// getFavourList must not be null. An empty list hides the whole badge row.
			holder.layFavour.setVisibility(item.getFavourList().size() > 0?View.VISIBLE:View.GONE);
			// All three badges are reset to hidden first because holders are recycled. Otherwise a
			// badge from an earlier item could stay visible.
			holder.tvFavourLimit.setVisibility(View.GONE);
			holder.tvFavourCard.setVisibility(View.GONE);
			holder.tvFavourReduce.setVisibility(View.GONE);
			if(item.getFavourList().size() > 0){
				for(int i=0;i<item.getFavourList().size();i++){
					// Badges are chosen by comparing each favour title with a string resource. A
					// title that matches none of them shows no badge.
					if(item.getFavourList().get(i).getTitle().equals(getString(R.string.FavourProduct_ButtonLimit))){
						holder.tvFavourLimit.setVisibility(View.VISIBLE);
					}
					if(item.getFavourList().get(i).getTitle().equals(getString(R.string.FavourProduct_ButtonFavour))){
						holder.tvFavourCard.setVisibility(View.VISIBLE);
					}
					if(item.getFavourList().get(i).getTitle().equals(getString(R.string.FavourProduct_ButtonReduce))){
						holder.tvFavourReduce.setVisibility(View.VISIBLE);
					}
				}
			}

			// Only the exact value "1" shows the mix tag.
			holder.tvMix.setVisibility(item.getMix().equals("1")?View.VISIBLE:View.GONE);
			// Price is shown with two decimals, so a parsed 12.5 shows as "12.50".
			holder.tvPrice.setText(String.format("%.2f",CommonUtils.parseFloatOrZero(item.getPrice())));
			holder.tvMixHint.setText(String.format(getString(R.string.FavourProduct_MixHint),item.getNums()));
			holder.tvRegion.setText(item.getAddress());
		}

		@Override
		public int getItemCount() {
			return mDataList.size();
		}
	}
}
