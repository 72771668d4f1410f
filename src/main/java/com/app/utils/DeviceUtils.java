package com.app.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备信息
 */
public class DeviceUtils {

    /**
     * The phone and app as a JSON text: brand, model, Android version and API level, screen size
     * in pixels, app version and the Wi-Fi MAC address.
     */
    public static String getDeviceMsg(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("osVersion", Build.VERSION.RELEASE);
            json.put("sdkInt", Build.VERSION.SDK_INT);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            json.put("screen", dm.widthPixels + "x" + dm.heightPixels);
            try {
                PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                json.put("appVersion", pi.versionName);
            } catch (Exception e) {
                e.printStackTrace();
            }
            json.put("mac", CommonUtils.getWifiMacAddress(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
