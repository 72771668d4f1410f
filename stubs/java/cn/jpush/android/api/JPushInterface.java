// Stands in for the JPush SDK (cn.jpush.android.api.JPushInterface), which no registry serves.
// There is no push service here, so every call does nothing.
package cn.jpush.android.api;

import android.content.Context;

public final class JPushInterface {

    private JPushInterface() {
    }

    public static void init(Context context) {
    }

    public static void stopPush(Context context) {
    }

    public static void resumePush(Context context) {
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
    }

    public static void clearAllNotifications(Context context) {
    }
}
