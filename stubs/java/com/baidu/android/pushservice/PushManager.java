/* Stand-in for Baidu push (no registry serves it): starting the push work registers at once and succeeds; nothing here sends notifications. */
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

    /** Registers this app with the push service under the api key; registration always succeeds. */
    public static void startWork(Context context, int loginType, String apiKey) {
        Log.i("PushManager", "registered " + context.getPackageName() + " with api key " + apiKey
                + " (login type " + loginType + ")");
    }
}
