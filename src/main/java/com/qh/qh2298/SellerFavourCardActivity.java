/*
 * Shows a seller's coupons in a list and lets a logged-in user collect one. The rows come from the
 * launching intent's "listFavourCard" extra or, when that is absent or empty, from a
 * "getSellerFavourList" request for the "sellerId" extra. favourCards is the one list shared by
 * the adapter, the click handlers and both request callbacks, so callbacks change it in place and
 * then notify the adapter. A tap while logged out opens login, and a successful login reloads the
 * list. A successful collect marks that coupon and hands the whole list back as the "data" result
 * extra.
 */
package com.qh.qh2298;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.qh.common.AppConstants;
import com.app.utils.HandlerThread;
import com.app.utils.ViewHolder;
import com.qh.widget.MyActivity;
import com.qh.widget.BaseListAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 店铺内领取优惠券
 */
public class SellerFavourCardActivity extends MyActivity{
	/**
	 * Request code for the login screen; onActivityResult reloads the list only for this code
	 * together with RESULT_OK.
	 */
	private static final int REQUEST_CODE_LOGIN = 100;

	/**
	 * Rows are read by the keys id, timeBegin, timeEnd, mnyLimit, mnyFavour and status, where
	 * status "0" means the coupon can still be collected.
	 */
	private List<Map<String, String>> favourCards;
	private String sellerId;
	private FavourCardAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		@SuppressWarnings("unchecked")
		List<Map<String, String>> temp = (List<Map<String, String>>) getIntent().getSerializableExtra("listFavourCard");
		favourCards = temp;
		sellerId = getIntent().getStringExtra("sellerId");

		setContentView(R.layout.activity_get_seller_favour_card);
		setTitleText(R.string.Title_SellerFavour);
		initTitleBar(null, null);
		
		ListView lvFavourCard = (ListView) findViewById(R.id.lvFavourCard);
		// A passed list, even an empty one, makes layDispAll visible at once; a null extra is
		// replaced by an empty list so later size checks and callbacks never see null.
		if (favourCards == null) {
			favourCards = new ArrayList<Map<String, String>>();
		} else {
			findViewById(R.id.layDispAll).setVisibility(View.VISIBLE);
		}
		// The adapter gets this same list object, so in-place changes to favourCards show up after
		// notifyDataSetChanged.
		adapter = new FavourCardAdapter(this, favourCards);
		lvFavourCard.setAdapter(adapter);

