/*
 * Adds two things to TabLayout: a static helper that sizes each tab exactly to its label with
 * fixed 25dp side margins, and a hook that reports horizontal scrolling. fixTabWidths works on any
 * TabLayout and defers its work with post(), so it runs after the tabs have been laid out.
 * onScrollChanged passes the new horizontal offset to the listener stored by
 * setTabOnScrollListener.
 */
package com.qh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.app.utils.CommonUtils;

import java.lang.reflect.Field;

public class MyTabLayout extends TabLayout {

    /**
     * Receives the horizontal scroll offset on each scroll change. It is null until a listener is
     * set, and nothing is reported while it is null.
     */
    public MyTabLayout.TabScrollListener scrollListener;

    public MyTabLayout(Context context) {
        super(context);
    }

    public MyTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Child 0 of a TabLayout is taken to be the strip that holds the tab views. For each tab, the
     * private mTextView is read by reflection. If the field is missing or cannot be accessed, the
     * exception is printed and the remaining tabs keep their widths.
     */
    public static void fixTabWidths(final TabLayout tabLayout) {
        tabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LinearLayout tabs = (LinearLayout) tabLayout.getChildAt(0);
                    int dp25 = CommonUtils.dpToPx(tabLayout.getContext(), 25.0);
                    for (int i = 0; i < tabs.getChildCount(); i++) {
                        View tab = tabs.getChildAt(i);
                        Field mTextViewField = tab.getClass().getDeclaredField("mTextView");
                        mTextViewField.setAccessible(true);
                        TextView mTextView = (TextView) mTextViewField.get(tab);
                        // Padding is cleared so the tab's width equals the label width exactly,
                        // and the 25dp margins become the only spacing.
                        tab.setPadding(0, 0, 0, 0);
                        int width = mTextView.getWidth();
                        if (width == 0) {
                            // A width of 0 means the label has not been laid out yet. measure(0,
                            // 0) passes UNSPECIFIED for both axes, which yields the text's natural
                            // size.
                            mTextView.measure(0, 0);
                            width = mTextView.getMeasuredWidth();
                        }
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) tab.getLayoutParams();
                        params.width = width;
                        params.leftMargin = dp25;
                        params.rightMargin = dp25;
                        tab.setLayoutParams(params);
                        tab.invalidate();
                    }
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onScrollListener(l);
        }
    }

    public void setTabOnScrollListener(TabScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface TabScrollListener {
        void onScrollListener(int l);
    }
}
