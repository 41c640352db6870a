/* Stand-in for the WeChat SDK's BaseResp (no registry serves it): a reply from the WeChat client, which travels in an intent's extras (toBundle writes it, IWXAPI.handleIntent reads it back). */
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {

    /** The extras key holding getType(); its presence marks an intent as carrying a reply. */
    public static final String KEY_TYPE = "wx_resp_type";
    private static final String KEY_ERR_CODE = "wx_resp_err_code";

    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;

    /** One of the ConstantsAPI.COMMAND_* kinds. */
    public abstract int getType();

    /** Writes the kind, the error code and (in subclasses) the reply's own fields. */
    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt(KEY_ERR_CODE, errCode);
    }

    public void fromBundle(Bundle bundle) {
        errCode = bundle.getInt(KEY_ERR_CODE);
    }
}
