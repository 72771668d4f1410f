package com.qh.utils;

import com.app.utils.CommonUtils;

/**
 * Text helpers that some screens call by this name.
 */
public class StringUtils {

    public static boolean hasChinese(String text) {
        return CommonUtils.containsChinese(text);
    }

    /**
     * MD5 of the text as 32 lowercase hex digits.
     */
    public static String encrypt(String text) {
        return CommonUtils.md5Hex(text);
    }

    public static int toInt(String value) {
        return CommonUtils.parseIntSafe(value);
    }

    public static double toDouble(String value) {
        return CommonUtils.parseDoubleSafe(value);
    }
}
