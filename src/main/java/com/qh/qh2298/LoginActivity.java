/*
 * Signs the user in by name and password or by a WeChat or QQ account. On success it fills
 * AppConstants, stores the same values in the "data" preferences, starts push and the chat
 * connection, and closes with RESULT_OK. Password login makes two calls in order: "userLogin"
 * checks the name with the thrice-md5'd password, then /api/auth/appuser returns the token and
 * user record. WeChat login exchanges the code passed back for a unionid or openid in
 * GetAccessOpenIdTask, QQ login asks UnionInfo for the unionid, and either id goes to
 * /api/auth/third. An unbound id opens BindThirdActivity, whose RESULT_OK repeats that call with
 * the id kept in sThirdId and sThirdType; other server errors end in clearLoginInfo.
 */
package com.qh.qh2298;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.app.utils.CommonUtils;
import com.app.utils.DeviceInfoReporter;
import com.app.utils.HandlerThread;
import com.app.utils.LocalTrace;
import com.qh.common.AppConstants;
import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;
import com.braberia.cloud.RongMessageManager;
import com.tencent.connect.UnionInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.rong.imkit.RongIM;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登录：帐号密码登录、微信/QQ登录，成功后以 RESULT_OK 返回调用界面
 */
public class LoginActivity extends MyActivity implements OnClickListener {
	/**
	 * onActivityResult tells these request codes apart; a result with any other code and RESULT_OK
	 * is handed to the QQ SDK.
	 */
	private static final int REQUEST_CODE_REGISTER = 100;
	private static final int REQUEST_CODE_BIND_THIRD = 101;
	/** 第三方帐号还未绑定用户时 /api/auth/third 返回的代码 */
	private static final int THIRD_NOT_BIND = 13;

	/**
	 * The same object as this, kept for the anonymous callbacks, where this means the callback.
	 */
	private Context context;
	private EditText etUser, etPwd;
	private ImageView ivPwdSetting;
	//微信登陆
	private IWXAPI api;
	//QQ登录
	private Tencent mTencent;
	/**
	 * One listener serves both mTencent.login and Tencent.onActivityResultData, so the QQ result
	 * reaches LogInListener.
	 */
	private LogInListener mListener;
	//当前第三方登录的标识和类型（0 微信，2 QQ）
	private String sThirdId = "", sThirdType = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		context = this;
		initTitle(R.string.Title_Login);

		etUser = (EditText) findViewById(R.id.etUser);
		etPwd = (EditText) findViewById(R.id.etPwd);
		ivPwdSetting = (ImageView) findViewById(R.id.ivPwdSetting);
		ivPwdSetting.setOnClickListener(this);
		Button btnLogin = (Button) findViewById(R.id.btnLogin);
		btnLogin.setOnClickListener(this);
		TextView tvRegister = (TextView) findViewById(R.id.tvRegister);
		tvRegister.setOnClickListener(this);
		TextView tvForgetPwd = (TextView) findViewById(R.id.tvForgetPwd);
		tvForgetPwd.setOnClickListener(this);
		ImageView ivLoginWx = (ImageView) findViewById(R.id.ivLoginWx);
		ivLoginWx.setOnClickListener(this);
		ImageView ivLoginQQ = (ImageView) findViewById(R.id.ivLoginQQ);
		ivLoginQQ.setOnClickListener(this);

		//填入上次登录的用户名
		etUser.setText(getSharedPreferences("data", Context.MODE_PRIVATE).getString("UserName", ""));

		//微信授权结果由 WXEntryActivity 经 MyApplication 的 Handler 传回
		((MyApplication) getApplication()).setHandler(new WxLoginCallbackHandler());
		// The app id given here is also the appid of the code exchange in GetAccessOpenIdTask.
		api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");

