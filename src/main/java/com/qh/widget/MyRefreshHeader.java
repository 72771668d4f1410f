/*
 * Builds its content in code: a centred horizontal row holding a small spinner, hidden at first,
 * and a grey text, placed in the middle of the component. The refresh layout drives it first
 * through onStateChanged, which swaps the text and shows the spinner once the pull is released,
 * and then through onFinish, which shows the result and says how long to keep it. setPrimaryColors
 * takes the layout's theme colours and uses the first one as the background.
 */
package com.qh.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * Pull-down header of MyRefreshLayout: a spinner and a line of text that follows the refresh
 * state (pull, release, refreshing, done).
 */
public class MyRefreshHeader extends SimpleComponent implements RefreshHeader {

    private ProgressBar pbRefresh;
    private TextView tvRefresh;

    public MyRefreshHeader(Context context) {
        this(context, null);
    }

    public MyRefreshHeader(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRefreshHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Translate style: the header moves down together with the content as it is pulled.
        mSpinnerStyle = SpinnerStyle.Translate;
        // 15dp turned into pixels for this screen's density; the row gets it above and below, and
        // the text gets half of it as its gap from the spinner.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources().getDisplayMetrics());

        LinearLayout layContent = new LinearLayout(context);
        layContent.setOrientation(LinearLayout.HORIZONTAL);
        layContent.setGravity(Gravity.CENTER);
        layContent.setPadding(0, padding, 0, padding);

        pbRefresh = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        // Stays hidden until the state reaches RefreshReleased or Refreshing.
        pbRefresh.setVisibility(View.GONE);
        layContent.addView(pbRefresh, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        tvRefresh = new TextView(context);
        tvRefresh.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvRefresh.setTextColor(Color.GRAY);
        tvRefresh.setPadding(padding / 2, 0, 0, 0);
        tvRefresh.setText("下拉刷新");
        layContent.addView(tvRefresh, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        // RelativeLayout params, because SimpleComponent is a RelativeLayout; centring keeps the
        // row in the middle while the header is pulled taller than the row.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(layContent, lp);
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // Any state not listed here leaves the spinner and text as they are.
        switch (newState) {
            // None is the resting state, so after a refresh closes the header shows the pull
            // prompt again.
            case None:
            case PullDownToRefresh:
                pbRefresh.setVisibility(View.GONE);
                tvRefresh.setText("下拉刷新");
                break;
            case ReleaseToRefresh:
                pbRefresh.setVisibility(View.GONE);
                tvRefresh.setText("释放立即刷新");
                break;
            case RefreshReleased:
            case Refreshing:
                pbRefresh.setVisibility(View.VISIBLE);
                tvRefresh.setText("正在刷新...");
                break;
            default:
                break;
        }
    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        // The spinner is hidden before the result shows, so a finished header never spins.
        pbRefresh.setVisibility(View.GONE);
        tvRefresh.setText(success ? "刷新完成" : "刷新失败");
        // The finished text stays this many milliseconds before the header closes.
        return 500;
    }

    @Override
    public void setPrimaryColors(int... colors) {
        // The first theme colour is the header's background.
        if (colors.length > 0) {
            setBackgroundColor(colors[0]);
        }
    }
}
