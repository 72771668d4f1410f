package com.qh.utils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.app.utils.CommonUtils;
import com.qh.qh2298.R;

/**
 * View helpers that the older product screens call by this name.
 */
public class ViewUtils {

    public static int dip2px(Context context, int dp) {
        return CommonUtils.dip2px(context, dp);
    }

    public static void showToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Full-width letters, digits and punctuation turned half-width, so a TextView breaks its lines
     * evenly; the length stays the same.
     */
    public static String formatText(String text) {
        return CommonUtils.convertFullWidthToHalf(text);
    }

    /**
     * Adds an empty view as tall as the bottom bar at the end of the layout, so the last row can be
     * scrolled above the bar.
     */
    public static void addBottomSpace(LinearLayout layout) {
        View space = new View(layout.getContext());
        int height = (int) layout.getContext().getResources().getDimension(R.dimen.bottom_bar_height);
        space.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        layout.addView(space);
    }
}
