/*
 * Login screen that starts and binds AlarmBackgroundService, fills its fields and advertising text
 * from the native core's saved output, and follows login progress through OnOuputChange while it
 * is registered as a notify listener between onResume and onPause. Login is asynchronous:
 * Alarm921UICtrl.Login only reports whether the input is accepted, and later LoginStat changes
 * show the wait dialog, report errors or open MainSykjActivity. Leaving the screen by any route
 * other than JumpToNextActivity finishes it and puts the native core in the background, because
 * onPause acts on m_IsFinish and only JumpToNextActivity clears that flag. An instance that
 * finishes itself in onCreate leaves mIsOnCreate false, so its other lifecycle methods do nothing.
 */
package com.prinera.alarm921_2.ui.login;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.jni.Alarm921UICtrlOutput;
import com.prinera.alarm921_2.jni.AlarmResourceManager;
import com.prinera.alarm921_2.service.Alarm921UICtrlNotify;
import com.prinera.alarm921_2.service.AlarmBackgroundService;
import com.prinera.alarm921_2.ui.sykj.MainSykjActivity;
import com.prinera.alarm921_2.ui.widget.CustomProgressDialog;
import com.prinera.alarm921_2.ui.widget.MarqueeText;
import com.prinera.alarm921_2.ui.widget.PicCheckBox;
import com.prinera.alarm921_2.utils.Tools;
import com.prinera.alarm921_2.utils.UpdateManager;

import java.util.ArrayList;

public class LoginActivity extends Activity implements View.OnClickListener, Alarm921UICtrlNotify, ServiceConnection
{
	private EditText m_EtUserID;
	private EditText m_EtPwd;
	private PicCheckBox m_RemeberPwd;
	private CustomProgressDialog m_WaitDialog;
	/**
	 * Listener id returned by AddAlarm921UICtrlNotify, needed to remove this listener in onPause.
	 */
	private int m_NotifyID;
	private TextView m_TvWordAD1;
	private TextView m_TvWordAD2;
	private TextView m_TvWordAD3; 
	private TextView m_TvWordAD5;
	private MarqueeText m_TvWordAD4;
	private ImageView m_IvLogo; 
	private UpdateManager mUpdateManager;

