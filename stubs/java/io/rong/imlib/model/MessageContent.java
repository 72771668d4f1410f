// Stands in for the Rong IM SDK (io.rong.imlib.model.MessageContent), which no registry serves.
package io.rong.imlib.model;

import android.os.Parcelable;

/**
 * Base of every message body. A subclass is named by its @MessageTag, encodes itself to bytes and
 * has a constructor taking those bytes back. The sender's UserInfo may ride along.
 */
public abstract class MessageContent implements Parcelable {
    private UserInfo userInfo;

    public abstract byte[] encode();

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
