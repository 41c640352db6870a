/* Stand-in for the Weibo SDK's WeiboAuthListener (no registry serves it): the outcome of a Weibo sign-in; here every sign-in ends in onCancel. */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

    void onComplete(Bundle values);

    void onWeiboException(WeiboException e);

    void onCancel();
}
