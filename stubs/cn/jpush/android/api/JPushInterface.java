// Stand-in for the JPush SDK's cn.jpush.android.api.JPushInterface (JPush push service).
// No JPush server is reachable here: it keeps what the app tells it (tags, alias, builders, stopped
// or not) and a push reaches the app as the broadcast JPushReceiver is registered for, using the
// action and extra names below.
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    private static boolean s_DebugMode;
    private static Context s_Context;
    private static final Map<Integer, CustomPushNotificationBuilder> s_Builders = new HashMap<Integer, CustomPushNotificationBuilder>();
    private static int s_LatestNotificationNumber;
    private static String s_Alias;
    private static Set<String> s_Tags = new LinkedHashSet<String>();
    private static boolean s_Stopped;

    public static void setDebugMode(boolean debug) {
        s_DebugMode = debug;
    }

    public static void init(Context context) {
        s_Context = context.getApplicationContext();
    }

    public static void setPushNotificationBuilder(Integer id, CustomPushNotificationBuilder builder) {
        s_Builders.put(id, builder);
    }

    /**
     * Only stored: unlike JPush, which keeps at most maxNum of its latest notifications, this stub
     * limits no notifications by it.
     */
    public static void setLatestNotifactionNumber(Context context, int maxNum) {
        s_LatestNotificationNumber = maxNum;
    }

    /** A null alias or tag set leaves the kept one unchanged. */
    public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
        if (alias != null) {
            s_Alias = alias;
        }
        if (tags != null) {
            s_Tags = new LinkedHashSet<String>(tags);
        }
        // The callback always gets 0, at once and on the calling thread; JPush answers later, once
        // its server replies.
        if (callback != null) {
            callback.gotResult(0, s_Alias, s_Tags);
        }
    }

    public static void resumePush(Context context) {
        s_Stopped = false;
    }

    public static void stopPush(Context context) {
        s_Stopped = true;
    }

    public static boolean isPushStopped(Context context) {
        return s_Stopped;
    }

    public static String getAlias() {
        return s_Alias;
    }

    public static Set<String> getTags() {
        return s_Tags;
    }

    /** The stand-in posts no notifications of its own, so it clears every notification the app shows. */
    public static void clearAllNotifications(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }
}
