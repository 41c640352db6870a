/* Stand-in for the Weibo SDK's BaseRequest (no registry serves it): the base of the requests given to IWeiboShareAPI.sendRequest. */
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {
}
