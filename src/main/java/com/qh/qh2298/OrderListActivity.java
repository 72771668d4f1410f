/*
 * Shows the signed-in user's orders as a paged, pull-to-refresh list filtered by tab, and starts
 * per-order actions such as pay, close, confirm receipt, extend receipt, view logistics, refund,
 * repurchase and delete. doSearchOrderAction posts the filter and iCurPage to the getOrderList
 * request, and processReturnDataSearchOrder turns the reply into string maps in listOrder, which
 * MySimpleAdapter renders row by row. Row buttons carry the order id as their view tag, and each
 * click handler turns that tag back into iDoneIndex. onActivityResult and the receipt callbacks
 * later use iDoneIndex to patch or drop that row. Confirming receipt first needs the pay-password
 * mode fetched by getPayPwdStatus, then either a free-text password dialog or the six-digit keypad
 * driven by PasswordHandler.
 */
package com.qh.qh2298;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.qh.common.AppConstants;
import com.qh.qh2298.adpater.OrderProductListAdapter;
import com.qh.qh2298.util.OrderOperationUtil;
import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.DialogSixDigitPWD;
import com.qh.widget.LoadMoreListView;
import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;
import com.qh.widget.MyTabLayout;
import com.qh.widget.RefreshableView;
import com.qh.widget.RoundDialog;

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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderListActivity extends MyActivity {
	private MyTabLayout tabLayout;

	/**
	 * Next page to request, starting at 1. processReturnDataSearchOrder increments it after every
	 * successful reply, and a value of 1 makes that method clear listOrder first, so every full
	 * reload sets it back to 1.
	 */
	private int iCurPage = 1;
	/**
	 * Total order count reported by the server in dataCount. It is compared with listOrder.size()
	 * to decide whether loading more is still allowed.
	 */
	private int iAllRecordNums = 0;
	/**
	 * Sent as orderType. It also decides whether a finished action updates a row in place (0) or
	 * removes it, and whether rows show a selection checkbox (1).
	 */
	private int iFilterType = 0; // 0-全部，1-待付款，2-待发货，3-已发货(待收货)，4-待评价，5-交易成功，6-交易关闭
	TextView noData;
	private RelativeLayout layButtonBatch = null;
	private Button btnBatchPay = null;

	/**
	 * One map of strings per order, filled by processReturnDataSearchOrder and shared by reference
	 * with the adapter, so changes made here show after notifyDataSetChanged.
	 */
	private List<Map<String,String>> listOrder;
	private HandlerThread handlerSearch = null;
	private LayoutInflater inflater = null;
	private MySimpleAdapter adapter;
	private RefreshableView refreshableView1 = null;
	private LoadMoreListView loadMoreListView1 = null;

	private final static int ORDER_PAY = 101;
	private final static int ORDER_CLOSE = 102;
	private final static int ORDER_SCORE = 103;
	private final static int ORDER_DETAIL = 104;
	private final static int ORDER_PAY_BATCH = 105;

	/**
	 * Position in listOrder of the order whose button was last clicked, or -1. The result and
	 * receipt callbacks trust that it still points at the same row when they run.
	 */
	private int iDoneIndex = -1;
	/**
	 * Pay-password mode from getPayPwdStatus: "0" opens the text password dialog, "1" opens the
	 * six-digit keypad, and anything else, including this initial value before the reply arrives,
	 * only shows a connection-failure toast.
	 */
	private String passwordSettingStatus = "-1";
	private PasswordHandler showStar;
	private DialogSixDigitPWD dialogTradeTypeSelect;
    /**
     * Order id kept for the six-digit flow, because PasswordHandler submits later from keypad
     * clicks rather than from this call.
     */
    private String sId2;

	/**
	 * Asks for the pay password before confirming receipt of order sId, choosing the dialog by
	 * passwordSettingStatus. dMoney is only displayed, formatted to two decimals (12.5 shows as
	 * ￥12.50).
	 */
	private void doOrderReciveAction(String sId, double dMoney) {

		if (passwordSettingStatus.equals("0")) {
			View view = getLayoutInflater().inflate(R.layout.dialog_order_receive, null);
			EditText edtPayPwd = (EditText) view.findViewById(R.id.edtPayPwd);
			edtPayPwd.setText("");
			TextView tvPasswordForget = (TextView) view.findViewById(R.id.btnForgetPwd);
			tvPasswordForget.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(OrderListActivity.this, ModifyPayPwdFragmentActivity.class));
				}
			});
			TextView tvMoney = (TextView) view.findViewById(R.id.tvMoney);
			tvMoney.setText(String.format("￥%.2f", dMoney));

			final RoundDialog dialog = new RoundDialog(this, -1, -2, view, R.style.my_round_dialog);
			dialog.setCanceledOnTouchOutside(false);

			TextView btnOk = (TextView) view.findViewById(R.id.btnOk);
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// An empty password keeps the dialog open and moves focus back to the field
					// instead of submitting.
					String sPayPwd = edtPayPwd.getText().toString();
					if (sPayPwd.length() <= 0) {
						edtPayPwd.setFocusable(true);
						edtPayPwd.requestFocus();
						return;
					}

					dialog.dismiss();

					submit(sId, sPayPwd);
				}
			});

			TextView btnCancel = (TextView) view.findViewById(R.id.btnCancel);
			btnCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			// The stored time of the last "upgrade your pay password" prompt decides whether that
			// prompt is shown before the password dialog. It is shown when nothing is stored yet,
			// or when CommonUtils.daysUntilDate returns less than -7 for the stored value.
			SharedPreferences sharedPreferences =getSharedPreferences("lastPushDate", Activity.MODE_PRIVATE);
			String sLastPushDate = sharedPreferences.getString("lastPushDate", "");
			if (sLastPushDate.equals("") || CommonUtils.daysUntilDate(sLastPushDate) <-7) {
				// On the first run the current time is saved right away, before the prompt is even
				// answered, so that choosing to upgrade still counts as having been prompted.
				if (sLastPushDate.equals("")) {
					Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
					SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					String dateString = formatter.format(curDate);

					SharedPreferences.Editor edit =
							getSharedPreferences("lastPushDate", Activity.MODE_PRIVATE).edit();// 获取编辑器
					edit.putString("lastPushDate", dateString);
					edit.apply(); // 提交修改
				}
				// Going to upgrade opens the password settings screen without showing the password
				// dialog. Cancelling saves the current time and then shows the dialog, so receipt
				// can go on.
				new MyAlertDialog.Builder(this)
						.setMessage("为了支付更便捷，建议您先去升级支付密码哦！")
						.setCancelable(false).setPositiveButton(
								getResources().getString(R.string.Alert_GoUpdate), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										Intent it = new Intent(OrderListActivity.this, ModifyPayPwdFragmentActivity.class);
										startActivity(it);
									}
								}).setNegativeButtonText(getString(R.string.Alert_Cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface di, int which) {
								Date curDate = new Date(System.currentTimeMillis()); // 获取当前时间
								SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
								String dateString = formatter.format(curDate);

								SharedPreferences.Editor edit =
										getSharedPreferences("lastPushDate", Activity.MODE_PRIVATE).edit();// 获取编辑器
								edit.putString("lastPushDate", dateString);
								edit.apply(); // 提交修改

								dialog.show();
							}
						}).show();
			} else {
				dialog.show();
			}
		} else if (passwordSettingStatus.equals("1")) {
			// Six-digit mode: the keypad buttons route through the clickN methods to showStar, and
			// PasswordHandler submits once six digits are in. This branch is the only place
			// showStar and sId2 get set.
			dialogTradeTypeSelect = new DialogSixDigitPWD(this);
			showStar = new PasswordHandler();
			sId2 = sId;
			dialogTradeTypeSelect.setCallback(new DialogSixDigitPWD.PwdCallback() {
				@Override
				public void callBack(final String s, String word) {
					CommonUtils.showLongToast(OrderListActivity.this, s);
				}
			});
			dialogTradeTypeSelect.show();
		} else {
			CommonUtils.showShortToast(this,"与服务器通信失联，请稍后再试");
		}
	}

	/**
	 * Requests one page of 14 orders for the current tab and page. bShow is passed on to
	 * requestWithLoading; the pull-to-refresh and load-more paths pass false, while tab changes
	 * and reloads pass true.
	 */
	private void doSearchOrderAction(boolean bShow) {

		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userId",AppConstants.userName);
			jsonObj.put("userPwd",AppConstants.loginPwd);
			jsonObj.put("orderType",String.valueOf(iFilterType));
			jsonObj.put("pageIndex",String.valueOf(iCurPage));
			jsonObj.put("pageSize","14");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply arrives in handlerSearch's callback set in onCreate, which calls
		// processReturnDataSearchOrder and re-enables the tabs.
		handlerSearch.requestWithLoading(bShow, "getOrderList", jsonObj.toString());
	}

	/**
	 * Fetches the pay-password mode into passwordSettingStatus. Errors are ignored, which leaves
	 * the previous value in place.
	 */
	private void getPayPwdStatus() {
		HandlerThread requestPayPwdStatusHandler;
		requestPayPwdStatusHandler = new HandlerThread(this, true);
		requestPayPwdStatusHandler.bindLoadingView(((FrameLayout) findViewById(R.id.layAll)),
				(RelativeLayout) (findViewById(R.id.layDispAll)));
		requestPayPwdStatusHandler.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusSuccess(JSONObject jsonObj) throws Exception {
				if (jsonObj.has("returnData")) {
					JSONObject jobj = jsonObj.getJSONObject("returnData");
					passwordSettingStatus = jobj.getString("short");
				}
			}

			@Override
			public void ProcessStatusError(int status, int code, String error) {
			}
		});
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userId",AppConstants.userName);
			jsonObj.put("userPwd",AppConstants.loginPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Sent without the loading view. Until this reply arrives, a receipt attempt finds "-1"
		// and only shows the failure toast.
		requestPayPwdStatusHandler.requestWithLoading(false, "getPayPwdStatus", jsonObj.toString());
	}

	/**
	 * Turns clicks on every tab on or off. The tab strip's first child is the LinearLayout that
	 * holds the tab views. Tabs are disabled while an order request is in flight and re-enabled in
	 * both of handlerSearch's callbacks, so the filter cannot change mid-load.
	 */
	private void noClick(boolean bFlag) {
		LinearLayout ll = (LinearLayout) tabLayout.getChildAt(0);
		for (int i = 0; i < ll.getChildCount(); i++) {
			View v = ll.getChildAt(i);
			if (v != null) {
				v.setClickable(bFlag);
			}
		}
	}

	/**
	 * Pops up a small menu above the "more" label of an awaiting-receipt row, offering repurchase
	 * of listGood and a refund request for sOrderId.
	 */
	private void showPopWindow(View v, List<Map<String, String>> listGood, String sOrderId) {
		View contentView = LayoutInflater.from(this).inflate(R.layout.order_more, null);
		//处理popWindow 显示内容
		//创建并显示popWindow
		PopupWindow mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopWindow.setFocusable(true);
		mPopWindow.setOutsideTouchable(true);
		//实现下面2句后就可以编辑背景了。
		mPopWindow.setBackgroundDrawable(new BitmapDrawable());

		TextView txtBuyAgain = contentView.findViewById(R.id.transit);
		txtBuyAgain.setTag(v.getTag());
		txtBuyAgain.setText("再次采购");
		txtBuyAgain.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only goods with status "1", numsAll above zero (it must parse as an integer) and
				// statusAttrib "1" are carried over. A toast is shown for each one left out.
				List<Map<String,String>> listGoodsTemp = new ArrayList<>();
				for (int i = 0; i<listGood.size(); i++){
					if (listGood.get(i).get("status").equals("1")
							&& Integer.valueOf(listGood.get(i).get("numsAll")) > 0
							&& listGood.get(i).get("statusAttrib").equals("1")){
						listGoodsTemp.add(listGood.get(i));
					} else {
						CommonUtils.showShortToast(OrderListActivity.this,"已自动过滤掉失效商品");
					}
				}
				if (listGoodsTemp.size() > 0) {
					OrderOperationUtil.goToRepurchase(OrderListActivity.this, listGoodsTemp);
				} else {
					CommonUtils.showShortToast(OrderListActivity.this,"商品已经失效或者下架");
				}
			}
		});

		TextView btnRefund = (TextView)contentView.findViewById(R.id.btnRefund);
		btnRefund.setTag(v.getTag());
		btnRefund.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(OrderListActivity.this, RefundTypeActivity.class);
				intent.putExtra("orderId",sOrderId);
				intent.putExtra("refundType","0");
				OrderListActivity.this.startActivity(intent);
			}
		});

		//显示PopupWindow
		contentView.measure(0, 0);
		int popHeight = contentView.getMeasuredHeight();   //获取测量后的高度
		int popWidth = contentView.getMeasuredWidth();    //获取测量后的宽度
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		// Centres the popup horizontally on the anchor and puts its bottom edge at the anchor's
		// top. For example, an anchor at x=600, y=1200 with width 100 and a 200x150 popup gives x
		// = 600+50-100 = 550 and y = 1200-150 = 1050.
		mPopWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + v.getWidth() / 2 - popWidth / 2, location[1] - popHeight);
	}

	/**
	 * Sends setOrderReceive for order sId. The password goes as MD5 applied three times, with the
	 * Wi-Fi MAC address as devSerial. The row to patch is taken from iDoneIndex when the reply
	 * arrives.
	 */
	private void submit(String sId, String sPayPwd) {
		HandlerThread mHandlerOrderDo;
		Boolean bOrderOk = true;
		mHandlerOrderDo = new HandlerThread(this, bOrderOk);
		mHandlerOrderDo.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusSuccess(JSONObject jsonObj) {
				// 订单确认收货成功
				CommonUtils.showShortToast(OrderListActivity.this, getString(R.string.OrderRecive_OkHint));

				// In the "all" tab the row stays and moves to status "4". In a filtered tab it no
				// longer matches the filter, so it is removed.
				if (iFilterType == 0) {
					listOrder.get(iDoneIndex).put("status", "4");
				} else {
					listOrder.remove(iDoneIndex);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void ProcessStatusError(int status, int code, final String sError) {
				// Status 2 means the server wants a second confirmation. With code -1 the user can
				// agree, which restarts the password step for the same row. Other codes only show
				// the message.
				if (status == 2){ // 有需要再次确认的业务 , 需要再次询问用户是否继续？
					String sMore = sError + "再次确认收货操作?";
					if (code == -1) {
						new MyAlertDialog.Builder(OrderListActivity.this).setTitle(getString(R.string.Alert_Information))
								.setMessage(sMore).setPositiveButton(getResources().getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface arg0, int arg1) {
										String sOrderId = listOrder.get(iDoneIndex).get("id");
										double orderMoney = CommonUtils.parseDoubleSafe(listOrder.get(iDoneIndex).get("money"));
										doOrderReciveAction(sOrderId, orderMoney);
									}
								}).setNegativeButtonText(getString(R.string.Alert_Cancel), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// 啥也不要做了,等待用户主动点击取消收货吧
							}
						}).setCancelable(false).show();
					} else {
						new MyAlertDialog.Builder(OrderListActivity.this).setTitle(getString(R.string.Alert_Question))
								.setMessage(sError).setPositiveButton(getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0, int arg1) {
								// do nothing
							}
						}).show();
					}
				} else {
					CommonUtils.showLongToast(OrderListActivity.this, sError);
				}
			}
		});
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userId",AppConstants.userName);
			jsonObj.put("userPwd",AppConstants.loginPwd);
			jsonObj.put("orderId", sId);
			String sPayPwdTemp = CommonUtils.md5Hex(CommonUtils.md5Hex(CommonUtils.md5Hex(sPayPwd)));
			jsonObj.put("payPwd", sPayPwdTemp);
			jsonObj.put("devSerial",CommonUtils.getWifiMacAddress(this));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHandlerOrderDo.request(bOrderOk, "setOrderReceive", jsonObj.toString());
	}

	/**
	 * The ten digit handlers and clickDelete forward to showStar, which exists only after the
	 * six-digit dialog has been opened by doOrderReciveAction.
	 */
	public void click0(View view) {
		showStar.input("0");
	}

	public void click1(View view) {
		showStar.input("1");
	}

	public void click2(View view) {
		showStar.input("2");
	}

	public void click3(View view) {
		showStar.input("3");
	}

	public void click4(View view) {
		showStar.input("4");
	}

	public void click5(View view) {
		showStar.input("5");
	}

	public void click6(View view) {
		showStar.input("6");
	}

	public void click7(View view) {
		showStar.input("7");
	}

	public void click8(View view) {
		showStar.input("8");
	}

	public void click9(View view) {
		showStar.input("9");
	}

	public void clickDelete(View view) {
		showStar.delete();
	}

	/**
	 * Collects up to six keypad digits for the six-digit dialog, mirrors them as asterisks in that
	 * dialog, and submits when the sixth digit arrives.
	 */
	public class PasswordHandler {

		String inputPassword = "";

		PasswordHandler() {
		}

		/**
		 * 密码删除1位
		 */
		public void delete() {
			if (inputPassword.length() > 0) {
				inputPassword = new StringBuilder(inputPassword)
						.deleteCharAt(inputPassword.length() - 1).toString();
				upDateUI();
			}
		}

		/**
		 * 密码更新
		 */
		private void upDateUI() {
			// All six boxes are cleared first, then the first length boxes get an asterisk. With
			// "123" typed, boxes 1 to 3 show * and boxes 4 to 6 are empty.
			int[] ints = new int[]{R.id.tv_pass1, R.id.tv_pass2, R.id.tv_pass3, R.id.tv_pass4, R.id.tv_pass5, R.id.tv_pass6};
			for (int mTextView : ints) {
				((TextView) dialogTradeTypeSelect.findViewById(mTextView)).setText("");
			}
			int length = inputPassword.length();
			for (int i = 0; i < length; i++) {
				((TextView) dialogTradeTypeSelect.findViewById(ints[i])).setText("*");
			}
		}

		/**
		 * 密码录入
		 */
		void input(String password) {
            // Digits beyond the sixth are dropped. When the sixth is added and an order id is
            // pending, the password is submitted, the dialog closes, and the buffer is reset for
            // the next use.
            if (inputPassword.length() < 6) {
                this.inputPassword += password;
            }
            upDateUI();
            if (sId2 != null && inputPassword.length() == 6) {
                submit(sId2, inputPassword);
                dialogTradeTypeSelect.dismiss();
                inputPassword = "";
            }
        }
    }

	/**
	 * Linear search for the first row whose "id" equals sOrderId. Returns -1 when no row matches,
	 * which every click handler treats as "do nothing".
	 */
	public int getIndexFromOrderId(String sOrderId) {
		int iRet = -1;

		for (int i=0; i<listOrder.size(); i++) {
			if (listOrder.get(i).get("id").equals(sOrderId)) {
				iRet = i;
				break;
			}
		}
		return iRet;
	}

	/**
	 * Shows the bottom batch-pay bar for the awaiting-payment tab. The button starts grey and
	 * disabled; the row checkboxes in getView enable it once any order is selected.
	 */
	void goToPay() {
		btnBatchPay = findViewById(R.id.btnBatchPay);

		layButtonBatch.setVisibility(View.VISIBLE);
		layButtonBatch.setVisibility(View.VISIBLE);
		btnBatchPay.setTextColor(getResources().getColor(R.color.clColor999));
		btnBatchPay.setBackgroundResource(R.drawable.btn_white_gray_selector);
		btnBatchPay.setEnabled(false);
		btnBatchPay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Each selected order is passed on as id, no (from orderNo) and money in the
				// orderList extra. An empty selection only shows a hint.
				ArrayList<Map<String,String>> listSelOrder = new ArrayList<>();
				for (int i=0; i<listOrder.size(); i++) {
					if (listOrder.get(i).get("select").equals("1")) {
						HashMap<String,String> mapOrderTemp = new HashMap<>();
						mapOrderTemp.put("id", listOrder.get(i).get("id"));
						mapOrderTemp.put("no", listOrder.get(i).get("orderNo"));
						mapOrderTemp.put("money", listOrder.get(i).get("money"));
						listSelOrder.add(mapOrderTemp);
					}
				}
				if (listSelOrder.size() > 0) {
					Intent payIntent = new Intent(OrderListActivity.this, OrderPayNewActivity.class);
					payIntent.putExtra("orderList", listSelOrder);
					startActivityForResult(payIntent, ORDER_PAY_BATCH);
				} else {
					CommonUtils.showShortToast(OrderListActivity.this, getString(R.string.OrderList_NoSelHint));
				}
			}
		});
	}

	/**
	 * Only RESULT_OK is acted on. Detail and batch-pay results reload from page 1. Single-order
	 * results patch or remove the row at iDoneIndex in place, which avoids a new request.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == ORDER_DETAIL) {
				iCurPage = 1;
				doSearchOrderAction(true);
			} else if (requestCode == ORDER_PAY_BATCH) {
				// 全部重新来一遍
				iCurPage = 1;
				doSearchOrderAction(true);
			} else if (iDoneIndex >= 0) {
				if (requestCode == ORDER_PAY) {
					// A pay result counts only if the returned orderOk extra is "1". In the "all"
					// tab the row becomes status "2"; otherwise it is removed from the filtered
					// list.
					if (data.getExtras() != null) {
						String sOrderOk = data.getExtras().getString("orderOk");
						if (sOrderOk != null && sOrderOk.equals("1")) {
							// 订单支付成功
							if (iFilterType == 0) {
								listOrder.get(iDoneIndex).put("status", "2");
							} else {
								listOrder.remove(iDoneIndex);
							}
						}
					}
				}
				if (requestCode == ORDER_CLOSE) {
					// 订单关闭成功
					if (iFilterType == 0) {
						// A closed order becomes status "5" in the "all" tab, so getView shows
						// only the delete button for it.
						listOrder.get(iDoneIndex).put("status", "5");
					} else {
						listOrder.remove(iDoneIndex);
					}
				}
				if (requestCode == ORDER_SCORE) {
					// 订单评分成功
					if (iFilterType == 0) {
						listOrder.get(iDoneIndex).put("score", "1");
					} else {
						listOrder.remove(iDoneIndex);
					}
				}

				adapter.notifyDataSetChanged();
				// Removing the last row switches to the empty-state text, and a non-empty list
				// switches back.
				if (listOrder.size() == 0) {
					noData.setVisibility(View.VISIBLE);
					loadMoreListView1.setVisibility(View.GONE);
				} else {
					noData.setVisibility(View.GONE);
					loadMoreListView1.setVisibility(View.VISIBLE);
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_list);

		RelativeLayout lay = (RelativeLayout) this.findViewById(R.id.left);
		RelativeLayout layRight = (RelativeLayout) this.findViewById(R.id.right);
		noData = (TextView) this.findViewById(R.id.noData);

		SetFormTitle(R.string.Mine_AllOrder);
		SetFormBackAction();
		setTitleMenu(null,null);
		layButtonBatch = findViewById(R.id.layButton); // 底部操作子菜单

		ImageView imgSearch = (ImageView)findViewById(R.id.imgTitleText);
		imgSearch.setVisibility(View.VISIBLE);
		imgSearch.setImageDrawable(getResources().getDrawable(R.drawable.icon_category_search));
		imgSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderListActivity.this, OrderSearchActivity.class);
				intent.putExtra("input","");
				startActivity(intent);
			}
		});

		// Not signed in sends the user to LoginActivity and finishes this screen.
		if (!AppConstants.isLogin) {
			// 判断一下是否登录，如果没有登录，先登录来再说
			CommonUtils.showShortToast(this,getString(R.string.Login_Hint));
			Intent ii = new Intent(OrderListActivity.this, LoginActivity.class);
			startActivity(ii);
			finish();
		}

		listOrder = new ArrayList<>();

		inflater = LayoutInflater.from(this);

		// Started early so that passwordSettingStatus is likely to be known before any receipt
		// confirmation.
		getPayPwdStatus();
		handlerSearch = new HandlerThread(this, true);
		handlerSearch.bindLoadingView(((FrameLayout) findViewById(R.id.layAll)),
				(RelativeLayout) (findViewById(R.id.layDispAll)));
		handlerSearch.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusSuccess(JSONObject jsonObj) throws Exception {
				processReturnDataSearchOrder(jsonObj);
				noClick(true);
				// The same callback serves pull-to-refresh and load-more. A running refresh is
				// ended; otherwise the load-more footer is told to show its no-more state.
				if (refreshableView1.isRefreshing()) {
					refreshableView1.finishRefresh();
				} else {
					loadMoreListView1.showNoMore();
				}
			}

			@Override
			public void ProcessStatusError(int status, int code, String error) {
				noClick(true);
				if (refreshableView1.isRefreshing()) {
					CommonUtils.showLongToast(OrderListActivity.this,error);
					refreshableView1.finishRefresh();
				} else {
					loadMoreListView1.showError();
				}
			}
		});

		refreshableView1 = (RefreshableView) this.findViewById(R.id.refreshableView);
		// Pulling down always reloads from page 1, with no loading overlay.
		refreshableView1.setRefreshListener(new RefreshableView.RefreshListener() {
			@Override
			public void onRefresh() {
				iCurPage = 1;
				doSearchOrderAction(false);
			}
		}, 9);

		loadMoreListView1 = (LoadMoreListView) findViewById(R.id.loadMoreListView);
		loadMoreListView1.setOnLoadMoreListener(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Loading more keeps iCurPage as it is, because processReturnDataSearchOrder has
				// already moved it to the next page.
				doSearchOrderAction(false);
			}
		});

		loadMoreListView1.setCacheColorHint(0);
		loadMoreListView1.setDivider(new ColorDrawable(getResources().getColor(R.color.clListDivider)));

		adapter = new MySimpleAdapter(listOrder);
		loadMoreListView1.setAdapter(adapter);

		tabLayout = findViewById(R.id.tab);
		List<String> tabName = new ArrayList<>();
		tabName.add("全部");
		tabName.add("待付款");
		tabName.add("待发货");
		tabName.add("待收货");
		tabName.add("待评价");

		for (int i = 0; i < tabName.size(); i++) {
			tabLayout.addTab(tabLayout.newTab().setText(tabName.get(i)));
		}
		MyTabLayout.fixTabWidths(tabLayout);
		// Tabs stay disabled until the first search reply re-enables them.
		noClick(false);

		// An optional "filter" extra of "1" to "4" opens the awaiting-payment, awaiting-shipment,
		// awaiting-receipt or awaiting-review tab. Any other value leaves the "all" tab and filter
		// 0.
		if (getIntent().getStringExtra("filter") == null) {
			doSearchOrderAction(true);
		} else {
			int flag = -1;
			String filter = getIntent().getStringExtra("filter");
			switch (filter) {
				case "1":
					flag = 0;
					break;
				case "2":
					flag = 1;
					break;
				case "3":
					flag = 2;
					break;
				case "4":
					flag = 3;
					break;
			}
			switch (flag) {
				case 0: { // 待付款
					// The tab is selected before the listener is added below, so this does not
					// trigger a reload; the single search is issued explicitly after the switch.
					this.tabLayout.getTabAt(1).select();
					iFilterType = 1;
					goToPay();
				}
				break;
				case 1: { // 待发货
					this.tabLayout.getTabAt(2).select();
					iFilterType = 2;
					layButtonBatch.setVisibility(View.GONE);
				}
				break;
				case 2: { // 待收货
					this.tabLayout.getTabAt(3).select();
					iFilterType = 3;
					layButtonBatch.setVisibility(View.GONE);
				}
				break;
				case 3: { // 待评价
					this.tabLayout.getTabAt(4).select();
					iFilterType = 4;
					layButtonBatch.setVisibility(View.GONE);
				}
				break;
			}
			noClick(false);
			doSearchOrderAction(true);
		}

		this.tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// The filter is chosen by the tab's text, so these labels must match the ones
				// added in onCreate. Every selection resets to page 1 and reloads with the loading
				// view.
				switch (String.valueOf(tab.getText())) {
					case "全部":
						iFilterType = 0;
						layButtonBatch.setVisibility(View.GONE);
						break;
					case "待付款":
						iFilterType = 1;
						// 显示批量付款按钮
						goToPay();
						break;
					case "待发货":
						iFilterType = 2;
						layButtonBatch.setVisibility(View.GONE);
						break;
					case "待收货":
						iFilterType = 3;
						layButtonBatch.setVisibility(View.GONE);
						break;
					case "待评价":
						iFilterType = 4;
						layButtonBatch.setVisibility(View.GONE);
						break;
					case "交易成功":
						iFilterType = 5;
						layButtonBatch.setVisibility(View.GONE);
						break;
					case "交易关闭":
						iFilterType = 6;
						layButtonBatch.setVisibility(View.GONE);
						break;
				}
				noClick(false);
				iCurPage = 1;
				doSearchOrderAction(true);
			}

			@Override
			public void onTabUnselected(TabLayout.Tab tab) {

			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {

			}
		});
	}

	/**
	 * The next seven listeners read the order id from the clicked view's tag and find its current
	 * row through getIndexFromOrderId. That index is stored in iDoneIndex for the result handling.
	 */
	private class ClickOrderPay implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			iDoneIndex = getIndexFromOrderId(arg0.getTag().toString());
			if (iDoneIndex < 0) {
				return;
			}

			ArrayList<Map<String,String>> listSelOrder = new ArrayList<>();
			Map<String, String> mapOrderTemp = new HashMap<>();
			mapOrderTemp.put("id", listOrder.get(iDoneIndex).get("id"));
			mapOrderTemp.put("no", listOrder.get(iDoneIndex).get("orderNo"));
			mapOrderTemp.put("money", listOrder.get(iDoneIndex).get("money"));
			listSelOrder.add(mapOrderTemp);

			Intent payIntent = new Intent(OrderListActivity.this, OrderPayNewActivity.class);
			payIntent.putExtra("orderList", listSelOrder);
			// Paying one order uses the same screen and extra as batch pay, but with a list of one
			// and a different request code. onActivityResult can therefore patch just this row.
			startActivityForResult(payIntent, ORDER_PAY);
		}
	}

	private class ClickOrderClose implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			iDoneIndex = getIndexFromOrderId(arg0.getTag().toString());
			if (iDoneIndex < 0) {
				return;
			}

			Intent intent = new Intent(OrderListActivity.this, OrderCloseActivity.class);
			intent.putExtra("id",listOrder.get(iDoneIndex).get("id"));
			startActivityForResult(intent, ORDER_CLOSE);
		}
	}

	private class ClickOrderExtend implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			iDoneIndex = getIndexFromOrderId(arg0.getTag().toString());
			if (iDoneIndex < 0) {
				return;
			}

			// 判断现在的日期是否在预计最晚日期的三天之内,否则提示不可以修改
			String sOrderId = listOrder.get(iDoneIndex).get("id");
			String sLastReciveTime = listOrder.get(iDoneIndex).get("lastReceiveTime");
			int iDays = CommonUtils.daysUntilDate(sLastReciveTime);
			// Extension is only offered when CommonUtils.daysUntilDate(lastReceiveTime) is 3 or
			// less. Larger values only show a hint.
			if (iDays <= 3) {
				OrderOperationUtil.extendReceive(OrderListActivity.this, sOrderId);
			} else {
				CommonUtils.showShortToast(OrderListActivity.this, "距离最迟收货时间三天内才可以延长收货哦");
			}
		}
	}

	private class ClickOrderTransit implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			iDoneIndex = getIndexFromOrderId(arg0.getTag().toString());
			if (iDoneIndex < 0) {
				return;
			}

			// 物流界面
			Intent intent = new Intent(OrderListActivity.this, OrderTransitActivity.class);
			intent.putExtra("id",listOrder.get(iDoneIndex).get("id"));
			intent.putExtra("orderNo",listOrder.get(iDoneIndex).get("orderNo"));
			intent.putExtra("productList",listOrder.get(iDoneIndex).get("productList"));
			startActivity(intent);

		}
	}

	private class ClickOrderSend implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			iDoneIndex = getIndexFromOrderId(arg0.getTag().toString());
			if (iDoneIndex < 0) {
				return;
			}

			String sOrderId = listOrder.get(iDoneIndex).get("id");
			OrderOperationUtil.doOrderSendAction(OrderListActivity.this, sOrderId);
		}
	}

	private class ClickOrderReceive implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			iDoneIndex = getIndexFromOrderId(arg0.getTag().toString());
			if (iDoneIndex < 0) {
				return;
			}

			String sOrderId = listOrder.get(iDoneIndex).get("id");
			double orderMoney = CommonUtils.parseDoubleSafe(listOrder.get(iDoneIndex).get("money"));
			doOrderReciveAction(sOrderId, orderMoney);
		}
	}

	private class ClickOrderDelete implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
			iDoneIndex = getIndexFromOrderId(arg0.getTag().toString());
			if (iDoneIndex < 0) {
				return;
			}

			String sOrderId = listOrder.get(iDoneIndex).get("id");
			OrderOperationUtil.doOrderDeleteAction(OrderListActivity.this, sOrderId, iDoneIndex, listOrder, adapter,
					loadMoreListView1, noData);
		}
	}

	/**
	 * Renders one order per row from the shared listOrder, and binds each row's buttons according
	 * to order status, freeze flag and current tab. Views are recycled, so every text, visibility
	 * and listener that varies between rows is set again on each call.
	 */
	public class MySimpleAdapter extends BaseAdapter {
		List<Map<String,String>> mData;

		public MySimpleAdapter(List<Map<String,String>> mData) {
			this.mData = mData;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("SetTextI18n")
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.list_order, null);
			int iOrderStatus = CommonUtils.parseIntSafe(mData.get(position).get("status")); // 订单状态
			String sOrderId = mData.get(position).get("id"); // 订单id
			String sProductList = mData.get(position).get("productList"); // 该订单的商品

			// 中间的商品列表
			final List<Map<String, String>> listGoods = new ArrayList<>();
			final List<Map<String, String>> delGoods = new ArrayList<>();
			try {
				JSONArray jsonArrayGoods = new JSONArray(sProductList);
				for (int i=0; i < jsonArrayGoods.length(); i++) {
					JSONObject jsobj = (JSONObject) jsonArrayGoods.opt(i);
					HashMap<String, String> good = new HashMap<>();
					good.put("id", jsobj.getString("id"));
					good.put("title", URLDecoder.decode(jsobj.getString("title"),"UTF-8"));
					good.put("image", jsobj.getString("image"));
					good.put("nums", jsobj.getString("nums"));
					good.put("money", jsobj.getString("money"));
					good.put("goodsNo", jsobj.getString("goodsNo"));
					good.put("attribId", jsobj.getString("attribId"));
					good.put("status", jsobj.getString("status"));
					good.put("numsAll", jsobj.getString("numsAll"));
					good.put("statusAttrib", jsobj.getString("statusAttrib"));
					listGoods.add(good);
					delGoods.add(good);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// 顶部
			TextView txtCompanyName = convertView.findViewById(R.id.txtCompanyName); // 商户名称
			txtCompanyName.setText(mData.get(position).get("name"));
			// 商品总数
			int iCountGoods;
			iCountGoods = listGoods.size();
			int iNums = 0;
			for (int i = 0; i < listGoods.size(); i++) {
				// Sums the quantity of all product lines, counting duplicates, while iCountGoods
				// counts lines. Two lines with nums 3 and 5 give 2 lines and 8 pieces.
				iNums += Integer.valueOf(listGoods.get(i).get("nums"));
			}
			TextView txtGoodsSum = convertView.findViewById(R.id.sumNum);  // 当前全部数量
			txtGoodsSum.setText(String.format(getString(R.string.OrderList_ProductNums), iCountGoods, iNums));
			// 商品总价
			TextView txtPriceSum = convertView.findViewById(R.id.priceSum);
			txtPriceSum.setText(String.format("￥%.2f", CommonUtils.parseDoubleSafe(listOrder.get(position).get("money"))));
			// 订单运费
			TextView txtTransitPrice = convertView.findViewById(R.id.trait);
			txtTransitPrice.setText(listOrder.get(position).get("mnyTransit"));
			txtTransitPrice.setText(String.format("￥%.2f", CommonUtils.parseDoubleSafe(listOrder.get(position).get("mnyTransit"))));

			// 清除重复项，仅用于UI显示
			for (int j=0; j < delGoods.size() - 1; j++) {
				for (int k= delGoods.size() - 1; k > j; k--) {
					if (delGoods.get(k).get("id").equals(delGoods.get(j).get("id"))) {
						delGoods.remove(k);
					}
				}
			}
			RecyclerView recyclerView = convertView.findViewById(R.id.recyclerView);
			//设置 LayoutManager 为 LinearLayoutManager
			recyclerView.setLayoutManager(new LinearLayoutManager(OrderListActivity.this));
			OrderProductListAdapter productListAdapter = new OrderProductListAdapter(delGoods, listGoods, OrderListActivity.this);
			recyclerView.setAdapter(productListAdapter);
			//设置 item 的点击监听
			productListAdapter.setItemOnclick(new OrderProductListAdapter.ItemOnclick() {
				@Override
				public void goDetail() {
					// 订单详情
					Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
					intent.putExtra("orderId", listOrder.get(position).get("id"));
					startActivityForResult(intent, ORDER_DETAIL);
				}
			});

			TextView btnBuyAgain = convertView.findViewById(R.id.repurchase);
			// Repurchase is re-bound on every call. The awaiting-receipt branch turns this same
			// view into a logistics button, so a recycled view must be reset here.
			String sOrderIdTemp = sOrderId;
			btnBuyAgain.setText("再次采购");
			btnBuyAgain.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					List<Map<String,String>> listGoodsTemp = new ArrayList<>();
					for (int i = 0; i<listGoods.size(); i++){
						if (listGoods.get(i).get("status").equals("1")
								&& Integer.valueOf(listGoods.get(i).get("numsAll")) > 0
								&& listGoods.get(i).get("statusAttrib").equals("1")){
							listGoodsTemp.add(listGoods.get(i));
						} else {
							CommonUtils.showShortToast(OrderListActivity.this,"已自动过滤掉失效商品");
						}
					}
					if (listGoodsTemp.size() > 0) {
						OrderOperationUtil.goToRepurchase(OrderListActivity.this, listGoodsTemp);
					} else {
						CommonUtils.showShortToast(OrderListActivity.this,"商品已经失效或者下架");
					}
				}
			});
			// 批量选择、支付相关
			CheckBox chkSelect = convertView.findViewById(R.id.chkSel);
			// Only the awaiting-payment tab shows checkboxes, and it drops the name's left margin
			// to make room. Other tabs restore a 10dp margin (density × 10 pixels).
			if (iFilterType == 1) {
				// 显示选择框
				RelativeLayout.LayoutParams layoutLeftParam = (RelativeLayout.LayoutParams) txtCompanyName.getLayoutParams();
				layoutLeftParam.leftMargin = 0;
				txtCompanyName.setLayoutParams(layoutLeftParam);
				chkSelect.setVisibility(View.VISIBLE);
				// The tag is set before setChecked. If a recycled view's old listener fires during
				// setChecked, it then writes this row's own value back to this row.
				chkSelect.setTag(position);
				chkSelect.setChecked(listOrder.get(position).get("select").equals("1"));
				chkSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						int index = Integer.parseInt(buttonView.getTag().toString());
						if (isChecked) {
							listOrder.get(index).put("select", "1");
						} else {
							listOrder.get(index).put("select", "0");
						}
						// Recounts all selected orders on each change, so the batch-pay button is
						// enabled exactly while at least one row is ticked.
						int iSelCount = 0;
						for (int i=0; i<listOrder.size(); i++) {
							if (listOrder.get(i).get("select").equals("1")) {
								iSelCount++;
							}
						}
						if (iSelCount > 0) {
							btnBatchPay.setTextColor(getResources().getColor(R.color.clOrangePrice));
							btnBatchPay.setBackgroundResource(R.drawable.btn_white_orange_selector);
							btnBatchPay.setEnabled(true);
						} else {
							btnBatchPay.setTextColor(getResources().getColor(R.color.clColor999));
							btnBatchPay.setBackgroundResource(R.drawable.btn_white_gray_selector);
							btnBatchPay.setEnabled(false);
						}
					}
				});
			} else {
				RelativeLayout.LayoutParams layoutLeftParam = (RelativeLayout.LayoutParams) txtCompanyName.getLayoutParams();
				layoutLeftParam.leftMargin = (int)(getResources().getDisplayMetrics().density*10);
				txtCompanyName.setLayoutParams(layoutLeftParam);
				chkSelect.setVisibility(View.GONE);
			}

			// 订单状态
			TextView txtStatus = convertView.findViewById(R.id.txtStatus);
			// Status values outside 1 to the array length are shown as the last entry. With a
			// five-entry array, status 0 or 7 both use entry five.
			if (iOrderStatus < 1 || iOrderStatus > getResources().getStringArray(R.array.strOrderStatusHint).length) {
				iOrderStatus = getResources().getStringArray(R.array.strOrderStatusHint).length;
			}
			if (mData.get(position).get("freeze").equals("1")) {
				String sStatus = getResources().getStringArray(R.array.strOrderStatusHint)[iOrderStatus - 1] + getString(R.string.OrderDetail_FreezeHint);
				txtStatus.setText(sStatus);
			} else {
				txtStatus.setText(getResources().getStringArray(R.array.strOrderStatusHint)[iOrderStatus - 1]);
			}

			// Decides whether orders awaiting review still show the logistics button. Only "time"
			// values with a dash after the first character are parsed; the leading yyyy-MM-dd part
			// is read and any time part is ignored. Otherwise bDispTransit stays true.
			String sTime = mData.get(position).get("time");
			bDispTransit = true;
			SimpleDateFormat dfs;
			dfs = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
			if (sTime.indexOf('-') > 0) {
				try {
					Date d1 = dfs.parse(sTime);
					Date d2 = new Date();
					GregorianCalendar gc1 = new GregorianCalendar();
					GregorianCalendar gc2 = new GregorianCalendar();
					gc1.setTime(d1);
					gc2.setTime(d2);
					// Integer division truncates to whole days before the result is stored as a
					// double. 90.7 days counts as 90, which still shows the button.
					double iDays = (gc2.getTimeInMillis() - gc1.getTimeInMillis()) / (1000*60*60*24);
					bDispTransit = iDays <= 90;
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

			// 底部操作按钮
			RelativeLayout layButton = convertView.findViewById(R.id.layButton);
			if (mData.get(position).get("freeze").equals("1")) {
				layButton.setVisibility(View.GONE); // 订单冻结状态时不能操作
			} else {
				TextView txtMore = convertView.findViewById(R.id.more); // 更多
				TextView btnLeft = convertView.findViewById(R.id.button1); // 取消、申请退款、延长收货
				TextView btnRight = convertView.findViewById(R.id.button2); // 付款、确认收货、查看物流、删除等
				// Status 1 offers close and pay, 2 offers refund and shipment reminder, 3 offers
				// extend, receive, logistics and the more menu, 4 offers logistics only within 90
				// days, 5 offers delete, and any other status hides the bar.
				if (iOrderStatus == 1) { // 待付款
					layButton.setVisibility(View.VISIBLE);
					txtMore.setVisibility(View.GONE);
					btnLeft.setText(R.string.OrderList_BtnClose);
					btnLeft.setTag(sOrderId);
					btnLeft.setOnClickListener(new ClickOrderClose());
					btnLeft.setVisibility(View.VISIBLE);
					btnRight.setText(R.string.OrderList_BtnPay);
					btnRight.setTag(sOrderId);
					btnRight.setOnClickListener(new ClickOrderPay());
					btnRight.setVisibility(View.VISIBLE);
				} else if (iOrderStatus == 2) { // 待发货
					layButton.setVisibility(View.VISIBLE);
					btnLeft.setText(R.string.OrderList_BtnRefund);
					btnLeft.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(OrderListActivity.this, RefundApplyActivity.class);
							intent.putExtra("orderId", sOrderIdTemp);
                            intent.putExtra("refundType","0");
							OrderListActivity.this.startActivity(intent);
						}
					});
					btnLeft.setVisibility(View.VISIBLE);
					btnRight.setText(R.string.OrderList_BtnSend);
					btnRight.setTag(sOrderIdTemp);
					btnRight.setOnClickListener(new ClickOrderSend());
					btnRight.setVisibility(View.VISIBLE);
					txtMore.setVisibility(View.GONE);
				} else if (iOrderStatus == 3) { // 待收货
					txtMore.setVisibility(View.VISIBLE);
					layButton.setVisibility(View.VISIBLE);
					btnLeft.setText(R.string.OrderList_BtnExtendReceive);
					btnLeft.setTag(sOrderIdTemp);
					btnLeft.setOnClickListener(new ClickOrderExtend());
					btnLeft.setVisibility(View.VISIBLE);
					btnBuyAgain.setText("查看物流");
					btnBuyAgain.setTag(sOrderIdTemp);
					btnBuyAgain.setOnClickListener(new ClickOrderTransit());
					List<Map<String, String>> listGoodsTemp = listGoods;
					txtMore.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showPopWindow(txtMore, listGoodsTemp, sOrderIdTemp);
						}
					});
					btnRight.setText(R.string.OrderList_BtnReceive);
					btnRight.setTag(sOrderIdTemp);
					btnRight.setOnClickListener(new ClickOrderReceive());
					btnRight.setVisibility(View.VISIBLE);
				} else if (iOrderStatus == 4) { // 待评价
					txtMore.setVisibility(View.GONE);
					layButton.setVisibility(View.VISIBLE);
					if (bDispTransit) {
						btnLeft.setVisibility(View.INVISIBLE);
						btnRight.setText(R.string.OrderList_BtnTransit);
						btnRight.setTag(sOrderIdTemp);
						btnRight.setOnClickListener(new ClickOrderTransit());
						btnRight.setVisibility(View.VISIBLE);
					} else {
						layButton.setVisibility(View.GONE);
					}
				} else if (iOrderStatus == 5) { // 交易关闭
					txtMore.setVisibility(View.GONE);
					layButton.setVisibility(View.VISIBLE);
					btnLeft.setVisibility(View.INVISIBLE);
					btnRight.setText(R.string.OrderList_BtnDelete);
					btnRight.setTag(sOrderIdTemp);
					btnRight.setOnClickListener(new ClickOrderDelete());
					btnRight.setVisibility(View.VISIBLE);
				} else { // 其他状态
					layButton.setVisibility(View.GONE);
				}
			}

			return convertView;
		}
	}

	/**
	 * Written and read only inside getView for the row being drawn, so it never carries meaning
	 * between rows.
	 */
	boolean bDispTransit;

	/**
	 * Merges one page of the getOrderList reply into listOrder. Page 1 clears the list first, and
	 * each order is stored as string fields with defaults for optional ones.
	 */
	protected void processReturnDataSearchOrder(JSONObject jsonObj) throws Exception {

		// An empty returnData leaves the list untouched, but the page counter and the view updates
		// below still run.
		if (jsonObj.getString("returnData").length() > 0) {
			if (iCurPage ==1) {
				listOrder.clear();
			}
			JSONObject jObject = jsonObj.getJSONObject("returnData");
			iAllRecordNums = Integer.valueOf(jObject.getString("dataCount"));
			if (iAllRecordNums > 0 && jObject.getString("orderList").length() > 0) {
				JSONArray jsonArray = jObject.getJSONArray("orderList");
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jObjTemp = (JSONObject) jsonArray.opt(i);
					Map<String, String> map = new HashMap<>();
					map.put("id", jObjTemp.getString("id"));
					map.put("name", URLDecoder.decode(jObjTemp.getString("name"), "UTF-8"));
					map.put("nums", jObjTemp.getString("nums"));
					// Money is normalised to two decimals with a dot separator, so "12.5" is
					// stored as "12.50" whatever the device locale.
					map.put("money", String.format(Locale.US, "%.2f", CommonUtils.parseDoubleSafe(jObjTemp.getString("money"))));
					map.put("productList", jObjTemp.getString("productList"));
					map.put("status", jObjTemp.getString("status"));
					map.put("score", jObjTemp.getString("score"));
					map.put("mnyTransit", jObjTemp.getString("mnyTransit"));
					map.put("image","");
					map.put("title","");
					if (jObjTemp.has("orderNo"))
						map.put("orderNo", jObjTemp.getString("orderNo"));
					else
						map.put("orderNo","");
					if (jObjTemp.has("time"))
						map.put("time", jObjTemp.getString("time"));
					else
						map.put("time","");
					if (jObjTemp.has("sendTime"))
						map.put("sendTime", jObjTemp.getString("sendTime"));
					if (jObjTemp.has("lastReceiveTime"))
						map.put("lastReceiveTime", jObjTemp.getString("lastReceiveTime"));
					if (jObjTemp.has("freeze")) { // 是否冻结
						map.put("freeze", jObjTemp.getString("freeze"));
					} else {
						map.put("freeze", "0");
					}
					// expand and select start at "0" for every loaded order. The checkbox and
					// batch pay need select to be present on every row.
					map.put("expand","0"); // 订单未展开
					map.put("select","0"); // 选择框未勾选
					listOrder.add(map);
				}
			}
		}

		// Moves to the next page for the following load-more. After a refresh this is 2.
		iCurPage++;
		adapter.notifyDataSetChanged();

		// More can be loaded while fewer rows are held than the server total. With dataCount 30,
		// pages of 14 give 14, then 28 (both allow more), then 30, which stops loading.
		loadMoreListView1.setCanLoadMore((listOrder.size() < iAllRecordNums));
		if (iAllRecordNums <=0) {
			loadMoreListView1.showNoMore();
			loadMoreListView1.setVisibility(View.GONE);
			noData.setVisibility(View.VISIBLE);
		} else {
			loadMoreListView1.setVisibility(View.VISIBLE);
			noData.setVisibility(View.GONE);
		}
	}
}
