/* Stand-in for the Weibo SDK's IWeiboShareAPI (no registry serves it; no Weibo client here): no request can be sent; a reply put in an intent by BaseResponse.toBundle is handed to the handler. */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {

    boolean registerApp();

    boolean sendRequest(Activity activity, BaseRequest request);

    /** Reads the reply in the intent's extras and calls handler.onResponse; false, calling nothing, when the intent holds no reply. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
