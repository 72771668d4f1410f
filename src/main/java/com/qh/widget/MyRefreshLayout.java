package com.qh.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;

import com.qh.qh2298.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.b.l;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;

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
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor runs this, so layouts built from XML and from code get the same setup.
     */
    private void init(Context context) {
        c(300);// 刷新完成动画结束时长
        a(new int[]{R.color.white});// 全局主题关联
        n(false);//设置内容是否随着下拉变化
    }

    /**
     * These are static defaults on SmartRefreshLayout, so they apply to every instance in the
     * process, not only to this subclass.
     */
    public static void setDefaultRefreshCreators() {
        SmartRefreshLayout.setDefaultRefreshHeaderCreater(new com.scwang.smartrefresh.layout.b.c_2() {
            @NonNull
            @Override
            public com.scwang.smartrefresh.layout.b.i a(@NonNull Context context, @NonNull l layout) {
                // Each invocation builds a new header, so no header view is shared between
                // layouts.
                return new MyRefreshHeader(context);
            }
        });
        SmartRefreshLayout.setDefaultRefreshFooterCreater(new com.scwang.smartrefresh.layout.b.a_2() {
            @NonNull
            @Override
            public com.scwang.smartrefresh.layout.b.h a(@NonNull Context context, @NonNull l layout) {
                // A new footer is built on every invocation, so each layout owns its own footer.
                ClassicsFooter footer = new ClassicsFooter(context)
                        .a(com.scwang.smartrefresh.layout.c.c_2.Translate);
                footer.e(14.0F);
                footer.h(0);
                return footer;
            }
        });
    }

    public void finishLoad() {
        if (w1 == com.scwang.smartrefresh.layout.c.b_2.Loading) {
            a();
        } else {
            l();
        }
    }
}
