/*
 * Activates the logged-in account by verifying a code sent to the user's bound phone or email,
 * then logs in again automatically. On creation it loads the bound mobile and email into
 * mMapUserBindInfo and shows the phone panel, or the email panel if no mobile is bound. Requesting
 * a code sets bGetVefiryCode, starts a 60-second countdown on the pressed button, and tags
 * btnActive with the channel (0 phone, 1 email). Pressing activate checks the 6-character code and
 * starts a chained flow: checkCaptchaAction, then activeUserAccountAction, then doAutoLoginAction,
 * each triggered from the previous request's success callback. After login, the profile is stored
 * in AppConstants and the "data" SharedPreferences, push and chat are connected, and the screen
 * navigates according to the "type" extra and the channel used.
 */
package com.qh.qh2298;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.qh.qh2298.MyApplication;
import com.qh.common.AppConstants;
import com.app.utils.HandlerThread;
import com.app.utils.CommonUtils;
import com.qh.widget.MyActivity;
import com.qh.widget.MyAlertDialog;
import com.qh.widget.SendCodeTimer;

import com.braberia.cloud.RongMessageManager;

import io.rong.imkit.RongIM;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveAccountActivity extends MyActivity {

	/**
	 * Stays false until a code request succeeds; the activate button refuses to continue while it
	 * is false.
	 */
	private Boolean bGetVefiryCode;
	private SendCodeTimer mCountDown;
	private EditText etVefiryPhone;
	private EditText etVefiryEmail;
	private Map<String, String> mMapUserBindInfo;
	/**
	 * The "type" intent extra: "0" leads to MainActivity, "1" closes the registered activities
	 * through finishAll.
	 */
	private String sType;
	/**
	 * Resend countdown of 60 000 ms; with the 1000 ms tick used below, that gives 60 ticks on the
	 * button.
	 */
	private static final int iReSendTime = 60 * 1000;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sType = getIntent().getStringExtra("type");
		bGetVefiryCode = false;
		setContentView(R.layout.activity_active_account);
		initTitle(R.string.Title_ActiveAccount);
		findViewById(R.id.btnTitleMenu).setVisibility(View.GONE);
		ImageButton btnBack = (ImageButton) findViewById(R.id.btnTitleBack);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Back closes every activity registered with MyApplication, including this one,
				// which registers itself just below.
				MyApplication.getInstance().finishAll();
			}
		});
		
		MyApplication.getInstance().addActivity(this);
		
		mMapUserBindInfo = new HashMap<String, String>();
		getUserBindMobileAction();
	}
	
	private void getUserBindMobileAction() {
		
		HandlerThread mHt = new HandlerThread(this, true);
		mHt.bindLoadingView((FrameLayout)findViewById(R.id.layAll), (LinearLayout)findViewById(R.id.layDispAll));
		mHt.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusSuccess(JSONObject returnData)
					throws Exception {
				JSONObject retObj = returnData.getJSONObject("returnData");
				mMapUserBindInfo.put("userId", retObj.getString("userId"));
				mMapUserBindInfo.put("mobile", retObj.getString("mobile"));
				mMapUserBindInfo.put("email", retObj.getString("email"));

				// Mobile takes precedence: when both mobile and email are bound, only the phone
				// panel is shown.
				if(!TextUtils.isEmpty(mMapUserBindInfo.get("mobile"))) {
					showLayoutVerifyPhone(mMapUserBindInfo.get("mobile"));
				} else if(!TextUtils.isEmpty(mMapUserBindInfo.get("email"))) {
					showLayoutVerifyEmail(mMapUserBindInfo.get("email"));
				} else {
					// Neither contact is bound, so the content is hidden, a toast explains why,
					// and the flow routes by sType.
					findViewById(R.id.layDispAll).setVisibility(View.GONE);
					CommonUtils.showShortToast(ActiveAccountActivity.this, getString(R.string.active_account_get_userinfo_error1));
					if(sType.equals("0")) {
						CommonUtils.startActivity(ActiveAccountActivity.this, MainActivity.class);
					} else if(sType.equals("1")) {
						MyApplication.getInstance().finishAll();
					}
				}
			}

			@Override
			public void ProcessStatusError(int errorCode,
					int bizErrorCode, String errorMsg) {
				// The server message is shown only when it is non-empty; the activity closes in
				// either case.
				if(errorMsg.length() > 0) {
					CommonUtils.showLongToast(ActiveAccountActivity.this, errorMsg);
				}
				finish();
			}
		});
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConstants.userName);
		} catch (Exception e) {
			e.printStackTrace();
		} 
		mHt.requestWithLoading(true, "getUserBindMobile", obj.toString());
	}
	
	@Override
	protected void onDestroy() {
		// Stops the countdown so it no longer updates the button after the activity is gone.
		if(mCountDown != null) {
			mCountDown.cancel();
			mCountDown = null;
		}
		super.onDestroy();
	}

	private void showLayoutVerifyPhone(final String sBindPhone) {
		findViewById(R.id.layVerifyPhone).setVisibility(View.VISIBLE);
		EditText etPhone = (EditText) findViewById(R.id.etPhone);
		etPhone.setText(sBindPhone);
		
		final TextView btnVerifyPhone = (TextView)findViewById(R.id.btnVerifyPhone);
		btnVerifyPhone.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getVefiryCodeAction(sBindPhone, 0, btnVerifyPhone);
			}
		});
		etVefiryPhone = (EditText)findViewById(R.id.etVefiryPhone);
		etVefiryPhone.requestFocus();
		// Both panels attach the same listener class; the channel to verify comes from the tag set
		// when a code is sent, not from which panel is visible.
		findViewById(R.id.btnActive).setOnClickListener(new onClickActiveAccount());
	}
	
	protected void showLayoutVerifyEmail(final String sEmail1) {
		findViewById(R.id.layVerifyEmail).setVisibility(View.VISIBLE);
		EditText etEmail = (EditText) findViewById(R.id.etEmail);
		etEmail.setText(sEmail1);
		
		final TextView btnVerifyEmail = (TextView)findViewById(R.id.btnVerifyEmail);
		btnVerifyEmail.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getVefiryCodeAction(sEmail1, 1, btnVerifyEmail);
			}
		});

		etVefiryEmail = (EditText)findViewById(R.id.etVefiryCode);
		etVefiryEmail.requestFocus();
		findViewById(R.id.btnActive).setOnClickListener(new onClickActiveAccount());
	}
	
	/**
	 * type 0 sends an SMS code to the phone (sendSmsCaptcha), and type 1 sends an email code
	 * (sendEmailCaptcha); both requests carry smsType "6".
	 */
	private void getVefiryCodeAction(String sPhoneOrEmail, final int type, final TextView tvCountDown) {
		HandlerThread mHt = new HandlerThread(this);
		mHt.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusSuccess(JSONObject returnData)
					throws Exception {
				if(type == 0) {
					CommonUtils.showShortToast(ActiveAccountActivity.this, getString(R.string.Register_Send_captcha_success_phone));
				} else {
					CommonUtils.showShortToast(ActiveAccountActivity.this, getString(R.string.Register_Send_captcha_success_email));
				}
				// The countdown runs on the button that was pressed, for 60 seconds in 1-second
				// steps.
				mCountDown = new SendCodeTimer(iReSendTime, 1000, tvCountDown);
				mCountDown.start();
				findViewById(R.id.btnActive).setSelected(true);
				// Records the channel on btnActive; onClickActiveAccount reads it back to decide
				// which input field to validate.
				findViewById(R.id.btnActive).setTag(type);
				bGetVefiryCode = true;
			}

			@Override
			public void ProcessStatusError(int errorCode,
					int bizErrorCode, String errorMsg) {
				
			}
			
		});
		JSONObject obj = new JSONObject();
		
		try {
			if(type == 0) {
				obj.put("mobile", sPhoneOrEmail);
			} else if(type == 1) {
				obj.put("email", sPhoneOrEmail);
			}
			obj.put("smsType", "6");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHt.request(true, type==0?"sendSmsCaptcha":"sendEmailCaptcha", obj.toString());	
	}
	
	class onClickActiveAccount implements OnClickListener {
		@Override
		public void onClick(View viewLogin) {
			if (viewLogin.getId() == R.id.btnActive) {
				if(!bGetVefiryCode) {
					CommonUtils.showShortToast(ActiveAccountActivity.this, "请先获取验证码进行激活");
					return ;
				}
				// The tag holds Integer 0 or 1, set when the code was sent, and is parsed back
				// from its string form.
				int iSendType = CommonUtils.parseIntSafe(viewLogin.getTag().toString());
				if(iSendType == 0) {
					// The code must be exactly 6 characters before trimming; for example "12345"
					// is rejected and "123456" passes, and the trimmed value is what
					// checkCaptchaAction sends.
					if (TextUtils.isEmpty(etVefiryPhone.getText().toString()) || (etVefiryPhone.getText().toString().length() != 6)) {
						CommonUtils.showShortToast(ActiveAccountActivity.this, getString(R.string.active_account_edit_check_error1));
						return;
					}
				} else if(iSendType == 1) {
					if (TextUtils.isEmpty(etVefiryEmail.getText().toString().toString()) || (etVefiryEmail.getText().toString().length() != 6)) {
						CommonUtils.showShortToast(ActiveAccountActivity.this, getString(R.string.active_account_edit_check_error2));
						return;
					}	
				}
				checkCaptchaAction(iSendType);
			}
		}
	}
	
	/**
	 * Sends the contact stored from getUserBindMobile, not the editable text field, together with
	 * the typed code; only success advances to activation, and errors stop the chain silently.
	 */
	public void checkCaptchaAction(final int type) {
		HandlerThread mHt = new HandlerThread(this);
		mHt.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusSuccess(JSONObject returnData) {
				activeUserAccountAction(type);
			}

			@Override
			public void ProcessStatusError(int errorCode,
					int bizErrorCode, String errorMsg) {
				
			}
			
		});
		JSONObject obj = new JSONObject();
		try {
			if(type == 0) {
				obj.put("mobile", mMapUserBindInfo.get("mobile"));
				obj.put("captcha", etVefiryPhone.getText().toString().trim());
			} else if(type == 1) {
				obj.put("email", mMapUserBindInfo.get("email"));
				obj.put("captcha", etVefiryEmail.getText().toString().trim());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		mHt.request(true, type==0?"checkSmsCaptcha":"checkEmailCaptcha", obj.toString());
	}
	
	/**
	 * Activation uses the stored login credentials; on success, a toast is shown and auto-login
	 * runs, passing the channel along.
	 */
	private void activeUserAccountAction(final int type) {
		HandlerThread mHt = new HandlerThread(this);
		mHt.setCallback(new HandlerThread.StatusCallback() {

			@Override
			public void ProcessStatusSuccess(JSONObject returnData) {
				CommonUtils.showShortToast(ActiveAccountActivity.this, getString(R.string.active_account_active_success));
				doAutoLoginAction(type);
			}

			@Override
			public void ProcessStatusError(int errorCode,
					int bizErrorCode, String errorMsg) {
				
			}
			
		});
		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConstants.userName);
			obj.put("userPwd", AppConstants.loginPwd);
		} catch (Exception e) {
			e.printStackTrace();
		}
		mHt.request(true, "activeUserAccount", obj.toString());
	}
	
	private void doAutoLoginAction(final int type) {
		Boolean bShowWaiting = true;
		HandlerThread mHt = new HandlerThread(this, bShowWaiting);
		mHt.bindLoadingView((FrameLayout)findViewById(R.id.layAll), (LinearLayout)findViewById(R.id.layDispAll));
		mHt.setCallback(new HandlerThread.StatusCallback() {
			@Override
			public void ProcessStatusSuccess(JSONObject response) throws Exception 
			{
				// An empty "returnData" string means nothing is stored and no navigation happens.
				if (response.getString("returnData").length() > 0)
				{					
					JSONObject retObj = response.getJSONObject("returnData");
					if (retObj.has("userName")) {
						// Profile fields are URL-decoded as UTF-8, for example "a%20b" becomes "a
						// b"; a key that is absent keeps the previous AppConstants value.
						AppConstants.dispName = URLDecoder.decode(retObj.getString("userName"), "UTF-8");
					}
					if (retObj.has("image")) {
						AppConstants.userImage = URLDecoder.decode(retObj.getString("image"), "UTF-8");
					}
					if (retObj.has("mobile")) {
						AppConstants.mobile = URLDecoder.decode(retObj.getString("mobile"), "UTF-8");
					}
					if (retObj.has("token")) {
						AppConstants.rongToken = retObj.getString("token");
					}

					AppConstants.isLogin = true;			
					// Persists the credentials and profile into the "data" preferences; apply
					// writes asynchronously.
					SharedPreferences settings = getSharedPreferences("data", MODE_PRIVATE);
					SharedPreferences.Editor PE = settings.edit();
					PE.putString("UserName", AppConstants.userName);		
					PE.putString("UserPwd", AppConstants.loginPwd);
					PE.putBoolean("LoginOk", AppConstants.isLogin);
					PE.putString("dispName", AppConstants.dispName);
					PE.putString("image", AppConstants.userImage);
					PE.putString("mobile", AppConstants.mobile);
					PE.putString("rongToken", AppConstants.rongToken);
					PE.apply();
					
					SharedPreferences shareData = getSharedPreferences("data", MODE_PRIVATE);
					// The push switch defaults to true when it has never been saved, so push is
					// resumed and aliased to the user name by default.
					if(shareData.getBoolean("pushSwitch", true)) {
						JPushInterface.resumePush(getApplicationContext());	//极光推送绑定用户
						JPushInterface.setAlias(getApplicationContext(), AppConstants.userName, null);
					}
					RongMessageManager.getInstance().connect(AppConstants.rongToken, null);
					
					// Routing: sType "0" opens MainActivity; sType "1" with phone closes all
					// registered activities with RESULT_OK; sType "1" with email asks whether to
					// bind a phone.
					if(sType.equals("0")) {
		            	CommonUtils.startActivity(ActiveAccountActivity.this, MainActivity.class);
		            	finish();
					} else if(sType.equals("1")) {
						if(type == 0) {
							MyApplication.getInstance().finishAll();
							setResult(RESULT_OK);
						}else if(type == 1){
							// The dialog cannot be cancelled, so the user must choose: the
							// positive button opens phone binding with type "0" and leaves this
							// screen open, while the negative button sets RESULT_OK and closes
							// all.
							new MyAlertDialog.Builder(ActiveAccountActivity.this)
							.setTitle(getString(R.string.Alert_Information))
							.setMessage(getString(R.string.active_account_unBindPhone_dialog_msg))
							.setPositiveButton(getString(R.string.active_account_unBindPhone_dialog_ok), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									CommonUtils.startActivityWithExtras(ActiveAccountActivity.this, BindAccountPhoneActivity.class, new BasicNameValuePair[]{new BasicNameValuePair("type", "0")});
								}
							})
							.setNegativeButtonText(getString(R.string.active_account_unBindPhone_dialog_cancle), new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									setResult(RESULT_OK);
									MyApplication.getInstance().finishAll();
								}
							})
							.setCancelable(false).show();
						}
					}
					
				}
			}
			@Override
			public void ProcessStatusError(int errorCode,
					int bizErrorCode, String errorMsg) {
				if(errorMsg.length() > 0) {
					CommonUtils.showLongToast(ActiveAccountActivity.this, errorMsg);
				}
				// Any login failure clears the login flag; only errorCode 2 with bizErrorCode -3
				// also wipes the stored password and token.
				AppConstants.isLogin = false;			
				SharedPreferences settings = getSharedPreferences("data", MODE_PRIVATE);
				SharedPreferences.Editor PE = settings.edit();
				PE.putBoolean("LoginOk", AppConstants.isLogin);
				if(errorCode == 2) {
					if(bizErrorCode == -3) {
						AppConstants.loginPwd = "";
						AppConstants.token = "";
						PE.putString("UserPwd", AppConstants.loginPwd);		
						PE.putString("token", AppConstants.token);
					}
				} 
				PE.apply();
				// Stops push and logs out of RongIM when an instance exists, so a failed login
				// leaves no active push or chat session.
				JPushInterface.stopPush(getApplicationContext());	//极光推送
	            if (RongIM.getInstance() != null) {
					RongIM.getInstance().logout();
				}
			}
		});

		JSONObject obj = new JSONObject();
		try {
			obj.put("userId", AppConstants.userName);
			obj.put("userPwd", AppConstants.loginPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The loading view bound above is shown while the login request runs.
		mHt.requestWithLoading(bShowWaiting, "userLogin", obj.toString());
	}
}
