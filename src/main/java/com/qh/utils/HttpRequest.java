/*
 * Sends one command per post call. It optionally shows a progress dialog, runs an OkHttp POST on a
 * new thread and reduces the reply to a result or an error text. It then posts back to the main
 * looper to close the dialog and call the listener. The listener is read only when that callback
 * runs, so setting it any time before the reply arrives is enough.
 */
package com.qh.utils;

import android.content.Context;
import android.os.Handler;

import com.qh.qh2298.R;
import com.qh.widget.DialogCustomProgress;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Posts one command to the app server (version 0 endpoint, <base>?cmd=NAME with a JSON body) on
 * a background thread and hands the listener, on the main thread, "success" when the server's
 * status is 1 and the server's message otherwise.
 * The endpoint can be changed with the system property qh.api.base0.
 */
public class HttpRequest {

    /**
     * Used when the qh.api.base0 system property is not set; a command named getPushSwitch goes to
     * this address plus ?cmd=getPushSwitch.
     */
    private static final String DEFAULT_BASE_URL = "https://app.example/api/service/api.aspx";

    public interface OnResponseListener {
        /**
         * @param response     返回的文本，请求失败时为空
         * @param titleMessage 请求失败时的提示，成功时为空
         */
        void onResponse(String response, String titleMessage, HttpRequest request);
    }

    private Context context;
    private OnResponseListener listener;
    private DialogCustomProgress progressDialog;

    public HttpRequest(Context context) {
        this.context = context;
    }

    public void setOnResponseListener(OnResponseListener listener) {
        this.listener = listener;
    }

    public void post(boolean showLoading, final String cmd, final String params) {
        if (showLoading) {
            progressDialog = DialogCustomProgress.create(context);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
        }
        // Captured now, so the callback dismisses the dialog this call opened even if a later post
        // has already replaced progressDialog.
        final DialogCustomProgress dialog = showLoading ? progressDialog : null;
        // Bound to the context's main looper, so the dialog and the listener are touched only on
        // the UI thread.
        final Handler handler = new Handler(context.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = "";
                String message = "";
                try {
                    // A new client per call; it waits up to 30 s to connect and 15 s each for
                    // reading and writing before throwing.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(30, TimeUnit.SECONDS)
                            .readTimeout(15, TimeUnit.SECONDS)
                            .writeTimeout(15, TimeUnit.SECONDS)
                            .build();
                    RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params);
                    Request request = new Request.Builder()
                            .url(System.getProperty("qh.api.base0", DEFAULT_BASE_URL) + "?cmd=" + cmd)
                            .addHeader("charset", "UTF-8")
                            .addHeader("Api-Channel", "Android")
                            .addHeader("Api-Source", "App")
                            .post(body)
                            .build();
                    Response response = client.newCall(request).execute();
                    if (response.isSuccessful()) {
                        // 服务器回 {"status","statusMsg"}：成功交给调用者 "success"，否则交给它服务器的提示
                        JSONObject reply = new JSONObject(response.body().string().trim());
                        // optString gives "" for a missing key, so a reply whose status is not "1"
                        // and that has no statusMsg hands the listener an empty result and an
                        // empty message.
                        result = reply.optString("status").equals("1") ? "success" : reply.optString("statusMsg");
                    } else {
                        message = context.getString(R.string.Error_HttpErr);
                    }
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    message = context.getString(R.string.Error_HttpErr);
                }

                final String finalResult = result;
                final String finalMessage = message;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (dialog != null) {
                            dialog.dismiss();
                            // The field is cleared only if no later post has put its own dialog
                            // there.
                            if (progressDialog == dialog) {
                                progressDialog = null;
                            }
                        }
                        if (listener != null) {
                            listener.onResponse(finalResult, finalMessage, HttpRequest.this);
                        }
                    }
                });
            }
        }).start();
    }
}
