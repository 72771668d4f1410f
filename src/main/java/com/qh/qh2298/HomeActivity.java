/*
 * Hosts the app's home page in a DWebView with a JavaScript bridge, pull-to-refresh, a progress
 * bar and a retry panel for load errors. The bridge object receives the handler. Messages arriving
 * there update the banner height, scroll position, title colour and light-status flags, and each
 * of these goes through updateUIWithJS, which derives a status bar colour and pushes it to the
 * parent MainActivity. Every link navigation in the page is intercepted and routed to other
 * screens. onCreate also requests launch-ad data from the server and stores it in the "data"
 * preferences.
 */
package com.qh.qh2298;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.app.utils.CommonUtils;
import com.app.utils.GlideUtils;
import com.app.utils.HandlerThread;
import com.qh.common.AppConstants;
import com.qh.qh2298.util.JsApiEntity;
import com.qh.qh2298.util.QrcodeUtil;
import com.qh.qh2298.util.WebViewUtil;
import com.qh.widget.DialogAdImage;
import com.qh.widget.MyActivity;
import com.qh.widget.VerticalSwipeRefreshLayout;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.DWebView;

public class HomeActivity extends MyActivity {

    private LinearLayout layNetError = null;
    private ProgressBar pbLoadWeb = null;
    private DWebView webView = null;
    private VerticalSwipeRefreshLayout swipeLayout;

    /**
     * Light-status flag used while scrollPos is still below heightBanner.
     */
    private boolean fullIsLight = false;
    /**
     * Light-status flag used once scrollPos reaches heightBanner.
     */
    private boolean noFullIsLight = false;
    private int scrollPos = 0;

    private boolean statusIsLight;
    private int colorTitleBackground;
    private int colorStatusBack;
    /**
     * Banner height reduced by the status bar; until it is positive, updateUIWithJS changes
     * nothing.
     */
    private int heightBanner;

    private Context context;

    /**
     * Bound to the thread that constructs the activity, which is the main thread, so messages
     * posted here from the bridge can change views. The what codes read here are 1 for the full
     * flag, 3 for the title colour, 4 for the non-full flag, 5 for the scroll position, 6 for the
     * banner height and 8 for ad JSON; any other code is ignored.
     */
    final Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if(msg.what == 1){
                fullIsLight = (boolean)msg.obj;
                updateUIWithJS();
            }

            if(msg.what == 3){
                colorTitleBackground = (int)msg.obj;
                updateUIWithJS();
            }

            if(msg.what == 4){
                noFullIsLight = (boolean)msg.obj;
                updateUIWithJS();
            }

            if(msg.what == 5){
                scrollPos = (int)msg.obj;
                // Pull-to-refresh is enabled only while scrollPos is 0 or less, so scrolling
                // inside a scrolled page is not taken as a refresh gesture.
                swipeLayout.setEnabled(scrollPos > 0?false:true);
                updateUIWithJS();
            }

            if(msg.what == 6){
                // 减去状态栏高度
                heightBanner = (int)msg.obj;
                // If the converted status bar height is 72, an incoming 600 leaves heightBanner at
                // 528.
                heightBanner = heightBanner - CommonUtils.dpToPx(context,CommonUtils.getStatusBarHeight(context));
                updateUIWithJS();
            }

