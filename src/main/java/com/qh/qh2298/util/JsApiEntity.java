/*
 * Exposes methods to a web page's JavaScript. Most of them read one field from the JSON object
 * passed in and forward it as a Message to the Handler supplied by the host screen, with what
 * codes 1 to 6 and 8 telling the request apart. Navigation works differently: navigate posts what
 * code 7 to this object's own handler, which turns the target name into an activity and starts it.
 * The setter methods return an acknowledgement string to the page even when the field was missing
 * and nothing was sent, getTitleBarHeight returns a height, and popup returns nothing.
 */
package com.qh.qh2298.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;

import com.google.zxing.integration.android.IntentIntegrator;
import com.qh.qh2298.LiveChoiceActivity;
import com.qh.qh2298.LiveVideoActivity;
import com.qh.qh2298.R;
import com.qh.qh2298.ScanerActivity;
import com.app.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsApiEntity {
    /**
     * Both getTitleBarHeight and the scan branch cast this to Activity, so it must be an Activity
     * for those calls to work.
     */
    private Context mContext;
    /**
     * The host screen's Handler; it receives the requests with what codes 1 to 6 and 8 and applies
     * the UI changes.
     */
    private Handler mHandler;

    public JsApiEntity(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
    }

    @JavascriptInterface
    public String setTitle(Object obj) {
        try {
            // Only a JSONException, raised when "title" is missing, is caught; in that case no
            // message is sent, but "setTitle ok" is still returned.
            String title = ((JSONObject)obj).getString("title");
            Message msg = new Message();
            msg.what = 2;
            msg.obj = title;
            mHandler.sendMessage(msg);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return "setTitle ok";
    }

    @JavascriptInterface
    public String getTitleBarHeight(Object obj) {
        // The result is in dp: the status bar alone on HomeActivity, or the status bar plus the
        // title bar and a 0.5dp line on any other activity. For example, a 72px status bar at
        // density 3 on HomeActivity returns "24".
        int statusBarHeight = CommonUtils.getStatusBarHeight(mContext);
        ComponentName cn = ((Activity)mContext).getComponentName();
        String activityName = cn.getClassName();
        if (!activityName.equals("com.qh.qh2298.HomeActivity")) {
            statusBarHeight = statusBarHeight + mContext.getResources().getDimensionPixelOffset(R.dimen.titlebar_height) + CommonUtils.dpToPx(mContext, 0.5);
        }
        float density = mContext.getResources().getDisplayMetrics().density;
        // The cast truncates, so 218px at density 3 (72.67) is reported as "72".
        return "" + (int)((float)statusBarHeight / density);
    }

    @JavascriptInterface
    public String fullScreen(Object obj) {
        try {
            String isLight = ((JSONObject)obj).getString("isLight");
            // The check ignores case, so "TRUE" gives true, while any other text, such as "yes",
            // gives false.
            boolean isLightBool = isLight.toLowerCase().equals("true");
            Message msg = new Message();
            msg.what = 1;
            msg.obj = isLightBool;
            mHandler.sendMessage(msg);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return "fullScreen ok";
    }

    @JavascriptInterface
    public String setBackgroundColor(Object obj) {
        try {
            String bgColor = ((JSONObject)obj).getString("rgb");
            // parseColor accepts forms such as "#RRGGBB"; an unparsable value throws
            // IllegalArgumentException, which is caught, so no message is sent.
            int bgColor1 = Color.parseColor(bgColor);
            Message msg = new Message();
            msg.what = 3;
            msg.obj = bgColor1;
            mHandler.sendMessage(msg);
        }
        catch (JSONException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        return "setBackgroundColor ok";
    }

    @JavascriptInterface
    public String setStatusBarLight(Object obj) {
        try {
            String isLight = ((JSONObject)obj).getString("isLight");
            boolean isLight1 = isLight.toLowerCase().equals("true");
            Message msg = new Message();
            msg.what = 4;
            msg.obj = isLight1;
            mHandler.sendMessage(msg);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return "setStatusBarLight ok";
    }

    @JavascriptInterface
    public String scrollNotify(Object obj) {
        try {
            String height = ((JSONObject)obj).getString("top");
            // The cast to int drops any fraction of the parsed value, so a top of 12.7 is sent as
            // 12.
            int top = (int) CommonUtils.parseDoubleOrZero(height);
            Message msg = new Message();
            msg.what = 5;
            msg.obj = top;
            mHandler.sendMessage(msg);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return "scrollNotify ok";
    }

    @JavascriptInterface
    public String setStatusBarVisibleHeight(Object obj) {
        try {
            String height = ((JSONObject)obj).getString("height");
            int statusBarOnlyHeight = CommonUtils.parseIntOrZero(height);
            Message msg = new Message();
            msg.what = 6;
            msg.obj = statusBarOnlyHeight;
            mHandler.sendMessage(msg);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return "setStatusBarVisibleHeight ok";
    }
	
	/**
	 * A Handler created without a Looper binds to the thread that constructs this object, so
	 * navigation intents start there instead of on the JavaScript bridge thread.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 7) {
				String target = (String)msg.obj;
				// Exact names are checked first, and each branch returns before the generic
				// name-to-class lookup.
				if (target.equals("ScanQrCode")) {
					IntentIntegrator intentIntegrator = new IntentIntegrator((Activity)mContext);
					intentIntegrator.setOrientationLocked(false);
					intentIntegrator.setPrompt(mContext.getString(R.string.ScanCodeHint));
					intentIntegrator.setCaptureActivity(ScanerActivity.class);
					intentIntegrator.initiateScan();
					return;
				}
				
				if (target.equals("Live")) {
					Intent intent = new Intent(mContext, LiveChoiceActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					mContext.startActivity(intent);
					return;
				}
				
				// substring(8) removes the eight characters of "LiveRoom", so "LiveRoom1234" opens
				// the room with id "1234". This assumes the target starts with "LiveRoom".
				if (target.contains("LiveRoom")) {
					Intent intent = new Intent(mContext, LiveVideoActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("id", target.substring(8));
					mContext.startActivity(intent);
					return;
				}
				
				// Any other target is resolved to an activity class of the app by name
				try {
					String activityName;
					// These seven names take the "FragmentActivity" suffix: "Favorite" becomes
					// com.qh.qh2298.FavoriteFragmentActivity, while "Order" becomes
					// com.qh.qh2298.OrderActivity.
					if (target.equals("AccountMoney")
						|| target.equals("Favorite")
						|| target.equals("Message")
						|| target.equals("ProductDetail")
						|| target.equals("SellerHome")
						|| target.equals("SetPayPwd")
						|| target.equals("UnBindAht")) {
						activityName = target + "FragmentActivity";
					}
					else {
						activityName = target + "Activity";
					}
					Class<?> openClass = Class.forName("com.qh.qh2298." + activityName);
					Intent intent = new Intent(mContext, openClass);
					// These two screens are told they were not opened from the home screen.
					if (activityName.equals("CategoryActivity") || activityName.equals("ShoppingCartActivity")) {
						intent.putExtra("homeEnter", false);
					}
					intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					mContext.startActivity(intent);
				}
				catch (ClassNotFoundException e) {
					// An unknown target name only shows an unsupported-feature toast; nothing is
					// started.
					e.printStackTrace();
					CommonUtils.showLongToast(mContext, mContext.getString(R.string.Home_NoSupportHint));
				}
			}
		}
	};
	

    @JavascriptInterface
    public String navigate(Object obj) {
        try {
			String target = ((JSONObject)obj).getString("arg");	
			// getString throws when "id" is absent, so a call without an "id" key sends no message
			// at all.
			String id = ((JSONObject)obj).getString("id");
			Message msg = new Message();
            msg.what = 7;
			// The id is appended directly to the target: arg "LiveRoom" with id "55" sends
			// "LiveRoom55", and an empty id sends the target alone.
			if ((id != null) && (id.length() > 0)) {
				msg.obj = target + id;
			}
			else {
				msg.obj = target;
			}
			// This goes to the internal handler above, not to the host's mHandler.
			handler.sendMessage(msg);
        }
        catch (JSONException e) {
            e.printStackTrace();
        }

        return "navigate ok";
    }
	
    @JavascriptInterface
    public void popup(Object obj) {
		Message msg = new Message();
        msg.what = 8;
		// The raw object text is forwarded without parsing, and nothing is returned to the page.
		msg.obj = obj.toString();
		mHandler.sendMessage(msg);
    }
}