		// 实例化qq并创建回调监听器
		mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		mListener = new LogInListener();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivPwdSetting:
				// Selected means the password is shown as plain text; each tap flips both the
				// state and the transformation.
				if (ivPwdSetting.isSelected()) {
					ivPwdSetting.setSelected(false);
					etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					ivPwdSetting.setSelected(true);
					etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				break;
			case R.id.btnLogin:
				// The text is trimmed, so input of only spaces counts as empty; doLoginAction
				// sends the trimmed values.
				if (etUser.getText().toString().trim().length() <= 0) {
					CommonUtils.showShortToast(this, getString(R.string.Login_UserEmpty));
					etUser.requestFocus();
					return;
				}
				if (etPwd.getText().toString().trim().length() <= 0) {
					CommonUtils.showShortToast(this, getString(R.string.Login_PwdEmpty));
					etPwd.requestFocus();
					return;
				}
				doLoginAction();
				break;
			case R.id.tvRegister:
				// Started for a result because the register screen can already log the user in.
				startActivityForResult(new Intent(this, RegisterActivity.class), REQUEST_CODE_REGISTER);
				break;
			case R.id.tvForgetPwd:
				startActivity(new Intent(this, ForgetLoginPwd1Activity.class));
				break;
			case R.id.ivLoginWx:
				// WeChat must be installed and must support the API; otherwise only a toast is
				// shown.
				if (!api.isWXAppInstalled() || !api.isWXAppSupportAPI()) {
					CommonUtils.showShortToast(this, getString(R.string.wxlogin_not_install));
				} else {
					final SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "2298com_wx_login";
					api.sendReq(req);
				}
				break;
			case R.id.ivLoginQQ:
				// The QQ result comes back through onActivityResult to mListener.
				mTencent.login(this, "all", mListener);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_REGISTER) {
			//注册界面注册后已直接登录
			if (resultCode == RESULT_OK && AppConstants.isLogin) {
				// Both RESULT_OK and isLogin are needed; this screen then passes RESULT_OK on to
				// its own caller.
				setResult(RESULT_OK);
				finish();
			}
		} else if (requestCode == REQUEST_CODE_BIND_THIRD) {
			//绑定成功后再用第三方帐号登录
			if (resultCode == RESULT_OK) {
				// Repeats the third-party login with the id and type saved by the call that found
				// the account unbound.
				doThirdLoginAction(sThirdId, sThirdType);
			}
		} else if (resultCode == RESULT_OK) {
			// Lets the QQ SDK deliver its login result to mListener.
			Tencent.onActivityResultData(requestCode, resultCode, data, mListener);
		}
	}

	/** 帐号密码登录 */
	private void doLoginAction() {
		// Set before the request because it is sent as userId; saveLoginInfo later replaces it
		// with the server's username.
		AppConstants.userName = etUser.getText().toString().trim();
		// md5Hex is applied three times to the trimmed password; the same string is sent to both
		// calls and stored as UserPwd.
		final String sPwd = CommonUtils.md5Hex(CommonUtils.md5Hex(CommonUtils.md5Hex(etPwd
				.getText().toString().trim())));
		// 申请任务
		HandlerThread thread = new HandlerThread(this, true);
		thread.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusError(int iMainErrorCode, int iErrorCode,
					String ErrorMessage) {
				CommonUtils.showLongToast(LoginActivity.this, ErrorMessage);
				// Only main code 2 with error -3 also wipes the saved password and token; any
				// other error clears just the logged-in flag.
				clearLoginInfo(iMainErrorCode == 2 && iErrorCode == -3);
			}

			@Override
			public void ProcessStatusSuccess(JSONObject resultBodyJson)
					throws Exception {
				// The second call starts only after this one succeeds; this reply's body is not
				// read.
				doUserLoginAction(sPwd);
			}
		});

		// 申请参数
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("userId", AppConstants.userName);
			jsonParams.put("userPwd", sPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 任务加载
		thread.request(true, "userLogin", jsonParams.toString());
	}

	/** 取得接口令牌及用户信息 */
	private void doUserLoginAction(final String sPwd) {
		HandlerThread thread = new HandlerThread(context, true);
		thread.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusError(int iMainErrorCode, int iErrorCode,
					String ErrorMessage) {
				CommonUtils.showLongToast(LoginActivity.this, ErrorMessage);
				// Here main code 2 alone wipes the password and token, whatever the error code.
				clearLoginInfo(iMainErrorCode == 2);
			}

			@Override
			public void ProcessStatusSuccess(JSONObject resultJsonObject) throws Exception {
				// The "data" object carries the token and the user, which saveLoginInfo reads.
				saveLoginInfo(resultJsonObject.getJSONObject("data"), sPwd);
			}
		});

		// 申请参数
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("username", AppConstants.userName);
			jsonParams.put("password", sPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 任务加载
		thread.requestWithType(true, "/api/auth/appuser", 1, jsonParams.toString());
	}

	/** 第三方帐号登录，未绑定时转到绑定界面 */
	private void doThirdLoginAction(String openId, String type) {
		// Saved first so the bind screen and the retry after it get the same id and type.
		sThirdId = openId;
		sThirdType = type;
		HandlerThread thread = new HandlerThread(context, true);
		thread.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusError(int iMainErrorCode, int iErrorCode,
					String ErrorMessage) {
				// THIRD_NOT_BIND with main code 2 is the only error here that does not clear the
				// login; BindThirdActivity gets the id and type instead.
				if (iMainErrorCode == 2 && iErrorCode == THIRD_NOT_BIND) {
					Intent intent = new Intent(LoginActivity.this, BindThirdActivity.class);
					intent.putExtra("openId", sThirdId);
					intent.putExtra("thirdType", sThirdType);
					startActivityForResult(intent, REQUEST_CODE_BIND_THIRD);
				} else {
					CommonUtils.showLongToast(LoginActivity.this, ErrorMessage);
					clearLoginInfo(iMainErrorCode == 2);
				}
			}

			@Override
			public void ProcessStatusSuccess(JSONObject resultJsonObject) throws Exception {
				JSONObject dataJson = resultJsonObject.getJSONObject("data");
				//第三方登录没有输入密码，使用帐号的密码串
				saveLoginInfo(dataJson, dataJson.getJSONObject("user").getString("password"));
			}
		});

		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("thirdId", openId);
			jsonParams.put("thirdType", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		thread.requestWithType(true, "/api/auth/third", 1, jsonParams.toString());
	}

	/** 保存登录信息并返回 */
	private void saveLoginInfo(JSONObject dataJson, String sPwd) throws Exception {
		//设备信息上报
		DeviceInfoReporter.reportDeviceInfo(context);
		// Each getString throws if its key is missing, so the reply needs a token and a user with
		// username, nickname, avatarurl, mobile and rongyuntoken.
		AppConstants.token = dataJson.getString("token");
		JSONObject userJson = dataJson.getJSONObject("user");
		AppConstants.userName = userJson.getString("username");
		AppConstants.dispName = userJson.getString("nickname");
		// An empty nickname falls back to the user name: nickname "" with username "abc" gives
		// dispName "abc".
		if (AppConstants.dispName.length() <= 0) {
			AppConstants.dispName = AppConstants.userName;
		}
		AppConstants.userImage = userJson.getString("avatarurl");
		AppConstants.mobile = userJson.getString("mobile");
		AppConstants.rongToken = userJson.getString("rongyuntoken");
		AppConstants.isLogin = true;
		AppConstants.loginPwd = sPwd;
		// apply writes the file in the background; the rest of this login uses the in-memory
		// fields set above.
		Editor shared = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
		shared.putString("UserName", AppConstants.userName);
		shared.putString("UserPwd", AppConstants.loginPwd);
		shared.putBoolean("LoginOk", AppConstants.isLogin);
		shared.putString("dispName", AppConstants.dispName);
		shared.putString("image", AppConstants.userImage);
		shared.putString("mobile", AppConstants.mobile);
		shared.putString("token", AppConstants.token);
		shared.putString("rongToken", AppConstants.rongToken);
		shared.apply();
		// 上传未登录时浏览的足迹
		LocalTrace.upload(context);
		// 推送开关
		if (getSharedPreferences("data", Context.MODE_PRIVATE).getBoolean("pushSwitch", true)) {
			JPushInterface.resumePush(getApplicationContext());
			JPushInterface.setAlias(getApplicationContext(), AppConstants.userName, null);
		}
		//通信建立连结
		RongMessageManager.getInstance().connect(AppConstants.rongToken, null);

		// The chat connect above runs asynchronously with no callback, so this screen closes
		// without waiting for it.
		setResult(RESULT_OK);
		finish();
	}

	/** 登录失败，清除登录状态；密码被拒时也清除保存的密码 */
	private void clearLoginInfo(boolean clearPassword) {
		// Clears the logged-in flag in memory and in the preferences, stops push, and logs out of
		// RongIM when RongIM has an instance.
		AppConstants.isLogin = false;
		Editor shared = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
		shared.putBoolean("LoginOk", AppConstants.isLogin);
		if (clearPassword) {
			AppConstants.loginPwd = "";
			AppConstants.token = "";
			shared.putString("UserPwd", AppConstants.loginPwd);
			shared.putString("token", AppConstants.token);
		}
		shared.apply();
		JPushInterface.stopPush(getApplicationContext());
		if (RongIM.getInstance() != null) {
			RongIM.getInstance().logout();
		}
	}

	/** 取QQ的unionid后登录 */
	private void getUnionId() {
		// 获取用户信息,如果session不可用,本次请求无效
		if (mTencent != null && mTencent.isSessionValid()) {
			// onError and onCancel are empty, so a failed unionid query shows no message.
			IUiListener listener = new IUiListener() {
				@Override
				public void onError(UiError e) {
				}

				@Override
				public void onComplete(Object response) {
					if (null != response) {
						try {
							// A reply without unionid throws here and lands in the catch, which
							// shows a toast.
							String unionID = ((JSONObject) response).getString("unionid");
							doThirdLoginAction(unionID, "2");
						} catch (Exception e) {
							e.printStackTrace();
							CommonUtils.showLongToast(LoginActivity.this, "授权出错！");
						}
					}
				}

				@Override
				public void onCancel() {
				}
			};
			// Uses the QQ token that LogInListener set on mTencent.
			UnionInfo unionInfo = new UnionInfo(this, mTencent.getQQToken());
			unionInfo.getUnionId(listener);
		}
	}

	/**
	 * QQ授权回调
	 */
	private class LogInListener implements IUiListener {

		@Override
		public void onCancel() {
			CommonUtils.showShortToast(LoginActivity.this, getString(R.string.wxlogin_cancel_hint));
		}

		@Override
		public void onComplete(Object response) {
			try {
				// A missing key throws JSONException, and the login stops after the exception is
				// logged.
				String token = ((JSONObject) response).getString("access_token");
				String expires = ((JSONObject) response).getString("expires_in");
				String openId = ((JSONObject) response).getString("openid");
				// The session is set only when all three values are non-empty; getUnionId checks
				// isSessionValid, so otherwise no further step runs.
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
			CommonUtils.showLongToast(LoginActivity.this, "授权出错！");
		}
	}

	/**
	 * 微信授权回调
	 */
	public class WxLoginCallbackHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only what 1 is handled; the bundle carries errCode, errMsg and retCode, which holds
			// the authorization code when errCode is 0.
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
					CommonUtils.showShortToast(LoginActivity.this, getString(R.string.wxlogin_err_hint) + errMsg);
				}
				// -2 用户取消
				if (errCode == -2) {
					CommonUtils.showShortToast(LoginActivity.this, getString(R.string.wxlogin_cancel_hint));
				}
			}
		}
	}

	/**
	 * 用微信授权码取unionid(无unionid时取openid)
	 */
	@SuppressLint("StaticFieldLeak")
	private class GetAccessOpenIdTask extends AsyncTask<Void, Void, String> {
		private String sCode;
		private ProgressDialog dialog;
		/**
		 * Set in the background when no id is found, and shown by onPostExecute.
		 */
		private String sErrMsg = "";

		GetAccessOpenIdTask(String code) {
			this.sCode = code;
		}

		@Override
		protected void onPreExecute() {
			dialog = ProgressDialog.show(LoginActivity.this, getString(R.string.wxlogin_tip), getString(R.string.wxlogin_getting_access_token));
		}

		@Override
		protected String doInBackground(Void... arg0) {
			String url = String.format("https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&code=%s&grant_type=authorization_code", "YOUR_WX_APP_ID",
					"YOUR_WX_APP_SECRET", sCode);
			// A null or empty body counts as a network error.
			byte[] buf = CommonUtils.fetchUrlBytes(url);
			if (buf == null || buf.length == 0) {
				sErrMsg = getString(R.string.wxlogin_net_error);
				return "";
			}
			try {
				JSONObject json = new JSONObject(new String(buf));
				// A reply without access_token is an error reply and is read for errcode and
				// errmsg.
				if (json.has("access_token")) {
					// optString gives "" when unionid is absent, so a reply with openid "o1" and
					// no unionid returns "o1".
					String unionid = json.optString("unionid");
					//如微信返回unionid为空则用openid
					return unionid.length() > 0 ? unionid : json.getString("openid");
				}
				sErrMsg = getString(R.string.wxlogin_get_access_token_fail, json.getInt("errcode"), json.getString("errmsg"));
			} catch (Exception e) {
				e.printStackTrace();
				// This also covers a reply that lacks openid, errcode or errmsg.
				sErrMsg = getString(R.string.wxlogin_openid_error);
			}
			return "";
		}

		@Override
		protected void onPostExecute(String unionid) {
			if (dialog != null) {
				dialog.dismiss();
			}
			// An empty result means failure; the dialog is skipped when the activity is finishing,
			// since it could not be shown on a closing window.
			if (unionid.length() > 0) {
				doThirdLoginAction(unionid, "0");
			} else if (!isFinishing()) {
				new MyAlertDialog.Builder(LoginActivity.this)
						.setTitle(getString(R.string.Alert_Error))
						.setMessage(sErrMsg)
						.setPositiveButton(getString(R.string.Alert_Ok), null)
						.setCancelable(false).show();
			}
		}
	}
}
