/* Stand-in for the QQ SDK's QQAuth (no registry serves it; no QQ client here): keeps the session it is given; with no sign-in ever completing, the session is never valid. */
package com.tencent.connect.auth;

import android.content.Context;

public class QQAuth {

    private final QQToken token;

    private QQAuth(String appId) {
        token = new QQToken(appId);
    }

    public static QQAuth createInstance(String appId, Context context) {
        return new QQAuth(appId);
    }

    /** Valid only once an open id and an unexpired access token have been set. */
    public boolean isSessionValid() {
        return token.openId != null && token.accessToken != null
                && System.currentTimeMillis() < token.expiresAtMillis;
    }

    public void setOpenId(Context context, String openId) {
        token.openId = openId;
    }

    /** expiresIn: seconds from now, as a decimal string. */
    public void setAccessToken(String accessToken, String expiresIn) {
        token.accessToken = accessToken;
        long seconds;
        try {
            seconds = Long.parseLong(expiresIn.trim());
        } catch (RuntimeException e) {
            seconds = 0;
        }
        token.expiresAtMillis = System.currentTimeMillis() + seconds * 1000L;
    }

    public QQToken getQQToken() {
        return token;
    }
}
