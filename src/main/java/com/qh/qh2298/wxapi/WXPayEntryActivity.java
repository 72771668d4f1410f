/*
 * WeChat opens this activity with payment results. The intent goes through the SDK's handleIntent
 * to onResp, which forwards payment responses to the application's pay handler and then finishes.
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
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	private static final String TAG = "MicroMsg.WXPayEntryActivity";
	
    private IWXAPI api;
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_wxpay_result);

    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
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
		// 5: 微信支付的响应类型
		if (resp.getType() == 5) {
			final Handler wxPayCallbackHandler = app.getWxPayCallbackHandler();
			// Message 1 carries retCode from errCode and retMsg from errStr. With no handler
			// registered the result goes nowhere, and this activity shows no toast.
			if (wxPayCallbackHandler != null) {
				Message msg = wxPayCallbackHandler.obtainMessage();
				Bundle data = new Bundle();
				msg.what = 1;
				data.putInt("retCode", resp.errCode);
				data.putString("retMsg", resp.errStr);
				msg.setData(data);
				wxPayCallbackHandler.sendMessage(msg);
			}
		}
		// Finishes for every response, including types other than payment.
		finish();
	}
}
