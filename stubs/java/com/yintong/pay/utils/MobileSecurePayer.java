// Stands in for the LianLian pay SDK (com.yintong.pay.utils.MobileSecurePayer), which no registry
// serves. There is no LianLian pay screen here, so every payment comes back unpaid: the handler
// gets ret_code 1006, cancelled by the user.
package com.yintong.pay.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileSecurePayer {

    /** Pays the signed order and posts the result JSON text to handler as message `what`. */
    public boolean pay(String payInfo, Handler handler, int what, Activity activity, boolean isTestMode) {
        JSONObject result = new JSONObject();
        try {
            result.put("ret_code", "1006");
            result.put("ret_msg", "用户中途取消支付操作");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Message msg = handler.obtainMessage(what, result.toString());
        handler.sendMessage(msg);
        return true;
    }
}
