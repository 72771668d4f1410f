// Stands in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.utils.CommonUtil), which no registry
// serves.
package com.shuyu.gsyvideoplayer.utils;

import android.content.Context;

public final class CommonUtil {

    private CommonUtil() {
    }

    /** dip2px: dp to pixels, rounded. */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
