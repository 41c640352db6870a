/* Stand-in for the Weibo SDK's BaseResponse (no registry serves it): a reply from the Weibo client, which travels in an intent's extras (toBundle writes it, IWeiboShareAPI.handleWeiboResponse reads it back). */
package com.sina.weibo.sdk.api.share;

import android.os.Bundle;

public class BaseResponse {

    /** The extras key holding errCode; its presence marks an intent as carrying a reply. */
    static final String KEY_ERR_CODE = "weibo_resp_err_code";
    private static final String KEY_ERR_MSG = "weibo_resp_err_msg";

    /** One of WBConstants.ErrorCode. */
    public int errCode;
    public String errMsg;

    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_ERR_CODE, errCode);
        bundle.putString(KEY_ERR_MSG, errMsg);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE);
        errMsg = bundle.getString(KEY_ERR_MSG);
    }
}
