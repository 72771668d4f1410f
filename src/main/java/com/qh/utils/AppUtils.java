package com.qh.utils;

import android.content.Context;

import com.app.utils.CommonUtils;

/**
 * The few helpers that some screens call under this name; the work is done by CommonUtils.
 */
public class AppUtils {

    /**
     * 读取 AndroidManifest.xml 中 application 的 meta-data，没有时为 ""
     */
    public static String getMetaValue(Context context, String metaKey) {
        return CommonUtils.readMetaData(context, metaKey);
    }

    /**
     * 把字符串中间的 count 个字符换成 *，如 maskString("13812345678", 4) 得到 "138****5678"
     */
    public static String maskString(String str, int count) {
        int start = Math.max(0, (str.length() - count) / 2);
        return CommonUtils.maskRange(str, start, start + count);
    }

    /**
     * 显示提示信息
     */
    public static void showMessage(Context context, String msg) {
        CommonUtils.showMessage(context, msg);
    }
}
