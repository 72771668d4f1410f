/*
 * Routes the text of a scanned QR code to a screen. handleDecode URL-decodes the text and tries
 * three cases in order. A versioned login link opens SanerLoginActivity with a code and location.
 * Text containing "P." is sent to the server as a payment code through setScanPayCode. Anything
 * else goes to WebViewUtil, and then, for http text, to WebActivity. The first two cases require
 * AppConstants.isLogin and otherwise send the user to LoginActivity.
 */
package com.qh.qh2298.util;

import android.content.Context;
import android.content.Intent;

import com.qh.common.AppConstants;
import com.qh.qh2298.LoginActivity;
import com.qh.qh2298.OrderPayNewActivity;
import com.qh.qh2298.SanerLoginActivity;
import com.qh.qh2298.WebActivity;
import com.app.utils.CommonUtils;
import com.app.utils.HandlerThread;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码工具类
 */
public class QrcodeUtil {


    /******************************** 二维码处理 ********************************/
    private static boolean GetRegResult(String srcStr, String regStr) {

        // Both pattern and input are lowercased and the whole input must match, so letter case is
        // ignored.
        Pattern p = Pattern.compile(regStr.toLowerCase());
        Matcher m = p.matcher(srcStr.toLowerCase());
        // 判断srcStr是否匹配regStr
        return m.matches();
    }

    /**
     * Returns the text between the first regStart and the first regEnd, or an empty string if
     * either is absent; for example, "a[b]c" with "[" and "]" gives "b".
     */
    private static String getInsideString(String srcString, String regStart,
                                          String regEnd) {
        if (!srcString.contains(regStart))
            return "";
        if (!srcString.contains(regEnd))
            return "";

        srcString = srcString.substring(srcString.indexOf(regStart)
                + regStart.length(), srcString.indexOf(regEnd));

        return srcString;
    }

    /**
     * 二维码扫描之后的解析
     *
     * @param context 上下文
     * @param code    二维码
     */
    public static void handleDecode(Context context, String code) {

        try {
            // If decoding fails, matching continues on the undecoded text; decoding also turns +
            // into spaces.
            code = URLDecoder.decode(code, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Each unescaped dot in the pattern matches any single character. After V. the pattern
        // expects a number, after L. eight letters or digits, then at least one character from the
        // final range.
        if (GetRegResult(
                code,
                "http(s)?://m.2298.com/V.[0-9]{1,}/L.[A-Za-z0-9]{8}.[\\u4e00-\\u9fa5]{1,}")) {

            if (AppConstants.isLogin) {

                // Given ".../V.1/L.ab12cd34.x", the text after "v." is "1/L.ab12cd34.x", and the
                // version taken before "/l." is "1".
                String tempStr = code.substring(code.toLowerCase().indexOf("v.") + 2);
                String verNum = tempStr.substring(0, tempStr.toLowerCase().indexOf("/l."));

                // Only version 1 or lower is handled; a higher number shows a toast and opens
                // nothing.
                if (1 >= CommonUtils.strToInt(verNum)) {
                    // Continuing the example, tempStr becomes "ab12cd34.x". The part before the
                    // first dot, "ab12cd34", is the code extra, and the decoded rest, "x", is the
                    // location.
                    tempStr = tempStr.substring(tempStr.toLowerCase().indexOf("l.") + 2);
                    if (tempStr.contains(".")) {

                        String paramsQrcode;
                        try {

                            paramsQrcode = tempStr.substring(tempStr.indexOf(".") + 1);
                            paramsQrcode = URLDecoder.decode(paramsQrcode, "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                            // A decoding failure still sends the code, with an empty location.
                            paramsQrcode = "";
                        }
                        tempStr = tempStr.substring(0, tempStr.indexOf("."));

                        Intent sanerLoginIntent = new Intent();
                        sanerLoginIntent.setClass(context,
                                SanerLoginActivity.class);
                        sanerLoginIntent.putExtra("code", tempStr);
                        sanerLoginIntent.putExtra("location", paramsQrcode);
                        context.startActivity(sanerLoginIntent);
                    }
                } else {
                    CommonUtils.showToast(context, "\u7248\u672c\u8fc7\u4f4e\uff0c\u8bf7\u5347\u7ea7\u6700\u65b0\u7248\u672c");
                }

            } else {
                CommonUtils.showToast(context, "\u8bf7\u5148\u767b\u5f55");
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }

        } else if (code.contains("P.")) {

            if (AppConstants.isLogin) {

                // Unlike the login link, this check is case-sensitive. "xP.123.y" yields "123";
                // with no following dot, or an empty segment, no request is made.
                String tempStr = code.substring(code.indexOf("P.") + 2);
                // 没有结束符时视为无支付码
                int dotIndex = tempStr.indexOf(".");
                tempStr = dotIndex >= 0 ? tempStr.substring(0, dotIndex) : "";

                if (tempStr.length() > 0) {
                    setScanPayCode(context, tempStr);
                }
            } else {
                CommonUtils.showToast(context, "\u8bf7\u5148\u767b\u5f55");
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }

        } else {
            //点击url需要跳转
            if (!WebViewUtil.dealWebUrl(context, code)) {
                // Text that WebViewUtil declines and that does not start with http is ignored.
                if (code.startsWith("http")) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", code);
                    context.startActivity(intent);
                }
            }
        }
    }


    /**
     * Sends the payment code with the stored login credentials. The callback turns each orderList
     * entry's id and money into a map and opens OrderPayNewActivity with the list. An empty list
     * shows a toast. Empty returnData, a missing orderList, or an error reply does nothing.
     */
    private static void setScanPayCode(final Context context, String code) {

        HandlerThread handlerThread = new HandlerThread(context);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {

            @Override
            public void ProcessStatusSuccess(JSONObject resultJSON)
                    throws Exception {

                // returnData is first read as a string so an empty value is skipped before it is
                // parsed as an object.
                if (resultJSON.getString("returnData").length() > 0) {

                    JSONObject jsonObject = resultJSON
                            .getJSONObject("returnData");

                    if (jsonObject.has("orderList")) {
                        JSONArray obj = jsonObject.getJSONArray("orderList");
                        ArrayList<Map<String, String>> infoList = new ArrayList<>();

                        for (int i = 0; i < obj.length(); i++) {
                            JSONObject orderJson = obj.getJSONObject(i);
                            Map<String, String> tempMap = new HashMap<>();
                            tempMap.put("id", orderJson.getString("id"));
                            tempMap.put("money", orderJson.getString("money"));
                            infoList.add(tempMap);
                        }

                        if (infoList.size() > 0) {
                            Intent intent = new Intent(context,
                                    OrderPayNewActivity.class);
                            intent.putExtra("orderList", infoList);
                            context.startActivity(intent);
                        } else {
                            CommonUtils.showToast(context, "\u6570\u636e\u83b7\u53d6\u5931\u8d25");
                        }
                    }
                }
            }

            @Override
            public void ProcessStatusError(int arg0, int arg1, String arg2) {

            }
        });

        JSONObject json = new JSONObject();
        try {
            json.put("userId", AppConstants.userName);
            json.put("userPwd", AppConstants.loginPwd);
            json.put("code", code);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handlerThread.request(true, "setScanPayCode", json.toString());
    }
}
