/*
 * Shows a splash screen while the background alarm service is started and bound, then opens the
 * login screen once at least two seconds have passed since binding began. `onCreate` initializes
 * the native UI control and sounds before touching the service. The service connection posts
 * message 0 to `MyHandler`, either at once or after the remaining delay. The handler may rewrite
 * one system parameter set, then starts `LoginActivity` and finishes this screen.
 */
package com.prinera.alarm921_2.ui.login;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.utils.SoundHint;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class LoginBeforeActivity extends Activity implements ServiceConnection
{
	/**
	 * Posts the delayed jump; it holds only a weak reference, so a pending message does not keep a
	 * destroyed activity alive.
	 */
	MyHandler mMyHandler = new MyHandler(this);
	/**
	 * Set just before `bindService`; `onServiceConnected` measures the elapsed splash time from
	 * this value.
	 */
	long mStartTime = 0;

	@Override
	protected void onDestroy()
	{
		unbindService(this);
		// A pending jump to the login screen is dropped with this screen.
		mMyHandler.removeMessages(0);
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_before);

		// Native control and sounds must be initialized before the service is started, since the
		// service and later screens use them.
		Alarm921UICtrl.Init(this,R.raw.cid_tranlate);
		SoundHint.InitSound(this);

		Intent i = new Intent();
		i.setAction("com.prinera.alarm921_2.service.AlarmBackgroundService");
		i.setPackage(getPackageName());
		// The service is both started and bound, so it keeps running after this screen unbinds in
		// `onDestroy`.
		startService(i);

		Intent serviceIntent = new Intent();
		mStartTime = System.currentTimeMillis();
		serviceIntent.setAction("com.prinera.alarm921_2.service.AlarmBackgroundService");
		serviceIntent.setPackage(getPackageName());
		bindService(serviceIntent, this, BIND_AUTO_CREATE);
	}

	void JumpToLoginActivity()
	{
		Intent i = new Intent(this, LoginActivity.class);
		startActivity(i);
	}

	@Override
	public void onServiceDisconnected(ComponentName name)
	{
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{
		// 启动页至少显示2秒
		long EndTime = System.currentTimeMillis();
		// If binding took 500 ms, the jump is posted with a delay of 2000 - 500 = 1500 ms; after
		// more than 2000 ms it is posted immediately.
		if( 2000 < EndTime - mStartTime )
		{
			mMyHandler.sendEmptyMessage(0);
		}
		else
		{
			mMyHandler.sendEmptyMessageDelayed(0, 2000 - (EndTime - mStartTime));
		}
	}


	static class MyHandler extends Handler
	{
		WeakReference<LoginBeforeActivity> mWeakRef = null;
		public MyHandler(LoginBeforeActivity act) 
		{
			mWeakRef = new WeakReference<LoginBeforeActivity>(act);
		}
		@Override
		public void handleMessage(Message msg)
		{
			// After the activity has been collected, the message does nothing and no parameters
			// are written.
			LoginBeforeActivity l = mWeakRef.get();
			if( l != null )
			{
				ArrayList<SystemParam> ss = new ArrayList<SystemParam>();
				Alarm921UICtrl.GetSysParamSet(ss);
				
				// 工作模式为0时改写第3组参数的模式和服务地址
				SystemParam s = ss.get(2);
				int SysCode = Alarm921UICtrl.GetCurWorkmode();
				if( SysCode == 0 )
				{
					s.ModeCode = 2;
					s.AMDomain = "203.0.113.10";
					s.AMPort = 8090;
					s.ASDomain = "203.0.113.11";
					s.ASPort = 8090;
					s.MMDomain = "mm.alarm.example";
					s.MMPort = 9000;

					// Only the modified third set is written back; other sets stay as returned by
					// the native control.
					Alarm921UICtrl.SetSysParam(s);
				}

				l.JumpToLoginActivity();
				l.finish();
			}
			super.handleMessage(msg);
		}
	}
}
