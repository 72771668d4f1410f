// Stands in for the QQ SDK (com.tencent.connect.auth.QQToken), which no registry serves.
package com.tencent.connect.auth;

/**
 * The QQ session of one app id: access token, its expiry time and the user's open id.
 */
public class QQToken {
    private String accessToken;
    private String openId;
    private long expireTimeMillis;

    public void setAccessToken(String accessToken, String expiresInSeconds) {
        this.accessToken = accessToken;
        long seconds = 0;
        try {
            seconds = Long.parseLong(expiresInSeconds);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        this.expireTimeMillis = System.currentTimeMillis() + seconds * 1000;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    /** True while a token and an open id are held and the token has not expired. */
    public boolean isSessionValid() {
        return accessToken != null && openId != null && System.currentTimeMillis() < expireTimeMillis;
    }

    /** Forgets the session. */
    public void clear() {
        accessToken = null;
        openId = null;
        expireTimeMillis = 0;
    }
}
