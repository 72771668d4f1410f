package com.qh.utils;

import android.content.Context;

import com.app.utils.CommonUtils;

/**
 * Text helpers that some screens call by this name.
 */
public class StrUtils {

    /**
     * MD5 of the text as 32 lowercase hex digits.
     */
    public static String hash(String text) {
        return CommonUtils.md5Hex(text);
    }

    public static boolean containsChinese(String text) {
        return CommonUtils.containsChinese(text);
    }

    public static void showToast(Context context, String text) {
        CommonUtils.showToast(context, text);
    }
}
