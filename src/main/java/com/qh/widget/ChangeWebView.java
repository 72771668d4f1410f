/*
 * Tints a title bar from transparent to orange as the web content scrolls toward the bottom of an
 * anchor view. It also forwards each over-scroll position to an optional list-style scroll
 * listener. Callers must give both the anchor and the title view through the setup methods before
 * any scroll reaches onOverScrolled, because both are used there without a null check.
 */
package com.qh.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;

import com.qh.qh2298.R;

/**
 * 一个逐步填色的WebView
 */
public class ChangeWebView extends WebView {

    private View anchorView;//锚点所在View
    private View titleView;//标题激活改变颜色的View
    private boolean shouldSlowlyChange=true;//是标题是采用颜色渐变
    //滑动监听，接收滑动位置
    private AbsListView.OnScrollListener scrollListener;



    public ChangeWebView(Context context) {
        super(context);
    }

    public ChangeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChangeWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setListener(AbsListView.OnScrollListener listener){
        this.scrollListener=listener;
    }

    public void setShouldSlowlyChange(boolean shouldSlowlyChange){
        this.shouldSlowlyChange=shouldSlowlyChange;
    }

    public void setupTitleView(View titleView){
        this.titleView=titleView;
    }

    public void setupByWhichView(View anchorView) {
        this.anchorView=anchorView;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        // The threshold is the anchor's bottom edge: with top 100 and measured height 300, any
        // scrollY of 400 or more paints solid orange.
        if(scrollY>=(anchorView.getTop()+anchorView.getMeasuredHeight())) {
            titleView.setBackgroundColor(getResources().getColor(R.color.orange));
        }else if(scrollY>=0){
            // Below the threshold, with fading enabled, alpha grows in step with the scroll over
            // RGB 255,165,0, so scrollY 200 against a 400 threshold gives alpha 127; with fading
            // disabled the bar stays transparent.
            if(!shouldSlowlyChange) {
                titleView.setBackgroundColor(Color.TRANSPARENT);
            }else{
                //颜色随着滑动值渐变
                int color=Color.argb((int)(scrollY*1f/(anchorView.getTop()+anchorView.getMeasuredHeight())*255),255,165,0);
                titleView.setBackgroundColor(color);
            }
        }

        if(scrollListener!=null){
            // No AbsListView is passed, and scrollX, scrollY and scrollY again fill the
            // firstVisibleItem, visibleItemCount and totalItemCount slots.
            scrollListener.onScroll(null,scrollX,scrollY,scrollY);
        }
    }
}
