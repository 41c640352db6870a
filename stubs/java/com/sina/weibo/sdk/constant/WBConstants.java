/* Stand-in for the Weibo SDK's WBConstants (no registry serves it): the error codes of a Weibo share reply. */
package com.sina.weibo.sdk.constant;

public final class WBConstants {

    private WBConstants() {
    }

    public interface ErrorCode {
        int ERR_OK = 0;
        int ERR_CANCEL = 1;
        int ERR_FAIL = 2;
    }
}
