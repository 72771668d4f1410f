/*
 * Hands API requests to ApiRequestThread and handles each reply on the main looper, reporting the
 * outcome through a StatusCallback or through toasts. The public request methods set apiVersion
 * and route to one of two senders. sendRequest leaves any bound layouts alone;
 * sendRequestWithLoading shows the overlay built by bindLoadingView. Both senders store the path
 * and params for the retry button and pick the base URL from a system property by version. The
 * handler treats message 1 as a reply body, 2 as a transport failure and 3 as an invalid token.
 */
package com.app.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import cn.jpush.android.api.JPushInterface;

import com.qh.common.AppConstants;
import com.qh.qh2298.MainActivity;
import com.qh.qh2298.R;
import com.qh.widget.MyAlertDialog;

import io.rong.imkit.RongIM;

import org.json.JSONObject;

@SuppressLint("InflateParams")
public class HandlerThread {

    /**
     * Receives every success reply, but receives error reports only when useCallback is true.
     */
    private StatusCallback callback;
    private Handler handler;

    private Context context;
    private Fragment fragment;
    private ViewGroup contentLayout;
    private LinearLayout loadingLayout = null;
    private LinearLayout errorLayout = null;
    private TextView hintText;
    private ImageView loadingImage;
    /**
     * bindLoadingView sets this flag, sendRequest clears it, and sendRequestWithLoading sets it to
     * showLoading. The handler toggles the overlay and content views only while it is true.
     */
    private boolean layoutAttached = false;
    /**
     * Chooses between reporting failures through callback.ProcessStatusError and showing toasts.
     */
    private boolean useCallback = false;

    /**
     * Holds the last request's path, which the retry button reuses and which also triggers the
     * third-party-registration special case in the handler.
     */
    private String apiPath;
    private String apiParams;
    /**
     * Captured by the handler built for it, so each reply is parsed by the version it was sent
     * with.
     */
    private int apiVersion = 0;
    /**
     * Records the version the current handler was built for; initHandler compares it with
     * apiVersion.
     */
    private int handlerVersion = 0;

    public interface StatusCallback {

        /**
         * Runs on the main thread with the parsed reply. Any exception it throws lands in the
         * handler's catch block and is reported like a parse failure (errType 1).
         */
        void ProcessStatusSuccess(JSONObject jsonObj) throws Exception;

        /// <summary>
        /// 加载出现错误进行提示
        /// </summary>
        /// <param name="errType">错误类型 0:网络错误 1:数据错误 2:接口返回错误</param>
        /// <param name="errCode">错误代码</param>
        /// <param name="errMsg">错误描述</param>
        void ProcessStatusError(int errType, int errCode, String errMsg);
    }

    /**
     * Clears layoutAttached first, so the bound views stay as they are, and passes showLoading to
     * ApiRequestThread. apiVersion 0 uses property qh.api.base0 and any other version uses
     * qh.api.base1, each with a built-in default.
     */
    private void sendRequest(Boolean showLoading, String apiPath, String apiParams, String loadingText) {
        layoutAttached = false;

        this.apiPath = apiPath;
        this.apiParams = apiParams;
        initHandler();
        ApiRequestThread requestThread = new ApiRequestThread(handler);
        String urlPath = System.getProperty("qh.api.base0", "https://app.example/api/service/api.aspx");
        if (apiVersion != 0) {
            urlPath = System.getProperty("qh.api.base1", "https://webapi.example");
        }
        requestThread.execute(context, showLoading, urlPath, apiPath, apiVersion, apiParams, loadingText);
    }

    /**
     * With showLoading true, bindLoadingView must have run first, because this uses the bound
     * views and starts the loading image's background as an AnimationDrawable. ApiRequestThread
     * then receives false for showLoading, which leaves the in-page overlay as the loading
     * indicator.
     */
    private void sendRequestWithLoading(Boolean showLoading, String apiPath, String apiParams, String loadingText) {
        layoutAttached = showLoading;
        if (layoutAttached) {
            contentLayout.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            loadingLayout.setVisibility(View.VISIBLE);
            // loadingText must not be null; an empty string leaves the hint as it was.
            if (loadingText.length() > 0) {
                hintText.setText(loadingText);
                hintText.setVisibility(View.VISIBLE);
            }
            AnimationDrawable ani = (AnimationDrawable) loadingImage.getBackground();
            ani.start();
        }
        this.apiPath = apiPath;
        this.apiParams = apiParams;
        initHandler();
        ApiRequestThread requestThread = new ApiRequestThread(handler);
        String urlPath = System.getProperty("qh.api.base0", "https://app.example/api/service/api.aspx");
        if (apiVersion != 0) {
            urlPath = System.getProperty("qh.api.base1", "https://webapi.example");
        }
        requestThread.execute(context, false, urlPath, apiPath, apiVersion, apiParams, loadingText);
    }

