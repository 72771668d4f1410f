// Stands in for GSYVideoPlayer (com.shuyu.gsyvideoplayer.utils.CommonUtil, which the app names by
// its shrunk name b_2), which no registry serves.
package com.shuyu.gsyvideoplayer.utils;

import android.content.Context;

public final class b_2 {

    private b_2() {
    }

    /** dip2px: dp to pixels, rounded. */
    public static int a(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
