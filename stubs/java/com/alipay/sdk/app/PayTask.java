// Stands in for the Alipay SDK (com.alipay.sdk.app.PayTask), which no registry serves. There is no
// Alipay here, so every payment comes back unpaid: resultStatus 6001, cancelled by the user.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Pays the signed order; answers with resultStatus, result and memo, as Alipay does. */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "6001");
        result.put("result", "");
        result.put("memo", "用户取消");
        return result;
    }
}
