/*
 * Keeps product ids viewed while logged out in an internal cache file and later sends them to the
 * server. record builds an {id, time} JSON object and writes it to the cache only when
 * AppConstants.isLogin is false, prefixing "&" when the cache already holds text. upload splits
 * the cache on "&" and parses each piece into a JSON array. It posts the array with the user name
 * and login password from AppConstants as uploadLocalTrace, then empties the cache.
 */
package com.app.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.qh.common.AppConstants;

public class LocalTrace {

    private static String cacheKey = "localtrace";

    public static void upload(Context mContext){
        String localTrace = CommonUtils.readInternalFileContent(mContext, cacheKey);
        if (localTrace != null && localTrace.length() > 0){
            String[] localTraceArr = localTrace.split("&");
            JSONArray jsonArray = new JSONArray();
            for (String strTmp : localTraceArr) {
                // Pieces of one character or less are skipped, and a piece that is not valid JSON
                // is printed and dropped, so one bad entry does not stop the rest.
                if (strTmp.length() > 1){
                    try {
                        JSONObject value = new JSONObject(strTmp);
                        jsonArray.put(value);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            HandlerThread handlerThread = new HandlerThread(mContext, true);
            JSONObject jsonParam = new JSONObject();
            try {
                jsonParam.put("userId", AppConstants.userName);
                jsonParam.put("userPwd", AppConstants.loginPwd);
                jsonParam.put("productList", jsonArray);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // The cache is emptied right after the request is issued, without waiting for the
            // callback, whose two handlers do nothing.
            handlerThread.request(false, "uploadLocalTrace", jsonParam.toString());
            handlerThread.setCallback(new HandlerThread.StatusCallback() {
                @Override
                public void ProcessStatusSuccess(JSONObject data) {

                }
                @Override
                public void ProcessStatusError(int status, int resultCode, String resultMsg) {

                }
            });
            //清空缓存
            CommonUtils.saveTextToInternalFile(mContext, cacheKey, "");
        }
    }

    public static void record(Context mContext, String productId){

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String nowdate = simpleDateFormat.format(new Date(System.currentTimeMillis()));
        JSONObject jsonObject =  new JSONObject();
        try {
            jsonObject.put("id", productId);
            jsonObject.put("time", nowdate);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (!AppConstants.isLogin){
            String localTrace = CommonUtils.readInternalFileContent(mContext, cacheKey);
            if (localTrace != null && localTrace.length() > 0){
                localTrace = "&" + jsonObject.toString();
                CommonUtils.writeTextToInternalFile(mContext, cacheKey, localTrace);
            }else{
                CommonUtils.writeTextToInternalFile(mContext, cacheKey, jsonObject.toString());
            }
        }
    }
}
