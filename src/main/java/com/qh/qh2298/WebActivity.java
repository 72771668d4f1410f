/*
 * Hosts a single web page inside the app with its own title bar, and adjusts that bar and the
 * status bar to what the page asks for. onCreate reads the target URL and title from the Intent,
 * wires up the title-bar buttons and an optional seller bar, configures the web view and its two
 * JavaScript bridges, and loads the page, adding an Authorization header when a refresh is forced
 * and a user is logged in. Page callbacks feed the title, progress bar, close button and file
 * uploads. Messages posted to the handler store the full-screen, colour, title and scroll state
 * that updateUIWithJS uses to redraw the bar.
 */
package com.qh.qh2298;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.qh.common.AppConstants;
import com.qh.qh2298.util.JsApiEntity;
import com.qh.qh2298.util.QrcodeUtil;
import com.qh.qh2298.util.SellerCollectUtil;
import com.qh.qh2298.util.WebViewUtil;
import com.app.utils.CommonUtils;
import com.qh.widget.MyActivity;
import com.qh.widget.ShareDialog;
import com.braberia.cloud.UserInfo2;
import com.braberia.cloud.UserInfoCache;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.dsbridge.DWebView;

public class WebActivity extends MyActivity
{
    /**
     * Request code for the image picker; onActivityResult matches it to route the picked file back
     * to the pending upload callback.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;
    private DWebView webView;
    /**
     * Title passed in the "title" extra; when it is non-empty, setWebTitle leaves the displayed
     * title alone.
     */
    private String strPutTitle = "";
    /**
     * Latest document title reported by onReceivedTitle; used only when neither a passed-in,
     * JS-set nor h1 title is available.
     */
    private String strPageTitle = "";
    private String strH1Title = ""; // 本页html第一个h1标签中的文字
    private FrameLayout layWebFrame;

    private int colorTitleBackground;
    private TextView txtTitle;
    private RelativeLayout layTopTitle;
    private ImageButton btnTitleBack;
    private ImageView btnWebShare;
    private ImageView btnWebRefresh;
    private ImageView btnWebClose = null;
    private ProgressBar pbLoadWeb = null;
    /**
     * When true, closing the page (close button or Back with no history) sets RESULT_OK before
     * finishing.
     */
    private boolean bHideLoadMethod = false;
    private Context context;
    private View viewTopTitle;

    //2. Android 5.0+上传文件
    private ValueCallback<Uri[]> uploadMessageAbove;
    /**
     * Upload callback for the older single-Uri openFileChooser path; at most one of this and
     * uploadMessageAbove is expected to be pending.
     */
    private ValueCallback<Uri> uploadMessage = null;

    //2.1 分享功能
    private ShareDialog dialogShare;
    /**
     * Text given to the share dialog; onReceivedTitle sets it to the page title.
     */
    private String mShareText = "";

    //2.2 从消息中跳转或收藏功能时使用
    private String urlGoto;
    /**
     * Current favourite state of the seller shown in the seller bar; each tap on the collect
     * button flips it.
     */
    private boolean isCollected = true;
    private boolean isJSSetTitle = false; // 判断H5中是否设置了标题，如果设备，作为标题显示，如果没有，使用之前的显示
    private boolean isFull = false; // 是不是全屏
    private String strJsTitle = "";
    private boolean fullIsLight = false; // 全屏时，是不是用light的模式
    private boolean noFullIsLight = false; // 不是全屏时，是否用light的模式

    /*for status bar*/
    private int scrollPos = 0; // 跟着滚动
    /**
     * Scroll distance over which the full-screen title bar fades in; below it the full-screen
     * light flag applies, at or past it the non-full-screen one does.
     */
    private int statusBarHeight = 81; // 默认的状态栏高度
    //end for status bar


