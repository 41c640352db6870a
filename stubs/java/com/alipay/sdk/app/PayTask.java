/* Stand-in for the Alipay SDK's PayTask (no registry serves it; no Alipay client here): billing stays unpaid, every payment answers "user cancelled" (resultStatus 6001) in the SDK's resultStatus={..};memo={..};result={..} form. */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /**
     * What pay() answers. Package-visible on purpose: the app cannot change it; only a test helper
     * placed in this package among the test sources can (e.g. to answer resultStatus={9000}).
     */
    static String answer = "resultStatus={6001};memo={用户取消};result={}";

    public PayTask(Activity activity) {
    }

    /** Pays the signed order string; here it never pays and answers {@link #answer}. Runs on the caller's (worker) thread. */
    public String pay(String payInfo, boolean isShowPayLoading) {
        return answer;
    }
}
