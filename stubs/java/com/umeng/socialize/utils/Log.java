/* Stand-in for Umeng share's Log utility (no registry serves it): hands on to android.util.Log. */
package com.umeng.socialize.utils;

public final class Log {

    private Log() {
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }
}
