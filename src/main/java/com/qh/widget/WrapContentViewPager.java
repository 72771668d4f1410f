/*
 * A ViewPager whose height follows the natural height of the current page rather than filling its
 * parent. The caller registers page views by index with addPageView and selects one with
 * setCurrentPage. onMeasure then measures that view with unbounded height and forces the pager to
 * exactly that height. Two flags control swiping: clearing scrollable makes the pager absorb
 * touches without paging, and noScroll stops it from intercepting or handling touches.
 */
package com.qh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import java.util.HashMap;
import java.util.LinkedHashMap;

public class WrapContentViewPager extends ViewPager {

    /**
     * The last measured height of the current page. It stays 0 until a registered page has been
     * measured.
     */
    private int pageHeight = 0;
    private int currentPage;
    
    private HashMap<Integer, View> pageViews = new LinkedHashMap<Integer, View>();
    /** 滑动 */
    private boolean scrollable = true;
    private boolean noScroll = false;

    public WrapContentViewPager(Context context) {
        super(context);
    }

    public WrapContentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public void addPageView(View view, int page) {
    	pageViews.put(page, view);
    }
    
    public void setCurrentPage(int page) {
    	currentPage = page;
    	
    	// The parent must lay the pager out with LinearLayout parameters, or this cast fails. The
    	// stored pageHeight is applied right away, and the layout request then triggers onMeasure
    	// to remeasure the new page.
    	if(pageViews.size() > currentPage) {
    		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)getLayoutParams();
    		if(params == null) {
    			params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pageHeight);
    		}
    		else {
    			params.height = pageHeight;    			
    		}
    		
            setLayoutParams(params);
    	}
    }
    
    @Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
    	return noScroll ? false : super.onInterceptTouchEvent(ev);
	}

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	// Size the pager to the current page's natural height
    	if(pageViews.size() > currentPage) {
    		View child = pageViews.get(currentPage);
    		// An UNSPECIFIED height lets the page report its full content height instead of being
    		// clipped to the pager.
    		child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED));
    		
	        int h = child.getMeasuredHeight();
	        pageHeight = h;
    	}
		
        // If no page is registered for the current index, the previous pageHeight is reused, which
        // is 0 before any page has been measured.
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(pageHeight, MeasureSpec.EXACTLY);
        
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When not scrollable, every touch is reported as handled, so it is swallowed and the
        // pager does not move. noScroll instead returns false, so the touch stays unhandled by the
        // pager.
        if (scrollable) {
            if(noScroll) {
            	return false;
            }
            
        	return super.onTouchEvent(event);
        } else {
            return true;
        }
    }

    public void setScrollable(boolean enable) {
        scrollable = enable;
    }

    public boolean isScrollable() {
        return scrollable;
    }
    
    /**
     * 设置是否滑动
     */
    public void setNoScroll(boolean noScroll) {
    	this.noScroll = noScroll;
    }
}
