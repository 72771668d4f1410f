/*
 * Shows the signed-in user's account settings (real-name status, pay-password state, linked phone,
 * WeChat and QQ links) and lets the user bind or unbind the two third-party accounts. onCreate
 * fires server queries whose callbacks write the labels and the shared state strings mWeixinState
 * and mQqState, which onClick later reads to choose between binding and unbinding. QQ binding runs
 * login, onActivityResult, LogInListener, getUnionId and then bindToThird with type "2". WeChat
 * binding runs sendReq, then WxLoginCallbackHandler and GetAccessOpenIdTask, then bindToThird with
 * type "0".
 */
package com.qh.qh2298;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.qh.common.AppConstants;
import com.qh.qh2298.MyApplication;
import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;
import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;
import com.tencent.connect.UnionInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountCenterActivity extends MyActivity implements View.OnClickListener {
	/**
	 * Real-name status from getIdCardAuthStatus; only 1 counts as verified, and any other parsed
	 * value is shown as unverified.
	 */
	private int iAuthStatus = 0;
	private TextView tvPwd, tvStatusWecat, tvStatusQQ;
	/**
	 * Raw bind flags from the server: "0" unbound, "1" bound. They stay "" until getThirdBind
	 * answers, and onClick refuses to act until then.
	 */
	private String mWeixinState = "", mQqState = "";
	//微信登陆
	public static IWXAPI api;
	//QQ登录
	private Tencent mTencent;
	private LogInListener mListener;

	/**
	 * Sends setThirdUnbind with the stored login credentials and the third-party type ("0" WeChat,
	 * "2" QQ). On status 1 it updates the matching state flag and label back to unbound.
	 */
	private void UnbindToThird(final String type) {
		HandlerThread h = new HandlerThread(this);
		h.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusSuccess(JSONObject o) throws Exception {
				if (o.has("status")) {
					if (CommonUtils.parseIntSafe(o.getString("status")) == 1) {
						// Logs the QQ session out on every successful unbind, WeChat as well as
						// QQ, so a later QQ bind starts a fresh login.
						mTencent.logout(AccountCenterActivity.this);
						CommonUtils.showShortToast(AccountCenterActivity.this, "解绑成功");
						if (type.equals("0")) {
							mWeixinState = "0";
							tvStatusWecat.setText("未绑定");
							tvStatusWecat.setTextColor(getColor(R.color.clColorOrange));
						} else if (type.equals("2")) {
							mQqState = "0";
							tvStatusQQ.setText("未绑定");
							tvStatusQQ.setTextColor(getColor(R.color.clColorOrange));
						}
					} else
						CommonUtils.showShortToast(AccountCenterActivity.this, "解绑失败");
				}
			}

			@Override
			public void ProcessStatusError(int arg0, int arg1, String arg2) {

			}
		});

		JSONObject oReq = new JSONObject();
		try {
			oReq.put("userId", AppConstants.userName);
			oReq.put("userPwd", AppConstants.loginPwd);
			oReq.put("thirdType", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		h.request(false, "setThirdUnbind", oReq.toString());
	}

	/**
	 * Links a third-party id to the account's mobile number via userThirdBind. Callers pass the QQ
	 * unionid with "2", or the WeChat unionid (or openid fallback) with "0".
	 */
	private void bindToThird(final String openId, final String type) {
		HandlerThread h = new HandlerThread(this);
		h.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusSuccess(JSONObject o) throws Exception {
				// Presence of returnData gates the update, but success is judged by the top-level
				// status field; a reply without returnData produces no toast at all.
				if (o.has("returnData")) {
					if (CommonUtils.parseIntSafe(o.getString("status")) == 1) {
						CommonUtils.showShortToast(AccountCenterActivity.this, "绑定成功");
						if (type.equals("0")) {
							mWeixinState = "1";
							tvStatusWecat.setText("已绑定");
							tvStatusWecat.setTextColor(getColor(R.color.clColor333));
						} else if (type.equals("2")) {
							mQqState = "1";
							tvStatusQQ.setText("已绑定");
							tvStatusQQ.setTextColor(getColor(R.color.clColor333));
						}
					} else
						CommonUtils.showShortToast(AccountCenterActivity.this, "绑定失败");
				}
			}

			@Override
			public void ProcessStatusError(int arg0, int arg1, String arg2) {

			}
		});

		JSONObject oReq = new JSONObject();
		try {
			oReq.put("mobile", AppConstants.mobile);
			oReq.put("thirdId", openId);
			oReq.put("thirdType", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		h.request(false, "userThirdBind", oReq.toString());
	}

	/**
	 * Labels the pay-password row: status "-1" means none is set, and any other value offers the
	 * change action.
	 */
	private void getPayPwdStatus() {

		HandlerThread h = new HandlerThread(this);
		h.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusSuccess(JSONObject o) throws Exception {
				if (o.has("returnData")) {
					JSONObject rd = o.getJSONObject("returnData");
					String status = rd.getString("status");
					if (status.equals("-1"))
						tvPwd.setText("未设置");
					else
						tvPwd.setText("修改");
				}
			}

			@Override
			public void ProcessStatusError(int arg0, int arg1, String arg2) {

			}
		});

		JSONObject oReq = new JSONObject();
		try {
			oReq.put("userId", AppConstants.userName);
			oReq.put("userPwd", AppConstants.loginPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		h.request(false, "getPayPwdStatus", oReq.toString());
	}

	/**
	 * Loads both bind flags in one request and stores them verbatim. The labels treat anything but
	 * "0" as bound, while onClick only acts on exactly "0" or "1".
	 */
	private void getThirdBind() {
		HandlerThread h = new HandlerThread(this);
		h.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusSuccess(JSONObject o) throws Exception {
				if (o.has("returnData")) {
					JSONObject rd = o.getJSONObject("returnData");

					mWeixinState = rd.getString("bindWeixin");
					// 0 未绑定，1 绑定
					if (mWeixinState.equals("0")) {
						tvStatusWecat.setText("未绑定");
						tvStatusWecat.setTextColor(getColor(R.color.clColorOrange));
					} else {
						tvStatusWecat.setText("已绑定");
						tvStatusWecat.setTextColor(getColor(R.color.clColor333));
					}

					mQqState = rd.getString("bindQq");
					// 0 未绑定，1 绑定
					if (mQqState.equals("0")) {
						tvStatusQQ.setText("未绑定");
						tvStatusQQ.setTextColor(getColor(R.color.clColorOrange));
					} else {
						tvStatusQQ.setText("已绑定");
						tvStatusQQ.setTextColor(getColor(R.color.clColor333));
					}
				}
			}

			@Override
			public void ProcessStatusError(int arg0, int arg1, String arg2) {

			}
		});

		JSONObject oReq = new JSONObject();
		try {
			oReq.put("userId", AppConstants.userName);
			oReq.put("userPwd", AppConstants.loginPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		h.request(false, "getThirdBind", oReq.toString());
	}

	/**
	 * Turns the QQ session into a unionid and binds it. It only works after LogInListener has set
	 * the access token and open id, and otherwise asks the user to log in first.
	 */
	private void getUnionId() {
		// 获取用户信息,如果session不可用,本次请求无效
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {

				}

				@Override
				public void onComplete(Object response) {
					if (null != response) {
						// The cast assumes the SDK delivers a JSONObject. A missing unionid key
						// throws, and that is reported as a bind failure.
						JSONObject json = (JSONObject) response;
						try {
							String unionID = json.getString("unionid");
							bindToThird(unionID, "2");
						} catch (Exception e) {
							CommonUtils.showShortToast(AccountCenterActivity.this, "绑定失败");
						}
					}
				}

				@Override
				public void onCancel() {

				}
			};
			UnionInfo unionInfo = new UnionInfo(this, mTencent.getQQToken());
			unionInfo.getUnionId(listener);
		} else
			CommonUtils.showShortToast(this, "请先登录!");
	}

	/**
	 * Fetches real-name verification status and updates tvStatus. The view is looked up inside the
	 * callback, so the layout must already be set.
	 */
	private void getUserAuthStatus() {
		HandlerThread h = new HandlerThread(this);
		h.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusSuccess(JSONObject o) throws Exception {
				if (o.has("returnData")) {
					JSONObject rd = o.getJSONObject("returnData");
					iAuthStatus = CommonUtils.parseIntSafe(rd.getString("status"));

					TextView tvStatus = (TextView) findViewById(R.id.tvStatus);
					if (iAuthStatus == 1) {

						tvStatus.setText("已认证");
						tvStatus.setTextColor(getColor(R.color.clColor333));
					} else {
						tvStatus.setText("未认证");
						tvStatus.setTextColor(getColor(R.color.clColorOrange));
					}
				}
			}

			@Override
			public void ProcessStatusError(int arg0, int arg1, String arg2) {

			}
		});

		JSONObject oReq = new JSONObject();
		try {
			oReq.put("userId", AppConstants.userName);
			oReq.put("userPwd", AppConstants.loginPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		h.request(false, "getIdCardAuthStatus", oReq.toString());
	}

	/**
	 * Registers the WeChat result handler on the application object so that the WeChat callback
	 * can reach this screen. It also creates the WeChat API and the QQ instance with its listener.
	 * onClick and UnbindToThird depend on these fields, so a click before this runs would hit
	 * nulls.
	 */
	private void initBindQQWecat() {
		((MyApplication) getApplication()).setHandler(new WxLoginCallbackHandler());
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

		// 实例化qq并创建回调监听器
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		mListener = new LogInListener();
	}

	private void initUi() {
		initTitle(R.string.Title_Account_Center);
		setTitleMenu(null, null);

		findViewById(R.id.layoutPayPwd).setOnClickListener(this);
		findViewById(R.id.layoutLoginPwd).setOnClickListener(this);
		findViewById(R.id.layoutBindPhone).setOnClickListener(this);
		findViewById(R.id.layoutBindName).setOnClickListener(this);
		findViewById(R.id.layoutBindWecat).setOnClickListener(this);
		findViewById(R.id.layoutBindQQ).setOnClickListener(this);
		findViewById(R.id.layLogout).setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK. Only a successful return is forwarded to the QQ SDK, which
		// then calls mListener.
		if (resultCode == -1) {
			Tencent.onActivityResultData(requestCode, resultCode, data, mListener);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layoutPayPwd:
			CommonUtils.startActivity(this, ModifyPayPwdFragmentActivity.class);
			break;
		case R.id.layoutLoginPwd:
			CommonUtils.startActivityWithExtras(this, SetPwdActivity.class, new BasicNameValuePair[] { new BasicNameValuePair("phone", AppConstants.mobile) });
			break;
		case R.id.layoutBindPhone:
			if (TextUtils.isEmpty(AppConstants.mobile))
				CommonUtils.startActivityWithExtras(this, BindAccountPhoneActivity.class, new BasicNameValuePair[] { new BasicNameValuePair("type", "0") });
			else
				CommonUtils.startActivityWithExtras(this, BindAccountPhoneActivity.class, new BasicNameValuePair[] { new BasicNameValuePair("type", "1"),
						new BasicNameValuePair("phone", AppConstants.mobile) });
			break;
		case R.id.layoutBindName:
			CommonUtils.startActivity(this, CertifAuthActivity.class);
			break;
		case R.id.layoutBindWecat:
			// Unbound starts WeChat authorization only when the app is installed and supports the
			// API. The reply arrives later through WxLoginCallbackHandler, not here.
			if (mWeixinState.equals("0")) {
				if (!api.isWXAppInstalled() || !api.isWXAppSupportAPI()) {
					CommonUtils.showShortToast(this, getString(R.string.wxlogin_not_install));
				} else {
					final SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					// State string sent with the request; WeChat echoes it back in the auth
					// response.
					req.state = "2298com_wx_login";
					api.sendReq(req);
				}
			} else if (mWeixinState.equals("1")) {
				String title = getString(R.string.Alert_Information), message = getString(R.string.pay_enter_unbind_weixin_tip);
				new MyAlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(getResources().getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						UnbindToThird("0");
					}
				}).setNegativeButtonText(getString(R.string.Alert_Cancel), (DialogInterface.OnClickListener) null).setCancelable(true).show();
			} else
				CommonUtils.showShortToast(this, "绑定状态未获取，请稍后。。。");
			break;
		case R.id.layoutBindQQ:// QQ
			if (mQqState.equals("0")) {
				// Starts QQ login with the "all" scope. The result comes back through
				// onActivityResult into mListener.
				mTencent.login(this, "all", mListener);
			} else if (mQqState.equals("1")) {
				String title = getString(R.string.Alert_Information), message = getString(R.string.pay_enter_unbind_QQ_tip);
				new MyAlertDialog.Builder(this).setTitle(title).setMessage(message).setPositiveButton(getResources().getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						UnbindToThird("2");
					}
				}).setNegativeButtonText(getString(R.string.Alert_Cancel), (DialogInterface.OnClickListener) null).setCancelable(true).show();
			} else
				CommonUtils.showShortToast(this, "绑定状态未获取，请稍后。。。");
			break;
		case R.id.layLogout:
			CommonUtils.startActivity(this, LogoutActivity.class);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_center);

		// Views are found before the requests are fired, because the callbacks write to tvPwd,
		// tvStatusWecat and tvStatusQQ.
		initUi();
		tvPwd = (TextView) findViewById(R.id.tvPwd);
		tvStatusWecat = (TextView) findViewById(R.id.tvStatusWecat);
		tvStatusQQ = (TextView) findViewById(R.id.tvStatusQQ);

		getUserAuthStatus();
		getPayPwdStatus();
		getThirdBind();
		initBindQQWecat();
	}

	@Override
	protected void onResume() {
		// Refreshed on every resume, so a phone number bound in BindAccountPhoneActivity shows up
		// when the user comes back. An empty number shows blank instead of a mask.
		TextView tvPhone = (TextView) findViewById(R.id.tvPhoneBind);
		tvPhone.setText(TextUtils.isEmpty(AppConstants.mobile) ? "" : CommonUtils.maskPhoneNumber(AppConstants.mobile));

		super.onResume();
	}

	/**
	 * 自定义监听器实现IUiListener接口后，需要实现的3个方法 onComplete 完成 onError 错误 onCancel 取消
	 */
	private class LogInListener implements IUiListener {

		@Override
		public void onCancel() {
			CommonUtils.showLongToast(AccountCenterActivity.this, "授权出错！");
		}

		@Override
		public void onComplete(Object response) {
			CommonUtils.showShortToast(AccountCenterActivity.this, "授权成功！");
			try {
				// A missing key throws JSONException, which skips getUnionId entirely, so no bind
				// is attempted.
				String token = ((JSONObject) response).getString("access_token");
				String expires = ((JSONObject) response).getString("expires_in");
				String openId = ((JSONObject) response).getString("openid");
				if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires) && !TextUtils.isEmpty(openId)) {
					mTencent.setAccessToken(token, expires);
					mTencent.setOpenId(openId);
				}

				getUnionId();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError(UiError u) {
			CommonUtils.showLongToast(AccountCenterActivity.this, "授权出错！");
		}
	}

	@SuppressLint("StaticFieldLeak")
	public class GetAccessOpenIdTask extends AsyncTask<Void, Void, GetAccessOpenIdResult> {
		private String sCode;
		private ProgressDialog dialog;

		GetAccessOpenIdTask(String code) {
			this.sCode = code;
		}

		protected void onPreExecute() {
			try {
				// Failure to show the dialog is swallowed, leaving dialog null; onPostExecute
				// checks for that before dismissing.
				dialog = ProgressDialog.show(AccountCenterActivity.this, getString(R.string.wxlogin_tip), getString(R.string.wxlogin_getting_access_token));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected GetAccessOpenIdResult doInBackground(Void... arg0) {
			GetAccessOpenIdResult result = new GetAccessOpenIdResult();

			String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", "YOUR_WX_APP_ID",
					"YOUR_WX_APP_SECRET", sCode);

			// A null or empty body is treated as a network failure (ERR_HTTP) and is never parsed.
			byte[] buf = CommonUtils.fetchUrlBytes(url);

			if (buf == null || buf.length == 0) {
				result.localRetCode = LocalRetCode.ERR_HTTP;
				return result;
			}

			// Decodes the body with the platform default charset.
			String content = new String(buf);
			result.parseFrom(content);
			return result;
		}

		@Override
		protected void onPostExecute(GetAccessOpenIdResult result) {
			if (dialog != null) {
				dialog.dismiss();
			}

			// ERR_OK should always carry a non-empty id, because parseFrom falls back to openid;
			// the length check still guards an empty openid.
			if (result.localRetCode == LocalRetCode.ERR_OK) {
				if (result.unionid.length() > 0) {
					bindToThird(result.unionid, "0");
				} else {
					CommonUtils.showShortToast(AccountCenterActivity.this, getString(R.string.wxlogin_openid_error));
				}
			} else if (result.localRetCode == LocalRetCode.ERR_HTTP) {
				MyAlertDialog.Builder builder = new MyAlertDialog.Builder(AccountCenterActivity.this);
				builder.setTitle(getString(R.string.Alert_Error));
				builder.setCancelable(false);
				builder.setMessage(getString(R.string.wxlogin_net_error));
				builder.setPositiveButton(getString(R.string.Alert_Ok), null);

				// Skips showing the dialog when the activity is already closing, because the task
				// can outlive it.
				if (!isFinishing()) {
					builder.show();
				}
			} else {
				MyAlertDialog.Builder builder = new MyAlertDialog.Builder(AccountCenterActivity.this);
				builder.setTitle(getString(R.string.Alert_Error));
				builder.setCancelable(false);
				// The server's error code and message are formatted into the alert. When parsing
				// failed, these remain 0 and null.
				builder.setMessage(getString(R.string.wxlogin_get_access_token_fail, result.errCode, result.errMsg));
				builder.setPositiveButton(getString(R.string.Alert_Ok), null);

				if (!isFinishing()) {
					builder.show();
				}
			}
		}
	}

	public class WxLoginCallbackHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				int errCode = msg.getData().getInt("errCode");
				String errMsg = msg.getData().getString("errMsg");
				String retCode = msg.getData().getString("retCode");

				// 0 成功
				if (errCode == 0) {
					new GetAccessOpenIdTask(retCode).execute();
				}

				// -1 出错
				if (errCode == -1) {
					CommonUtils.showShortToast(AccountCenterActivity.this, getString(R.string.wxlogin_err_hint) + errMsg);
				}

				// -2 用户取消
				if (errCode == -2) {
					CommonUtils.showShortToast(AccountCenterActivity.this, getString(R.string.wxlogin_cancel_hint));
				}
			}
		}
	}

	/**
	 * Holds the outcome of the token exchange. localRetCode starts as ERR_OTHER and becomes ERR_OK
	 * only after a successful parse, so an empty body or any exception leaves it as ERR_OTHER.
	 */
	private static class GetAccessOpenIdResult {
		String unionid;
		public int errCode;
		public String errMsg;

		LocalRetCode localRetCode = LocalRetCode.ERR_OTHER;

		void parseFrom(String content) {
			if (content == null || content.length() <= 0) {
				return;
			}

			try {
				JSONObject json = new JSONObject(content);
				// access_token decides success; without it, the body is read as an error with
				// errcode and errmsg. For example, {"access_token":"t","openid":"o"} has no
				// unionid, so optString yields "" and unionid becomes "o" with ERR_OK.
				if (json.has("access_token")) {
					unionid = json.optString("unionid");	// 统一信息
					if (unionid.length() <= 0)
						//如微信返回unionid为空则用openid
						unionid = json.getString("openid");	//用户身份
					localRetCode = LocalRetCode.ERR_OK;
				} else {
					errCode = json.getInt("errcode");
					errMsg = json.getString("errmsg");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * ERR_HTTP means no response body, ERR_OTHER covers server errors and parse failures, and
	 * ERR_OK means an id was obtained.
	 */
	private enum LocalRetCode {
		ERR_OK, ERR_HTTP, ERR_OTHER
	}

}