    @SuppressLint("HandlerLeak")
    private void initHandler() {
        // A handler is built per API version and reused while the version stays the same; it
        // reads apiPath and layoutAttached when each message arrives.
        if (handler != null && handlerVersion == apiVersion) {
            return;
        }
        handlerVersion = apiVersion;
        final int version = apiVersion;
        // Bound to the context's main looper, so handleMessage runs on the UI thread whichever
        // thread posts the message.
        handler = new Handler(context.getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                Bundle bundle = msg.getData();
                String data = bundle.getString("data");

                // Fragment已脱离时不再处理结果
                if (fragment != null && !fragment.isAdded()) {
                    return;
                }

                // Hides the loading view for every message type before branching.
                if (layoutAttached) {
                    loadingLayout.setVisibility(View.GONE);
                }

                switch (msg.what) {
                    case 1:
                        try {
                            JSONObject json = new JSONObject(data);

                            String status;
                            String statusMsg = "";
                            // Version 0 replies carry status and statusMsg and succeed on status
                            // "1". Other versions carry code and message and succeed on code "0".
                            // A missing key defaults to "0", which means failure for version 0 but
                            // success for any other version.
                            if (version != 0) {
                                status = json.has("code") ? json.getString("code") : "0";
                                if (json.has("message"))
                                    statusMsg = json.getString("message");
                            } else {
                                status = json.has("status") ? json.getString("status") : "0";
                                if (json.has("statusMsg"))
                                    statusMsg = json.getString("statusMsg");
                            }

                            if ((version == 0 && status.equals("1")) || (version != 0 && status.equals("0"))) {
                                if (layoutAttached) {
                                    contentLayout.setVisibility(View.VISIBLE);
                                }
                                callback.ProcessStatusSuccess(json);
                            } else {
                                // CommonUtils.parseIntSafe turns the status text into the errCode
                                // reported with errType 2.
                                int errCode = CommonUtils.parseIntSafe(status);
                                if (useCallback) {
                                    // 需要特殊处理当接口为'普通用户第三方注册',响应码为'13',errMsg为返回的数据内容
                                    if (apiPath.equals("/api/auth/third") && errCode == 13) {
                                        callback.ProcessStatusError(2, errCode, data);
                                    } else {
                                        // Messages are cut to at most 255 characters; for example,
                                        // a 300-character message keeps its first 255.
                                        callback.ProcessStatusError(2, errCode, statusMsg.substring(0, Math.min(255, statusMsg.length())));
                                    }
                                } else {
                                    // Without useCallback, an API-level error only toasts; apart
                                    // from the already hidden loading view, the overlay and
                                    // content views are not changed.
                                    if (statusMsg.length() > 0) {
                                        CommonUtils.showShortToast(context, statusMsg.substring(0, Math.min(255, statusMsg.length())));
                                    } else {
                                        CommonUtils.showShortToast(context, context.getString(R.string.Error_Json_Err));
                                    }
                                }
                            }
                        } catch (Exception err) {
                            // Without useCallback a parse failure shows the error layout and a
                            // toast.
                            err.printStackTrace();
                            if (useCallback) {
                                callback.ProcessStatusError(1, 0, context.getString(R.string.Error_Json_Err));
                            } else {
                                if (layoutAttached) {
                                    errorLayout.setVisibility(View.VISIBLE);
                                }
                                CommonUtils.showShortToast(context, context.getString(R.string.Error_Json_Err));
                            }
                        }
                        break;
                    case 2:
                        // A transport failure shows the error layout (as a parse failure without
                        // useCallback does above); its retry button repeats the last request.
                        if (layoutAttached) {
                            errorLayout.setVisibility(View.VISIBLE);
                        }
                        // Any body the message carried is replaced by the localized HTTP error
                        // string.
                        data = context.getString(R.string.Error_HttpErr);
                        if (useCallback) {
                            callback.ProcessStatusError(0, 0, data);
                        } else {
                            if (data.length() > 0) {
                                CommonUtils.showLongToast(context, data);
                            }
                        }
                        break;
                    // Message 3 uses no data; it ends the session through logoutOnTokenError.
                    case 3:
                        // token错误
                        logoutOnTokenError();
                        break;
                }
            }
        };
    }

    public void setCallback(StatusCallback statusCallback) {
        callback = statusCallback;
    }

    /**
     * Inflates the loading/error overlay into frameLayout and keeps contentLayout, which the
     * handler shows on success. All overlay parts start hidden. The retry button resends the
     * stored apiPath and apiParams with the overlay shown and an empty hint.
     */
    public void bindLoadingView(FrameLayout frameLayout, ViewGroup contentLayout) {
        this.contentLayout = contentLayout;

        View view = LayoutInflater.from(context).inflate(R.layout.layout_loading_error, null);
        frameLayout.addView(view);

        loadingLayout = view.findViewById(R.id.layNetLoading);
        loadingLayout.setVisibility(View.GONE);
        errorLayout = view.findViewById(R.id.layNetError);
        errorLayout.setVisibility(View.GONE);
        hintText = view.findViewById(R.id.txtLoadHint);
        hintText.setVisibility(View.GONE);

        loadingImage = view.findViewById(R.id.imgLoading);

        Button reloadBtn = view.findViewById(R.id.btnNetRetry);
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Version 0 requests go back through requestWithLoading; other versions go through
                // requestWithLoadingType, which keeps the stored version and therefore its base
                // URL.
                if (apiVersion == 0) {
                    requestWithLoading(true, apiPath, apiParams);
                } else {
                    requestWithLoadingType(true, apiPath, apiVersion, apiParams);
                }
            }
        });

        layoutAttached = true;
    }

    /**
     * The public request methods differ only in the apiVersion they set (0 unless a type is
     * given), the loading text, and whether they use the in-page overlay (the WithLoading
     * variants).
     */
    public void request(Boolean showLoading, String api, String params) {
        this.apiVersion = 0;
        sendRequest(showLoading, api, params, "");
    }

    public void requestWithParam(Boolean showLoading, String api, String params, String loadingText) {
        this.apiVersion = 0;
        sendRequest(showLoading, api, params, loadingText);
    }

    public void requestWithLoading(Boolean showLoading, String api, String params) {
        apiVersion = 0;
        sendRequestWithLoading(showLoading, api, params, "");
    }

    public void requestWithLoadingParam(Boolean showLoading, String api, String params, String loadingText) {
        apiVersion = 0;
        sendRequestWithLoading(showLoading, api, params, loadingText);
    }

    public void requestWithType(Boolean showLoading, String api, int apiType, String params) {
        this.apiVersion = apiType;
        sendRequest(showLoading, api, params, "");
    }

    public void requestWithLoadingType(Boolean showLoading, String api, int apiType, String params) {
        apiVersion = apiType;
        sendRequestWithLoading(showLoading, api, params, "");
    }

    public HandlerThread(Context context) {
        this.context = context;
    }

    /**
     * The fragment's activity becomes the context, so the fragment must be attached here. Later,
     * the handler drops replies once the fragment is no longer added.
     */
    public HandlerThread(Fragment fragment) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
    }

    public HandlerThread(Context context, Boolean useCallback) {
        this.context = context;
        this.useCallback = useCallback;
    }

    public HandlerThread(Fragment fragment, Boolean useCallback) {
        this.context = fragment.getActivity();
        this.fragment = fragment;
        this.useCallback = useCallback;
    }

    /**
     * Clears the in-memory login state and writes the cleared values to the "data" preferences. It
     * then stops JPush, logs out of RongIM when an instance exists, and shows a non-cancelable
     * dialog.
     */
    private void logoutOnTokenError() {
        AppConstants.isLogin = false;
        AppConstants.loginPwd = "";
        AppConstants.token = "";
        SharedPreferences spf = context.getSharedPreferences("data", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = spf.edit();
        editor.putString("UserPwd", AppConstants.loginPwd);
        editor.putBoolean("LoginOk", AppConstants.isLogin);
        editor.putString("token", AppConstants.token);
        editor.apply();

        JPushInterface.stopPush(context);
        if (RongIM.getInstance() != null) {
            RongIM.getInstance().logout();
        }

        new MyAlertDialog.Builder(context)
                .setTitle(context.getResources().getString(R.string.Alert_Information))
                .setMessage(context.getResources().getString(R.string.Error_TokenErrHint))
                .setPositiveButton(context.getResources().getString(R.string.Alert_Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Restarts MainActivity in a cleared task with toLogin set, then ends the
                        // process with System.exit(0).
                        Intent intent = new Intent(context, MainActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.putExtra("toLogin", true);
                        context.startActivity(intent);
                        System.exit(0);
                    }
                }).setCancelable(false).show();
    }
}
