/* Stand-in for the Weibo SDK's SsoHandler (no registry serves it; no Weibo client here): authorize ends cancelled, on the main thread. */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

    public SsoHandler(Activity activity, AuthInfo authInfo) {
    }

    /** With no Weibo client to sign in through, the request ends as the user cancelling it. */
    public void authorize(final WeiboAuthListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }

    /** No Weibo client answers, so there is no reply to hand on. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
