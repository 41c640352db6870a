/* Stand-in for the QQ SDK's QQToken (no registry serves it): the app id, open id and access token of a QQ session, as QQAuth was given them. */
package com.tencent.connect.auth;

public class QQToken {

    final String appId;
    String openId;
    String accessToken;
    long expiresAtMillis;

    QQToken(String appId) {
        this.appId = appId;
    }
}
