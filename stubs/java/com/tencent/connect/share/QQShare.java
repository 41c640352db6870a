/* Stand-in for the QQ SDK's QQShare (no registry serves it): the keys of the Bundle given to Tencent.shareToQQ, and the plain "link with text" share type. */
package com.tencent.connect.share;

public final class QQShare {

    public static final String SHARE_TO_QQ_KEY_TYPE = "qq_share_type";
    public static final int SHARE_TO_QQ_TYPE_DEFAULT = 1;
    public static final String SHARE_TO_QQ_TITLE = "qq_share_title";
    public static final String SHARE_TO_QQ_SUMMARY = "qq_share_summary";
    public static final String SHARE_TO_QQ_TARGET_URL = "qq_share_target_url";
    public static final String SHARE_TO_QQ_APP_NAME = "qq_share_app_name";

    private QQShare() {
    }
}