    // 清除cookie即退出登录
    private void clearCookieAction ()
    {
        // API 22 and up clear cookies through CookieManager alone; flush writes the cleared store
        // to disk so the next load sends no old cookies.
        if (Build.VERSION.SDK_INT >= 22)
        {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }
        else
        {
            // Older versions need CookieSyncManager created and synced around the removal so the
            // change reaches persistent storage.
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(getBaseContext());
            cookieSyncManager.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncManager.stopSync();
            cookieSyncManager.sync();
        }
    }

    /**
     * Opens a private chat with the seller, then pushes the seller's id, name and portrait into
     * both the local user cache and the chat library's cache so the chat screen shows them.
     */
    private void doGotoTalk (String sSellerLoginName, String sSellerName, String sSellerImage)
    {
        RongIM.getInstance().startPrivateChat(this, sSellerLoginName, sSellerName);

        // 需要做两次赋值
        UserInfo2 userInfo2 = new UserInfo2();
        // 更新好友信息
        userInfo2.setUserId(sSellerLoginName);
        userInfo2.setName(sSellerName);
        userInfo2.setPortraitUri(sSellerImage);
        // The local cache may not exist yet; in that case only the chat library's cache is
        // refreshed.
        if(UserInfoCache.getInstance() != null)
            UserInfoCache.getInstance().updateUserInfo(userInfo2);
        /*
        * 更新融云用户信息
        */
        UserInfo userInfo = new UserInfo(sSellerLoginName,sSellerName,Uri.parse(sSellerImage));
        RongIM.getInstance().refreshUserInfoCache(userInfo);
    }

    private void openImageChooserActivity()
    {
        // Shows a system chooser for any openable image; the result comes back to onActivityResult
        // under FILE_CHOOSER_RESULT_CODE.
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("image/*");
        startActivityForResult(Intent.createChooser(i, "选择文件"), FILE_CHOOSER_RESULT_CODE);
    }

    // 颜色与图片反转
    private void setIconAndTextLight(boolean isLight)
    {
        // Switches the title text and all four title-bar icons together between the white set (for
        // dark backgrounds) and the normal set.
        txtTitle.setTextColor(getColor(isLight ? R.color.white : R.color.clActivityTitle));
        btnTitleBack.setImageDrawable(getDrawable(isLight ? R.drawable.new_title_back_witle : R.drawable.new_title_back));
        btnWebShare.setImageDrawable(getDrawable(isLight?R.drawable.icon_title_web_share_white:R.drawable.icon_title_web_share));
        btnWebRefresh.setImageDrawable(getDrawable(isLight?R.drawable.icon_title_web_refresh_white:R.drawable.icon_title_web_refresh));
        btnWebClose.setImageResource(isLight?R.drawable.icon_title_web_close_white:R.drawable.icon_title_web_close);
    }

