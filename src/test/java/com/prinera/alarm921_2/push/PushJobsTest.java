package com.prinera.alarm921_2.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.service.AlarmBackgroundService;
import com.prinera.alarm921_2.service.AliIntentService;
import com.prinera.alarm921_2.service.JPushReceiver;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/** The push jobs: JPush and Aliyun pushes, opening a notice, tagging on login and untagging on exit. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    /** CID 1131 (event 131) has hint 0, R.raw.alarm. */
    private static final String ALERT = "客厅报警主机 防区3 *1131*";

    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<AlarmBackgroundService> service;

    @Before
    public void setUp() throws Exception {
        sounds().clearPlayed();
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
    }

    private void startService() {
        service = Robolectric.buildService(AlarmBackgroundService.class).create();
    }

    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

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

    private static ArrayList<String> alarmLog() {
        ArrayList<AlarmLogInfo> log = new ArrayList<AlarmLogInfo>();
        Alarm921UICtrl.GetAlarmLog(log, 0);
        ArrayList<String> texts = new ArrayList<String>();
        for (AlarmLogInfo a : log) {
            texts.add(a.StrInfo);
        }
        return texts;
    }

    private Intent nextActivity() {
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void jpushAlarmWithServiceGoesToAlarmLogAndSounds() throws Exception {
        startService();
        jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED, ALERT);
        idle(100);

        assertEquals(Collections.singletonList(ALERT), alarmLog());
        assertTrue(JPushReceiver.GetNewJPushLogList().isEmpty());
        assertTrue(sounds().wasResourcePlayed(R.raw.alarm));
    }

    @Test
    public void jpushAlarmWithoutServiceSoundsAndIsHandedOnWhenMainResumes() throws Exception {
        jpush(JPushInterface.ACTION_NOTIFICATION_RECEIVED, ALERT);

        assertTrue(sounds().wasResourcePlayed(R.raw.alarm));
        assertEquals(Collections.emptyList(), alarmLog());
        assertEquals(Collections.singletonList(ALERT), JPushReceiver.GetNewJPushLogList());

        Robolectric.buildActivity(MainSykjActivity.class).setup();
        assertEquals(Collections.singletonList(ALERT), alarmLog());
        assertTrue(JPushReceiver.GetNewJPushLogList().isEmpty());
    }

    @Test
    public void jpushNoticeOpenedShowsLoginOrBackgroundMainAndClearsNotices() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(1, new Notification());
        jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, ALERT);
        assertEquals(LoginActivity.class.getName(), nextActivity().getComponent().getClassName());
        assertEquals(0, shadowOf(nm).size());

        ActivityController<MainSykjActivity> main = Robolectric.buildActivity(MainSykjActivity.class).setup().pause();
        jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, ALERT);
        assertEquals(MainSykjActivity.class.getName(), nextActivity().getComponent().getClassName());
        main.resume();
    }

    @Test
    public void aliMessageNotifiesWithTitleThenSoundsAndIsKept() throws Exception {
        Intent i = new Intent(app, AliIntentService.class).setAction(AliyunMessageIntentService.ACTION_MESSAGE)
                .putExtra(AliyunMessageIntentService.EXTRA_TITLE, "入侵报警")
                .putExtra(AliyunMessageIntentService.EXTRA_CONTENT, ALERT);
        Robolectric.buildService(AliIntentService.class, i).create().startCommand(0, 1);

        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        assertEquals("入侵报警", shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentText().toString());
        assertTrue(sounds().wasResourcePlayed(R.raw.alarm));
        assertEquals(Collections.singletonList(ALERT), JPushReceiver.GetNewJPushLogList());
        JPushReceiver.GetNewJPushLogList().clear();
    }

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

    @Test
    public void loginTagsAndBindsAccountAndExitUnbindsAndStopsPush() {
        SystemParam p = new SystemParam(2);
        p.AMDomain = "127.0.0.1";
        p.AMPort = 8090;
        Alarm921UICtrl.SetSysParam(p);
        startService();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.Et_Alogin_User)).setText("13800138000");
        ((EditText) login.findViewById(R.id.Et_Alogin_Pwd)).setText("123456");
        login.findViewById(R.id.Btn_Alogin_Login).performClick();
        idle(1000);

        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainSykjActivity.class.getName(), next.getComponent().getClassName());
        ActivityController<MainSykjActivity> main = Robolectric.buildActivity(MainSykjActivity.class, next).setup();
        assertEquals(Collections.singleton("13800138000"), JPushInterface.getTags());
        assertFalse(JPushInterface.isPushStopped(app));
        assertEquals("13800138000", PushServiceFactory.getCloudPushService().getAccount());

        main.get().findViewById(R.id.Back).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(main.get().isFinishing());
        main.pause();
        assertTrue(JPushInterface.isPushStopped(app));
        assertEquals(null, PushServiceFactory.getCloudPushService().getAccount());
    }
}
