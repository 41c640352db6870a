/* Stand-in for Alibaba push's PushServiceFactory (no registry serves it; no push server here): init remembers the context; the one CloudPushService succeeds at every call, on the main thread, and keeps its device id in the app's SharedPreferences. */
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

/**
 * Every caller shares one static service, and init and register both store the application
 * context. Until a context is stored, getDeviceId returns null and register hands null to
 * onSuccess. The first id is a random UUID without dashes, saved with commit so that later calls
 * get the same id. bindTag ignores target and alias.
 */
public final class PushServiceFactory {

    private static final String PREFS = "cloud_push";
    private static final String DEVICE_ID = "device_id";

    private static final LocalPushService SERVICE = new LocalPushService();

    private PushServiceFactory() {
    }

    public static void init(Context context) {
        SERVICE.remember(context);
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }

    private static final class LocalPushService implements CloudPushService {

        private Context context;
        private String account;
        private final Set<String> tags = new LinkedHashSet<String>();

        synchronized void remember(Context given) {
            if (given != null) {
                context = given.getApplicationContext() != null ? given.getApplicationContext() : given;
            }
        }

        @Override
        public void register(Context given, CommonCallback callback) {
            remember(given);
            succeed(callback, getDeviceId());
        }

        @Override
        public synchronized String getDeviceId() {
            if (context == null) {
                return null;
            }
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String id = prefs.getString(DEVICE_ID, null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(DEVICE_ID, id).commit();
            }
            return id;
        }

        @Override
        public void bindAccount(String account, CommonCallback callback) {
            synchronized (this) {
                this.account = account;
            }
            succeed(callback, "success");
        }

        @Override
        public void bindTag(int target, String[] tags, String alias, CommonCallback callback) {
            synchronized (this) {
                if (tags != null) {
                    this.tags.addAll(Arrays.asList(tags));
                }
            }
            succeed(callback, "success");
        }

        private static void succeed(final CommonCallback callback, final String response) {
            if (callback == null) {
                return;
            }
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(response);
                }
            });
        }
    }
}
