/*
 * Static helpers for order actions on list screens: extending the receipt time, reminding the
 * seller to ship, deleting an order, and adding an order's items back to the shopping cart. Each
 * one builds a JSON body from the logged-in credentials in AppConstants plus order or product
 * data, then sends it as a named request through a HandlerThread. Success callbacks show a toast
 * or update the list; error callbacks do nothing, except in the cart path. The cart path shares a
 * static waiting dialog between goToRepurchase and goToRepurchaseFun, which recurses one product
 * per request.
 */
package com.qh.qh2298.util;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.qh.qh2298.MyApplication;
import com.qh.common.AppConstants;
import com.qh.qh2298.R;
import com.qh.qh2298.ShoppingCartActivity;
import com.app.utils.HandlerThread;
import com.app.utils.CommonUtils;
import com.qh.widget.DialogWaitting;
import com.qh.widget.LoadMoreListView;
import com.qh.widget.MyAlertDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderOperationUtil {
	/**
	 * goToRepurchase shows this dialog, and the callbacks in goToRepurchaseFun dismiss it when the
	 * chain ends, whether it succeeds or fails.
	 */
	private static DialogWaitting dialogWaitting;
	
	/**
	 * Asks for confirmation first; the request is built and sent only when the user presses OK.
	 */
	public static void extendReceive(final Context context, final String orderId) {
		new MyAlertDialog.Builder(context)
			.setTitle(context.getString(R.string.Alert_Question))
			.setMessage("您确定要延长收货时间？每个订单只能延长一次")
			.setPositiveButton(context.getString(R.string.Alert_Ok), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					HandlerThread handlerThread = new HandlerThread(context);				
					JSONObject json = new JSONObject();
					try {
						json.put("userId", AppConstants.userName);
						json.put("userPwd", AppConstants.loginPwd);
						json.put("orderId", orderId);
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
					// Success is reported only with a short toast; an error gives the user no
					// feedback.
					handlerThread.request(false, "prolongReceiveTime", json.toString());
					handlerThread.setCallback(new HandlerThread.StatusCallback() {

							@Override
							public void ProcessStatusSuccess(JSONObject json) {
								CommonUtils.showShortToast(context, "延长收货成功");
							}

							@Override
							public void ProcessStatusError(int iCode, int errorType, String errorText) {

							}
						});
				}})
			.setNegativeButtonText(context.getString(R.string.Alert_Cancel), null).show();
	}
	
	/**
	 * Sends the reminder immediately, with no confirmation dialog, and reports success with a
	 * toast.
	 */
	public static void  doOrderSendAction(final Context context, String orderId)
	{
		HandlerThread handlerThread = new HandlerThread(context);
		JSONObject json = new JSONObject();
		try {
			json.put("userId",AppConstants.userName);
			json.put("userPwd",AppConstants.loginPwd);
			json.put("orderId",orderId);			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		handlerThread.request(false, "remindSellerSend", json.toString());
		handlerThread.setCallback(new HandlerThread.StatusCallback() {
				@Override
				public void ProcessStatusSuccess(JSONObject json) {
					CommonUtils.showShortToast(context,"提醒发货成功");

				}
				
				@Override
				public void ProcessStatusError(int iCode, int errorType, String errorText) {
				}
			});

	}

	/**
	 * iDoneIndex must still be the order's position in listOrder when the request succeeds,
	 * because the callback removes the row at that index.
	 */
	public static void doOrderDeleteAction(final Context context, final String orderId, final int iDoneIndex, final List<Map<String, String>> listOrder, final BaseAdapter adapter, final LoadMoreListView listView, final TextView noData)
    {
		MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.Alert_Question)).setMessage(R.string.OrderList_DeleteHint)				
			.setPositiveButton(context.getString(R.string.Alert_Ok), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					HandlerThread handlerThread = new HandlerThread(context);				
					handlerThread.setCallback(new HandlerThread.StatusCallback() {

							@Override
							public void ProcessStatusSuccess(JSONObject json) {
								CommonUtils.showShortToast(context, context.getString(R.string.OrderList_DelOkHint));
								listOrder.remove(iDoneIndex);
								adapter.notifyDataSetChanged();
								// When the last order is removed, the empty-state text replaces
								// the list; otherwise the list stays visible.
								if (listOrder.size() == 0) {
									noData.setVisibility(View.VISIBLE);
									listView.setVisibility(View.GONE);
								}
								else {
									noData.setVisibility(View.GONE);
									listView.setVisibility(View.VISIBLE);
								}
							}

							@Override
							public void ProcessStatusError(int iCode, int errorType, String errorText) {

							}
						});
					JSONObject json = new JSONObject();
					try {
						json.put("userId", AppConstants.userName);
						json.put("userPwd", AppConstants.loginPwd);
						json.put("orderId", orderId);
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
					handlerThread.request(true, "setOrderDelete", json.toString());
				}});
        builder.setNegativeButtonText(context.getString(R.string.Alert_Cancel), null).show();
    }
	
	/**
	 * Shows a waiting dialog that cannot be closed by touching outside it, then starts the
	 * one-product-per-request chain.
	 */
	public static void goToRepurchase(Context context, List<Map<String, String>> listOrder) {					    				
		if (dialogWaitting != null) {
			dialogWaitting = null;
		}
		dialogWaitting = DialogWaitting.create(context);
		dialogWaitting.setCanceledOnTouchOutside(false);
		dialogWaitting.setHint(context.getResources().getString(R.string.OrderList_DownWaitHint));		
		dialogWaitting.show();

		goToRepurchaseFun(context, listOrder);							
	}


	/**
	 * Sends one request for the first product in listOrder, and gathers rows of every other
	 * product into mapListNew for the next round. For example, [A/a1 x2, B/b1 x1, A/a1 x3, A/a2
	 * x1] sends product A with [{a1,5},{a2,1}], then on success recurses with [B/b1].
	 */
	public static void goToRepurchaseFun(final Context context, List<Map<String, String>> listOrder) {					
		final List<Map<String, String>> mapListNew = new ArrayList<>();
		HandlerThread handleAtt = new HandlerThread(context, true);
		handleAtt.setCallback(new HandlerThread.StatusCallback() {

				@Override
				public void ProcessStatusError(int iCode, int errorType, String errorText) {
					// An error ends the whole chain: the dialog is dismissed, and rows not yet
					// sent are dropped.
					dialogWaitting.dismiss();
					CommonUtils.showLongToast(context, "不满足加入购物车条件");
				}

				@Override
				public void ProcessStatusSuccess(JSONObject json)	{
					// One statistics event is recorded for each successful per-product request.
					StatService.onEvent(context, "AddToShopping", CommonUtils.readMetaData(context, "BaiduMobAd_CHANNEL"), 1);
					if (mapListNew.size() > 0) {
						OrderOperationUtil.goToRepurchaseFun(context, mapListNew);
					}
					else {
						// The chain has no products left, so the dialog closes and the user is
						// offered a button to open the cart.
						dialogWaitting.dismiss();
						MyAlertDialog.Builder builder = new MyAlertDialog.Builder(context);
						builder.setTitle("提示").setMessage("加入购物车成功")
							.setPositiveButton("进入购物车查看", new DialogInterface.OnClickListener(){
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent intentSC = new Intent(context, ShoppingCartActivity.class);
									intentSC.putExtra("homeEnter", false);
									context.startActivity(intentSC);
									// The cart activity is started before finishAll runs.
									MyApplication.getInstance().finishAll();
								}
							});
						builder.setNegativeButtonText(context.getResources().getString(R.string.Alert_Cancel), null).setCancelable(true).show();
					}
				}
			});
		JSONObject json = new JSONObject();
		JSONArray jsonList = new JSONArray();		
		List<String> productList = new ArrayList<>();		
		
		// Only items of the first product go into this request; the rest are sent afterwards
		for (int i = 0; i < listOrder.size(); i++) {			
			// productList is seeded only at index 0, so it only ever holds the first product's id.
			if (i == 0) {
				productList.add(listOrder.get(i).get("id"));
			}
			if (productList.contains(listOrder.get(i).get("id"))) {
								
				try
				{
					// These fields are rewritten for each matching row with the same values, and
					// attribList gets the array that has grown so far.
					json.put("userId", AppConstants.userName);
					json.put("userPwd", AppConstants.loginPwd);
					json.put("productId", listOrder.get(i).get("id"));
					int nums = 0;
					// Totals "nums" over all rows with the same product and attribute. If a
					// matching row appears earlier (j < i), the total is reset to 0, so each
					// attribute is counted only at its first occurrence.
					for (int j = 0; j < listOrder.size(); j ++) {
						if (listOrder.get(i).get("id").equals(listOrder.get(j).get("id")) && listOrder.get(i).get("attribId").equals(listOrder.get(j).get("attribId"))) {
							if (j < i) {
								nums = 0;
								break;
							}
							nums += CommonUtils.parseIntSafe(listOrder.get(j).get("nums"));
						}						
					}

					// A zero total, from a later duplicate or zero quantities, adds no attribute
					// entry.
					if (nums > 0) {
						JSONObject objAtt = new JSONObject();
						objAtt.put("attribId", listOrder.get(i).get("attribId"));
						objAtt.put("nums", nums);
						jsonList.put(objAtt);						
					}
					json.put("attribList", jsonList);
					json.put("channel", CommonUtils.readMetaData(context, "BaiduMobAd_CHANNEL"));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}			
			else {
				// Rows of other products are kept, in order, for the next recursive request.
				mapListNew.add(listOrder.get(i));
			}
		}
		// If listOrder is empty, the loop never runs and an empty JSON object is still sent.
		handleAtt.request(false, "setShoppingCart", json.toString());
	}
}
