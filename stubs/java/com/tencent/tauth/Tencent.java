/* Stand-in for the QQ SDK's Tencent (no registry serves it; no QQ client here): login and share end cancelled, on the main thread. */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Tencent {

    protected Tencent() {
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /** With no QQ client to sign in through, the request ends as the user cancelling it. */
    public void login(Activity activity, String scope, final IUiListener listener) {
        cancel(listener);
    }

    /** params: the QQShare.SHARE_TO_QQ_* keys. With no QQ client to share through, the request ends as the user cancelling it. */
    public void shareToQQ(Activity activity, Bundle params, final IUiListener listener) {
        cancel(listener);
    }

    /** No QQ client answers, so no result is ever one of its replies: nothing is delivered. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** No QQ client answers, so no result is ever one of its replies: nothing is delivered. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    private static void cancel(final IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onCancel();
            }
        });
    }
}
