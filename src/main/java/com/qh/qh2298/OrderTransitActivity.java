/*
 * Shows the delivery tracking of one order, whose id arrives in the "id" intent extra. onCreate
 * wires the views and click handlers, then sends two requests: getOrderDetail fills the delivery
 * address, and DoSearchTransitAction asks for the shipments. The success callback passes the reply
 * to ProcessTransitReturnData, which fills listTransit, builds tabs with createTransitTitle when
 * there is more than one shipment, and renders index 0 through displayTransitTitle and
 * displayTransitInfor. Tab clicks, the search link and the copy button all read iCurTransitNo, the
 * index of the shipment on screen.
 */
package com.qh.qh2298;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qh.common.AppConstants;
import com.app.utils.HandlerThread;
import com.app.utils.CommonUtils;
import com.qh.widget.MyActivity;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderTransitActivity extends MyActivity {
	/**
	 * The activity itself, kept so anonymous listeners and callbacks can hand it to toasts and
	 * HandlerThread.
	 */
	private Context context;
	private String sOrderId = "";
	/**
	 * One map per shipment, holding the decoded "unit" and "number", the raw "data" value, and the
	 * tab's title and underline views once createTransitTitle has stored them; index 0 is the
	 * shipment from returnData itself.
	 */
	private List<Map<String, Object>> listTransit;
	/**
	 * Index into listTransit of the shipment on screen; the search and copy handlers use it, so it
	 * must stay inside the list's bounds.
	 */
	private int iCurTransitNo = 0;
	private TextView tv_address = null;

	private TextView tvTransitUnit;
	private TextView tvTransitNo;

	private LinearLayout layTransitButtons;
	private HandlerThread handOrderTransit = null;

	/**
	 * Adds a single hint row styled like the first tracking entry, with its time and info views
	 * hidden; displayTransitInfor has just cleared layTransitList, so the hint is the only row.
	 */
	private void DisplayTransitError() {
		LinearLayout layList = (LinearLayout) findViewById(R.id.layTransitList);
		View itemView = LayoutInflater.from(this).inflate(R.layout.layout_order_transit, null);
		layList.addView(itemView);

		TextView txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
		txtStatus.setText(R.string.OrderTransit_ErrHint);
		((TextView) itemView.findViewById(R.id.txtTime)).setVisibility(View.GONE);

		itemView.findViewById(R.id.viewTransitTop).setVisibility(View.INVISIBLE);
		((ImageView) itemView.findViewById(R.id.ivTransitIcon)).setBackgroundResource(R.drawable.icon_transit_new);
		txtStatus.setTextColor(getResources().getColor((R.color.colorFavourText)));
		itemView.findViewById(R.id.viewTransitInfo).setVisibility(View.INVISIBLE);
	}

	/**
	 * Sends getTransitInfor with the stored credentials and order id. It relies on
	 * handOrderTransit and its callback, so onCreate must create them first, as it does.
	 */
	private void DoSearchTransitAction() {
		findViewById(R.id.pbWaitting).setVisibility(View.VISIBLE);

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userId", AppConstants.userName);
			jsonObj.put("userPwd", AppConstants.loginPwd);
			jsonObj.put("orderId", sOrderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		handOrderTransit.requestWithLoading(true, "getTransitInfor", jsonObj.toString());
	}

	/**
	 * Builds one tab per shipment only when there are two or more; with zero or one shipment the
	 * tab strip is hidden and displayTransitTitle does nothing.
	 */
	private void createTransitTitle() {
		if (listTransit.size() > 1) {
			layTransitButtons.removeAllViews();

			for (int i = 0; i < listTransit.size(); i++) {
				View itemRow = LayoutInflater.from(this).inflate(R.layout.layout_transit_no, null);
				itemRow.setTag(i);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				// Width 0 with weight 1 gives each tab an equal share of the row; three shipments
				// each get a third.
				params.width = 0;
				params.weight = 1;
				itemRow.setLayoutParams(params);

				itemRow.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The tag was set to the Integer index, so toString and parse give back
						// that index.
						iCurTransitNo = CommonUtils.parseIntOrZero(v.getTag().toString());
						displayTransitTitle(iCurTransitNo);
						displayTransitInfor(iCurTransitNo);
					}
				});

				TextView txtObj = itemRow.findViewById(R.id.tvTransitNoTitle);
				// Keeping the views in the shipment's map lets displayTransitTitle restyle every
				// tab later without searching the view tree.
				listTransit.get(i).put("objTile", txtObj);

				View viewObj = itemRow.findViewById(R.id.viewLine);
				listTransit.get(i).put("objLine", viewObj);

				layTransitButtons.addView(itemRow);
			}
		} else {
			layTransitButtons.setVisibility(View.GONE);
		}
	}

	/**
	 * SHOW UNIT, NUMBER AND TRACKING ENTRIES OF THE SELECTED TRANSIT
	 */
	private void displayTransitInfor(int iIndex) {
		// unit
		tvTransitUnit.setText("快递公司：" + Objects.requireNonNull(listTransit.get(iIndex).get("unit")).toString());

		// number
		tvTransitNo.setText("运单编号：" + Objects.requireNonNull(listTransit.get(iIndex).get("number")).toString());

		// Clears the previous rows so that switching tabs replaces the list instead of adding to
		// it.
		LinearLayout layList = (LinearLayout) findViewById(R.id.layTransitList);
		layList.removeAllViews();

		// data
		if (Objects.requireNonNull(listTransit.get(iIndex).get("data")).toString().length() > 0) {

			try {
				JSONArray aryList = new JSONArray(
						Objects.requireNonNull(listTransit.get(iIndex).get("data")).toString());
				if (aryList.length() > 0) {
					for (int i = 0; i < aryList.length(); i++) {
						JSONObject itemObj = (JSONObject) aryList.opt(i);

						View itemView = LayoutInflater.from(this).inflate(R.layout.layout_order_transit, null);
						layList.addView(itemView);

						// context
						TextView txtStatus = (TextView) itemView.findViewById(R.id.txtStatus);
						// Values arrive URL-encoded and are decoded as UTF-8 before display.
						txtStatus.setText(URLDecoder.decode(itemObj.getString("context"), "UTF-8"));

						// time
						String strTime = URLDecoder.decode(itemObj.getString("time"), "UTF-8");
						((TextView) itemView.findViewById(R.id.txtDate)).setText(strTime.substring(5, 10));
						((TextView) itemView.findViewById(R.id.txtTime)).setText(strTime.substring(11, 16));

						View viewTop = itemView.findViewById(R.id.viewTransitTop);
						ImageView imgObj = (ImageView) itemView.findViewById(R.id.ivTransitIcon);
						// The first entry gets the highlight icon and colour and no connector
						// above it; every later entry gets the normal icon and grey text.
						if (i == 0) {
							viewTop.setVisibility(View.INVISIBLE);
							imgObj.setBackgroundResource(R.drawable.icon_transit_new);

							txtStatus.setTextColor(getResources().getColor((R.color.colorFavourText)));
						} else {
							viewTop.setVisibility(View.VISIBLE);
							imgObj.setBackgroundResource(R.drawable.icon_transit_normal);

							txtStatus.setTextColor(getResources().getColor((R.color.clColor999)));
						}

						// The last row hides viewTransitInfo.
						if (i == (aryList.length() - 1)) {
							itemView.findViewById(R.id.viewTransitInfo).setVisibility(View.GONE);
						}
					}
				} else {
					DisplayTransitError();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			DisplayTransitError();
		}
	}

	/**
	 * Needs the "objTile" and "objLine" views that createTransitTitle stores, which is why it
	 * checks the same size > 1 condition. Tabs are numbered from 1, and only the selected tab gets
	 * the main colour and a visible underline.
	 */
	private void displayTransitTitle(int iSelected) {
		if (listTransit.size() > 1) {
			for (int i = 0; i < listTransit.size(); i++) {
				TextView objTitle = (TextView) listTransit.get(i).get("objTile");
				objTitle.setText("运单" + (i + 1));
				objTitle.setTextColor(
						getResources().getColor((i == iSelected ? R.color.clColorMain : R.color.clColor333)));
				View objLine = (View) listTransit.get(i).get("objLine");
				objLine.setVisibility((i == iSelected ? View.VISIBLE : View.INVISIBLE));
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_transit);

		context = this;
		initTitle(R.string.Title_OrderTransit);
		setTitleMenu(null, null);
		Intent mIntent = getIntent();
		sOrderId = mIntent.getStringExtra("id");
		listTransit = new ArrayList<>();
		tv_address = (TextView) findViewById(R.id.tv_address);
		layTransitButtons = (LinearLayout) findViewById(R.id.layTransitButtons);
		tvTransitUnit = (TextView) findViewById(R.id.tvTransitUnit);
		tvTransitNo = (TextView) findViewById(R.id.tvTransitNo);

		// Click transit unit to search the transit on Baidu
		tvTransitUnit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Acts only when a shipment exists and both its unit and number are non-empty.
				if (!listTransit.isEmpty()
						&& Objects.requireNonNull(listTransit.get(iCurTransitNo).get("unit")).toString().length() > 0
						&& Objects.requireNonNull(listTransit.get(iCurTransitNo).get("number")).toString()
								.length() > 0) {
					// Builds a web search for "unit number" and opens it with ACTION_VIEW in
					// whichever app handles the link.
					Uri uri = Uri
							.parse("https://www.baidu.com/s?ie=UTF-8&wd="
									+ Objects.requireNonNull(listTransit.get(iCurTransitNo).get("unit")).toString()
									+ " "
									+ Objects.requireNonNull(listTransit.get(iCurTransitNo).get("number")).toString());
					Intent intent = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(intent);
				}
			}
		});
		// Copy transit number
		((TextView) findViewById(R.id.tvTransitNoCopy)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				@SuppressWarnings("ConstantConditions")
				ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// Copies the current shipment's number as plain text and confirms it with a toast;
				// it does nothing for an empty number.
				if (!listTransit.isEmpty()
						&& Objects.requireNonNull(listTransit.get(iCurTransitNo).get("number")).toString().length() > 0) {
					cmb.setPrimaryClip(ClipData.newPlainText("text",
							Objects.requireNonNull(listTransit.get(iCurTransitNo).get("number")).toString()));

					CommonUtils.showShortToast(context,
							"运单编号：" + Objects.requireNonNull(listTransit.get(iCurTransitNo).get("number")).toString()
									+ " 已经复制到粘贴板.");
				}
			}
		});

		FrameLayout layAll = (FrameLayout) findViewById(R.id.layAll);
		LinearLayout layDispAll = (LinearLayout) findViewById(R.id.layDispAll);

		handOrderTransit = new HandlerThread(context, true);
		// Lets the request show its loading state over layDispAll inside layAll.
		handOrderTransit.bindLoadingView(layAll, layDispAll);
		handOrderTransit.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusSuccess(JSONObject jsonObj) throws Exception {
				// The spinner is hidden on both success and error, so it never stays on after a
				// reply.
				findViewById(R.id.pbWaitting).setVisibility(View.GONE);

				ProcessTransitReturnData(jsonObj);
			}

			@Override
			public void ProcessStatusError(int iRetCode, int iRetData, String sErrMsg) {
				if (sErrMsg.length() > 0) {
					CommonUtils.showLongToast(context, sErrMsg);
				}
				findViewById(R.id.pbWaitting).setVisibility(View.GONE);
			}
		});

		// The address and the shipment list come from two separate requests, each with its own
		// callback.
		getOrderDetail(sOrderId);
		DoSearchTransitAction();
	}

	/**
	 * LOAD ORDER DELIVERY ADDRESS
	 */
	private void getOrderDetail(String orderId) {
		// A local HandlerThread, separate from the field, sent with request(false, ...) and
		// without bound loading views.
		HandlerThread handOrderTransit = new HandlerThread(this);
		handOrderTransit.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusSuccess(JSONObject jsonObj) throws Exception {
				JSONObject jsonData = jsonObj.getJSONObject("returnData");
				// The decoded buyAddress replaces the address text. The error callback is empty,
				// so on failure the address keeps its layout text.
				String strAddre = URLDecoder.decode(jsonData.getString("buyAddress"), "UTF-8");
				if (strAddre != null)
					tv_address.setText(strAddre);
			}

			@Override
			public void ProcessStatusError(int iRetCode, int iRetData, String sErrMsg) {

			}
		});

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userId", AppConstants.userName);
			jsonObj.put("userPwd", AppConstants.loginPwd);
			jsonObj.put("orderId", orderId);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		handOrderTransit.request(false, "getOrderDetail", jsonObj.toString());
	}

	/**
	 * PROCESS TRANSIT INFOR RETURN
	 */
	protected void ProcessTransitReturnData(JSONObject jsonObj) throws Exception {
		// An empty returnData renders nothing and leaves listTransit empty, so the search and copy
		// handlers stay inactive.
		if (jsonObj.getString("returnData").length() > 0) {
			JSONObject jsonData = jsonObj.getJSONObject("returnData");

			Map<String, Object> map = new HashMap<String, Object>();
			map.put("unit", URLDecoder.decode(jsonData.getString("transitUnit"), "UTF-8"));
			map.put("number", URLDecoder.decode(jsonData.getString("transitNo"), "UTF-8"));
			// "data" is stored as the raw JSON value; displayTransitInfor later turns it into a
			// string and parses it.
			map.put("data", jsonData.get("data"));
			map.put("objUnit", null);
			map.put("objLine", null);
			listTransit.add(map);

			// TRANSIT LIST
			JSONArray jsonArray = jsonData.getJSONArray("transitList");
			// Each transitList item becomes a further shipment after index 0, in array order.
			for (int index = 0; index < jsonArray.length(); index++) {
				JSONObject jsonItem = (JSONObject) jsonArray.opt(index);

				Map<String, Object> map1 = new HashMap<String, Object>();
				map1.put("unit", URLDecoder.decode(jsonItem.getString("transitUnit"), "UTF-8"));
				map1.put("number", URLDecoder.decode(jsonItem.getString("transitNo"), "UTF-8"));
				map1.put("data", jsonItem.get("data"));
				map.put("objTile", null);
				map.put("objLine", null);
				listTransit.add(map1);
			}

			// BUTTON
			createTransitTitle();

			// Always shows the first shipment after a reply, so the selection starts at a valid
			// index.
			iCurTransitNo = 0;
			displayTransitTitle(iCurTransitNo);
			displayTransitInfor(iCurTransitNo);
		}
	}
}
