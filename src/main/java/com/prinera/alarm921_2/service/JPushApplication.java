/*
 * Application subclass that, when the process starts, sets up push messaging with a custom
 * vibrate-and-lights notification layout, then initializes the alarm UI controller and sound
 * hints.
 */
package com.prinera.alarm921_2.service;

import android.app.Application;
import android.app.Notification;
import android.util.Log;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.utils.SoundHint;

public class JPushApplication extends Application {
	private static final String TAG = "JPush";

	@Override
	public void onCreate() {
		Log.d(TAG, "[ExampleApplication] onCreate");
		super.onCreate();
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
		// Maps the icon, title and text views of R.layout.notification so pushed notifications
		// render in the app's own layout.
		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(
				this, R.layout.notification, R.id.Not_Icon, R.id.Not_Title,
				R.id.Not_Text);

		builder.statusBarDrawable = R.drawable.ic_launcher;
		builder.layoutIconDrawable = R.drawable.ic_launcher;
		builder.notificationDefaults = Notification.DEFAULT_VIBRATE
				| Notification.DEFAULT_LIGHTS; // 震动与指示灯
		JPushInterface.setPushNotificationBuilder(1, builder);
		// Builder id 0 is the default, so pushes naming no builder also use this layout.
		JPushInterface.setPushNotificationBuilder(0, builder);
		JPushInterface.setPushNotificationBuilder(1, builder);
		// Keeps at most five push notifications shown at once.
		JPushInterface.setLatestNotifactionNumber(this, 5);
		Alarm921UICtrl.Init(this, R.raw.cid_tranlate);
		SoundHint.InitSound(this.getApplicationContext());
	}
}
