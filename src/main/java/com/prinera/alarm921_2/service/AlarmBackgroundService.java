/*
 * Drives the native alarm controller from an Android service and routes its alarm logs. A static
 * Handler ticks every 20 ms, passing a millisecond clock to Alarm921UICtrl.OnTime and resending
 * the date once over 60000 ms have passed. OnNotify reads one output snapshot and hands it to
 * every listener in a static map. The service is one of those listeners: when the log change count
 * moves, it fetches new logs, plays a sound hint per alarm code and forwards each log to the pager
 * or to the handle set by SetAlarmHandle. onCreate starts this once, guarded by a static flag, and
 * onDestroy undoes it.
 */
package com.prinera.alarm921_2.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.jni.Alarm921UICtrlOutput;
import com.prinera.alarm921_2.ui.sykj.AlarmControlPager;
import com.prinera.alarm921_2.ui.sykj.AlarmLogHandle;
import com.prinera.alarm921_2.ui.sykj.AlarmLogInfo;
import com.prinera.alarm921_2.ui.sykj.MainSykjActivity;
import com.prinera.alarm921_2.utils.SoundHint;
import com.prinera.alarm921_2.utils.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class AlarmBackgroundService extends Service implements Alarm921UICtrlNotify , AlarmLogHandle , BackgroundService.OnNofityIF  {
		/**
		 * ID this instance got from AddAlarm921UICtrlNotify in onCreate, used to unregister in
		 * onDestroy.
		 */
		private int m_NotifyID;
		ArrayList < AlarmLogInfo > m_LogArrayList = new ArrayList <AlarmLogInfo>();
		/**
		 * Keys come from an ever-increasing counter, so registering the same listener twice adds
		 * two entries, and it is then called twice per notify.
		 */
		private static HashMap<Integer, Alarm921UICtrlNotify> m_NotifyMap = new HashMap <Integer , Alarm921UICtrlNotify >();
		private static int                            m_NextNotifyID = 0;
		/**
		 * This one object is passed to every listener on each notify.
		 */
		private static Alarm921UICtrlOutput			  m_Output = new Alarm921UICtrlOutput ();
	    private static int 						      m_iTimer = 0;
		private static int							  m_LastTimer = 0;
		private int 								  m_LastAlarmLogChangedCnt;
		private static AlarmLogHandle				  m_AlarmLogHandle = null;
		private static boolean                        m_IsServiceStart = false;
		private static int CreateNotifiyID()
		{
		    return  m_NextNotifyID++;
		}
		public static void OnNotify()
		{
			// Listeners are called only when GetOutput returns 0.
			if(Alarm921UICtrl.GetOutput(m_Output) == 0)
			{
				Iterator<Integer> iter = m_NotifyMap.keySet().iterator();
			    while (iter.hasNext()) 
			    {
			    	Object key = iter.next();
			    	Alarm921UICtrlNotify   Notify  = m_NotifyMap.get(key);
			    	Notify.OnOuputChange(m_Output);
			    }
			}
		}
		
		@SuppressLint("HandlerLeak")
		private static Handler              m_Handler = new Handler()
		{
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
					default:
					{
					}
					break;
					case 0:
					{
						// Both times are in milliseconds. Example: a last push at 1,000,000 and a
						// current time of 1,060,001 give 60,001 > 60,000, so the date is sent and
						// 1,060,001 becomes the new mark. Both start at 0, so the date first goes
						// out on the second tick if the clock already exceeds 60000.
						if(m_iTimer - m_LastTimer > 60000)
						{
							m_LastTimer = m_iTimer;
							Alarm921UICtrl.SetDate(Tools.GetCurDate());
						}
						// The tick requeues itself before doing its work, so it keeps running
						// until onDestroy removes message 0.
						sendEmptyMessageDelayed(0, 20);
						long Time = System.nanoTime();
						// Converts nanoseconds to milliseconds, e.g. 3,500,000,000 ns becomes
						// 3500.
						Time /= 1000000;
						Alarm921UICtrl.OnTime((int)Time);
						m_iTimer = (int)Time;
					}
					break;
				}
			}
		};
		public static void SetAlarmHandle(AlarmLogHandle Handle)
		{
			 m_AlarmLogHandle = Handle;
		}
		public static void CanncelAlarmHandle()
		{
			m_AlarmLogHandle = null;
		}
		/**
		 * Returns -1 for a null listener without storing it.
		 */
		public static int AddAlarm921UICtrlNotify(Alarm921UICtrlNotify Notify)
		{
			 int NotifyID;
			 if(Notify == null)
			 {
				 NotifyID = -1;
			 }
			 else
			 {
				 NotifyID = CreateNotifiyID();
				 m_NotifyMap.put(NotifyID, Notify);
			 }
			 return NotifyID;
		}
		public static void DeleteAlarm921UICtrlNotify(int NotifyID)
		{
			m_NotifyMap.remove(NotifyID);
		}
		public static boolean isServiceStart()
		{
			return m_IsServiceStart;
		}
		
		@Override
        public void onCreate() 
        {  
        		// The flag is static, so a second create while already started skips registration
        		// and does not start a second tick loop.
        		if(!m_IsServiceStart)
        		{
        			 System.out.println("AlarmBackgroundService onCreate");
 			         BackgroundService.SetOnNotfiyCallback(this);
 			         m_IsServiceStart = true;
 			         m_NotifyID = AddAlarm921UICtrlNotify(this);
 			         m_Handler.sendEmptyMessage(0);
        			 MainSykjActivity.SetPushTag(getApplicationContext());
        		}
                super.onCreate();  
        }
		
		@Override
        public void onDestroy() {  
			    System.out.println("AlarmBackgroundService onDestroy");
			    // Stops the tick, saves parameters and unregisters this listener; resetting the
			    // flag lets a later onCreate start again.
			    m_IsServiceStart = false;
			    m_Handler.removeMessages(0);
			    Alarm921UICtrl.SaveParam();
			    DeleteAlarm921UICtrlNotify(m_NotifyID);
                super.onDestroy();  
        }  
		
		
		@Override  
        public int onStartCommand(Intent intent, int flags, int startId) { 
			 System.out.println("onStartCommand");
                 return super.onStartCommand(intent, flags, startId);  
        }  
		 
		 @Override 
		 public boolean onUnbind(Intent intent) { 
		         System.out.println("AlarmBackgroundService onUnbind"); 
		         return super.onUnbind(intent); 
		 } 
		 
		 @Override  
	     public IBinder onBind(Intent intent) {  
		    	 System.out.println("AlarmBackgroundService onBind"); 
		            return new MyBinder();  
	     }  
		

		
		 public class MyBinder extends Binder {  
	     }  

	     
		@Override
		public void OnOuputChange(Alarm921UICtrlOutput Output) 
		{
			// The last count starts at 0, so logs are fetched only once the output reports a
			// different count, e.g. going from 3 to 4.
			if(Output.AlarmLogChangedCnt != m_LastAlarmLogChangedCnt)
			{
				m_LogArrayList.clear();
				Alarm921UICtrl.GetAlarmLog(m_LogArrayList,1);
				for(int i = 0;i<m_LogArrayList.size();i++)
				{
					AlarmLogInfo Info = m_LogArrayList.get(i);
					HandleAlarmLog(Info);
					// Each log first plays its hint. It then goes to the pager while the activity
					// is in the background, or otherwise to the registered handle if one is set.
					if(MainSykjActivity.isInBackground())
					{
						AlarmControlPager.RecvOhterAlarmLog(Info);
					}
					else
					{
						if(m_AlarmLogHandle != null)
						{
							m_AlarmLogHandle.HandleAlarmLog(Info);
						}
					}
				}			
				m_LastAlarmLogChangedCnt =  Output.AlarmLogChangedCnt;
				
			}
		}
		@Override
		public void HandleAlarmLog(AlarmLogInfo Info) 
		{
			if(Info == null)
			{
				return;
			}
			// Type 0 carries a CID directly, and type 1 carries text whose CID must be cut from
			// its end. Other types are ignored.
			switch(Info.InfoType)
			{
				case 0:
				{
					HandleAlarmCID(Info.CIDCode);
				}
				break;
				case 1:
				{
					 String Str = Info.StrInfo;	
					 int Len = Str.length();
					 if(Len >= 6)
					 {
						 // The text must end in '*' and have another '*' five chars from the end;
						 // the four chars between them are the CID. Example: "AB*1401*" has length
						 // 8 with '*' at 7 and 2, so substring(3, 7) gives "1401".
						 if(Str.charAt(Len - 1) == '*' && Str.charAt(Len - 1 - 5) == '*')
						 {
							 String Cid = Str.substring(Len - 1 - 4, Len- 1);
							 System.out.println("Jpush Alarm Info CID:" + Cid);
							 HandleAlarmCID(Cid);
						 }
					 }				
				}
			}
				
		}
		public static void HandleAlarmCID(String CID)
		{
			// Needs at least four chars, and only the first four are read.
			if(CID == null || CID.length() < 4)
			{
				return;
			}
			// Chars 2 to 4 form a three-digit code: "1401" gives 4*100 + 0*10 + 1 = 401, and its
			// first char '1' then selects hint 4.
			int Alarm = (CID.charAt(1) - '0') * 100 + (CID.charAt(2) - '0') * 10 + (CID.charAt(3) - '0') * 1;
			switch(Alarm)
			{
				default:
					break;
				case 384:
				case 137:
				case 132:
				case 116:
				case 123:
				case 134:
				case 121:
				case 110:
				case 131:
					SoundHint.PlayHint(0);
					break;
				case 101:
					SoundHint.PlayHint(1);
					break;
				case 302:
				case 301:
					// The first char picks the hint: '1' plays 9, and anything else plays 8.
					if(CID.charAt(0) == '1')
					{
						SoundHint.PlayHint(9);
					}
					else
					{
						SoundHint.PlayHint(8);
					}
					break;
				case 403:
				case 401:
				case 402:
				case 407:
					// Only first chars '3' and '1' play a hint here; any other first char plays
					// none.
					if(CID.charAt(0) == '3')
					{
						SoundHint.PlayHint(3);
					}
					else if(CID.charAt(0) == '1')
					{
						SoundHint.PlayHint(4);
					}
					break;
				case 422:
					SoundHint.PlayHint(5);
					break;
			}
		}
		
		/**
		 * Callback registered with BackgroundService in onCreate; it reads the controller output
		 * and notifies all listeners.
		 */
		@Override
		public void OnNotifiy() {
			AlarmBackgroundService.OnNotify();		
		}
		
		
		
		

}
