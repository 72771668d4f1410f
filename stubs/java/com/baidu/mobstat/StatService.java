// Stands in for the Baidu Mobile Statistics SDK (com.baidu.mobstat.StatService), which no registry
// serves. Nothing is collected or sent here, so every call does nothing.
package com.baidu.mobstat;

import android.content.Context;

public final class StatService {

    private StatService() {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId, String label, int count) {
    }

    public static void recordException(Context context, Throwable throwable) {
    }
}
