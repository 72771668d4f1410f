/*
 * A FrameLayout that shows an empty-data placeholder, inflated from layout_null_data. It keeps a
 * reference to the tip TextView so callers can change its text, height and top icon.
 */
package com.qh.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qh.qh2298.R;

public class NullDataLayout extends FrameLayout {

    private TextView tipView;

    public NullDataLayout(Context context) {
        this(context, null);
    }

    public NullDataLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The layout is inflated with no parent, so its root's XML layout params are dropped.
        // addView then gives it FrameLayout's default params, which fill the frame.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_null_data, null);
        tipView = (TextView) view.findViewById(R.id.tvTip);
        addView(view);
    }

    public void setTextDrawable(int drawableId) {
        // Places the drawable above the text, at the drawable's intrinsic size.
        tipView.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(drawableId), null, null);
    }

    public void setTextHeight(int height) {
        tipView.setHeight(height);
    }

    public void setTextTip(String tip) {
        tipView.setText(tip);
    }
}
