/*
 * Sets up a SmartRefreshLayout with fixed app-wide styling and lets callers end whichever
 * operation is running. Each constructor runs init, which sets a 300 ms rebound, a white primary
 * colour, and a header that moves without dragging the content. The static
 * setDefaultRefreshCreators registers the header and footer factories globally, so it has to run
 * before the layouts that rely on those defaults are built. finishLoad reads the inherited mState
 * to choose between ending a load-more and ending a refresh.
 */
package com.qh.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.qh.qh2298.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator;
import com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator;
import com.scwang.smart.refresh.footer.ClassicsFooter;

public class MyRefreshLayout extends SmartRefreshLayout {

    public MyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyRefreshLayout(Context context) {
        super(context);
        init(context);
    }

    public MyRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        // These settings are applied to the instance, so they override the global defaults for
        // this layout only.
        setReboundDuration(300);// 刷新完成动画结束时长
        setPrimaryColorsId(new int[]{R.color.white});// 全局主题关联
        setEnableHeaderTranslationContent(false);//设置内容是否随着下拉变化
    }

    /**
     * Registers process-wide factories on SmartRefreshLayout. Every layout that is not given its
     * own header or footer asks these for one when it is created.
     */
    public static void setDefaultRefreshCreators() {
        SmartRefreshLayout.setDefaultRefreshHeaderCreator(new DefaultRefreshHeaderCreator() {
            @NonNull
            @Override
            public RefreshHeader createRefreshHeader(@NonNull Context context, @NonNull RefreshLayout layout) {
                return new MyRefreshHeader(context);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreator(new DefaultRefreshFooterCreator() {
            @NonNull
            @Override
            public RefreshFooter createRefreshFooter(@NonNull Context context, @NonNull RefreshLayout layout) {
                // Translate style slides the footer in with the content. A finish duration of 0
                // hides it as soon as loading ends, with no pause.
                ClassicsFooter footer = new ClassicsFooter(context)
                        .setSpinnerStyle(SpinnerStyle.Translate);
                footer.setTextSizeTitle(14.0F);
                footer.setFinishDuration(0);
                return footer;
            }
        });
    }

    /**
     * Lets one completion callback serve both directions. If a load-more is in progress (state
     * Loading), it ends that; in any other state it ends the pull-down refresh.
     */
    public void finishLoad() {
        if (mState == RefreshState.Loading) {
            finishLoadMore();
        } else {
            finishRefresh();
        }
    }
}
