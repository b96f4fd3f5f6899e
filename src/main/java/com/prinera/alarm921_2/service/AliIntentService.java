/*
 * Receives messages and notifications from the Aliyun push SDK. Each message raises a system
 * notification titled with the message title. If AlarmBackgroundService is running, the content
 * then goes to the native controller. Otherwise its CID is cut from a trailing *XXXX* pattern to
 * play a sound hint directly, and the content is stored through JPushReceiver.addNewPushLog. The
 * notification callbacks only log what they receive.
 */
package com.prinera.alarm921_2.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.alibaba.sdk.android.push.AliyunMessageIntentService;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.ui.sykj.MainSykjActivity;
import com.prinera.alarm921_2.utils.SoundHint;

import java.util.Map;

public class AliIntentService extends AliyunMessageIntentService {

    private static final String TAG = "AliIntentService";
    private static final String REC_TAG = "Ali";

    @Override
    protected void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
        // 处理推送通知
        Log.e(REC_TAG, "收到一条推送通知 ： " + title + ", summary:" + summary);
    }

    @Override
    protected void onMessage(Context context, CPushMessage cPushMessage) {
        // 处理推送消息
    	String Str = cPushMessage.getContent();
        Log.e(REC_TAG, "收到一条推送消息 ： " + cPushMessage.getTitle() + ", content:" + Str);
        // Any exception during handling is caught and logged with a fixed text, including a null
        // content on the fallback path, so the callback returns normally.
        try {
            sendNotification(cPushMessage.getTitle());

            System.out.println("收到了通知:"+ Str);
            // While the service runs, the raw string goes to the controller whole; the sound and
            // log handling below applies only when it does not.
            if( AlarmBackgroundService.isServiceStart() )
            {
            	Alarm921UICtrl.HandleExternAlarmInfoStr(Str);
            	System.out.println("HandleExternAlarmInfoStr");
            }
            else
            {
            	// Sounds are initialized here with this context because the hint is played
            	// directly on this path.
            	SoundHint.InitSound(context);
                int Len = Str.length();
                if(Len >= 6)
                {
                    // Same CID cut as in AlarmBackgroundService.HandleAlarmLog, e.g. "AB*1401*"
                    // gives "1401".
                    if( Str.charAt(Len - 1) == '*' && Str.charAt(Len - 1 - 5) == '*')
                    {
                         String Cid = Str.substring(Len - 1 - 4, Len - 1);
                         System.out.println("Jpush Alarm Info CID:" + Cid);
                         AlarmBackgroundService.HandleAlarmCID(Cid);
                    }
                }
                JPushReceiver.addNewPushLog(Str);
            }
        } catch (Exception e) {
            Log.e(REC_TAG, "Ali数据解析失败!" );
        }
    }
    /**
     * Starts at 1000 and grows by one per notification, so each notification gets its own ID under
     * tag "sAnChu" and does not replace earlier ones. The counter restarts when the process does.
     */
    private static int notifyNum = 1000;
    private void sendNotification(String content) {
        NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        Intent resultIntent = new Intent(this, MainSykjActivity.class);
        resultIntent.putExtra("K", "sAnChu");
        // With these flags, an existing MainSykjActivity is reused and the activities above it are
        // cleared, instead of stacking a new copy.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        // Request code 0 and equal intents make every notification share one PendingIntent. The
        // extras are the same each time, so tapping any notification opens the activity the same
        // way.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);

        builder.setContentTitle("报警服务").setContentText(content)
                .setSmallIcon(R.drawable.ic_launcher).setContentIntent(
                resultPendingIntent).setAutoCancel(true);

        Notification notification = builder.build();
        try {

            // A failure to post is printed and ignored, so onMessage still goes on to handle the
            // content.
            notiManager.notify("sAnChu", notifyNum++, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onNotificationOpened(Context context, String title, String summary, String extraMap) {
        // 处理推送通知打开
        Log.e(REC_TAG, "onNotificationOpened ： " + " : " + title + " : " + summary + " : " + extraMap);
    }

    @Override
    protected void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
        Log.e(REC_TAG, "onNotificationClickedWithNoAction ： " + " : " + title + " : " + summary + " : " + extraMap);
    }

    @Override
    protected void onNotificationRemoved(Context context, String messageId) {
        Log.e(REC_TAG, "onNotificationRemoved ： " + messageId);
    }

    @Override
    protected void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
        Log.e(REC_TAG, "onNotificationReceivedInApp ： " + " : " + title + " : " + summary + "  " + extraMap + " : " + openType + " : " + openActivity + " : " + openUrl);
    }
}
