/*
 * Drives the app's push handling: JPush broadcasts, Aliyun message and popup intents, and the
 * login and exit paths that set and clear push tags and the bound account. An alarm push goes
 * straight into the core's alarm log once AlarmBackgroundService has been created. Without the
 * service, it waits in JPushReceiver's list until MainSykjActivity opens, and the alarm sound
 * plays in both cases. setUp resets the core, the service's static fields, the kept pushes and the
 * played sounds. tearDown closes every screen opened through open, newest first, and destroys the
 * service if one was created.
 */
package com.prinera.alarm921_2.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.google.gson.JsonObject;
import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.service.Alarm921UICtrlNotify;
import com.prinera.alarm921_2.service.AlarmBackgroundService;
import com.prinera.alarm921_2.service.AliIntentService;
import com.prinera.alarm921_2.service.JPushReceiver;
import com.prinera.alarm921_2.standin.ShadowAlarm921UICtrl;
import com.prinera.alarm921_2.standin.StandInData;
import com.prinera.alarm921_2.ui.PopupPush.AliPopupPushActivity;
import com.prinera.alarm921_2.ui.login.LoginActivity;
import com.prinera.alarm921_2.ui.login.SystemParam;
import com.prinera.alarm921_2.ui.sykj.AlarmLogInfo;
import com.prinera.alarm921_2.ui.sykj.MainSykjActivity;
import com.prinera.alarm921_2.utils.SoundHint;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/** The push jobs: JPush and Aliyun pushes, opening a notice, tagging on login and untagging on exit. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushJobsTest {
    /** CID 1131 (event 131) has hint 0, R.raw.alarm. */
    private static final String ALERT = "客厅报警主机 防区3 *1131*";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller opened through open, which tearDown closes in reverse order.
     */
    private final ArrayList<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();
    /**
     * Set only by startService. It stays null in tests that run without the service, and tearDown
     * then skips it.
     */
    private ServiceController<AlarmBackgroundService> service;

    /** The stand-in's state and the app's kept pushes survive from test to test: start afresh. */
    @Before
    public void setUp() throws Exception {
        ShadowAlarm921UICtrl.reset();
        // The core is initialised again with the CID translation resource after the reset, before
        // any push is sent.
        Alarm921UICtrl.Init(app, R.raw.cid_tranlate);
        // the service's statics outlive the screens and services of earlier test classes
        Field started = AlarmBackgroundService.class.getDeclaredField("m_IsServiceStart");
        started.setAccessible(true);
        started.set(null, false);
        Field notifies = AlarmBackgroundService.class.getDeclaredField("m_NotifyMap");
        notifies.setAccessible(true);
        // A new empty map, so listeners registered by screens of earlier classes are not carried
        // over.
        notifies.set(null, new HashMap<Integer, Alarm921UICtrlNotify>());
        // Pushes kept from an earlier test would break the exact list comparisons below.
        JPushReceiver.GetNewJPushLogList().clear();
        sounds().clearPlayed();
    }

    /** Ends the screens without sending the app to the background, and the service. */
    @After
    public void tearDown() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            MainSykjActivity.ChangePauseStat(MainSykjActivity.PAUSE_STAT_NO_PAUSE);
            screens.get(i).close();
        }
        if (service != null) {
            service.destroy();
        }
    }

    /**
     * Only create is called, with no startCommand. That is enough for pushes to reach the alarm
     * log directly.
     */
    private void startService() {
        service = Robolectric.buildService(AlarmBackgroundService.class).create();
    }

    /**
     * Records the controller so that tearDown closes it. The intent i may be null, as it is for
     * the main screen.
     */
    private <T extends Activity> ActivityController<T> open(Class<T> cls, Intent i) {
        ActivityController<T> c = Robolectric.buildActivity(cls, i).setup();
        screens.add(c);
        return c;
    }

    /**
     * Runs the main-looper tasks that fall due within ms of simulated time. idle(0) runs only what
     * is due now.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Adds the app's package as a category and the alert text as EXTRA_ALERT. idle(0) then
     * delivers the queued broadcast before the caller checks anything.
     */
    private void jpush(String action, String alert) {
        Intent i = new Intent(action);
        i.addCategory(app.getPackageName());
        i.putExtra(JPushInterface.EXTRA_ALERT, alert);
        app.sendBroadcast(i);
        idle(0);
    }

    private static ShadowSoundPool sounds() throws Exception {
        Field f = SoundHint.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        return shadowOf((SoundPool) f.get(null));
    }

    /**
     * Copies the texts of the core's alarm log from index 0, so tests compare plain string lists.
     */
    private static ArrayList<String> alarmLog() {
        ArrayList<AlarmLogInfo> log = new ArrayList<AlarmLogInfo>();
        Alarm921UICtrl.GetAlarmLog(log, 0);
        ArrayList<String> texts = new ArrayList<String>();
        for (AlarmLogInfo a : log) {
            texts.add(a.StrInfo);
        }
        return texts;
    }

    /**
     * Activities started through the application context are queued on the application's shadow,
     * not on an activity's.
     */
    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * With the service created, the push lands in the alarm log at once and nothing is kept for
     * later.
     */
    @Test
    public void jpushAlarmWithServiceGoesToAlarmLogAndSounds() throws Exception {
        startService();
        jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED, ALERT);
        idle(100);

        assertEquals(Collections.singletonList(ALERT), alarmLog());
        assertTrue(JPushReceiver.GetNewJPushLogList().isEmpty());
        assertTrue(sounds().wasResourcePlayed(R.raw.alarm));
    }

    /**
     * Without the service, the alarm only sounds and is kept in JPushReceiver's list. Opening the
     * main screen moves it into the alarm log and empties the list.
     */
    @Test
    public void jpushAlarmWithoutServiceSoundsAndIsHandedOnWhenMainResumes() throws Exception {
        jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED, ALERT);

        assertTrue(sounds().wasResourcePlayed(R.raw.alarm));
        assertEquals(Collections.emptyList(), alarmLog());
        assertEquals(Collections.singletonList(ALERT), JPushReceiver.GetNewJPushLogList());

        open(MainSykjActivity.class, null);
        assertEquals(Collections.singletonList(ALERT), alarmLog());
        assertTrue(JPushReceiver.GetNewJPushLogList().isEmpty());
    }

    /**
     * The first notice is opened after a pause with PAUSE_STAT_NO_PAUSE forced, and it starts the
     * login screen and clears the posted notification. The second follows an ordinary resume and
     * pause, and it brings back the main screen.
     */
    @Test
    public void jpushNoticeOpenedShowsLoginOrBackgroundMainAndClearsNotices() {
        ActivityController<MainSykjActivity> main = open(MainSykjActivity.class, null);
        MainSykjActivity.ChangePauseStat(MainSykjActivity.PAUSE_STAT_NO_PAUSE);
        main.pause();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(1, new Notification());
        jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, ALERT);
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(0, shadowOf(nm).size());

        main.resume().pause();
        jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, ALERT);
        assertEquals(MainSykjActivity.class.getName(), nextActivity().getComponent().getClassName());
        main.resume();
    }

    /**
     * Builds AliIntentService with the message action, title and content, and runs a single
     * startCommand.
     */
    private void aliMessage(String title, String content) {
        Intent i = new Intent(app, AliIntentService.class).setAction(AliyunMessageIntentService.ACTION_MESSAGE)
                .putExtra(AliyunMessageIntentService.EXTRA_TITLE, title)
                .putExtra(AliyunMessageIntentService.EXTRA_CONTENT, content);
        Robolectric.buildService(AliIntentService.class, i).create().startCommand(0, 1);
    }

    /**
     * A message posts a notification whose text is its title, plays the alarm sound, and is kept
     * like a JPush alarm. Once the service exists, the next message goes to the alarm log instead,
     * while the earlier kept entry stays in the list.
     */
    @Test
    public void aliMessageNotifiesWithTitleThenIsHandledLikeJPush() throws Exception {
        aliMessage("入侵报警", ALERT);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        assertEquals("入侵报警", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
        assertTrue(sounds().wasResourcePlayed(R.raw.alarm));
        assertEquals(Collections.singletonList(ALERT), JPushReceiver.GetNewJPushLogList());
        assertEquals(Collections.emptyList(), alarmLog());

        startService();
        aliMessage("火警", "厨房 *1110*");
        assertEquals(2, shadowOf(nm).size());
        assertEquals(Collections.singletonList("厨房 *1110*"), alarmLog());
        assertEquals(Collections.singletonList(ALERT), JPushReceiver.GetNewJPushLogList());
    }

    /**
     * During create alone, the popup starts the login screen and finishes itself. The cid value
     * travels inside the extras bundle.
     */
    @Test
    public void aliPopupOpensLoginAndCloses() {
        Bundle extras = new Bundle();
        extras.putString("cid", "1131");
        Intent i = new Intent(app, AliPopupPushActivity.class)
                .putExtra(AliyunMessageIntentService.EXTRA_TITLE, "入侵报警")
                .putExtra(AliyunMessageIntentService.EXTRA_CONTENT, ALERT)
                .putExtra(AliyunMessageIntentService.EXTRA_EXTRAS, extras);
        AliPopupPushActivity popup = Robolectric.buildActivity(AliPopupPushActivity.class, i).create().get();

        assertEquals(LoginActivity.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
        assertTrue(popup.isFinishing());
    }

    /**
     * Logs in with the first account against the configured host and port, then opens the main
     * screen with the intent that login started. That tags JPush with the user name and binds it
     * as the Aliyun account. Back and the positive button end the session, and after the pause
     * JPush is stopped and the account reads null.
     */
    @Test
    public void loginTagsAndBindsAccountAndExitUnbindsAndStopsPush() {
        JsonObject server = StandInData.root().getAsJsonObject("server");
        JsonObject account = StandInData.root().getAsJsonArray("accounts").get(0).getAsJsonObject();
        String user = account.get("user").getAsString();
        SystemParam p = new SystemParam(2);
        p.AMDomain = server.get("host").getAsString();
        p.AMPort = server.get("port").getAsInt();
        Alarm921UICtrl.SetSysParam(p);
        startService();
        LoginActivity login = open(LoginActivity.class, null).get();
        ((EditText) login.findViewById(R.id.Et_Alogin_User)).setText(user);
        ((EditText) login.findViewById(R.id.Et_Alogin_Pwd)).setText(account.get("password").getAsString());
        login.findViewById(R.id.Btn_Alogin_Login).performClick();
        // One second of looper time for the login reply and the start of the main screen.
        idle(1000);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainSykjActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainSykjActivity> main = open(MainSykjActivity.class, next);
        assertEquals(Collections.singleton(user), JPushInterface.getTags());
        assertFalse(JPushInterface.isPushStopped(app));
        assertEquals(user, PushServiceFactory.getCloudPushService().getAccount());

        main.get().findViewById(R.id.Back).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(main.get().isFinishing());
        main.pause();
        assertTrue(JPushInterface.isPushStopped(app));
        assertEquals(null, PushServiceFactory.getCloudPushService().getAccount());
    }
}
