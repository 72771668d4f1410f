/*
 * Fetches the user's payment-password status from the server and, based on the returned string,
 * shows one of two fragments in the shared container or redirects to the password-setup screen.
 * The server's "status" lands in mPayPwdStatus, and addFragment dispatches on it: "1" shows
 * AccountMoneyFragment, "0" shows UnBindAhtFragment, and "-1" starts ModifyPayPwdFragmentActivity
 * and finishes. The binding and set-password fragment callbacks force the status to "1" and call
 * addFragment again, which swaps to the money view. Withdraw and recharge results are forwarded to
 * the money fragment through UpdateUserMoneyListener.
 */
package com.qh.qh2298;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentTransaction;

import com.qh.common.AppConstants;
import com.qh.qh2298.fragment.AccountMoneyFragment;
import com.qh.qh2298.fragment.SetPayPwdFragment;
import com.qh.qh2298.fragment.UnBindAhtFragment;
import com.app.utils.HandlerThread;
import com.app.utils.CommonUtils;
import com.qh.widget.MyFragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountMoneyFragmentActivity extends MyFragmentActivity implements
		UnBindAhtFragment.ImplBindAnhuitong, SetPayPwdFragment.CallbackSetPayPwd {
	/**
	 * Request codes read by onActivityResult; a RESULT_OK from withdraw or recharge refreshes the
	 * balance through mListener.
	 */
	public static final int REQUEST_CODE_WITHDRAW = 100;
	public static final int REQUEST_CODE_RECHARGE = 101;
	private static final int REQUEST_CODE_NAME_Velidate = 102;


	private UnBindAhtFragment fragmentUnSet;
	private AccountMoneyFragment fragmentAccountMoney;
	/**
	 * Starts at "0" until getPayPwdStatus answers; addFragment only acts on "1", "0" or "-1", so
	 * any other value adds nothing.
	 */
	private String mPayPwdStatus = "0";
	/**
	 * Assigned only when AccountMoneyFragment is first created, so balance refreshes always reach
	 * that fragment instance.
	 */
	private UpdateUserMoneyListener mListener = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_money);

		initTitle(R.string.Title_Consume_Histroy);
		setTitleMenu(null, null);

		HandlerThread mHt = new HandlerThread(this);
		FrameLayout layAll = (FrameLayout) findViewById(R.id.layAll);
		LinearLayout layDispAll = (LinearLayout) findViewById(R.id.layDisAll);
		mHt.bindLoadingView(layAll, layDispAll);

		mHt.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusSuccess(JSONObject returnData)
					throws Exception {
				// If the response has no "returnData" key, the status is left unchanged and no
				// fragment is added.
				if (returnData.has("returnData")) {
					JSONObject mObj = returnData.getJSONObject("returnData");

					mPayPwdStatus = mObj.getString("status");

					addFragment();
				}

			}

			@Override
			public void ProcessStatusError(int errorCode,
					int bizErrorCode, String errorMsg) {

			}
		});

		// The request body carries the logged-in credentials from AppConstants; a JSONException is
		// only logged, so a failed put still sends the partial object.
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConstants.userName);
			obj.put("userPwd", AppConstants.loginPwd);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHt.requestWithLoading(true, "getPayPwdStatus", obj.toString());

	}

	private void addFragment() {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if(mPayPwdStatus.equals("1")){
			// Fragment instances are created once and cached, so calling addFragment again reuses
			// the same fragment.
			if(fragmentAccountMoney == null) {
				fragmentAccountMoney = new AccountMoneyFragment();
				mListener = fragmentAccountMoney;
			}
			ft.replace(R.id.fragmentContainer, fragmentAccountMoney);
		}else if(mPayPwdStatus.equals("0")){
			SetFormTitle(R.string.Title_BindAnhuitong);
			if(fragmentUnSet == null)
				fragmentUnSet= UnBindAhtFragment.newInstance(0);
			ft.replace(R.id.fragmentContainer, fragmentUnSet);
		}else if(mPayPwdStatus.equals("-1")){
			// Status "-1" opens the password-setup screen with a title extra, then closes this
			// activity and shows a hint toast.
			Intent getIntent = new Intent(getBaseContext(), ModifyPayPwdFragmentActivity.class);
			getIntent.putExtra("titleName","设置支付密码");
			startActivity(getIntent);
			finish();
			CommonUtils.showShortToast(this, "请先设置支付密码");
		}
		// commitAllowingStateLoss lets the transaction run even if the network callback arrives
		// after the activity saved its state, where plain commit would throw.
		ft.commitAllowingStateLoss();
	}

	@Override
	public void onBindSuccess() {
		// A successful binding is treated as status "1", so addFragment replaces the binding
		// fragment with the money fragment.
		mPayPwdStatus="1";
		addFragment();
	}

	@Override
	public void SetSuccess() {
		mPayPwdStatus="1";
		addFragment();
	}

	// 刷新用户余额
	public interface UpdateUserMoneyListener {
		void onUpdateUserMoney();
	}

	// 提现回调
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK is handled; request codes 100 and 101 refresh the balance, while 102 and
		// any other code restart this activity by finishing it and relaunching its own intent.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
				case REQUEST_CODE_WITHDRAW:
					mListener.onUpdateUserMoney();
					break;
				case REQUEST_CODE_RECHARGE:
					mListener.onUpdateUserMoney();
					break;
				case REQUEST_CODE_NAME_Velidate:
					finish();
					startActivity(getIntent());
					break;
				default:
					finish();
					startActivity(getIntent());
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
