/*
 * Shows a product's HTML description in a WebView and opens a tapped image in the album viewer.
 * The host supplies the HTML with setWebHtml and the enclosing scroll container with
 * setScrollLayout. showSubDetail then wraps the HTML in a page with a mobile viewport and
 * image-sizing CSS and loads it. When a page finishes loading, MyWebViewClient injects a script
 * that sends image taps to the JavaScript bridge named imagelistner, whose openImage starts
 * DisplayAlbumActivity with that single image.
 */
package com.qh.qh2298.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;

import com.qh.qh2298.DisplayAlbumActivity;
import com.qh.qh2298.R;
import com.qh.widget.BaseFragment;
import com.qh.widget.ScrollViewContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class ProductDetailIntroFragment extends BaseFragment {
    private WebView webView;
    private ProgressBar pbLoadWeb;
    private ScrollViewContainer layout;
    private String sHtml;

    // Makes every image on the page open the album viewer when tapped
    private void addImageClickListner() {
        // Attaches an onclick handler to each img element present when this runs, so images added
        // to the page later get no handler; each handler passes the image's src to the Java
        // bridge.
        webView.loadUrl("javascript:(function(){" +
                "var objs = document.getElementsByTagName(\"img\"); " +
                "for(var i=0;i<objs.length;i++)  " +
                "{    objs[i].onclick=function()      " +
                "{          window.imagelistner.openImage(this.src);      " +
                "}  }" +
                "})()");
    }

    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility", "AddJavascriptInterface"})
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_product_detail_intro, null);
        webView = (WebView) view.findViewById(R.id.webDetail);
        WebSettings mWebSettings = webView.getSettings();
        String agent = mWebSettings.getUserAgentString();
        // Appends the marker directly to the default agent string, with no separator between them.
        mWebSettings.setUserAgentString(agent + "2298APP_Android");
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setJavaScriptEnabled(true);
        // The bridge name must match window.imagelistner in the script injected by
        // addImageClickListner.
        webView.addJavascriptInterface(new myJavascriptInterface(), "imagelistner");//载入js
        webView.setWebViewClient(new MyWebViewClient());
        // The container receives the WebView only if setScrollLayout was called before the view
        // was created; a later call stores the layout but never hands it the WebView.
        if (layout != null)
            layout.setWebView(webView);
        pbLoadWeb = (ProgressBar) view.findViewById(R.id.pbLoadWeb);
        // Shown from view creation until onPageFinished hides it.
        pbLoadWeb.setVisibility(View.VISIBLE);
        return view;
    }
    public void setScrollLayout(ScrollViewContainer layout){
        this.layout = layout;
    }
    /**
     * Stores the HTML fragment only; nothing is loaded until showSubDetail runs.
     */
    public void setWebHtml(String sHtml) {
        this.sHtml = sHtml;
    }

    @Override
    public void showSubDetail() {
        // Images inside the goodsPic wrapper are scaled to 96% of the width, capped at 1000px and
        // centred.
        String css = "body,p{margin:0;}\t\t.goodsPic img{width:96%;max-width:1000px;margin:0 auto;}";
        String mHtml = "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head>" +
                "\t<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=0\">" +
                "\t<style type=\"text/css\">\t\t" + css + "\t" +
                "</style></head><body>\t<div class=\"goodsPic\">" + sHtml + "\t</div></body></html>";
        sHtml = mHtml;
        webView.loadDataWithBaseURL(null, sHtml, "text/html", "utf-8", null);
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs after each page load, including the one started by showSubDetail, so the click
            // handlers are attached once the img elements exist.
            super.onPageFinished(view, url);
            addImageClickListner();
            pbLoadWeb.setVisibility(View.GONE);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }
    /**
     * Resets the WebView's vertical scroll to the top; it does nothing before onCreateView has
     * created the WebView.
     */
    public void webViewScrollViewTop(){
        if(webView != null)
            webView.setScrollY(0);
    }

    private class myJavascriptInterface {
        @JavascriptInterface
        public void openImage(String img) {
            ArrayList<Map<String, String>> lAlbum = new ArrayList<>();
            Map<String, String> maInfo = new HashMap<>();
            maInfo.put("image", img);
            lAlbum.add(maInfo);

            Intent intent = new Intent(getActivity(), DisplayAlbumActivity.class);
            intent.putExtra("pos", 0);
            intent.putExtra("AlbumData", lAlbum);
            startActivity(intent);
        }
    }
}