		// Fetches from the server only when nothing was passed in or the passed list is empty.
		if (favourCards.size() <= 0) {
			loadFavourList();
		}

	}

	/** 适配器 */
	class FavourCardAdapter extends BaseListAdapter {

		FavourCardAdapter(Context context, List<Map<String, String>> data) {
			super(context, data);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holderView = ViewHolder.get(context, convertView, parent, R.layout.item_get_favour_card);
			TextView tvFavourInfo = (TextView) holderView.findView(R.id.tvFavourInfo);
			TextView tvFavourUseTime = (TextView) holderView.findView(R.id.tvFavourUseTime);
			TextView tvValue = (TextView) holderView.findView(R.id.tvValue);
			TextView tvStatus = (TextView) holderView.findView(R.id.tvStatus);

			tvFavourInfo.setText(String.format(getString(R.string.SellerHome_FavourCardLimit), data.get(position).get("mnyLimit")));
			String timeLimit = String.format(getString(R.string.my_favourlist_timeLimit), data.get(position).get("timeBegin"), data.get(position).get("timeEnd"));
			tvFavourUseTime.setText(timeLimit);
			tvValue.setText(favourCards.get(position).get("mnyFavour"));
			// The listener keeps the row's position; when logged in, only a row with status "0"
			// starts a collect, so tapping an already collected coupon does nothing.
			tvStatus.setOnClickListener(new View.OnClickListener() {
				
				public void onClick(View v) {
					// After login the tapped coupon is not collected automatically;
					// onActivityResult only reloads the list.
					if (!AppConstants.isLogin) {
						Intent intent=new Intent(SellerFavourCardActivity.this, LoginActivity.class);
						startActivityForResult(intent, REQUEST_CODE_LOGIN);
					} else {
						if (favourCards.get(position).get("status").equals("0")) {
							collectFavour(position);
						}
					}
				}
			});

			// Status "0" draws a white action button, and any other value, including "1" set after
			// a collect, draws greyed collected text.
			if (data.get(position).get("status").equals("0")) {
				tvStatus.setTextColor(getResources().getColor(R.color.white));
				tvStatus.setBackgroundResource(R.drawable.list_item_selector_my_favour);
				tvStatus.setText(getString(R.string.SellerHome_BtnGetFavourCard));
			} else {
				tvStatus.setTextColor(getResources().getColor(R.color.clColorCCC));
				tvStatus.setBackgroundResource(R.drawable.shape_trans_border_white1);
				tvStatus.setText(getString(R.string.SellerHome_FavourCardStatus1));
			}

			return holderView.getRootView();
		}

	}

	private void collectFavour(final int position) {
		// Sends the stored credentials and the row's id to "setUserCollectFavour". On success the
		// row's status is flipped to "1" locally instead of reloading, the adapter redraws it
		// greyed, and the full list is set as the "data" extra on the launching intent returned
		// with RESULT_OK. The error callback is empty, so a failed collect leaves the row
		// unchanged.
		HandlerThread thread = new HandlerThread(this);
		thread.setCallback(new HandlerThread.StatusCallback() {

			public void ProcessStatusSuccess(JSONObject jsonContent) throws Exception {
				favourCards.get(position).put("status", "1");
				adapter.notifyDataSetChanged();
				Bundle b = new Bundle();
				b.putSerializable("data", (Serializable) favourCards);
				setResult(RESULT_OK, getIntent().putExtras(b));
			}

			public void ProcessStatusError(int returnFlag, int httpCode, String errorMsg) {

			}
		});
		JSONObject json = new JSONObject();
		try {
			json.put("userId", AppConstants.userName);
			json.put("userPwd", AppConstants.loginPwd);
			json.put("favourId", favourCards.get(position).get("id"));
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		thread.request(true, "setUserCollectFavour", json.toString());
	}

	/** 加载优惠券列表 */
	private void loadFavourList() {
		// Requests "getSellerFavourList" with the stored credentials and sellerId, with the
		// loading view bound to layAll and layDispAll. On success the shared list is refilled from
		// returnData.favourList, copying each field as a string, and an empty array leaves the
		// list empty.
		HandlerThread thread = new HandlerThread(this);
		thread.bindLoadingView((FrameLayout) findViewById(R.id.layAll), (LinearLayout) findViewById(R.id.layDispAll));
		thread.setCallback(new HandlerThread.StatusCallback() {

			public void ProcessStatusSuccess(JSONObject jsonContent) throws Exception {
				JSONArray favourList = jsonContent.getJSONObject("returnData").getJSONArray("favourList");
				if (favourCards != null) {
					// Clearing in place, rather than assigning a new list, keeps favourCards the
					// same object the adapter was built with.
					favourCards.clear();
				}
				if (favourList.length() > 0) {
					for (int i = 0; i < favourList.length(); i++) {
						JSONObject temp = favourList.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", temp.getString("id"));
						map.put("timeBegin", temp.getString("timeBegin"));
						map.put("timeEnd", temp.getString("timeEnd"));
						map.put("mnyLimit", temp.getString("mnyLimit"));
						map.put("mnyFavour", temp.getString("mnyFavour"));
						map.put("status", temp.getString("status"));
						favourCards.add(map);
					}
				}
				adapter.notifyDataSetChanged();
			}

			public void ProcessStatusError(int returnFlag, int httpCode, String errorMsg) {

			}
		});
		JSONObject json = new JSONObject();
		try {
			json.put("userId", AppConstants.userName);
			json.put("userPwd", AppConstants.loginPwd);
			json.put("sellerId", sellerId);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		thread.requestWithLoading(true, "getSellerFavourList", json.toString());
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Only a successful login reloads, so the list is fetched again with the credentials now
		// held in AppConstants; other results are passed on unchanged.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_LOGIN:
				loadFavourList();
				break;

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
