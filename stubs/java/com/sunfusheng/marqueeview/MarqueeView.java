// Stands in for sunfusheng's MarqueeView (com.sunfusheng.marqueeview.MarqueeView), which no
// registry serves. A ViewFlipper that shows a notice one line at a time: startWithText cuts the
// text into pieces that each fit the view's width on one line, makes a TextView per piece and,
// when there is more than one, flips through them every few seconds with the given in and out
// animations.
package com.sunfusheng.marqueeview;

import android.content.Context;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;
import java.util.List;

public class MarqueeView extends ViewFlipper {
    private static final int INTERVAL_MS = 3000;
    private static final int TEXT_SIZE_SP = 14;

    private final List<String> notices = new ArrayList<>();

    public MarqueeView(Context context) {
        super(context);
        setFlipInterval(INTERVAL_MS);
    }

    public MarqueeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFlipInterval(INTERVAL_MS);
    }

    /**
     * Shows notice, cut to the view's width. Before the view has been laid out its width is not
     * known, so the start waits for the first layout.
     */
    public void startWithText(final String notice, final int inAnimResId, final int outAnimResId) {
        if (TextUtils.isEmpty(notice)) {
            return;
        }
        if (getWidth() > 0) {
            startWithFixedWidth(notice, inAnimResId, outAnimResId);
            return;
        }
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                startWithFixedWidth(notice, inAnimResId, outAnimResId);
            }
        });
    }

    private void startWithFixedWidth(String notice, int inAnimResId, int outAnimResId) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        TextPaint paint = new TextPaint();
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP,
                getResources().getDisplayMetrics()));
        notices.clear();
        int start = 0;
        while (start < notice.length()) {
            int count = width > 0 ? paint.breakText(notice, start, notice.length(), true, width, null) : 0;
            // At least one character per piece, so a view narrower than one character still ends.
            int end = start + Math.max(count, 1);
            notices.add(notice.substring(start, end));
            start = end;
        }
        start(inAnimResId, outAnimResId);
    }

    private void start(int inAnimResId, int outAnimResId) {
        stopFlipping();
        removeAllViews();
        clearAnimation();
        for (String text : notices) {
            TextView textView = new TextView(getContext());
            textView.setText(text);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
            textView.setTextColor(Color.WHITE);
            textView.setSingleLine(true);
            textView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
            addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        if (notices.size() > 1) {
            setInAnimation(getContext(), inAnimResId);
            setOutAnimation(getContext(), outAnimResId);
            startFlipping();
        }
    }
}
