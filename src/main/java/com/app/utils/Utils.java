package com.app.utils;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The helpers that the older screens (forgot password, live room) call by this name; most of
 * them are the same as in CommonUtils.
 */
public class Utils {

    public static void showShortToast(Context context, String text) {
        CommonUtils.showShortToast(context, text);
    }

    public static void showLongToast(Context context, String text) {
        CommonUtils.showLongToast(context, text);
    }

    public static boolean containsCjkCharacters(String text) {
        return CommonUtils.containsCjkCharacters(text);
    }

    public static String md5Hex(String text) {
        return CommonUtils.md5Hex(text);
    }

    public static int parseIntOrZero(String value) {
        return CommonUtils.parseIntOrZero(value);
    }

    public static int dpToPx(Context context, double dp) {
        return CommonUtils.dpToPx(context, dp);
    }

    public static int getStatusBarHeight(Context context) {
        return CommonUtils.getStatusBarHeight(context);
    }

    public static void setStatusBarColor(Activity activity, int color, boolean isLight, boolean isFull) {
        CommonUtils.setStatusBarColor(activity, color, isLight, isFull);
    }

    public static boolean isServiceRunning(Context context, String className) {
        return CommonUtils.isServiceRunning(context, className);
    }

    public static String maskPhoneNumber(String phone) {
        return CommonUtils.maskPhoneNumber(phone);
    }

    /**
     * Hides the middle of an 11-digit mobile number (138****0001); any other name is shown as it
     * is.
     */
    public static String maskMobileNumber(String name) {
        if (CommonUtils.isMobileNumber(name)) {
            return CommonUtils.maskRange(name, 3, 7);
        }
        return name;
    }

    /**
     * True when the active connection is mobile data (not Wi-Fi).
     */
    public static boolean isMobileNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = (cm != null) ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
