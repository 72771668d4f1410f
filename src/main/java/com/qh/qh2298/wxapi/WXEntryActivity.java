/*
 * WeChat opens this activity with results for the app. onCreate and onNewIntent pass the intent to
 * the SDK's handleIntent, which calls onResp. Login (SendAuth) results go to the application's
 * handler as message 1 with errCode, errMsg and retCode; other results are treated as share
 * outcomes. Both kinds toast for codes 0, -2 and -4, then finish.
 */
package com.qh.qh2298.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.qh.qh2298.MyApplication;
import com.qh.qh2298.R;
import com.app.utils.CommonUtils;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{

	private static final String TAG = "MicroMsg.WXEntryActivity";
	
    private IWXAPI api;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_wxpay_result);

    	// Passing false as the third argument turns off the SDK's signature check.
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent keeps getIntent in step with the newest delivery.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	// 微信发送请求到第三方应用时，会回调到该方法
	@SuppressLint("LongLogTag")
	@Override
	public void onReq(BaseReq req) {
	}

	// 第三方应用发送到微信的请求处理后的响应结果，会回调到该方法
	@SuppressLint("LongLogTag")
	@Override
	public void onResp(BaseResp resp) {
		final MyApplication app = ((MyApplication)getApplication());

		if (resp instanceof SendAuth.Resp) {
			final SendAuth.Resp sendResp = (SendAuth.Resp) resp;
			// 微信发送的授权登录请求，对应的回调结果在此进行处理
			final Handler wxLoginCallbackHandler = app.getHandler();
			// When the application holds no handler, the login result is only toasted.
			if (wxLoginCallbackHandler != null) {
				Message msg = wxLoginCallbackHandler.obtainMessage();
				Bundle data = new Bundle();
				msg.what = 1;
				data.putInt("errCode", resp.errCode);
				data.putString("errMsg", resp.errStr);
				data.putString("retCode", sendResp.code);
				msg.setData(data);
				wxLoginCallbackHandler.sendMessage(msg);
			}
			// Codes other than 0, -2 and -4 finish without a toast.
			if (resp.errCode == 0) {
				CommonUtils.showShortToast(this, "授权成功");
			}
			if (resp.errCode == -2) {
				CommonUtils.showShortToast(this, "取消登录");
			}
			if (resp.errCode == -4) {
				CommonUtils.showShortToast(this, "登录失败");
			}
			finish();
		} else {
			//分享相关结果处理
			if (resp.errCode == 0) {
				CommonUtils.showShortToast(this, getString(R.string.Share_WxOkHint));
			}
			if (resp.errCode == -2) {
				CommonUtils.showShortToast(this, getString(R.string.Share_WxCancelHint));
			}
			if (resp.errCode == -4) {
				CommonUtils.showShortToast(this, getString(R.string.Share_WxDeniedHint));
			}
			finish();
		}
	}
}
