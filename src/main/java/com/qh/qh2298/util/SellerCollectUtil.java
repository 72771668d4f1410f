/*
 * Toggles whether the user follows a seller. isCollected is the state before the call: true sends
 * delFavSeller, and false sends addFavSeller with the credentials and seller id. On success the
 * callback flips the TextView's left icon and label and shows a toast; on error the view stays as
 * it was.
 */
package com.qh.qh2298.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.TextView;

import com.qh.common.AppConstants;
import com.qh.qh2298.R;
import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;

import org.json.JSONException;
import org.json.JSONObject;

public class SellerCollectUtil {
    //收藏
    public static void doFavSeller(final boolean isCollected, final TextView tvCollect, final Context context, String mSellerId) {
        HandlerThread handlerThread = new HandlerThread(context);

        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject json) {
                // True here means the removal succeeded, so the view switches to the not-followed
                // icon.
                if (isCollected) {
                    // 图片放在左侧
                    Drawable icon = context.getResources().getDrawable(
                            R.drawable.new_seller_collect);
                    // 这一步必须要做,否则不会显示.
                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                    tvCollect.setCompoundDrawables(icon, null, null, null);
                    tvCollect.setText("\u6536\u85cf");
                    CommonUtils.showToast(context, context.getString(R.string.SellerHome_FavoriteDelOkHint));
                } else {
                    // 图片放在左侧
                    Drawable icon = context.getResources().getDrawable(
                            R.drawable.new_seller_collected);
                    // 这一步必须要做,否则不会显示.
                    icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                    tvCollect.setCompoundDrawables(icon, null, null, null);
                    tvCollect.setText("\u5df2\u6536\u85cf");
                    CommonUtils.showToast(context, context.getString(R.string.SellerHome_FavoriteAddOkHint));
                }
            }

            @Override
            public void ProcessStatusError(int arg0, int arg1, String arg2) {

            }
        });

        JSONObject json = new JSONObject();
        try {
            json.put("userId", AppConstants.userName);
            json.put("userPwd", AppConstants.loginPwd);
            json.put("sellerId", mSellerId);
            // Only adding sends a channel, read from the app's BaiduMobAd_CHANNEL meta-data.
            if (!isCollected) {
                json.put("channel", CommonUtils.getMetaData(context, "BaiduMobAd_CHANNEL"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (isCollected) {
            handlerThread.request(true, "delFavSeller",
                    json.toString());
        } else {
            handlerThread.request(true, "addFavSeller",
                    json.toString());
        }
    }
}