    // 本页面设置进来的标题，如果在js中没取到固定标题，就取h1，更加不行，就用页面标题/
    private void setWebTitle()
    {
        // Precedence: a passed-in or JS-set title always wins and is left as is; otherwise a
        // non-empty h1 text is shown, and failing that the document title.
        if (strPutTitle.length() > 0 || strJsTitle.length() > 0)
        {
            // 标题是进来时取过的
        }
        else
        {
            if (strH1Title.length() <= 0)
            {
                txtTitle.setText(strPageTitle);
            }
            else
            {
                txtTitle.setText(strH1Title);
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAbove(int requestCode, int resultCode, Intent intent)
    {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAbove == null)
            return;
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK)
        {
            if (intent != null)
            {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // A multi-select pick arrives as ClipData, one Uri per item.
                if (clipData != null)
                {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++)
                    {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A single data Uri replaces any ClipData list, so when both are present the page
                // receives just that one Uri.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // The callback gets null when the pick was cancelled or returned no data, and is cleared
        // afterwards so the next file chooser starts fresh.
        uploadMessageAbove.onReceiveValue(results);
        uploadMessageAbove = null;
    }

    /**
     * Exposed to page scripts as "java_obj"; onPageFinished calls getH1Title on it with the text
     * of the first h1 inside a header element.
     */
    final class InJavaScriptLocalObj
    {
        @JavascriptInterface
        public void showSource (String html)
        {
        }

        // 如果h1标题中有换行，丢弃/
        @JavascriptInterface
        public void getH1Title (final String sProcResult)
        {
            // Texts with a line break are ignored, keeping the previous title. Bridge calls do not
            // arrive on the UI thread, so the field update and title change are posted there.
            if (!sProcResult.contains("\n"))
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        strH1Title = sProcResult;
                        setWebTitle();
                    }
                });
            }
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // Every result is first offered to the barcode scanner parser; only a result carrying
        // scanned contents is passed on to the QR handler.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (result != null && result.getContents() != null) {
            String scanResult = result.getContents();  // output扫描出的内容
            QrcodeUtil.handleDecode(context,scanResult);
        }
        if (requestCode == FILE_CHOOSER_RESULT_CODE)
        {
            // Nothing to answer if neither upload callback is pending.
            if (null == uploadMessage && null == uploadMessageAbove)
                return;
            // Single-Uri result for the older path: null when cancelled or when no Intent came
            // back.
            Uri result1 = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            // The Uri[] callback takes priority; the single-Uri callback is answered only when it
            // is the one pending.
            if (uploadMessageAbove != null)
            {
                onActivityResultAbove(requestCode, resultCode, intent);
            }
            else if (uploadMessage != null)
            {
                uploadMessage.onReceiveValue(result1);
                uploadMessage = null;
            }
        }
        // Reloads the target URL with the same Authorization header that onCreate builds: "Bearer
        // " followed by JSON holding the user name and the MD5 hex of the reversed login password.
        if (requestCode == 5002)
        {
            Map<String, String> extraHeaders = new HashMap<String, String>();
            String sToken = CommonUtils.md5Hex(CommonUtils.reverseString(AppConstants.loginPwd));
            JSONObject jsonObject = new JSONObject();
            try
            {
                jsonObject.put ("name", AppConstants.userName);
                jsonObject.put ("pwd", sToken);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
            String sAuthor = "Bearer " + jsonObject.toString ();
            extraHeaders.put("Authorization", sAuthor);
            webView.loadUrl(urlGoto, extraHeaders);
        }
    }



    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lets the layout draw under the status bar; layWebTop is pushed down by the status
            // bar height further on to make room.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        setContentView(R.layout.activity_web);
        context = this;
        colorTitleBackground = Color.parseColor("#FFFFFF");

        Intent intent = getIntent();
        strPutTitle = intent.getStringExtra("title");
        urlGoto = intent.getStringExtra("url");
        boolean isFromAd = intent.getIntExtra("ad", 0) == 1;
        final String sSellerLoginName = intent.getStringExtra("sSellerLoginName");
        boolean isNeedRefresh = intent.getBooleanExtra("autoRefresh", false);
        if (strPutTitle == null)
            strPutTitle = "";
        // Pages whose URL contains this coupon path are always reloaded with cleared cookies, even
        // without the "autoRefresh" extra.
        if(!isNeedRefresh && urlGoto.toLowerCase().contains("/yunying/activity/coupon"))
        {
            isNeedRefresh = true;
        }
        txtTitle = SetFormTitle(strPutTitle);

        // With no passed-in title the app name shows until a page title arrives.
        if (strPutTitle.length() <= 0)
            txtTitle.setText(getString(R.string.app_name));
        layTopTitle = findViewById(R.id.layTitle);
        btnTitleBack = findViewById(R.id.btnTitleBack);
        viewTopTitle = findViewById(R.id.viewTitle);
        layWebFrame = findViewById(R.id.layWebFrame);
        View layFormActions = findViewById(R.id.menu);
        layFormActions.setVisibility(View.GONE);

        //2.2 从推送的消息中跳转webActivity
        //如果获取sSellerLoginName不是null，则显示收藏及联系客服，否则按原样
        if (sSellerLoginName != null)
        {
            final String sSellerName = intent.getStringExtra("sSellerName");
            final String sSellerImage = intent.getStringExtra("sSellerImage");
            final String sSellerId = intent.getStringExtra("sSellerId");
            // Defaults to favourited when the extra is missing.
            final boolean bFavorited = intent.getBooleanExtra("bFavorited", true); // 从push中进的时候，需要本页API出来，默认给为收藏的

            final LinearLayout layout = (LinearLayout) findViewById(R.id.sellerLayout);
            final RelativeLayout contactSeller = (RelativeLayout) findViewById(R.id.contactSeller);
            final RelativeLayout collect = (RelativeLayout) findViewById(R.id.collect);
            final TextView tvCollect = (TextView) findViewById(R.id.tvCollect);

            layout.setVisibility(View.VISIBLE);
            contactSeller.setOnClickListener(new View.OnClickListener()
            {
                        @Override
                        public void onClick(View view)
                        {
                            // Users who are not logged in are sent to the login screen instead of
                            // a chat; an empty seller login name does nothing.
                            if(!AppConstants.isLogin)
                            {
                                Intent intent = new Intent(WebActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                            else
                            {
                                if (sSellerLoginName.length() > 0)
                                {
                                    doGotoTalk(sSellerLoginName, sSellerName, sSellerImage);
                                }
                            }

                        }
                    }
            );

            if (bFavorited)
            {
                Drawable greenIcon = getResources().getDrawable(R.drawable.new_seller_collected);
                // setCompoundDrawables draws nothing unless bounds are set, so the intrinsic
                // minimum size is applied first.
                greenIcon.setBounds(0, 0, greenIcon.getMinimumWidth(), greenIcon.getMinimumHeight());
                tvCollect.setCompoundDrawables(greenIcon, null, null, null);
                tvCollect.setText("已收藏");
                isCollected = true;
            }
            else
            {
                Drawable collectIcon = getResources().getDrawable(R.drawable.new_seller_collect);
                collectIcon.setBounds(0, 0, collectIcon.getMinimumWidth(), collectIcon.getMinimumHeight());
                tvCollect.setCompoundDrawables(collectIcon, null, null, null);
                tvCollect.setText("收藏");
                isCollected = false;
            }

            collect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The current state is passed to SellerCollectUtil before it is flipped
                    // locally, so the text view and isCollected change together on each tap.
                    if (isCollected)
                    {
                        SellerCollectUtil.doFavSeller(true,tvCollect,WebActivity.this,sSellerId);
                        isCollected = false;
                    }
                    else
                    {
                        SellerCollectUtil.doFavSeller(false,tvCollect,WebActivity.this,sSellerId);
                        isCollected = true;
                    }
                }
            });
        }

