/* Stand-in for Alibaba push's CommonCallback (no registry serves it): the outcome of a push-service call, given on the main thread. */
package com.alibaba.sdk.android.push;

public interface CommonCallback {

    void onSuccess(String response);

    void onFailed(String errorCode, String errorMessage);
}
