/* Stand-in for the WeChat SDK's ConstantsAPI (no registry serves it): the kinds of reply, as BaseResp.getType gives them. */
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
    public static final int COMMAND_PAY_BY_WX = 3;

    private ConstantsAPI() {
    }
}