            if(msg.what == 8){
                String strAd = (String)msg.obj;
                popupAd(strAd);
            }
        }
    };

    //请求启动广告
    private void getLaunchAd(){
        // The response counts only when returnData is non-empty and holds a non-empty imageUrl.
        // The error callback does nothing, so a failed request leaves previously stored launch-ad
        // data untouched.
        HandlerThread handlerThread = new HandlerThread(this);
        handlerThread.setCallback(new HandlerThread.StatusCallback() {
            @Override
            public void ProcessStatusSuccess(JSONObject response) throws Exception {
                if(response.getString("returnData").length() > 0){
                    JSONObject jsonObject = response.getJSONObject("returnData");
                    if(jsonObject.has("imageUrl")){
                        String sImage = jsonObject.getString("imageUrl");
                        if(sImage.length() > 0){

                            ImageView imageView = new ImageView(HomeActivity.this);
                            // The ImageView is never attached to a layout; only the load through
                            // GlideUtils has an effect.
                            GlideUtils.loadWithDefault(HomeActivity.this, sImage, imageView);

                            //保存启动广告数据
                            SharedPreferences sp = getSharedPreferences("data", MODE_PRIVATE);
                            SharedPreferences.Editor editor = sp.edit();
                            // getString throws if timeBegin, timeEnd or gotoUrl is absent. In that
                            // case apply is never reached and none of the four values are saved.
                            editor.putString("launchImageUrl", jsonObject.getString("imageUrl"));
                            editor.putString("launchBegin", jsonObject.getString("timeBegin"));
                            editor.putString("launchEnd", jsonObject.getString("timeEnd"));
                            editor.putString("launchGotoUrl", jsonObject.getString("gotoUrl"));
                            editor.apply();
                        }
                    }
                }
            }
            @Override
            public void ProcessStatusError(int nRetuenUrlType, int nRetuenStatus, String sErrorMsg) {
                return;
            }
        });
        final String method = "getSplashAd";
        JSONObject jsonObject = new JSONObject();
        try {
            // The request body carries the current user name and password from AppConstants and is
            // sent under the method name "getSplashAd".
            jsonObject.put("userId", AppConstants.userName);
            jsonObject.put("userPwd", AppConstants.loginPwd);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        handlerThread.request(false, method, jsonObject.toString());
    }

    private void popupAd(String strAd){
        String title = "";
        boolean islogin = false;
        try {
            // strAd is URL-encoded JSON. A decoding error, a parse error or a missing id,
            // imageurl, url or islogin key is caught below, and the ad is dropped.
            JSONObject adJson = new JSONObject(URLDecoder.decode(strAd, "UTF-8"));
            String adId = adJson.getString("id");
            String adImageUrl = adJson.getString("imageurl");
            String storeAdId = getSharedPreferences("data", MODE_PRIVATE).getString("adid","");
            // Only a non-empty id that differs from the "adid" stored in the "data" preferences
            // leads to building the ad dialog.
            if(adId.length() > 0 && !adId.equals(storeAdId)){
                final String strAdUrl = adJson.getString("url");
                // The title is optional and stays empty when absent; islogin is required.
                if(adJson.has("title"))title = adJson.getString("title");
                islogin = adJson.getBoolean("islogin");
                final String finalTitle = title;
                final boolean finalIslogin = islogin;
                DialogAdImage dialog = new DialogAdImage(context, adImageUrl, adId, new DialogAdImage.AdListener() {
                    @Override
                    public boolean imageClick() {
                        // A logged-in user and ads without islogin open the link directly; the others
                        // go to the login screen.
                        if(AppConstants.isLogin || !finalIslogin){
                            Intent ni = new Intent(context, WebActivity.class);
                            ni.putExtra("title", finalTitle);
                            ni.putExtra("url", strAdUrl);
                            context.startActivity(ni);
                            return true;
                        }
                        else{
                            Intent ni = new Intent(context, LoginActivity.class);
                            context.startActivity(ni);
                            return false;
                        }
                    }

                    @Override
                    public void onCloseClick() {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void updateUIWithJS(){
        if(heightBanner > 0) {
            statusIsLight = scrollPos < heightBanner ? fullIsLight : noFullIsLight;
            int colorAlpha = Color.alpha(colorTitleBackground);
            // With alpha 255 and heightBanner 400, scrollPos 100 gives 100*255/400 = 63. scrollPos
            // 800 gives 510, which is clamped to 255, so the bar fades in across the banner and
            // stays at full alpha below it.
            colorStatusBack = Color.argb(Math.min(colorAlpha, (int)((((double)(scrollPos * colorAlpha) * 1.0) / (double)heightBanner))),
                    Color.red(colorTitleBackground),Color.green(colorTitleBackground),Color.blue(colorTitleBackground));
            // getParent is null unless this activity is embedded in a parent. In that case the
            // colour is only stored in colorStatusBack, and onResume applies it later.
            MainActivity mainActivity = ((MainActivity)getParent());
            if(mainActivity != null)mainActivity.setStatusBarColor(colorStatusBack, statusIsLight);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // For results that do not come from the ZXing scanner this returns null; only non-null
        // scanned contents are passed to QrcodeUtil.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);

        if (result != null) {
            if (result.getContents() != null) {
                String scanResult = result.getContents();
                QrcodeUtil.handleDecode(context, scanResult);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home);

        // Set before the bridge, the handler callbacks and the ad dialog use it.
        context = this;

        statusIsLight = true;
        colorTitleBackground = Color.parseColor("#ffffff");

        webView = (DWebView) findViewById(R.id.webView1);

        // The handler passed here is the channel through which page messages reach handleMessage
        // above.
        webView.addJavascriptObject(new JsApiEntity(context, handler), null);
        WebSettings webSettings = webView.getSettings();
        // Appends a marker to the existing user agent string rather than replacing it.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "DemoAPP_Android");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // 5.0以上开启混合模式加载
        if (Build.VERSION.SDK_INT >= 21) {
            // Compatibility mode lets secure pages load some non-secure resources on API 21 and
            // above.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        webView.setWebViewClient(new WebViewClient(){
            // pbLoadWeb and layNetError are assigned later in onCreate. These callbacks only run
            // after the loadUrl at the end of onCreate, by which time both are set.
            public void onReceivedError(WebView view, int errorCode, String error,
                                        String failUrl){
                // 网络错误后动作
                pbLoadWeb.setVisibility(View.GONE);//隐藏下载进度条
                webView.setVisibility(View.GONE);
                layNetError.setVisibility(View.VISIBLE);
            }
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                super.shouldOverrideUrlLoading(view, url);
                try {
                    // If decoding fails, url keeps the value it was received with.
                    url = URLDecoder.decode(url, "UTF-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // WebViewUtil.dealWebUrl gets the first chance at the link, and true means it was
                // handled. Non-http schemes are then dropped, and the remaining links open in
                // WebActivity with ad set to 1. Every branch returns true, so this WebView stays
                // on its current page.
                if (WebViewUtil.dealWebUrl(HomeActivity.this, url))
                    return true;
                if(!url.startsWith("http"))
                    return true;
                Intent intent = new Intent(HomeActivity.this, WebActivity.class);
                intent.putExtra("url", url);
                intent.putExtra("ad", 1);
                startActivity(intent);
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient(){
            //更新进度条
            @Override
            public void onProgressChanged(WebView view, int progress) {
                if (progress == 100){
                    pbLoadWeb.setVisibility(View.GONE);//加载完网页进度条消失
                }
                else{
                    pbLoadWeb.setProgress(progress);//设置进度值
                }
                super.onProgressChanged(view, progress);
            }
        });

        // 下拉刷新
        swipeLayout = (VerticalSwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden at once; the refresh itself clears the cache and reloads
                // with a reset progress bar.
                swipeLayout.setRefreshing(false);//关
                webView.clearCache(true);
                layNetError.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                pbLoadWeb.setProgress(0);//重置进度条
                pbLoadWeb.setVisibility(View.VISIBLE);
                // The home address comes from the qh.home.url system property with a built-in
                // fallback; retry and the first load use the same lookup.
                webView.loadUrl(System.getProperty("qh.home.url", "https://m.demo.example/app.html"));
            }
        });

        // 进度条
        pbLoadWeb = (ProgressBar) findViewById(R.id.progressBar1);
        pbLoadWeb.setProgress(0);//重置进度条
        pbLoadWeb.setVisibility(View.VISIBLE);//重置进度条

        // 加载错误页面
        LayoutInflater factory = LayoutInflater.from(this);
        View vwNetLoading = factory.inflate(R.layout.layout_loading_error, null);
        ((LinearLayout)vwNetLoading.findViewById(R.id.layNetLoading)).setVisibility(View.GONE);
        layNetError = (LinearLayout)vwNetLoading.findViewById(R.id.layNetError);
        layNetError.setVisibility(View.GONE);
        FrameLayout frameLayout = (FrameLayout)findViewById(R.id.pull_container);
        frameLayout.addView(vwNetLoading);

        Button button = vwNetLoading.findViewById(R.id.btnNetRetry);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 刷新webview页面
                layNetError.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
                pbLoadWeb.setProgress(0);//重置进度条
                pbLoadWeb.setVisibility(View.VISIBLE);
                webView.loadUrl(System.getProperty("qh.home.url", "https://m.demo.example/app.html"));
            }
        });
        // 网页中返回事件
        webView.setOnKeyListener(new View.OnKeyListener(){
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key is consumed on both down and up while history exists, but goBack
                // runs only on ACTION_UP, so one press steps back one page. On the first page,
                // returning false leaves the key to the activity.
                if((keyCode == KeyEvent.KEYCODE_BACK)&&webView.canGoBack()){
                    //goback()表示返回WebView的上一页面
                    if(event.getAction() == KeyEvent.ACTION_UP){
                        webView.goBack();
                    }
                    return true;
                }
                return false;
            }
        });
        // The ad request starts before the first page load and does not wait for it.
        getLaunchAd();
        webView.loadUrl(System.getProperty("qh.home.url", "https://m.demo.example/app.html"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reapplies the last computed colour and refreshes the parent's counters. colorStatusBack
        // stays 0, which is fully transparent, until updateUIWithJS first runs with a positive
        // banner height.
        MainActivity mainActivity = ((MainActivity)getParent());
        if(mainActivity != null) {
            mainActivity.setStatusBarColor(colorStatusBack, statusIsLight);
            mainActivity.refreshShopcartNums();
            mainActivity.refreshMessageNums();
        }
    }
}
