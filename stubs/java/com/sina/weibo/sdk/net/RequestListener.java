/* Stand-in for the Weibo SDK's RequestListener (no registry serves it): the outcome of a Weibo open-API request; none is made here. */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
