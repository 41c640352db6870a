/* Stand-in for the WeChat SDK's PayReq (no registry serves it; no WeChat client here): a payment request, as the app's server prepared it; sendReq never sends it. */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String nonceStr;
    public String timeStamp;
    public String packageValue;
    public String sign;
}
