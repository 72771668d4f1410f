package com.app.utils;

import android.content.Context;

/**
 * Helpers that the real-name screens call by this name: a hint toast, an error toast and a safe
 * number parse.
 */
public class CommonUtil {

    public static int strToInt(String value) {
        return CommonUtils.parseIntSafe(value);
    }

    // 提示信息，短时间显示
    public static void showHint(Context context, String text) {
        CommonUtils.showShortToast(context, text);
    }

    // 错误信息，长时间显示
    public static void showError(Context context, String text) {
        CommonUtils.showLongToast(context, text);
    }
}