	/**
	 * Last login state seen; it starts at 0 (idle), so an initial idle report does not show a
	 * toast.
	 */
	private int m_LastLoginStat = 0;
	/**
	 * Reset to true in onResume and cleared by JumpToNextActivity; it decides whether onPause
	 * finishes the activity.
	 */
	private boolean m_IsFinish = true;
	/**
	 * True only when onCreate ran Init; otherwise the lifecycle methods skip their work, since no
	 * views, listener or binding exist.
	 */
	private boolean mIsOnCreate = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		System.out.println("OnCreate LoginActivity");
		setContentView(R.layout.activity_login1);
		if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT)!=0){
			//如果主Activity不是第一个场景，则当主场景未关闭时，返回不到未关闭的主场景，因此在收到其他
			//第三方应用主动要用时，直接关闭自己
			System.out.println("FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0");
			finish();
		}else {
			mIsOnCreate = true;
			Init();

			mUpdateManager = new UpdateManager(this,this);
			mUpdateManager.checkUpdateInfo();//检查自动更新
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(mIsOnCreate){
			// Registered on every resume and removed on every pause, so output changes only arrive
			// while this screen is in front.
			m_NotifyID = AlarmBackgroundService.AddAlarm921UICtrlNotify(this);
			InitViewByDefault();
			m_IsFinish = true;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		try {
			// unbindService throws if the activity is not bound, and the catch below absorbs that.
			if(mIsOnCreate)
				unbindService(this);
		} catch (Exception e) {
			//服务未绑定时忽略
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onPause()
	{
		super.onPause();
		if(mIsOnCreate){
			AlarmBackgroundService.DeleteAlarm921UICtrlNotify(m_NotifyID);
			// Parameters are saved on every pause, whether or not the activity finishes.
			Alarm921UICtrl.SaveParam();
			if(m_IsFinish)
			{
				finish();
				Alarm921UICtrl.GotoBackground();
			}
		}
	}
	//----------------------------------------------

	private void Init()
	{
		System.out.println("Init Done");
		InitView();
		// The views must exist before onResume loads the defaults into them; the service is
		// started once per creation.
		BindService();
		defaultData();
	}

	private void defaultData(){
	}
	
	private void InitViewByDefault()
	{
		Alarm921UICtrlOutput o = new Alarm921UICtrlOutput();
		String TxtAD;
		String Str;
		String [] Strs;
		int iRet;
		Bitmap b;
		// GetOutput returns 0 when the native output was filled; on any other value the fields
		// keep their layout defaults.
		iRet = Alarm921UICtrl.GetOutput(o);
		if(iRet==0)
		{
			Str = o.UserID;
			if(Str!=null)
				m_EtUserID.setText(Str);
			
			iRet = o.IsRememberPwd;
			m_RemeberPwd.SetCheck(iRet==1);
			// The stored password is filled in only when remember-password is set.
			if(iRet!=0)
			{
				Str = o.Passwd;
				
				if(Str!=null)
					m_EtPwd.setText(Str);
			}
			TxtAD = Alarm921UICtrl.GetAD(0);
			if(TxtAD!=null && !(TxtAD.equals("")))
			{
				System.out.println("TxtAD:"+TxtAD);
				// The advertising string is comma-separated, and only fields 3, 5, 6 and 7 are
				// used. Example: "a,b,c,d,e,f,g,h" puts d in AD1 and AD5, f in AD2 and g in AD3,
				// and passes h with "gb2312" to Tools.GetBase64String for the scrolling text.
				// Shorter strings leave the later views unchanged.
				Strs = TxtAD.split(",");
				if(Strs!=null)
				{
					
					if(Strs.length>3)
					{
						m_TvWordAD1.setText(Strs[3]);
						m_TvWordAD5.setText(Strs[3]);
					}
					
					if(Strs.length>5)
						m_TvWordAD2.setText(Strs[5]);
					if(Strs.length>6)
						m_TvWordAD3.setText(Strs[6]);
					if(Strs.length>7)
					{
						String ScrollText = Tools.GetBase64String(Strs[7],"gb2312");
						m_TvWordAD4.setText(ScrollText);
						m_TvWordAD4.startScroll();
						
					}
				}
			}
			// The logo is replaced only when the resource manager returns a bitmap.
			b = AlarmResourceManager.GetInstance(this).GetLoginADLogoBitmap();
			if(b!=null)
				m_IvLogo.setImageBitmap(b);
		}
		
	}
	
	/**
	 * The service is started before it is bound, so it keeps running after onDestroy unbinds; both
	 * intents target it by action within this package.
	 */
	private void BindService()
	{
		Intent i = new Intent();
		i.setAction("AlarmBackgroundService");
		i.setPackage(getPackageName());
		startService(i);
		
		Intent serviceIntent = new Intent();
		serviceIntent.setAction("AlarmBackgroundService");
		serviceIntent.setPackage(getPackageName());
		bindService(serviceIntent,this,Context.BIND_AUTO_CREATE);
	}
	
	private void InitView()
	{
		m_IvLogo = (ImageView)findViewById(R.id.Iv_Top_Logo);
		m_TvWordAD1 = (TextView)findViewById(R.id.Tv_Alogin_WordAd1);
		m_TvWordAD2 = (TextView)findViewById(R.id.Tv_Alogin_WordAd2);
		m_TvWordAD3 = (TextView)findViewById(R.id.Tv_Alogin_WordAd3);


		m_TvWordAD5 = (TextView)findViewById(R.id.Tv_Alogin_WordAd5);

		m_TvWordAD4 = (MarqueeText)findViewById(R.id.Tv_Alogin_WordAd4);
		
		m_EtUserID = (EditText)findViewById(R.id.Et_Alogin_User);
		m_EtPwd = (EditText)findViewById(R.id.Et_Alogin_Pwd);
		m_EtPwd.requestFocus();
		
		// The checkbox pairs an image view with a label and switches between the on and off
		// drawables.
		m_RemeberPwd = new PicCheckBox(findViewById(R.id.Pic_Alogin_RememberPwd),findViewById(R.id.Txt_Alogin_RememberPwd),R.drawable.checkbox_on,R.drawable.checkbox_off);
		
		findViewById(R.id.Btn_Alogin_Login).setOnClickListener(this);
		findViewById(R.id.Btn_Alogin_SystemSet).setOnClickListener(this);
		findViewById(R.id.Btn_Alogin_Message).setOnClickListener(this);
		findViewById(R.id.Btn_Alogin_OneTouchCall).setOnClickListener(this);

		m_WaitDialog = new CustomProgressDialog(this);
		m_WaitDialog.SetShowMsg("正在登录中...");
		// Cancelling the wait dialog aborts the login attempt in the native core.
		m_WaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    @Override
            public void onCancel(DialogInterface dialog) {
		    	System.out.println("onCancel");
		    	Alarm921UICtrl.Logout();
		    }

		});

	}

	/**
	 * 判断apk是否存在
	 */
	public boolean checkApkExist(Context context, String packageName) {
		// Null or empty names return false without a lookup. Otherwise the lookup throws
		// NameNotFoundException for an unknown package, and GET_UNINSTALLED_PACKAGES also matches
		// packages that were removed but kept their data.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager()
					.getApplicationInfo(packageName,
							PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
	
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.Btn_Alogin_Login:
			// Login is refused until a server address and port are filled in parameter set 2.
			if(!isSetServer()){
				ToastShow("请先设置服务器地址及端口，点击右下角【系统设置】进行设置");
				break;
			}
			// A return of 0 only means the input was accepted; the result arrives later through
			// OnOuputChange.
			switch(Alarm921UICtrl.Login(m_EtUserID.getText().toString(), m_EtPwd.getText().toString(), m_RemeberPwd.IsCheck()))
			{
			case 0:
				ToastShow("开始登录...");
				break;
			default:
				ToastShow("所填写的信息格式有误(未填写或填写非法字符)");
				break;
			}
			break;
		case R.id.Btn_Alogin_Message:
			JumpToNextActivity(MessageColumnActivity.class);
			break;
		case R.id.Btn_Alogin_OneTouchCall:
		//跳到物业电话呼叫应用
			if(checkApkExist(this,"com.estate") && getPackageManager().getLaunchIntentForPackage("com.estate") != null){
				Intent intent;
				intent = new Intent(Intent.ACTION_MAIN);
				PackageManager packageManager = getPackageManager();
				// getLaunchIntentForPackage replaces the intent built above; the check above keeps it
				// from being null.
				intent = packageManager.getLaunchIntentForPackage("com.estate");
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				startActivity(intent);
			}else {
				// If the call app is not installed or cannot be launched, its web page opens instead.
				Uri uri = Uri.parse("http://www.community-app.example");
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				startActivity(intent);
			}

			break;
		case R.id.Btn_Alogin_SystemSet:
			JumpToNextActivity(SystemSetActivity.class);
			break;
		}
	}

	/**
	 * && binds tighter than ||, so either the AM pair or the AS pair is enough. Example: an empty
	 * AMDomain with ASDomain set and ASPort 8888 returns true, while a domain with port 0 does not
	 * count.
	 */
	private boolean isSetServer(){
		ArrayList<SystemParam> ss = new ArrayList<SystemParam>();
		Alarm921UICtrl.GetSysParamSet(ss);
		SystemParam s = ss.get(2);
		return !TextUtils.isEmpty(s.AMDomain) && s.AMPort != 0
				|| !TextUtils.isEmpty(s.ASDomain) && s.ASPort != 0;
	}
	
	private void ToastShow(String ShowMsg)
	{
		Toast.makeText(this,ShowMsg, Toast.LENGTH_SHORT).show();
	}
	
	private void JumpToNextActivity(Class<?> cls)
	{
		Intent intent = new Intent();

		// This stops the coming onPause from finishing this screen and sending the core to the
		// background.
		m_IsFinish = false;

		intent.setClass(this,cls);
		startActivity(intent);
		// The wait dialog is dismissed here, which also covers the login-success path.
		m_WaitDialog.dismiss();
	}

	@Override
	public void OnOuputChange(Alarm921UICtrlOutput Output)
	{
		// Only state changes are handled, so repeated reports of the same state are ignored; an
		// unknown state is recorded but nothing is shown for it.
		if(m_LastLoginStat!=Output.LoginStat)
		{
			m_LastLoginStat = Output.LoginStat;
			switch(m_LastLoginStat)
			{
			case  0:				//0表示空闲
				m_WaitDialog.dismiss();
				ToastShow("登录停止");
				break;
			case  1:				//1表示登录进行中
				m_WaitDialog.show();
				break;
			case  2:				//登录成功
				Log.e("TEST","JumpToNextActivity(MainSykjActivity.class)");
				JumpToNextActivity(MainSykjActivity.class);
				break;
			case  3:				//密码错误
				m_WaitDialog.dismiss();
				ToastShow("密码错误");
				break;
			case  4:				//连接超时
				m_WaitDialog.dismiss();
				ToastShow("连接超时");
				break;
			}
		}
	}

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		
	}
}