        SetFormBackAction().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Back in the title bar steps back through web history and closes the screen only
                // when there is none left.
                if (webView.canGoBack())
                    webView.goBack();
                else
                {
                    if (!webView.canGoBack())
                    {
                        finish();
                    }
                }
            }
        });

        /*for status bar*/
        // 这里实现顶部模块的高度块充
        LinearLayout layWebTop = (LinearLayout) findViewById(R.id.layWebTop);
        RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) layWebTop.getLayoutParams();
        // Because content is laid out full screen, the top block gets a top margin equal to the
        // status bar height.
        linearParams.topMargin = CommonUtils.getStatusBarHeight(context);
        layWebTop.setLayoutParams(linearParams);
        // 这里实现右侧按钮的间距控制
        RelativeLayout rl = (RelativeLayout) findViewById(R.id.btnTitleAction);
        RelativeLayout.LayoutParams menuParams = (RelativeLayout.LayoutParams)rl.getLayoutParams();
        // Reserves two title-button widths on each side of the title action area; the cast applies
        // before the doubling.
        menuParams.leftMargin = (int)getResources().getDimension(R.dimen.title_bar_button_width)*2;
        menuParams.rightMargin = (int)getResources().getDimension(R.dimen.title_bar_button_width)*2;
        rl.setLayoutParams(menuParams);
        /*end for status bar*/

        // 按钮的样式及事件处理
        btnWebShare = findViewById(R.id.btnTitleButton1);
        btnWebShare.setVisibility(View.VISIBLE);
        btnWebShare.setImageDrawable(getResources().getDrawable(R.drawable.icon_title_web_share));
        btnWebShare.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                if (dialogShare != null)
                    dialogShare = null;
                // Each tap builds a new dialog sharing the app name, the current page title and
                // the web view's current URL.
                dialogShare = new ShareDialog(WebActivity.this, getString(R.string.app_name), mShareText, "", webView.getUrl(), "");
                dialogShare.show();
            }
        });

        btnWebRefresh = findViewById(R.id.btnTitleButton2);
        btnWebRefresh.setVisibility(View.VISIBLE);
        btnWebRefresh.setImageDrawable(getResources().getDrawable(R.drawable.icon_title_web_refresh));
        btnWebRefresh.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Refresh shows the progress bar from zero and clears the cache, disk files
                // included, so the reload fetches the page again.
                pbLoadWeb.setProgress(0);
                pbLoadWeb.setVisibility(View.VISIBLE);
                webView.clearCache(true);
                webView.reload();
            }
        });
        // The close button starts hidden; onPageFinished shows it once the web view has history to
        // go back through.
        btnWebClose = findViewById(R.id.btnTitleClose);
        btnWebClose.setVisibility(View.GONE);
        btnWebClose.setImageResource(R.drawable.icon_title_web_close);
        btnWebClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // setResult(-1) is RESULT_OK, the same result the Back key sets.
                if (bHideLoadMethod)
                    setResult(-1);
                finish();
            }
        });
        pbLoadWeb = findViewById(R.id.pbLoadWeb);
        pbLoadWeb.setProgress(0);
        pbLoadWeb.setVisibility(View.VISIBLE);

        webView = findViewById(R.id.webView);
        // The name "java_obj" must match the script injected in onPageFinished.
        webView.addJavascriptInterface(new InJavaScriptLocalObj(), "java_obj");
        // The bridge object is handed the handler defined below, which handles the message codes
        // that change title and colours.
        webView.addJavascriptObject(new JsApiEntity(context,handler),null);
        WebSettings webSettings = webView.getSettings();
        // The marker is appended directly to the default user agent, with no separator, so page
        // scripts can spot the app.
        webSettings.setUserAgentString(webSettings.getUserAgentString()+ "2298APP_Android"); // add for js
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAllowFileAccess(true);
        // 5.0以上：https 页面可加载 http 图片等，不加载 http 脚本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public void onPageFinished(WebView view, String s)
            {
                // 动态适应
                RelativeLayout rels = findViewById(R.id.btnTitleAction);
                RelativeLayout.LayoutParams menusParams = (RelativeLayout.LayoutParams)rels.getLayoutParams();

                // The close button is visible only while the page has back history; otherwise Back
                // already closes the screen.
                if (webView.canGoBack())
                {
                    btnWebClose.setVisibility(View.VISIBLE);
                }
                else
                    btnWebClose.setVisibility(View.GONE);
                // 需要确定所有元素全部加载完了，才取title？？？
                view.loadUrl("javascript:window.java_obj.getH1Title(document.querySelector('header h1').innerText);");
                super.onPageFinished(view, s);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url)
            {
                //2.2 通过解码处理，解决汉字乱码问题
                super.shouldOverrideUrlLoading(webView, url);
                try
                {
                    url = URLDecoder.decode(url, "UTF-8");
                }
                catch (UnsupportedEncodingException e)
                {
                    e.printStackTrace();
                }

                return WebViewUtil.dealWebUrl(WebActivity.this, url);
            }
        });
        webView.setWebChromeClient(new WebChromeClient()
        {
            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                // At 100 the bar is hidden without being set to full; the refresh button resets
                // and shows it again.
                if (newProgress == 100)
                    pbLoadWeb.setVisibility(View.GONE);
                else
                    pbLoadWeb.setProgress(newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView webView, String s)
            {
                super.onReceivedTitle(webView, s);
                // The document title also becomes the share text, then setWebTitle decides whether
                // to show it.
                strPageTitle = s;
                mShareText = strPageTitle;
                setWebTitle();
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
            {
                //5.0以上上传文件
                uploadMessageAbove = filePathCallback;
                openImageChooserActivity();
                return true;
            }

            // Not part of the public WebChromeClient API, so it carries no @Override; its
            // single-Uri callback is answered in onActivityResult.
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String captureType)
            {
                //4.0以上系统打开文件夹操作
                uploadMessage = uploadMsg;
                openImageChooserActivity();
            }
        });

        if (isFromAd)
        {
            // Every ad entry logs the generic event; a URL containing one of the listed paths also
            // logs its own numbered event, comparing case-insensitively.
            StatService.onEvent(this, "WebAd", strPutTitle, 1);
            if (urlGoto.toLowerCase().contains("/fengshangzhi/".toLowerCase()))
                StatService.onEvent(this, "WebAd1", strPutTitle, 1);
            if (urlGoto.toLowerCase().contains("/SiteHtml/qhad_htmls/ad_html/m2298/spaces/activity/hot.html".toLowerCase()))
                StatService.onEvent(this, "WebAd2", strPutTitle, 1);
            if (urlGoto.toLowerCase().contains("/SiteHtml/qhad_htmls/ad_html/m2298/action/hdtj-app.html".toLowerCase()))
                StatService.onEvent(this, "WebAd3", strPutTitle, 1);
            if (urlGoto.toLowerCase().contains("/SiteHtml/qhad_htmls/ad_html/m2298/spaces/activity/onSale.html".toLowerCase()))
                StatService.onEvent(this, "WebAd4", strPutTitle, 1);
            if (urlGoto.toLowerCase().contains("/SiteHtml/qhad_htmls/ad_html/m2298/spaces/activity/batch.html".toLowerCase()))
                StatService.onEvent(this, "WebAd5", strPutTitle, 1);
            if (urlGoto.toLowerCase().contains("/SiteHtml/qhad_htmls/ad_html/xinpintuijian/other-app.html".toLowerCase()))
                StatService.onEvent(this, "WebAd6", strPutTitle, 1);
            if (urlGoto.toLowerCase().contains("/SiteHtml/qhad_htmls/ad_html/xinpintuijian/woman-app.html".toLowerCase()))
                StatService.onEvent(this, "WebAd7", strPutTitle, 1);
            if (urlGoto.toLowerCase().contains("/SiteHtml/qhad_htmls/ad_html/xinpintuijian/man-app.html".toLowerCase()))
                StatService.onEvent(this, "WebAd8", strPutTitle, 1);
            if (urlGoto.toLowerCase().contains("/SiteHtml/qhad_htmls/ad_html/xinpintuijian/child-app.html".toLowerCase()))
                StatService.onEvent(this, "WebAd9", strPutTitle, 1);
            if (urlGoto.toLowerCase().contains("/SiteHtml/qhad_htmls/ad_html/xinpintuijian/shoes-app.html".toLowerCase()))
                StatService.onEvent(this, "WebAd10", strPutTitle, 1);
            if (urlGoto.toLowerCase().contains("/SiteHtml/qhad_htmls/ad_html/m2298/spaces/activity/shoes.html".toLowerCase()))
                StatService.onEvent(this, "WebAd11", strPutTitle, 1);
        }
        // A forced refresh clears all cookies before loading, so a logged-in user's identity goes
        // only in the Authorization header, built as in onActivityResult.
        if (isNeedRefresh) // 需要刷新，清除绑定cookie，重新加载/
        {
            clearCookieAction();
            if(AppConstants.isLogin)
            {
                Map<String, String> extraHeaders = new HashMap<String, String>();
                String sToken = CommonUtils.md5Hex(CommonUtils.reverseString(AppConstants.loginPwd));
                JSONObject jsonObject = new JSONObject();
                try
                {
                    jsonObject.put ("name", AppConstants.userName);
                    jsonObject.put ("pwd", sToken);
                }
                catch (JSONException e)
                {
                    e.printStackTrace();
                }
                String sAuthor = "Bearer " + jsonObject.toString ();
                extraHeaders.put("Authorization", sAuthor);
                webView.loadUrl(urlGoto, extraHeaders);
            }
            else
            {
                webView.loadUrl(urlGoto);
            }
        }
        else
            webView.loadUrl(urlGoto);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The Back key walks back through page history first; with none left it closes the screen,
        // setting RESULT_OK when bHideLoadMethod is on.
        if (webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK)
        {
            webView.goBack();
            return true;
        }
        else if (!webView.canGoBack() && keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (bHideLoadMethod)
                setResult(Activity.RESULT_OK);
            finish();
            return true;
        }
        else
            return false;
    }


    // 整体UI反色处理-- 采用push的方式处理
    final Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == 1)
            {
                fullIsLight = (boolean) msg.obj;
                // isFull is set only here and never cleared, so after a code 1 message every
                // update takes the full-screen branch.
                isFull = true; // 这个方法默认是全屏的方式
                updateUIWithJS();
            }
            if (msg.what == 2)
            {
                strJsTitle = (String) msg.obj;
                // A JS title takes priority over h1 and document titles because setWebTitle skips
                // updates while strJsTitle is non-empty; an empty string shows a blank title and
                // turns that priority off again.
                isJSSetTitle = strJsTitle.length() >0 ? true:false;
                // 需要采用晚set的优先法则
                txtTitle.setText(strJsTitle);
            }
            if (msg.what == 3)
            {
                colorTitleBackground = (int)msg.obj;
                updateUIWithJS();
            }
            if (msg.what == 4)
            {
                // 设置全屏 但不是全屏
                noFullIsLight = (boolean) msg.obj;
                updateUIWithJS();
            }

            if (msg.what == 5)
            {
                scrollPos = (int) msg.obj;
                updateUIWithJS();
            }
        }
    };

    /**
     * Redraws the title bar from the stored state; each handler message changes one field and
     * calls it.
     */
    private void updateUIWithJS()
    {
        int scrollPos = this.scrollPos; // 本场景下永远取变量的值

        if (isFull)
        {
            // 设置颜色的反转
            boolean isLightColor = scrollPos < statusBarHeight ? fullIsLight:noFullIsLight;
            setIconAndTextLight(isLightColor);

            // In full-screen mode the title spacer is hidden and the BELOW rule removed, so the
            // web frame extends up under the title bar.
            viewTopTitle.setVisibility(View.GONE);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layWebFrame.getLayoutParams();
            layoutParams.removeRule(RelativeLayout.BELOW);
            layWebFrame.setLayoutParams(layoutParams);

            int iAlpha = Color.alpha(colorTitleBackground);
            // Alpha grows linearly with scroll up to the colour's own alpha: with an opaque colour
            // (255) and the default height 81, scrollPos 40 gives 40*255/81 = 125, while scrollPos
            // 100 gives 314, capped at 255.
            int iScrollAlpha = (int) (scrollPos * iAlpha * 1.0 / statusBarHeight);
            iAlpha = Math.min(iAlpha, iScrollAlpha);

            int iRed = Color.red(colorTitleBackground);
            int iGreen = Color.green(colorTitleBackground);
            int iBlue = Color.blue(colorTitleBackground);
            int iTitleColor = Color.argb(iAlpha, iRed, iGreen, iBlue);
            layTopTitle.setBackgroundColor(iTitleColor);

            // The status bar gets the same faded colour and the same light flag as the title bar.
            CommonUtils.setStatusBarColor((Activity)context,iTitleColor,isLightColor,isFull);
        }
        else
        {
            // Outside full-screen mode only the icon and text colours change; the bar background
            // and layout stay as they are.
            setIconAndTextLight(noFullIsLight);
        }
    }
}
