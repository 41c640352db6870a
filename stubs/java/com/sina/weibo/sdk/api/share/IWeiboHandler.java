/* Stand-in for the Weibo SDK's IWeiboHandler (no registry serves it): Response receives the reply IWeiboShareAPI.handleWeiboResponse finds in an intent. */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    interface Response {
        void onResponse(BaseResponse baseResp);
    }
}
