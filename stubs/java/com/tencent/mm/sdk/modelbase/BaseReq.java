/* Stand-in for the WeChat SDK's BaseReq (no registry serves it): the base of the requests sent with IWXAPI.sendReq. */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
