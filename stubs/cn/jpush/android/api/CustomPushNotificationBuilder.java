// Stand-in for the JPush SDK's cn.jpush.android.api.CustomPushNotificationBuilder: keeps the custom
// notification layout, its view ids and the drawables/defaults the app sets.
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder {

    public final int layout;
    public final int iconViewId;
    public final int titleViewId;
    public final int textViewId;
    public int statusBarDrawable;
    public int layoutIconDrawable;
    public int notificationDefaults;

    public CustomPushNotificationBuilder(Context context, int layout, int iconViewId, int titleViewId, int textViewId) {
        this.layout = layout;
        this.iconViewId = iconViewId;
        this.titleViewId = titleViewId;
        this.textViewId = textViewId;
    }
}
