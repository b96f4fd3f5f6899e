/*
 * Sets up the process-wide services when the application starts: the Alibaba cloud push channel
 * with its Huawei registration, JPush with a custom notification view, the native Alarm921UICtrl
 * core, sounds, device status and the "CONF" preferences store. Static helpers then let other code
 * bind or unbind a push account and create the native video repeater handle once. The handle
 * mPlayHandle and the flags isInitPlaying and isPlayV6 are static state shared with callers.
 * initPlayHandle reads spHelper, which onCreate assigns last, so initPlayHandle must not run
 * before onCreate has finished.
 */
package com.prinera.alarm921_2.service;

import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.api.DevStatus;
import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.ui.login.SystemParam;
import com.prinera.alarm921_2.utils.SharedPreferencesHelper;
import com.prinera.alarm921_2.utils.SoundHint;

import java.util.ArrayList;

public class Apps extends Application {

    private static final String TAG = "JPush";
    /**
     * Preferences store named "CONF"; it stays null until the end of onCreate.
     */
    private static SharedPreferencesHelper spHelper;
    /**
     * Native repeater handle, written from the worker thread that initPlayHandle starts, so a
     * caller cannot rely on it being set as soon as that method returns.
     */
    public static long mPlayHandle;
    /**
     * Guards initPlayHandle so only one handle is created; it is cleared again if the worker
     * thread's sleep is interrupted.
     */
    public static boolean isInitPlaying = false;
    /**
     * Cleared when no usable V6 address or port can be found, so callers can tell that V6 playback
     * is unavailable.
     */
    public static boolean isPlayV6 = true;

    /**
     * Synchronized so two callers cannot both pass the isInitPlaying check. The given address and
     * port are used only when the stored flag isAutoV6 is true; otherwise the stored V6 video
     * address and port replace them.
     */
    public static synchronized void initPlayHandle(String address, int port) {
        if (!isInitPlaying) {
            boolean isAutoV6 = (boolean) spHelper.getSharedPreference("isAutoV6", false);
            // Example: with isAutoV6 unset and no stored port, the default "0" parses to port 0,
            // and the check below rejects it and logs an error.
            if (!isAutoV6) {
                try {
                    address = (String) spHelper.getSharedPreference("V6VideoAddress", "");
                    port = Integer.valueOf((String) spHelper.getSharedPreference("V6VideoPort", "0"));
                }catch (Exception e){
                    // A stored port that is not a number turns V6 playback off and returns without
                    // creating a handle or touching isInitPlaying.
                    isPlayV6 = false;
                    return;
                }
            }
            if (TextUtils.isEmpty(address) || port == 0) {
                isInitPlaying = false;
                isPlayV6 = false;
                Log.e("PlayHandle", "ip or port is err.");
                return;
            }
            // Copied into final locals so the anonymous Runnable can capture them.
            final String finalAddress = address;
            final int finalPort = port;
            // The flag is set before the thread starts, so a second call cannot create a second handle.
            isInitPlaying = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.e("initPlayHandle", "address:" + finalAddress + "   port:" + finalPort);
                    // The native call runs off the calling thread, and the two-second sleep after
                    // it only delays the completion log.
                    mPlayHandle = Alarm921UICtrl.RepeaterLocal_New(finalAddress, finalPort);
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        isInitPlaying = false;
                    }
                    Log.e("TEST", "初始化Handle完成");
                }
            }).start();
        }
    }

    /**
     * Binds the given user name as the account on the Alibaba push service; success and failure
     * are only logged.
     */
    public static void bindUser2PushServer(final String user) {
        PushServiceFactory.getCloudPushService().bindAccount(user, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.e("Ali", "绑定" + user + "用户成功");
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                Log.e("Ali", "bind account " + user + " failed." + "errorCode: " + errorCode + ", errorMsg:" + errorMsg);
            }
        });

    }

    /**
     * Removes the account binding made by bindUser2PushServer; the outcome is only logged.
     */
    public static void unBindAccount() {
        Log.e("Ali", "unBindAccount: 解绑账户");
        PushServiceFactory.getCloudPushService().unbindAccount(new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.e("Ali", "unbind account" + " success" + "\n");
            }

            @Override
            public void onFailed(String errorCode, String errorMsg) {
                Log.e("Ali", "bind account" + " failed." + "errorCode: " + errorCode + ", errorMsg:" + errorMsg + "\n");
            }
        });

    }

    @Override
    public void onCreate() {
        Log.d(TAG, "[ExampleApplication] onCreate");
        super.onCreate();
        // The push channels are set up first, and the native core must be initialised before its
        // parameter sets and work mode are read below.
        initCloudChannel(this);
        initJpush();
        Alarm921UICtrl.Init(this, R.raw.cid_tranlate);
        SoundHint.InitSound(this);

        //转换工作模式
        ArrayList<SystemParam> params = new ArrayList<SystemParam>();
        // GetSysParamSet fills the list, and index 2 is the same set that
        // LoginActivity.isSetServer checks, so the list must hold at least three entries.
        Alarm921UICtrl.GetSysParamSet(params);
        SystemParam param = params.get(2);
        int workMode = Alarm921UICtrl.GetCurWorkmode();
        // In work mode 0 this set is switched to mode code 2 with fixed server domains, port 8888
        // for AS and port 9000 for MM.
        if (workMode == 0) {
            param.ModeCode = 2;
            param.ASDomain = "alarm-server.example";
            param.ASPort = 8888;
            param.MMDomain = "alarm-server.example";
            param.MMPort = 9000;
        }

        DevStatus.init();
        // Assigned after everything else, so initPlayHandle can only use the store once onCreate
        // has returned.
        spHelper = new SharedPreferencesHelper(this, "CONF");

    }

    /**
     * Configures JPush with a custom notification view built from the notification layout, using
     * vibration and lights by default, and keeps at most 5 recent notifications.
     */
    private void initJpush() {
        JPushInterface.setDebugMode(false);

        JPushInterface.init(this);
        CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(this, R.layout.notification, R.id.Not_Icon, R.id.Not_Title, R.id.Not_Text);
        builder.statusBarDrawable = R.drawable.ic_launcher;
        builder.layoutIconDrawable = R.drawable.ic_launcher;
        builder.notificationDefaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        JPushInterface.setPushNotificationBuilder(1, builder);
        JPushInterface.setPushNotificationBuilder(0, builder);
        JPushInterface.setPushNotificationBuilder(1, builder);
        JPushInterface.setLatestNotifactionNumber(this, 5);

        JPushInterface.init(this);            // 初始化 JPush
    }

    /**
     * Initialises the Alibaba push SDK and registers this device, logging the result, then
     * registers the Huawei channel on the same context.
     */
    private void initCloudChannel(Context applicationContext) {
        PushServiceFactory.init(applicationContext);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.d("Ali", "init cloudchannel success");
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.d("Ali", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
        HuaWeiRegister.register(applicationContext);

    }
}
