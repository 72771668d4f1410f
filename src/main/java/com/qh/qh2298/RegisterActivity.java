/*
 * Registers a new account by phone number and SMS code, then logs the user straight in. Each
 * server step is a HandlerThread request, and the next step starts only from the previous step's
 * success callback. Tapping the verify button runs getMobileCanRegister, then getVefiryCodeAction,
 * which starts MyCountDown and sets bGetVefiry. Tapping the register button runs CheckSmsIsOk,
 * then checkSmsCaptchaAction, doRegisterAction, doAutoLoginAction and doUserLoginAction. The last
 * step fills AppConstants and the "data" preferences, connects push and messaging, and closes the
 * screen with result -1.
 */
package com.qh.qh2298;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences.Editor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.mobstat.StatService;
import com.app.utils.CommonUtils;
import com.app.utils.DeviceInfoReporter;
import com.app.utils.HandlerThread;
import com.qh.common.AppConstants;
import com.qh.widget.MyActivity;
import com.qh.widget.VerifyPicLayout;
import com.braberia.cloud.RongMessageManager;

import io.rong.imkit.RongIM;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends MyActivity implements OnClickListener {
	private Context context;
	private EditText etUser, etPwd, etVefiryCode;
	private ImageView ivPwdSetting;
	private Button btnRegisterLogin;
	private TextView btnVefiry;
	/**
	 * Holds the resend timer so that onDestroy can cancel it. It is replaced each time an SMS send
	 * succeeds.
	 */
	private MyCountDown mc;
	/**
	 * Set to true only when the sendSmsCaptcha request succeeds. Until then CheckSmsIsOk stops the
	 * registration at its second check.
	 */
	private boolean bGetVefiry;
	/**
	 * The resend wait is 60 000 ms. MyCountDown ticks every 1000 ms, so the button counts down
	 * from about 59.
	 */
	private final static int iReSendTime = 60 * 1000;
	private VerifyPicLayout layVefiryPic;
	/**
	 * Runs the local checks in a fixed order and stops at the first one that fails, showing its
	 * toast and usually focusing the bad field. The order is phone format, SMS requested, code
	 * length, no CJK, password length, letters and digits mixed. For example, "abc12" passes the
	 * CJK check and then fails the under-6 length check.
	 */
	private boolean CheckSmsIsOk() {
		if(!CommonUtils.isPhoneFormat(etUser.getText().toString().trim())){
			CommonUtils.showShortToast(this, getString(R.string.Register_UserError2));
			etUser.requestFocus();
			return false;
		}
		if(!bGetVefiry) {
			CommonUtils.showShortToast(this, getString(R.string.Register_VefiryError1));
			return false;
		}
		// Only a lower bound is checked here. A longer code passes and is left to the
		// checkSmsCaptcha request.
		if(etVefiryCode.getText().toString().length() < 6) {
			CommonUtils.showShortToast(this, getString(R.string.Register_VefiryError2));
			etVefiryCode.requestFocus();
			return false;
		}

		// The CJK test comes before the length tests, so a password with Chinese characters gets
		// this specific message rather than a length error.
		if(CommonUtils.containsCjkCharacters(etPwd.getText().toString())) {
			CommonUtils.showShortToast(this, getString(R.string.Error_Have_Chinese));
			etPwd.requestFocus();
			return false;
		}

		if(etPwd.getText().toString().trim().length() < 6) {
			CommonUtils.showShortToast(this, getString(R.string.Register_PwdErr4));
			etPwd.requestFocus();
			return false;
		}
		// Lengths under 6 have already returned above, so this message appears only for trimmed
		// passwords over 20 characters, for example 21.
		if(etPwd.getText().toString().trim().length() < 6 || etPwd.getText().toString().trim().length() > 20) {
			CommonUtils.showShortToast(this, getString(R.string.Register_PwdErr1));
			etPwd.requestFocus();
			return false;
		}
		// This runs on the untrimmed text, unlike the length checks above.
		if(!CommonUtils.isAlphanumericMixed(etPwd.getText().toString())) {
			CommonUtils.showShortToast(this, getString(R.string.Register_PwdErr5));
			etPwd.requestFocus();
			return false;
		}
		return true;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		context = this;
		etUser = (EditText) findViewById(R.id.etUser);
		btnVefiry = (TextView) findViewById(R.id.btnVerify);
		// The activity itself handles clicks for the verify button, the password eye icon, the
		// register button and the close icon. See onClick.
		btnVefiry.setOnClickListener(this);
		etVefiryCode = (EditText) findViewById(R.id.etVefiryCode);
		etPwd = (EditText) findViewById(R.id.etPwd);
		ivPwdSetting = (ImageView) findViewById(R.id.ivPwdSetting);
		ivPwdSetting.setOnClickListener(this);
		layVefiryPic = (VerifyPicLayout) findViewById(R.id.layVerifyPic);
		btnRegisterLogin = (Button) findViewById(R.id.btnRegisterLogin);
		btnRegisterLogin.setOnClickListener(this);
		findViewById(R.id.imgClose).setOnClickListener(this);
		// This link is made visible and opens a web page through an ACTION_VIEW intent. The catch
		// keeps the screen alive if no app can handle the intent.
		TextView tvRegiestFactory = (TextView)findViewById(R.id.tvRegiestFactory);
		tvRegiestFactory.setVisibility(View.VISIBLE);
		tvRegiestFactory.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Intent _Intent = new Intent();
					_Intent.setAction("android.intent.action.VIEW");
					String strUrl = "https://m.shop.example/FactoryRegist.html";
					Uri content_url = Uri.parse(strUrl);
					_Intent.setData(content_url);
					startActivity(_Intent);
				} catch(Exception ex) {
					ex.printStackTrace();
				}
			}
		});
	}
	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from writing to the button after the activity is
		// gone.
		if(mc != null) {
			mc.cancel();
			mc = null;
		}
		super.onDestroy();
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.imgClose:
				finish();
				break;
			case R.id.btnVerify:
				// The phone format is checked locally first, so a malformed number never reaches
				// the getMobileCanRegister request.
				if(!CommonUtils.isPhoneFormat(etUser.getText().toString().trim())) {
					CommonUtils.showShortToast(this, getString(R.string.Register_UserError2));
					return;
				}
				getMobileCanRegister();
				break;
			case R.id.ivPwdSetting:
				// A selected icon means the password is shown. Each tap flips both the icon state
				// and the field's transformation.
				if (ivPwdSetting.isSelected()) {
					ivPwdSetting.setSelected(false);
					etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
				} else {
					ivPwdSetting.setSelected(true);
					etPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
				}
				break;
			case R.id.btnRegisterLogin:
				// The server chain starts only when every local check in CheckSmsIsOk passes.
				if (CheckSmsIsOk()) {
					checkSmsCaptchaAction();
				}
				break;
		}
	}

	/**请求发送短信验证码*/
	private void getVefiryCodeAction() {
		HandlerThread thread = new HandlerThread(this);
		thread.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusError(int iMainErrorCode, int iErrorCode,
					String ErrorMessage) {
			}

			@Override
			public void ProcessStatusSuccess(JSONObject resultBodyJson) {
					 CommonUtils.showShortToast(RegisterActivity.this, getString(R.string.Register_Send_captcha_success_phone));
					 // The timer disables the verify button on every tick and makes it clickable
					 // again in onFinish. A second SMS cannot be requested until the 60 s have run
					 // out.
					 mc = new MyCountDown(iReSendTime, 1000, btnVefiry);
					 mc.start();
					 bGetVefiry = true;
					 // The register button is enabled and selected only after an SMS has actually
					 // been sent.
					 btnRegisterLogin.setSelected(true);
					 btnRegisterLogin.setEnabled(true);
				   }
			});
		JSONObject object = new JSONObject();
		try {
			object.put("mobile", etUser.getText().toString().trim());
			object.put("smsType", "0");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//任务加载
		thread.request(true,"sendSmsCaptcha", object.toString());
	}
	
	/** 注册任务*/
	private void doRegisterAction() {
		HandlerThread thread = new HandlerThread(this);
		thread.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusError(int iMainErrorCode, int iErrorCode,
					String ErrorMessage) {
			}

			@Override
			public void ProcessStatusSuccess(JSONObject resultBodyJson) {
				//根据渠道号统计
				StatService.onEvent(RegisterActivity.this, "RegisterOk", CommonUtils.readMetaData(RegisterActivity.this, "BaiduMobAd_CHANNEL"), 1);
				//可以开始登录
				AppConstants.userName = etUser.getText().toString().trim();
				// The username is saved under "UserName", the same key that doUserLoginAction
				// writes again after login.
				Editor shared = getSharedPreferences("data", Context.MODE_PRIVATE)
						.edit();
				shared.putString("UserName", AppConstants.userName);
				shared.apply();
				//直接做登录
				doAutoLoginAction();
			}
		});
		
		JSONObject object = new JSONObject();
		try {
			object.put("mobile", etUser.getText().toString().trim());
			object.put("name", "");
			// Registration sends one MD5 pass of the trimmed password. Both login requests send
			// three nested passes of the same text.
			object.put("password", CommonUtils.md5Hex(etPwd.getText().toString().trim()));
			object.put("channel", CommonUtils.readMetaData(this, "BaiduMobAd_CHANNEL"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//任务加载
		thread.request(true,"setUserRegisterNew", object.toString());
	}

    /** 输入初始密码,去登陆任务. */
	private void doAutoLoginAction() {
		// 申请任务
		HandlerThread thread = new HandlerThread(this, true);
		thread.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusError(int iMainErrorCode, int iErrorCode,
					String ErrorMessage) {
				CommonUtils.showLongToast(RegisterActivity.this, ErrorMessage);
				AppConstants.isLogin = false;
				Editor shared = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
				shared.putBoolean("LoginOk",AppConstants.isLogin);
				// Only the error pair main 2 with sub -3 also blanks the stored password and
				// token. Other errors write only LoginOk = false.
				if(iMainErrorCode==2&&iErrorCode==-3){
				    AppConstants.loginPwd = "";
					AppConstants.token = "";
				    shared.putString("UserPwd", AppConstants.loginPwd);
				    shared.putString("token", AppConstants.token);
				}
				shared.apply();
				// After any auto-login error, push is stopped and the messaging client is logged
				// out when an instance exists.
				JPushInterface.stopPush(getApplicationContext());
				if (RongIM.getInstance() != null) {
					RongIM.getInstance().logout();
				}
			}

			@Override
			public void ProcessStatusSuccess(JSONObject resultBodyJson)
					throws Exception {
					// If userLogin succeeds, the second login request in doUserLoginAction starts.
					doUserLoginAction();
			
			}
		});

		// 申请参数
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("userId", AppConstants.userName);
			jsonParams.put("userPwd", CommonUtils.md5Hex(CommonUtils.md5Hex(CommonUtils.md5Hex(etPwd
					.getText().toString().trim()))));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// 任务加载
		thread.request(true,"userLogin", jsonParams.toString());
	}
	
	/**检测手机号是否可以注册（验证码／用户名）*/
	private void getMobileCanRegister(){
		HandlerThread thread = new HandlerThread(this,true);
		thread.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusError(int iMainErrorCode, int iErrorCode,String ErrorMessage) {
				CommonUtils.showLongToast(RegisterActivity.this, ErrorMessage);
				// If the number cannot register, the phone field is cleared so the user must enter
				// another.
				etUser.setText("");
			}
			@Override
			public void ProcessStatusSuccess(JSONObject resultJsonObject) throws Exception {
				//是否能获取验证码
				getVefiryCodeAction();
			}
		});
		JSONObject object = new JSONObject();
		try {
			object.put("mobile", etUser.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		thread.request(true,"getMobileCanRegister", object.toString());
	}

	/** 去登陆任务.*/
	private void doUserLoginAction() {
		// 申请任务
		HandlerThread thread = new HandlerThread(context, true);
		thread.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusError(int iMainErrorCode, int iErrorCode,
					String ErrorMessage) {
				CommonUtils.showLongToast(RegisterActivity.this, ErrorMessage);
				AppConstants.isLogin = false;
				//清空信息数据
				if(iMainErrorCode==2){
					AppConstants.loginPwd = "";
					AppConstants.token = "";
					Editor shared = getSharedPreferences("data", Context.MODE_PRIVATE).edit();
					shared.putBoolean("LoginOk", AppConstants.isLogin);
					shared.putString("UserPwd", AppConstants.loginPwd);
					shared.putString("token", AppConstants.token);
					shared.apply();
				}
				JPushInterface.stopPush(getApplicationContext());
				if (RongIM.getInstance() != null) {
					RongIM.getInstance().logout();
				}
				// The error path also finishes with -1, the value of Activity.RESULT_OK. The
				// caller gets the same result code whether login succeeds or fails.
				RegisterActivity.this.setResult(-1);
				RegisterActivity.this.finish();
			}

			@Override
			public void ProcessStatusSuccess(JSONObject resultJsonObject)throws Exception {
				//设备信息上报
				DeviceInfoReporter.reportDeviceInfo(context);
				// getJSONObject and getString throw when a key is missing. The exception leaves
				// this callback, which is declared to throw, and skips the finish below.
				JSONObject dataJson = resultJsonObject.getJSONObject("data");
				JSONObject userJson;
				if (null != dataJson) {

					AppConstants.token = dataJson.getString("token");
				   userJson = dataJson.getJSONObject("user");
				   AppConstants.userName = userJson.getString("username");
                   AppConstants.dispName = userJson.getString("nickname");
                   // An empty nickname falls back to the username for display.
                   if(AppConstants.dispName.length() <= 0) {
					   AppConstants.dispName = AppConstants.userName;
				   }
                   AppConstants.userImage = userJson.getString("avatarurl");
					AppConstants.mobile = userJson.getString("mobile");
					AppConstants.rongToken = userJson.getString("rongyuntoken");
					AppConstants.isLogin = true;
				// This stores the same triple-MD5 value that was sent in the request. Other
				// screens later reuse AppConstants.loginPwd, for example scan login.
				AppConstants.loginPwd = CommonUtils.md5Hex(CommonUtils.md5Hex(CommonUtils.md5Hex(etPwd
						.getText().toString().trim())));
					Editor shared = getSharedPreferences("data", Context.MODE_PRIVATE)
							.edit();
					shared.putString("UserName", AppConstants.userName);
					shared.putString("UserPwd", AppConstants.loginPwd);
					shared.putBoolean("LoginOk", AppConstants.isLogin);
					shared.putString("dispName", AppConstants.dispName);
					shared.putString("image", AppConstants.userImage);
					shared.putString("mobile", AppConstants.mobile);
					shared.putString("token", AppConstants.token);
					shared.putString("rongToken", AppConstants.rongToken);
					shared.apply();
					// 推送开关
					if (getSharedPreferences("data", Context.MODE_PRIVATE)
							.getBoolean("pushSwitch", true)) {
						JPushInterface.resumePush(getApplicationContext());
						JPushInterface.setAlias(getApplicationContext(),
								AppConstants.userName, null);
					}
				    //通信建立连结
				    RongMessageManager.getInstance().connect(AppConstants.rongToken,null);
				}

				// The screen closes with -1 once the user data has been stored.
				RegisterActivity.this.setResult(-1);
				RegisterActivity.this.finish();
			}


		});

		// 申请参数
		JSONObject jsonParams = new JSONObject();
		try {
			jsonParams.put("username", AppConstants.userName);
			jsonParams.put("password", CommonUtils.md5Hex(CommonUtils.md5Hex(CommonUtils.md5Hex(etPwd
					.getText().toString().trim()))));
		} catch (JSONException e) {
			e.printStackTrace();
		}
			// 任务加载
			thread.requestWithType(false, "/api/auth/appuser", 1, jsonParams.toString());
	}

	/**检查短信验证码结果*/
	private void checkSmsCaptchaAction() {
		HandlerThread thread = new HandlerThread(this);
		thread.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusError(int iMainErrorCode, int iErrorCode,
										   String ErrorMessage) {
			}

			@Override
			public void ProcessStatusSuccess(JSONObject resultBodyJson) {
				// Registration is sent only after the server accepts the SMS code.
				doRegisterAction();
			}
		});
		JSONObject object = new JSONObject();
		try {
			object.put("mobile", etUser.getText().toString().trim());
			object.put("captcha", etVefiryCode.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		//任务加载
		thread.request(true,"checkSmsCaptcha", object.toString());
	}
	
    /**
     * Counts down on a given TextView. Each tick shows the remaining whole seconds and blocks
     * clicks, and onFinish restores the resend text and clickability. With 59 400 ms left,
     * (int)59400 / 1000 gives 59.
     */
    public class MyCountDown extends CountDownTimer {
    	private TextView tvCountDown;
    	private Context mContext;
	    public MyCountDown(long millisInFuture, long countDownInterval,TextView tvScanCode) {
	        super(millisInFuture, countDownInterval);
	        tvCountDown = tvScanCode;
	        // The context comes from the TextView and is cast to Activity in onTick, so the view
	        // must belong to an Activity.
	        mContext = tvScanCode.getContext();
	     }
	     @Override
	     public void onFinish() {
	    	tvCountDown.setText(mContext.getString(R.string.Register_send_verify_again_register));
	        tvCountDown.setClickable(true);
	     }
	     @Override
	     public void onTick(long millisUntilFinished) {
	      // Ticks are skipped once the activity is finishing, so text is not set on a closing
	      // screen.
	      if (((Activity) mContext).isFinishing()){return;}
	         tvCountDown.setText(String.format(mContext.getResources().getString(R.string.login_later_send), (int)millisUntilFinished / 1000));
	         tvCountDown.setClickable(false);
	      }
	 }
    
   	/**
   	 * 是否可以输入
   	 * @param canEdit
   	 */
   	private void setEditTextCanEdit(Boolean canEdit) {
   		this.etUser.setFocusableInTouchMode(canEdit);
   		this.etPwd.setFocusableInTouchMode(canEdit);
   		this.etVefiryCode.setFocusableInTouchMode(canEdit);
   	}
   	
   	/**显示验证码窗口*/
	private void showVerifyPicLayout() {
		layVefiryPic.setUserId(etUser.getText().toString());
		setEditTextCanEdit(false);
		layVefiryPic.show();
		layVefiryPic.setVefiryCallBack(new VerifyPicLayout.VerifyCallback() {
		@Override
		public void vefirySuccess() {
		 //验证成功－－返回验证码输入状态
			getVefiryCodeAction();
		}
		@Override
		public void setEditTextEnable(Boolean bCanEdit) {
			setEditTextCanEdit(bCanEdit);
		   // The verify button's text color shows whether input is enabled, red when enabled and
		   // grey when not.
		   btnVefiry.setTextColor(getResources().getColor(bCanEdit?R.color.clAccountRed:R.color.clColorCCC));
		}
	});
	}
}
