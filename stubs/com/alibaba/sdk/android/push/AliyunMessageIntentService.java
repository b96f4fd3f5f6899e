// Stand-in for the Aliyun push SDK's com.alibaba.sdk.android.push.AliyunMessageIntentService. Each
// intent delivered to the service (ACTION_* below, with the EXTRA_* fields) is turned, on the
// delivering thread, into the callback the subclass overrides; then the service stops itself.
package com.alibaba.sdk.android.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.alibaba.sdk.android.push.notification.CPushMessage;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns each intent the service is started with into one of the six abstract callbacks, chosen by
 * the intent's action; a null intent, or one with any other action, calls none of them. Title and
 * content extras are passed on as given. The extras bundle becomes a map, which the opened and
 * no-action callbacks receive as a JSON string. After each start the service calls stopSelf for
 * that start id, and it cannot be bound.
 */
public abstract class AliyunMessageIntentService extends Service {

    public static final String ACTION_MESSAGE = "com.alibaba.sdk.android.push.action.MESSAGE";
    public static final String ACTION_NOTIFICATION = "com.alibaba.sdk.android.push.action.NOTIFICATION";
    public static final String ACTION_NOTIFICATION_OPENED = "com.alibaba.sdk.android.push.action.NOTIFICATION_OPENED";
    public static final String ACTION_NOTIFICATION_CLICKED_NO_ACTION = "com.alibaba.sdk.android.push.action.NOTIFICATION_CLICKED_NO_ACTION";
    public static final String ACTION_NOTIFICATION_REMOVED = "com.alibaba.sdk.android.push.action.NOTIFICATION_REMOVED";
    public static final String ACTION_NOTIFICATION_RECEIVED_IN_APP = "com.alibaba.sdk.android.push.action.NOTIFICATION_RECEIVED_IN_APP";
    /** Title of a message or notification. */
    public static final String EXTRA_TITLE = "title";
    /** Content of a message, summary of a notification. */
    public static final String EXTRA_CONTENT = "content";
    /** A Bundle of string extras of a notification. */
    public static final String EXTRA_EXTRAS = "extras";
    public static final String EXTRA_MESSAGE_ID = "messageId";
    public static final String EXTRA_OPEN_TYPE = "openType";
    public static final String EXTRA_OPEN_ACTIVITY = "openActivity";
    public static final String EXTRA_OPEN_URL = "openUrl";

    protected abstract void onNotification(Context context, String title, String summary, Map<String, String> extraMap);

    protected abstract void onMessage(Context context, CPushMessage cPushMessage);

    protected abstract void onNotificationOpened(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap);

    protected abstract void onNotificationRemoved(Context context, String messageId);

    protected abstract void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            onHandleIntent(intent);
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void onHandleIntent(Intent intent) {
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        Map<String, String> extras = extraMap(intent);
        String action = intent.getAction();
        if (ACTION_MESSAGE.equals(action)) {
            onMessage(this, new CPushMessage(title, content));
        } else if (ACTION_NOTIFICATION.equals(action)) {
            onNotification(this, title, content, extras);
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            onNotificationOpened(this, title, content, new JSONObject(extras).toString());
        } else if (ACTION_NOTIFICATION_CLICKED_NO_ACTION.equals(action)) {
            onNotificationClickedWithNoAction(this, title, content, new JSONObject(extras).toString());
        } else if (ACTION_NOTIFICATION_REMOVED.equals(action)) {
            onNotificationRemoved(this, intent.getStringExtra(EXTRA_MESSAGE_ID));
        } else if (ACTION_NOTIFICATION_RECEIVED_IN_APP.equals(action)) {
            onNotificationReceivedInApp(this, title, content, extras, intent.getIntExtra(EXTRA_OPEN_TYPE, 0),
                    intent.getStringExtra(EXTRA_OPEN_ACTIVITY), intent.getStringExtra(EXTRA_OPEN_URL));
        }
    }

    /** The EXTRA_EXTRAS bundle as a map, empty when there is none. */
    static Map<String, String> extraMap(Intent intent) {
        Map<String, String> map = new HashMap<String, String>();
        Bundle b = intent.getBundleExtra(EXTRA_EXTRAS);
        if (b != null) {
            for (String key : b.keySet()) {
                map.put(key, b.getString(key));
            }
        }
        return map;
    }
}
