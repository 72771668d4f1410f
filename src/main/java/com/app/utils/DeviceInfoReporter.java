/*
 * Sends the logged-in user's name, password and a device description as one JSON request named
 * setDeviceMsg through the project's HandlerThread helper. The callback does nothing on success or
 * on error, so the caller never learns the outcome.
 */
package com.app.utils;

import android.content.Context;

import com.qh.common.AppConstants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上报设备信息的工具类
 */
public class DeviceInfoReporter {

    /**
     * 上报设备信息到服务器
     * @param context 应用上下文
     */
    public static void reportDeviceInfo(Context context) {
        HandlerThread mHandlerThread = new HandlerThread(context, true);

        // 组装设备信息JSON
        JSONObject param = new JSONObject();
        try {
            // A JSONException here leaves out the fields not yet put, and the request is still
            // sent with whatever was added.
            param.put("userId", AppConstants.userName);
            param.put("userPwd", AppConstants.loginPwd);
            param.put("deviceMsg", DeviceUtils.getDeviceMsg(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 异步上报设备信息
        mHandlerThread.request(false, "setDeviceMsg", param.toString());
        mHandlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject response) {
            }

            @Override
            public void ProcessStatusError(int errorCode, int errorType, String errorMsg) {
            }
        });
    }
}
