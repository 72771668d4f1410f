/*
 * Runs the seller withdrawal screen as a chain of server requests: load the bank cards, check ID
 * verification, fetch the withdrawal figures for the chosen card, then fill in the form. Every
 * step in this chain reuses one HandlerThread and swaps its status callback just before sending
 * the next request, so each response moves on to the next step. cardList, selectedCard and
 * withdrawData carry state between steps and are read later by the card picker, the form and the
 * submit request. Choosing another card through MyBankCardActivity reruns the figures step.
 * Submitting checks both fields, then sends the amount and the hashed pay password on a separate
 * HandlerThread.
 */
package com.qh.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.qh.image.ImageLoader;
import com.qh.qh2298.ForgetPayPwdActivity;
import com.qh.qh2298.R;
import com.qh.utils.CommonUtils;
import com.qh.utils.HandlerThread;
import com.qh.widget.MoneyInputFilter;
import com.qh.widget.MyActivity;

import java.io.Serializable;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserWithdrawActivity extends MyActivity {

	/**
	 * Shared by the load chain; LoadCardList, checkIdCardAuth and loadWithdrawData each replace
	 * its callback before sending, so a response is handled by the callback of the latest step.
	 */
	private HandlerThread requestThread;
	/**
	 * Decoded card maps, built once from the card list response; passed to the card picker, and
	 * indexed by the position the picker returns.
	 */
	private List<Map<String, String>> cardList;

	private EditText moneyInput;
	private EditText payPwdInput;
	/**
	 * Holds mnyCash, mnyLimit, mnyMini, nums and days as raw strings from the figures response;
	 * rebuilt on every loadWithdrawData success.
	 */
	private Map<String, String> withdrawData;
	/**
	 * One entry of cardList; its id goes into the figures and submit requests, and its name,
	 * number and image fill the card row.
	 */
	private Map<String, String> selectedCard;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_withdraw);
		setTitleText(getString(R.string.Title_Withdraw));
		initTitleBar(null, null);
		// Only starts the chain; the other steps run from the response callbacks.
		LoadCardList();

	}

	private void LoadCardList() {
		requestThread = new HandlerThread(this);
		// layDispAll is the view hidden once the card list arrives.
		requestThread.setLoadingLayouts((FrameLayout) findViewById(R.id.layAll), (LinearLayout) findViewById(R.id.layDispAll));
		requestThread.setStatusCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusSuccess(JSONObject jObjData) throws Exception {
				// Missing returnData or cardList makes getJSONObject/getJSONArray throw, so no
				// later step runs.
				JSONArray listArray = jObjData.getJSONObject("returnData").getJSONArray("cardList");
				View layDispAll = findViewById(R.id.layDispAll);
				layDispAll.setVisibility(View.GONE);

				// With no cards, a dialog that cannot be cancelled closes the screen, so later
				// steps can assume cardList has at least one entry.
				if (listArray.length() > 0) {
					cardList = new ArrayList<Map<String, String>>();
					for (int i = 0; i < listArray.length(); i++) {
						JSONObject cardObj = listArray.getJSONObject(i);
						Map<String, String> map = new HashMap<String, String>();
						map.put("id", cardObj.getString("id"));
						// Name, type and number are URL-decoded as UTF-8; id, image and default
						// are stored as sent.
						map.put("name", URLDecoder.decode(cardObj.getString("name"), "UTF-8"));
						map.put("image", cardObj.getString("image"));
						map.put("type", URLDecoder.decode(cardObj.getString("type"), "UTF-8"));
						map.put("number", URLDecoder.decode(cardObj.getString("number"), "UTF-8"));
						map.put("default", cardObj.getString("default"));
						cardList.add(map);
					}
					// The card must be chosen before the auth check, because loadWithdrawData
					// reads selectedCard's id.
					selectedCard = findDefaultCard(cardList);
					checkIdCardAuth();
				} else {
					new AlertDialog.Builder(UserWithdrawActivity.this)
							.setTitle(getString(R.string.Alert_Error)).setMessage(getString(R.string.Withdraw_Cash_Null_Card))
							.setPositiveButton(getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									finish();
								}
							})
							.setCancelable(false).show();
				}
			}

			@Override
			public void ProcessStatusError(int type, int errorCode, String errorMessage) {

			}
		});
		JSONObject jData = new JSONObject();
		try {
			jData.put("userId", UserSession.userId);
			jData.put("userPwd", UserSession.userPwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.requestThread.startRequest(true, "getSellerBankCard", jData.toString());

	}

	protected void checkIdCardAuth() {
		// Replaces the card-list callback, so the next response on this thread is read as the auth
		// status.
		requestThread.setStatusCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusSuccess(JSONObject jObjData) throws Exception {
				// Without returnData nothing is shown and the chain stops here.
				if (jObjData.has("returnData")) {
					JSONObject rObj = jObjData.getJSONObject("returnData");
					// Any status other than 1, for example 0, ends the screen through the dialog;
					// only 1 goes on to the figures.
					int status = CommonUtils.toInt(rObj.getString("status"));
					if (status != 1) {
						// 未认证
						new AlertDialog.Builder(UserWithdrawActivity.this)
								.setTitle(getString(R.string.Alert_Error)).setMessage(getString(R.string.Withdraw_NoCertifAuth))
								.setPositiveButton(getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								})
								.setCancelable(false).show();
					} else {
						// 继续加载数据
						loadWithdrawData();
					}
				}
			}

			@Override
			public void ProcessStatusError(int type, int errorCode, String errorMessage) {

			}
		});

		JSONObject jData = new JSONObject();
		try {
			jData.put("userId", UserSession.userId);
			jData.put("userPwd", UserSession.userPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		this.requestThread.startRequest(false, "getIdCardAuthStatus", jData.toString());

	}

	/**
	 * Returns the first card whose default flag is "1". With flags "0","1","1" the loop stops at
	 * index 1. With "0","0" it runs to index 2, which equals the size, so it falls back to index
	 * 0. The list must not be empty; the caller checks this.
	 */
	private Map<String, String> findDefaultCard(List<Map<String, String>> list) {
		int index = 0;
		for (index = 0; index < list.size(); index++) {
			if (list.get(index).get("default").equals("1")) {
				break;
			}
		}
		// 没有默认卡时取第一张
		if (index >= list.size()) {
			index = 0;
		}
		return list.get(index);
	}

	/**
	 * Called after the auth check passes and again after the picker returns a new card, so the
	 * figures always belong to selectedCard.
	 */
	private void loadWithdrawData() {
		// 连接服务器获得数据
		requestThread.setStatusCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusSuccess(JSONObject jObjData) throws Exception {
				JSONObject retObj = jObjData.getJSONObject("returnData");
				withdrawData = new HashMap<String, String>();
				withdrawData.put("mnyCash", retObj.getString("mnyCash"));
				withdrawData.put("mnyLimit", retObj.getString("mnyLimit"));
				// The server may leave out mnyMini; "5.00" is used then, and the value only feeds
				// the limit text.
				if(retObj.has("mnyMini")){
					withdrawData.put("mnyMini", retObj.getString("mnyMini"));
				}else{
					withdrawData.put("mnyMini", "5.00");
				}
				withdrawData.put("nums", retObj.getString("nums"));
				withdrawData.put("days", retObj.getString("days"));

				// Rebuilds the whole form from selectedCard and withdrawData.
				showWithdrawInfo();
			}

			@Override
			public void ProcessStatusError(int type, int errorCode, String errorMessage) {

			}
		});

		JSONObject jData = new JSONObject();
		try {
			jData.put("userId", UserSession.userId);
			jData.put("userPwd", UserSession.userPwd);
			jData.put("cardId", selectedCard.get("id"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.requestThread.startRequest(true, "getSellerWithdrewData", jData.toString());
	}

	private void showWithdrawInfo() {
		ImageView ivBankLogo = (ImageView) findViewById(R.id.ivBankLogo);
		// Draws the bank logo at the bank_logo dimensions, with icon_bank_card_defualt as the
		// default image.
		ImageLoader.loadImage("/2298/cache/", ivBankLogo, selectedCard.get("image"), (int) getResources().getDimension(R.dimen.bank_logo_width), (int) getResources()
				.getDimension(R.dimen.bank_logo_height), R.drawable.icon_bank_card_defualt, null);

		TextView tvName = (TextView) findViewById(R.id.tvName);
		tvName.setText(selectedCard.get("name"));

		TextView tvCardNum = (TextView) findViewById(R.id.tvCardNum);
		tvCardNum.setText(selectedCard.get("number"));

		View layCard = (View) findViewById(R.id.layCard);
		// The activity is the listener; onClick sends layCard to the card picker.
		layCard.setOnClickListener(this);

		TextView tvCash = (TextView) findViewById(R.id.tvCash);
		String withdraw_Cash_Money = getResources().getString(R.string.Withdraw_Cash_Money);

		// Html.fromHtml lets only the balance figure take the font colour, with the currency flag
		// after it.
		tvCash.setText(Html.fromHtml(withdraw_Cash_Money + "<font color='#ff7300'>"
				+ withdrawData.get("mnyCash") + "</font>"
				+ getResources().getString(R.string.RMB_CHINESE_Flag)
				));

		moneyInput = (EditText) findViewById(R.id.etWithdrawMoney);
		InputFilter[] filters = new InputFilter[1];
		filters[0] = new MoneyInputFilter();
		// setFilters replaces any filters set in the layout, so MoneyInputFilter is the only
		// filter on this field.
		moneyInput.setFilters(filters);
		moneyInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Clamps the amount to mnyLimit: with a limit of "2000.00", typing 2500 replaces
				// the text with "2000.00". That setText fires this watcher again, but the value
				// now equals the limit, so it stops.
				double money = CommonUtils.toDouble(moneyInput.getText().toString());
				double max_money = CommonUtils.toDouble(withdrawData.get("mnyLimit"));
				if (money > max_money) {
					moneyInput.setText(withdrawData.get("mnyLimit"));
				}
			}
		});

		TextView tvWithdrawLimit = (TextView) findViewById(R.id.tvWithdrawLimit);
		// Arguments are in placeholder order: minimum, limit, then remaining count.
		tvWithdrawLimit.setText(String
				.format(getString(R.string.Withdraw_Money_Limit),
						withdrawData.get("mnyMini"),
						withdrawData.get("mnyLimit"),
						withdrawData.get("nums")
				));

		payPwdInput = (EditText) findViewById(R.id.etPayPwd);

		TextView tvApplyHint = (TextView) findViewById(R.id.tvApplyHint);
		tvApplyHint.setText(String.format(getString(R.string.Withdraw_Apply_Hint), withdrawData.get("days")));

		View btnSubmit = findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);

		// When nums is zero or negative, the button stops taking clicks and shows the disabled
		// background.
		if (CommonUtils.toInt(withdrawData.get("nums")) <= 0) {
			// 可提现次数已用完，禁用提交按钮
			btnSubmit.setClickable(false);
			btnSubmit.setBackgroundResource(R.drawable.button_disable_click);
		}

	}

	/**
	 * Identifies the card picker's result in onActivityResult.
	 */
	private static final int requestCardCode = 100;

	@SuppressWarnings("unchecked")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layCard:
			Intent intent = new Intent(this, MyBankCardActivity.class);
			// An ArrayList of HashMaps is Serializable, so the cast holds for the list built in
			// LoadCardList.
			intent.putExtra("listCard", (Serializable) cardList);
			startActivityForResult(intent, requestCardCode);
			break;
		case R.id.btnSubmit:
			if (validateInput()) {
				submitWithdraw();
			}
			break;

		}
	}

	private void submitWithdraw() {
		// A separate local thread, so the shared chain thread's callback stays in place; no
		// loading layouts are set on it.
		final HandlerThread requestThread = new HandlerThread(this, true);
		requestThread.setStatusCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusSuccess(JSONObject jObjData) throws Exception {

				new AlertDialog.Builder(UserWithdrawActivity.this)
						.setTitle(getString(R.string.Withdraw_ReturnData_Success_Title))
						.setMessage(getString(R.string.Withdraw_ReturnData_Success_Message))
						.setPositiveButton(getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								setResult(RESULT_OK);
								finish();
							}
						})
						.setCancelable(false).show();
			}

			@Override
			public void ProcessStatusError(int type, int errorCode, String errorMessage) {

				// For type 2, errorCode picks the dialog: -1 offers password reset or retry, -2
				// offers reset or cancel, and any other code only shows the message. Any other
				// type shows the message as a long toast.
				if (type == 2) {

					if (errorCode == -1) {
						// 支付密码错误
						new AlertDialog.Builder(UserWithdrawActivity.this)
								.setTitle(getString(R.string.Withdraw_ReturnData_Error_Title)).setMessage(errorMessage)
								.setPositiveButton(getString(R.string.Withdraw_ReturnData_Error_BtnForgetPwd), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {

										CommonUtils.startActivity(UserWithdrawActivity.this, ForgetPayPwdActivity.class);
									}
								})
								.setNeutralButton(getString(R.string.Withdraw_ReturnData_Error_BtnRetry), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Retry clears the password field so it can be typed
										// again.
										payPwdInput.setText("");
										payPwdInput.setFocusable(true);
									}
								})
								.setCancelable(false).show();
					} else if (errorCode == -2) {
						new AlertDialog.Builder(UserWithdrawActivity.this)
								.setTitle(getString(R.string.Withdraw_ReturnData_Error_Title)).setMessage(errorMessage)
								.setPositiveButton(getString(R.string.Withdraw_ReturnData_Error_BtnFindpwd), new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										CommonUtils.startActivity(UserWithdrawActivity.this, ForgetPayPwdActivity.class);
									}
								})
								.setNeutralButton(getString(R.string.Withdraw_ReturnData_Error_BtnCancle), null)
								.setCancelable(false).show();
					} else {
						// 其它错误
						new AlertDialog.Builder(UserWithdrawActivity.this)
								.setTitle(getString(R.string.Withdraw_ReturnData_Error_Title)).setMessage(errorMessage)
								.setPositiveButton(getString(R.string.Alert_Ok), null).show();
					}
				} else {

					Toast toast = Toast.makeText(UserWithdrawActivity.this,
							errorMessage, Toast.LENGTH_LONG);
					toast.show();
				}
			}
		});

		JSONObject jData = new JSONObject();
		try {
			jData.put("userId", UserSession.userId);
			jData.put("userPwd", UserSession.userPwd);
			// The pay password goes through CommonUtils.digest three times; only that result goes
			// into payPwd. The amount is sent as typed.
			jData.put("payPwd", CommonUtils.digest(CommonUtils.digest(CommonUtils.digest(payPwdInput.getText().toString()))));
			jData.put("cardId", selectedCard.get("id"));
			jData.put("money", moneyInput.getText().toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		requestThread.sendRequest(true, "setSellerWithdrewCash", jData.toString());
	}

	/**
	 * Checks the amount first, then the password, each after trimming. Only the first empty field
	 * gets a message, and false stops the submit.
	 */
	private boolean validateInput() {
		// 提现金额不可为空，支付密码不可为空
		if (moneyInput.getText().toString().trim().length() <= 0) {
			CommonUtils.showMessage(this, getString(R.string.Withdraw_Submit_Apply_error1));
		} else if (payPwdInput.getText().toString().trim().length() <= 0) {
			CommonUtils.showMessage(this, getString(R.string.Withdraw_Submit_Apply_error2));
		} else {
			return true;
		}
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; a cancelled picker keeps the current card.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case requestCardCode:
				// 銀行卡返回
				int pos = data.getIntExtra("pos", 0);
				selectedCard = cardList.get(pos);
				loadWithdrawData();
				break;
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}
}
