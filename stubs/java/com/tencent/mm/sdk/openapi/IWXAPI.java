/* Stand-in for the WeChat SDK's IWXAPI (no registry serves it; no WeChat client here): the client is never installed and no request can be sent. */
package com.tencent.mm.sdk.openapi;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {

    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    boolean sendReq(BaseReq req);
}
