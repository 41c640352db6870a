/* Stand-in for the Weibo SDK's AuthInfo (no registry serves it): the app key, redirect URL and scope of a Weibo sign-in, which no Weibo client here reads. */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
