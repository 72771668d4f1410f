// Stands in for the QQ SDK (com.tencent.connect.UnionInfo), which no registry serves. QQ's user
// service is not reachable here, so asking for the union id answers "cancelled".
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class UnionInfo {

    public UnionInfo(Context context, QQToken token) {
    }

    public void getUnionId(IUiListener listener) {
        if (listener != null) {
            listener.onCancel();
        }
    }
}
