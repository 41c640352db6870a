/* Stand-in for Alibaba push's CloudPushService (no registry serves it; no push server here): registration, account and tag binding succeed; the device id stays the same across runs. */
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {

    /** Succeeds, with the device id as the response. */
    void register(Context context, CommonCallback callback);

    /** This install's device id, or null while the service has no context (before init or register). */
    String getDeviceId();

    /** Succeeds ("success") and remembers the account. */
    void bindAccount(String account, CommonCallback callback);

    /** Succeeds ("success") and remembers the tags. */
    void bindTag(int target, String[] tags, String alias, CommonCallback callback);
}
