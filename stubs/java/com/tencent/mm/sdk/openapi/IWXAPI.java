/* Stand-in for the WeChat SDK's IWXAPI (no registry serves it; no WeChat client here): the client is never installed and no request can be sent; a reply put in an intent by BaseResp.toBundle is handed to the handler. */
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);

    /** Reads the reply in the intent's extras into its Resp class and calls handler.onResp; false, calling nothing, when the intent holds no reply. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
