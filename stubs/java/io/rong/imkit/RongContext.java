// Stands in for the Rong IM SDK (io.rong.imkit.RongContext), which no registry serves.
package io.rong.imkit;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * The application context that RongIM.init was given; null until then.
 */
public class RongContext extends ContextWrapper {
    private static RongContext instance;

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        if (instance == null) {
            instance = new RongContext(context.getApplicationContext());
        }
    }

    public static RongContext getInstance() {
        return instance;
    }
}
