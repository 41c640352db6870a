/* Stand-in for the Weibo SDK's SendMultiMessageToWeiboRequest (no registry serves it): a share request carrying a WeiboMultiMessage. */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest extends BaseRequest {
    public String transaction;
    public WeiboMultiMessage multiMessage;
}
