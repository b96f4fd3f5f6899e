/*
 * Receives JPush broadcasts and handles them by action: custom messages are printed, incoming
 * notifications are treated as alarm reports, and a tapped notification brings the user back into
 * the app. When AlarmBackgroundService is running, alarm alerts go to the native core. Otherwise
 * the receiver extracts the alarm code itself and keeps the text in a static list that other code
 * reads through GetNewJPushLogList.
 */
package com.prinera.alarm921_2.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.ui.login.LoginActivity;
import com.prinera.alarm921_2.ui.sykj.MainSykjActivity;
import com.prinera.alarm921_2.utils.SoundHint;

import java.util.ArrayList;

public class JPushReceiver extends BroadcastReceiver {

	/**
	 * Static list of alert texts received while the background service was not running; this class
	 * only appends to it, and GetNewJPushLogList hands out the list itself.
	 */
	private static ArrayList<String> m_NewJPushLogList = new ArrayList<String>();
	public static ArrayList<String> GetNewJPushLogList(){
		return m_NewJPushLogList;
	}

	public static void addNewPushLog(String log){
		m_NewJPushLogList.add(log);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		System.out.println("JPUSH Recver===========");
		Bundle bundle = intent.getExtras();

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			//注册ID不做处理
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			System.out.println("收到了自定义消息。消息内容是：" + bundle.getString(JPushInterface.EXTRA_MESSAGE));
		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			String Str = intent.getExtras().getString(JPushInterface.EXTRA_ALERT);
			System.out.println("收到了通知:" + Str);
			// With the service running, the native core parses the whole alert, and the text is
			// not added to the log list.
			if(AlarmBackgroundService.isServiceStart()) {
				Alarm921UICtrl.HandleExternAlarmInfoStr(Str);
				System.out.println("HandleExternAlarmInfoStr");
			}else {
				SoundHint.InitSound(context);
				int Len = Str.length();
				
				//报警信息的格式是******5555*
				if(Len>=6){
					// The alert must end in a four-character code wrapped in asterisks. Example:
					// "******5555*" has length 11; index 10 and index 5 are '*', so substring(6,
					// 10) yields "5555".
					if((Str.charAt(Len-1) == '*')&&(Str.charAt(Len-1-5) == '*')) {
						String Cid = Str.substring(Len-1-4,Len-1);
						System.out.println("Jpush Alarm Info CID:"+Cid);
						AlarmBackgroundService.HandleAlarmCID(Cid);						
					}
				}

				// The text is added even when it does not match the alarm pattern.
				m_NewJPushLogList.add(Str);
			}
		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			System.out.println("用户点击打开了通知");
			if(MainSykjActivity.IsBackground()) {
				//用户在主程序在后台运行时，返回到前台
				Intent i = new Intent(context, MainSykjActivity.class);  //自定义打开的界面
	            // NEW_TASK is required because this context belongs to a receiver, not an
	            // activity.
	            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}else {
				Intent i = new Intent(context, LoginActivity.class);  //登录界面
	            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
			

			// All of this app's JPush notifications are cleared once one of them has been opened.
			JPushInterface.clearAllNotifications(context);
		}
	}
}
