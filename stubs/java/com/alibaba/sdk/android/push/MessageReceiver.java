/* Stand-in for Alibaba push's MessageReceiver (no registry serves it; no push server here): a BroadcastReceiver that turns the broadcasts a push service sends into onMessage / onNotification / onNotificationOpened. Nothing here sends them; a test or tool sends the broadcast itself. */
package com.alibaba.sdk.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.sdk.android.push.notification.CPushMessage;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Broadcasts understood (declare them in the receiver's intent-filter):
 * <ul>
 * <li>{@link #ACTION_RECEIVE} with {@link #EXTRA_TYPE} {@link #TYPE_MESSAGE}: a message,
 * extras {@link #EXTRA_MESSAGE_ID}, {@link #EXTRA_TITLE}, {@link #EXTRA_CONTENT} → onMessage;</li>
 * <li>{@link #ACTION_RECEIVE} with {@link #EXTRA_TYPE} {@link #TYPE_NOTIFICATION}: a notification
 * shown, extras {@link #EXTRA_TITLE}, {@link #EXTRA_SUMMARY}, {@link #EXTRA_EXTRA_MAP} (a JSON object
 * of strings) → onNotification;</li>
 * <li>{@link #ACTION_NOTIFICATION_OPENED}: the user opened a notification, the same extras →
 * onNotificationOpened, which gets the extra map as the JSON text.</li>
 * </ul>
 */
public abstract class MessageReceiver extends BroadcastReceiver {

    public static final String ACTION_RECEIVE = "com.alibaba.sdk.android.push.RECEIVE";
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.push2.action.NOTIFICATION_OPENED";

    public static final String EXTRA_TYPE = "type";
    public static final String TYPE_MESSAGE = "message";
    public static final String TYPE_NOTIFICATION = "notification";
    public static final String EXTRA_MESSAGE_ID = "messageId";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_SUMMARY = "summary";
    public static final String EXTRA_EXTRA_MAP = "extraMap";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            onNotificationOpened(context, intent.getStringExtra(EXTRA_TITLE),
                    intent.getStringExtra(EXTRA_SUMMARY), intent.getStringExtra(EXTRA_EXTRA_MAP));
        } else if (ACTION_RECEIVE.equals(action)) {
            if (TYPE_MESSAGE.equals(intent.getStringExtra(EXTRA_TYPE))) {
                CPushMessage message = new CPushMessage();
                message.setMessageId(intent.getStringExtra(EXTRA_MESSAGE_ID));
                message.setTitle(intent.getStringExtra(EXTRA_TITLE));
                message.setContent(intent.getStringExtra(EXTRA_CONTENT));
                onMessage(context, message);
            } else if (TYPE_NOTIFICATION.equals(intent.getStringExtra(EXTRA_TYPE))) {
                onNotification(context, intent.getStringExtra(EXTRA_TITLE),
                        intent.getStringExtra(EXTRA_SUMMARY), toMap(intent.getStringExtra(EXTRA_EXTRA_MAP)));
            }
        }
    }

    private static Map<String, String> toMap(String json) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        JSONObject obj = json == null ? null : JSON.parseObject(json);
        if (obj != null) {
            for (String key : obj.keySet()) {
                map.put(key, obj.getString(key));
            }
        }
        return map;
    }

    protected void onMessage(Context context, CPushMessage message) {
    }

    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    }
}
