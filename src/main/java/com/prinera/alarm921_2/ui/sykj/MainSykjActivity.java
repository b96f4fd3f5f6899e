/*
 * Hosts the main screen: five tab pages share one ViewPager and a row of tab buttons, and a video
 * image view is shared by the local and cloud video outputs. onCreate builds the pages and
 * triggers a device list refresh. Each onResume re-initialises the pages, registers for native UI
 * output notifications and replays queued push messages. onPause uses the static pause state to
 * choose among logout cleanup, moving the native layer to the background, or nothing. Output
 * changes from the background service drive a connection wait dialog and toasts.
 */
package com.prinera.alarm921_2.ui.sykj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.jni.Alarm921UICtrlOutput;
import com.prinera.alarm921_2.media.CloudVideoOutput;
import com.prinera.alarm921_2.media.Constants;
import com.prinera.alarm921_2.service.Alarm921UICtrlNotify;
import com.prinera.alarm921_2.service.AlarmBackgroundService;
import com.prinera.alarm921_2.service.Apps;
import com.prinera.alarm921_2.service.JPushReceiver;
import com.prinera.alarm921_2.ui.sykj.HistoryVideo.HistoryVideoSearchActivity;
import com.prinera.alarm921_2.ui.widget.CustomProgressDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class MainSykjActivity extends Activity implements View.OnClickListener,Alarm921UICtrlNotify
{
	/**
	 * Pause states read by onPause. onResume resets the state to BACKGROUND, so a plain pause
	 * sends the native layer to the background unless a caller switches to JUMP_ACTIVITY or
	 * NO_PAUSE through ChangePauseStat first.
	 */
	public static final int PAUSE_STAT_EXIT = 0;
	public static final int PAUSE_STAT_BACKGROUND = 1;
	public static final int PAUSE_STAT_JUMP_ACTIVITY = 2;
	public static final int PAUSE_STAT_NO_PAUSE = 3;

	private static final int[] PagerTabRes =        {R.drawable.device_list,R.drawable.camera_icov,R.drawable.alarm_ico,R.drawable.smart_home,R.drawable.set_ico};
	private static final int[] PagerTabPressedRes = {R.drawable.device_list_on,R.drawable.camera_icov_on,R.drawable.alarm_ico_on,R.drawable.smart_home_on,R.drawable.set_ico_on};
	/**
	 * Static so that it outlives this instance. GotoBackground sets it, and the next onResume
	 * clears it after calling ResumeFromBackground.
	 */
	private static boolean m_IsBackground = false;
	private static int m_PauseStat = PAUSE_STAT_NO_PAUSE;
	public ImageView mGoHostory;
	
	public static boolean IsBackground()
	{
		return m_IsBackground;
	}

	public static boolean isInBackground()
	{
		return m_IsBackground;
	}

	public static void ChangePauseStat(int Stat)
	{
		m_PauseStat = Stat;
	}

	/**
	 * Tags the push registration with the current user ID only, passing a null alias, then resumes
	 * push and binds the same ID to the push server.
	 */
	public static void SetPushTag(Context ctx)
	{
		Alarm921UICtrlOutput o = new Alarm921UICtrlOutput();
		Alarm921UICtrl.GetOutput(o);
		Set<String> tagSet = new LinkedHashSet<String>();
		tagSet.add(o.UserID);	
		System.out.println("Set JPUSH Tag : <" + o.UserID + ">");
		JPushInterface.setAliasAndTags(ctx, null, tagSet, null);
		JPushInterface.resumePush(ctx);
  		Apps.bindUser2PushServer(o.UserID);
	}
	
	private ViewPager m_VpPager;
	private ImageView m_IvVideoPic;
	private ImageView m_BtnSmartHomeCtrl;
	private ImageView m_BtnRefreshDevList;
	private ViewPager    m_VpPicturePager;
	private final ArrayList<View> m_Views = new ArrayList<View>();
	private final ArrayList<View> m_TabViews = new ArrayList<View>();
	private int m_NotifyID;
	private int m_LastLoginStat;
	private DevListPager m_DevListPager;
	private VideoControlPager m_VideoCtlPager;
	private AlarmControlPager m_AlarmCtlPager;
	private SmartHomePager m_SmartHomePager;
	private SystemSetPager m_SystemSetPager;
	private int m_LastPagerPosition = 0;
	private boolean m_IsExit;
	private Toast m_Toast = null;
	/**
	 * Hidden in landscape by onConfigurationChanged so the video picture can fill the screen. The
	 * list includes the tab pager itself, and InitView fills the matching view array in the same
	 * order.
	 */
	private int[] m_FullScreenHideIDs = { R.id.FullScreen_Main2_01,R.id.FullScreen_Main2_02,R.id.FullScreen_Main2_03,R.id.Vp_Main2};
	private View[] m_FullScreenHideViews = new View[m_FullScreenHideIDs.length];
	private PagerAdapter m_PictureAdpter = new PagerAdapter()
	{
				private List<View> m_PicViews = new ArrayList<View>();
				// Builds the picture pages once, while the list is empty. Only the number of
				// comma-separated entries from GetAD(3) is used. Entry i maps to the file
				// "MainADPic" + i + ".jpg" under the files directory, so "a,b" yields two pages.
				// The finally block guarantees at least one page.
				private void Init()
				{
					if (m_PicViews.size() == 0)
					{
						try
						{
							String ADs = Alarm921UICtrl.GetAD(3);
							if (ADs != null)
							{
								String[] ADArray = ADs.split(",");
								if (ADArray != null)
								{
									if (ADArray.length > 0)
									{
										for(int i = 0;i<ADArray.length;i++)
										{
											String PicName = MainSykjActivity.this.getFilesDir().toString() + "MainADPic" + i + ".jpg";
											Uri uri = Uri.parse(PicName);
											ImageView ImgView = new ImageView(MainSykjActivity.this);
											ImgView.setImageURI(uri);
											ImgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));		
											ImgView.setScaleType(ImageView.ScaleType.FIT_XY);
											m_PicViews.add(ImgView);
										}
									}
								}
							}
						}
						catch (Exception e)
						{
							System.out.println(e);
						}
						finally 
						{
							// fall back to a placeholder picture when no ad picture could be loaded
							if (m_PicViews.size() == 0)
							{
								ImageView ImgView = new ImageView(MainSykjActivity.this);
								ImgView.setImageResource(R.drawable.no_connect);
								ImgView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
								ImgView.setScaleType(ImageView.ScaleType.FIT_XY);
								m_PicViews.add(ImgView);
							}
						}
					}
				}

				@Override
				public boolean isViewFromObject(View arg0, Object arg1)
				{
					return arg0 == arg1;
				}

				@Override
				public int getCount()
				{
					return m_PicViews.size();
				}

				@Override
				public void destroyItem(View container, int position, Object object)
				{
					Init();
					((ViewPager) container).removeView(m_PicViews.get(position));
				}

				@Override
				public Object instantiateItem(View container, int position)
				{
					Init();
					((ViewPager) container).addView(m_PicViews.get(position));
					return m_Views.get(position);
				}
	};
	
	/**
	 * Page i is m_Views[i], whose order is set in InitView and matches the tab button IDs and the
	 * PagerTabRes icons.
	 */
	private PagerAdapter m_PagerAdapter = new PagerAdapter()
	{
		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}
		@Override
		public int getCount()
		{
			return m_Views.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView(m_Views.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position)
		{
			((ViewPager) container).addView(m_Views.get(position));
			return m_Views.get(position);
		}
	};

	private boolean m_IsFirstJump = true;
    private int m_ResumeFlag = 0;
   
    private CustomProgressDialog m_WaitDialog = null;
    @Override
	protected void onCreate(Bundle savedInstanceState)
	{
    	
    	  System.out.println("onCreate MainSykjActivity");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main2);
		
		// Starts with an empty address and port zero. OnOuputChange re-initialises the handle with
		// the forward server address once that address is known.
		Apps.initPlayHandle("", 0);
		// Must run before anything reads the pagers or m_FullScreenHideViews, because InitView
		// creates both.
		InitView();
		initData();
	}

	public void initData()
	{
		m_DevListPager.RefreshDevList();
		
	}
	
	@Override
	protected void onResume()
	{
		m_PauseStat = PAUSE_STAT_BACKGROUND;
		m_IsExit = false;
		System.out.println("MainSkyj onResume");
		
		// Pages are re-initialised on every resume because onPause calls Exit on each of them.
		m_DevListPager.Init();
		m_VideoCtlPager.Init();
		m_AlarmCtlPager.Init();
		m_SmartHomePager.Init();	
		m_SystemSetPager.Init();
		// Resetting to zero makes the first output after resume run through the login state
		// switch, unless that output also reports zero.
		m_LastLoginStat = 0;
		// The returned ID is kept so onPause can unregister exactly this listener.
		m_NotifyID = AlarmBackgroundService.AddAlarm921UICtrlNotify(this); 
		AlarmBackgroundService.OnNotify();
		SetPushTag(getApplicationContext());

		// Applies the current orientation at once, since a rotation that happened while paused did
		// not reach this activity.
		onConfigurationChanged(getResources().getConfiguration());
		if (m_IsBackground == true)
		{
			System.out.println("ResumeFromBackground()");
			Alarm921UICtrl.ResumeFromBackground();
			m_IsBackground = false;
		}

		// Drains push messages queued while the screen was away, hands each to the native layer
		// and clears the shared list so they are not handled twice.
		ArrayList<String> NewJPushList = JPushReceiver.GetNewJPushLogList();
		if (NewJPushList != null)
		{
			int ListNums = NewJPushList.size();
			for (int i = 0; i < ListNums; i++)
			{
				Alarm921UICtrl.HandleExternAlarmInfoStr(NewJPushList.get(i));
			}
			NewJPushList.clear();
		}
		super.onResume();
	}

	public void GotoBackground()
	{
		System.out.println("GotoBackground");
		Alarm921UICtrl.GotoBackground();
		Alarm921UICtrl.SaveParam();
		m_IsBackground = true;
	}
	
	@Override
	protected void onPause()
	{
		System.out.println("MainSkyj onPause");
		System.out.println("PauseStat=" + m_PauseStat);
		// EXIT is set only by the exit confirmation and stops push and unbinds the account.
		// JUMP_ACTIVITY and NO_PAUSE leave the native layer running. Any other state, normally
		// BACKGROUND from onResume, saves parameters and moves it to the background.
		switch(m_PauseStat)
		{
		case PAUSE_STAT_EXIT:
			JPushInterface.stopPush(getApplicationContext());
			Apps.unBindAccount();
			break;
		case PAUSE_STAT_JUMP_ACTIVITY:
		case PAUSE_STAT_NO_PAUSE:
			break;
		default:
			GotoBackground();
			System.out.println("goto backgrond");
			break;
		}
		
		// clearFM nulls four of the pagers, hence the checks. The system settings pager is not
		// cleared there.
		if (m_DevListPager != null) m_DevListPager.Exit();
		if (m_VideoCtlPager != null) m_VideoCtlPager.Exit();
		if (m_AlarmCtlPager != null) m_AlarmCtlPager.Exit();
		if (m_SmartHomePager != null) m_SmartHomePager.Exit();
		m_SystemSetPager.Exit();
		AlarmBackgroundService.DeleteAlarm921UICtrlNotify(m_NotifyID);	
		super.onPause();		
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Forwards every result to the smart home page, without filtering by request code.
		m_SmartHomePager.ActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void InitView()
	{
		int i = 0;
		int j = m_FullScreenHideViews.length;
		while(i < j)
		{
			m_FullScreenHideViews[i] = findViewById(m_FullScreenHideIDs[i]);
			i++;
		}
		mGoHostory=(ImageView)findViewById(R.id.GoHositry);
		// Opens history search for the selected device. Its password and ID are overwritten with
		// the values in Constants before it is serialised to JSON as the "Dev" extra. Nothing
		// happens when no device is selected.
		mGoHostory.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DevListItemContent dev= m_DevListPager._GetCurDev();
				if (dev!=null){

					Log.e("sAnChu","CloudID:"+Constants.CloudID);
					Log.e("sAnChu","User:"+Constants.user);

					Alarm921UICtrlOutput o = new Alarm921UICtrlOutput();
					Alarm921UICtrl.GetOutput(o);
					Log.e("sAnChu",new Gson().toJson(o));

					dev.Pwd=Constants.password;
					dev.ID=Constants.CloudID;

					Intent mIntent= new Intent(getBaseContext(),HistoryVideoSearchActivity.class);
					mIntent.putExtra("Dev",new Gson().toJson(dev));
					startActivity(mIntent);
				}
			}
		});
		
		
		m_IvVideoPic = (ImageView) findViewById(R.id.Iv_Main2_Pic);
		Alarm921UICtrl.g_VideoOutput.setImageView(m_IvVideoPic);
		m_BtnSmartHomeCtrl = (ImageView) findViewById(R.id.Btn_Main2_SmartHomeCtrl);
		m_BtnRefreshDevList = (ImageView)findViewById(R.id.Refresh);
		
		// The device list pager is created first because the other four register as its listeners.
		// The alarm page also receives it directly.
		m_DevListPager = new DevListPager(this, this);
		View Tab = m_DevListPager.GetPagerView();
		m_Views.add(Tab);

		// Binds the cloud video output to the same image view as the native video output, so both
		// kinds of playback draw in one place.
		DevListPager.g_CloudVideoOutput = new CloudVideoOutput();
		DevListPager.g_CloudVideoOutput.SetImageView(this,this, m_IvVideoPic);	
		
		m_VideoCtlPager = new VideoControlPager(this, this);
		m_DevListPager.RegistDevListListener(m_VideoCtlPager);
		Tab = m_VideoCtlPager.GetPagerView();
		m_Views.add(Tab);

		m_AlarmCtlPager = new AlarmControlPager(this, this, m_DevListPager);
		m_DevListPager.RegistDevListListener(m_AlarmCtlPager);
		Tab = m_AlarmCtlPager.GetPagerView();
		m_Views.add(Tab);

		m_SmartHomePager = new SmartHomePager(this, this);
		m_DevListPager.RegistDevListListener(m_SmartHomePager);
		Tab = m_SmartHomePager.GetPagerView();
		m_Views.add(Tab);

		m_SystemSetPager = new SystemSetPager(this, this);
		m_DevListPager.RegistDevListListener(m_SystemSetPager);
		Tab = m_SystemSetPager.GetPagerView();
		m_Views.add(Tab);

		m_VpPager = (ViewPager) findViewById(R.id.Vp_Main2);
		m_VpPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageSelected(int position)
			{
				// Swiping reaches SetTabIndex here. When a tab click calls setCurrentItem, this
				// callback fires again, but m_LastPagerPosition already equals the index and the
				// second call returns early.
				MainSykjActivity.this.SetTabIndex(position);
				System.out.println("onPageSelected " + position);
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}
			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});
		m_VpPager.setAdapter(m_PagerAdapter);

		int[] IDs ={R.id.Btn_Main2_Tab1,R.id.Btn_Main2_Tab2,R.id.Btn_Main2_Tab3,R.id.Btn_Main2_Tab4,R.id.Btn_Main2_Tab5};
		for(i = 0;i<IDs.length;i++)
		{
			View tView = findViewById(IDs[i]);
			tView.setOnClickListener(this);
			// The tag holds the page index that onClick reads back, so the button order must match
			// m_Views.
			tView.setTag(i);
			m_TabViews.add(tView);
		}
		
		findViewById(R.id.Back).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				BackToLoginAct();
			}
		});
	}
	
	/**
	 * Back never finishes the activity directly. It opens the exit dialog instead.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean Handled = false;
    	
    	switch (keyCode) 
    	{
	    	case KeyEvent.KEYCODE_BACK:
	    		BackToLoginAct();
	    		Handled = true;
	    		break;
	    	default:
	    		Handled = super.onKeyDown(keyCode, event);
	    		break;
    	}
    	return Handled;
    }

	@Override     
	public void onConfigurationChanged(Configuration newConfig) 
	{     
		int i = 0;
		int j = m_FullScreenHideIDs.length;
		super.onConfigurationChanged(newConfig);     
	
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			for (i = 0; i < j; i++)
			{
				m_FullScreenHideViews[i].setVisibility(View.GONE);
			}
		}
		else
		{
			for (i = 0; i < j; i++)
			{
				m_FullScreenHideViews[i].setVisibility(View.VISIBLE);
			}
		}
	} 	
	/**
	 * The positive button logs out, marks the pause state as EXIT and finishes, so onPause
	 * performs push cleanup. The neutral button only brings up the home screen, which pauses with
	 * the BACKGROUND state. The negative button just closes the dialog. Tapping outside does not
	 * dismiss it.
	 */
	public void BackToLoginAct()
	{
		Dialog dialog = new AlertDialog.Builder(this)
		.setTitle("提示").setMessage("是否退出")
		.setNegativeButton("取消", null)
		.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int whichButton)
			{
				Alarm921UICtrl.Logout();
				m_IsExit = true;
				m_PauseStat = PAUSE_STAT_EXIT;
				finish();
			}
		})
		.setNeutralButton("后台运行",new DialogInterface.OnClickListener() 
		{
            public void onClick(DialogInterface dialog, int which) 
            {            	
            	Intent intent = new Intent(Intent.ACTION_MAIN); 
            	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            	intent.addCategory(Intent.CATEGORY_HOME); 
            	startActivity(intent); 
            }
		}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	public void clearFM()
	{
		m_DevListPager = null;
		m_AlarmCtlPager = null;
		m_VideoCtlPager = null;
		m_SmartHomePager = null;
		
		
	}
	
	@Override
	public void OnOuputChange(Alarm921UICtrlOutput o)
	{
         // Runs only when V6 playback is enabled and no play handle exists yet. Fields two and
         // three of the comma-separated forward server data are the host and port. The network
         // call runs on a new thread, and a short or non-numeric value throws and is caught, so
         // this call does nothing.
         if(Apps.isPlayV6 && (Apps.mPlayHandle==0)){
			 new Thread(new Runnable() {
				 @Override
				 public void run() {
					 try{
						 String [] server=o.GWebForwardServiceData.split(",");
						 Log.e("TEST","服务器地址:"+o.GWebForwardServiceData);
						 Apps.initPlayHandle(server[1],Integer.valueOf(server[2]));
					 }catch (Exception e){

					 }
				 }
			 }).start();
		 }

		if (m_WaitDialog == null)
		{
			m_WaitDialog = new CustomProgressDialog(this);
			m_WaitDialog.SetShowMsg("报警通道连接中...");
		}

		// Reacts only when the login state changes. 1 shows the wait dialog, 2 dismisses it, 3 and
		// 4 dismiss it with an error or timeout toast, and other values only update the stored
		// state.
		int LoginStat = o.LoginStat;
		if (m_LastLoginStat != LoginStat)
		{
			m_LastLoginStat = o.LoginStat;
			switch (m_LastLoginStat)
			{
				case 2:
					m_WaitDialog.dismiss();
					break;
				case 3:
					m_WaitDialog.dismiss();
					ToastShow("报警通道连接错误");
					break;
				case 4:
					m_WaitDialog.dismiss();
					ToastShow("报警通道连接超时");
					break;
				case 1:
					m_WaitDialog.show();
					break;
			}
		}
		
	}
	
		private void SetTabIndex(int Index)
		{
			// Accepts indexes 0 to 4, one per tab. Index 3, the smart home page, swaps the refresh
			// button for the smart home control. For example, moving from 3 to 1 hides the control
			// and shows refresh again, while moving from 0 to 3 does the reverse.
			if ((Index < 0) || (Index > 4)) return;
			int CurItemIndex = m_LastPagerPosition;
			if (CurItemIndex != Index)
			{
				if (m_LastPagerPosition == 3)
				{
					m_BtnSmartHomeCtrl.setVisibility(View.GONE);
					m_BtnRefreshDevList.setVisibility(View.VISIBLE);
				}
				else if (Index == 3)
				{
					m_BtnSmartHomeCtrl.setVisibility(View.VISIBLE);
					m_BtnRefreshDevList.setVisibility(View.GONE);
				}
				m_LastPagerPosition = Index;
				View LastView = m_TabViews.get(CurItemIndex);
				View OnClickView = m_TabViews.get(Index);
				LastView.setBackgroundResource(PagerTabRes[CurItemIndex]);
				OnClickView.setBackgroundResource(PagerTabPressedRes[Index]);
				m_VpPager.setCurrentItem(Index);
			}
		}

		@Override
		public void onClick(View v)
		{
			Object Obj = v.getTag();
			if (Obj != null)
			{
				int TabNo = (Integer) Obj;
				SetTabIndex(TabNo);
			}
		}
		
		/**
		 * Reuses a single Toast, so a new message replaces the one on screen instead of queueing
		 * behind it.
		 */
		public void ToastShow(String ShowMsg)
		{
			if (m_Toast == null)
			{
				m_Toast = Toast.makeText(this, ShowMsg, Toast.LENGTH_SHORT);
			}
			else
			{
				m_Toast.setText(ShowMsg);
			}
			m_Toast.show();
		}

	public void play(){
		m_DevListPager.playVideo();
	}
}
