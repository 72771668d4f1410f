/*
 * Lets the user choose a buyer or seller role and hands the choice back to the calling activity as
 * a result. Tapping a role stores it in selectState through setSelectState, which repaints the
 * icons, text colours and next button. Next with buyer selected sends setZyUserToBuyer, and on
 * success saves the login and profile to the "data" preferences and returns RESULT_OK with pos
 * "0". Next with seller selected asks for confirmation, clears the in-memory login fields and
 * returns RESULT_OK with pos "1". The back button returns RESULT_CANCELED.
 */
package com.qh.qh2298;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.qh.qh2298.MyApplication;
import com.qh.common.AppConstants;
import com.app.utils.CommonUtil;
import com.app.utils.HandlerThread;
import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckLogerActivity extends MyActivity {

	/**
	 * selectState always holds one of these three values after onCreate; noSelect (0) also makes
	 * the next button do nothing.
	 */
	public static int noSelect = 0;
	public static int buyerSelect = 1;
	public static int sellerSellct = 2;
	private Button btnNextStep;
	private int selectState;
	private TextView tvBuyer;
	private TextView tvSeller;
	private ImageView ivBuyer;
	private ImageView ivSeller;
	private ImageView btnBuyer;
	private ImageView btnSeller;

	@Override
	protected ImageButton SetFormBackAction() { // 后退按钮
		ImageButton btnTitleBack = (ImageButton) findViewById(R.id.btnTitleBack);
		btnTitleBack.setVisibility(View.VISIBLE);
		btnTitleBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 返回父界面的参数
				setResult(RESULT_CANCELED);
				// 关闭窗口
				CheckLogerActivity.this.finish();
			}
		});
		return btnTitleBack;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkloginer);

		MyApplication.getInstance().addActivity(this);
		initTitle(R.string.Title_CheckLoger);

		// 买家标识
		tvBuyer = (TextView) findViewById(R.id.tvBuyer);
		// 卖家标识
		tvSeller = (TextView) findViewById(R.id.tvSeller);
		// 下一步按钮
		btnNextStep = (Button) findViewById(R.id.btnNextStep);
		// 买家选中图片
		ivBuyer = (ImageView) findViewById(R.id.ivbuyerImage);
		// 卖家选中图片
		ivSeller = (ImageView) findViewById(R.id.ivsellerImage);
		// 买家选中点击icon
		btnBuyer = (ImageView) findViewById(R.id.ivBuyer);
		// 卖家选中点击icon
		btnSeller = (ImageView) findViewById(R.id.ivSeller);

		// Starts with nothing selected, so the next button shows the unable background until a
		// role is tapped.
		setSelectState(noSelect);
		// The activity itself is the listener; onClick below dispatches by view id.
		findViewById(R.id.rlBuyer).setOnClickListener(this);
		findViewById(R.id.rlSeller).setOnClickListener(this);
		btnNextStep.setOnClickListener(this);
	}

	/**
	 * 更改布局显示
	 */
	public void setSelectState(int state) {
		// The state is stored before repainting; a value other than the three constants is stored
		// but changes no view.
		selectState = state;
		if (state == noSelect) {
			// The next button only looks disabled here; onClick checks selectState to actually
			// block it.
			btnNextStep.setBackground(getResources().getDrawable(R.drawable.icon_check_unable_click));
			ivBuyer.setImageDrawable(getResources().getDrawable(R.drawable.icon_check_unselect));
			btnBuyer.setSelected(false);
			btnSeller.setSelected(false);
			ivSeller.setImageDrawable(getResources().getDrawable(R.drawable.icon_check_unselect));
			tvBuyer.setTextColor(getResources().getColor(R.color.checkLogerunSelect));
			tvSeller.setTextColor(getResources().getColor(R.color.checkLogerunSelect));

		} else if (state == buyerSelect) {
			btnNextStep.setBackground(getResources().getDrawable(R.drawable.icon_check_enable_click));
			ivBuyer.setImageDrawable(getResources().getDrawable(R.drawable.icon_check_select));
			ivSeller.setImageDrawable(getResources().getDrawable(R.drawable.icon_check_unselect));
			btnBuyer.setSelected(true);
			btnSeller.setSelected(false);
			tvBuyer.setTextColor(getResources().getColor(R.color.checkLogerSelect));
			tvSeller.setTextColor(getResources().getColor(R.color.checkLogerunSelect));
		} else if (state == sellerSellct) {
			btnNextStep.setBackground(getResources().getDrawable(R.drawable.icon_check_enable_click));
			ivBuyer.setImageDrawable(getResources().getDrawable(R.drawable.icon_check_unselect));
			ivSeller.setImageDrawable(getResources().getDrawable(R.drawable.icon_check_select));
			btnBuyer.setSelected(false);
			btnSeller.setSelected(true);
			tvBuyer.setTextColor(getResources().getColor(R.color.checkLogerunSelect));
			tvSeller.setTextColor(getResources().getColor(R.color.checkLogerSelect));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rlBuyer:
			setSelectState(buyerSelect);
			break;
		case R.id.rlSeller:
			setSelectState(sellerSellct);
			break;
		case R.id.btnNextStep:
			// 0 equals noSelect, so next is ignored until a role is chosen.
			if (selectState == 0) {
				return;
			}
			// Any selected state other than buyer is handled as seller.
			if (selectState == buyerSelect) {
				// 商家申请成为买家
				changeToBuyer();
			} else {
				// 买家申请成为商家
				showDialog();
			}
			break;
		}
	}

	/**
	 * 商家申请成为买家
	 */
	private void changeToBuyer() {
		HandlerThread thread = new HandlerThread(this, true);
		thread.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusSuccess(JSONObject result) {
				AppConstants.isLogin = true;
				// Saves the current credentials and profile under "data" with LoginOk true;
				// apply() writes in the background, so finish() need not wait for it.
				SharedPreferences.Editor preferences = getSharedPreferences("data", MODE_PRIVATE).edit();
				preferences.putString("UserName", AppConstants.userName);
				preferences.putString("UserPwd", AppConstants.loginPwd);
				preferences.putBoolean("LoginOk", AppConstants.isLogin);
				preferences.putString("dispName", AppConstants.dispName);
				preferences.putString("image", AppConstants.userImage);
				preferences.putString("mobile", AppConstants.mobile);
				preferences.apply();
				Intent intent = new Intent();
				// pos "0" tells the caller the buyer path finished; the seller path sends "1".
				intent.putExtra("pos", "0");
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void ProcessStatusError(int arg0, int arg1, String errMsg) {
				CommonUtil.showError(CheckLogerActivity.this, errMsg);
			}
		});
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("userId", AppConstants.userName);
			jsonObj.put("userPwd", AppConstants.loginPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		thread.request(true, "setZyUserToBuyer", jsonObj.toString());
	}

	/**
	 * 申请成为卖家
	 */
	private void showDialog() {
		// Only the OK button acts; Cancel closes the dialog and leaves the selection as it is.
		new MyAlertDialog.Builder(this).setTitle(getString(R.string.Alert_Information)).setMessage(getString(R.string.CheckLoginer_Buyer_AlertStr))
				.setPositiveButton(getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 清除用户登录信息
						AppConstants.loginPwd = "";
						AppConstants.isLogin = false;
						AppConstants.dispName = "";
						AppConstants.userImage = "";
						AppConstants.mobile = "";
						AppConstants.token = "";
						Intent intent = new Intent();
						intent.putExtra("pos", "1");
						setResult(RESULT_OK, intent);
						finish();
					}
				}).setNegativeButton(getString(R.string.Alert_Cancel), null).show();
	}
}
