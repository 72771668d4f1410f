// Stands in for the Baidu Frontia SDK (com.baidu.frontia.Frontia), which no registry serves. There
// are no Baidu services here, so init does nothing.
package com.baidu.frontia;

import android.content.Context;

public final class Frontia {

    private Frontia() {
    }

    public static boolean init(Context context, String apiKey) {
        return true;
    }
}
