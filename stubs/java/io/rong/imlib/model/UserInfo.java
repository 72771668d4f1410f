// Stands in for the Rong IM SDK (io.rong.imlib.model.UserInfo), which no registry serves.
package io.rong.imlib.model;

import android.net.Uri;

/**
 * A chat user's id, shown name and portrait.
 */
public class UserInfo {
    private final String userId;
    private final String name;
    private final Uri portraitUri;

    public UserInfo(String userId, String name, Uri portraitUri) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public Uri getPortraitUri() {
        return portraitUri;
    }
}
