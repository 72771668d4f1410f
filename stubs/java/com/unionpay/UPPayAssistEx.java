// Stands in for the UnionPay plug-in SDK (com.unionpay.UPPayAssistEx), which no registry serves.
// The UnionPay payment plug-in is not installed here, so startPay says so and nothing is paid.
package com.unionpay;

import android.content.Context;

public final class UPPayAssistEx {
    public static final int PLUGIN_NOT_FOUND = -1;

    private UPPayAssistEx() {
    }

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        return PLUGIN_NOT_FOUND;
    }
}
