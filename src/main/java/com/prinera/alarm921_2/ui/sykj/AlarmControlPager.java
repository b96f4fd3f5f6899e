/*
 * Drives the alarm-control page: four buttons send lock, unlock, medical and emergency commands
 * through Alarm921UICtrl.AlarmCtrl, and a scrolling text view lists alarm records newest first.
 * The constructor builds the views and loads stored records; Init then registers this pager with
 * AlarmBackgroundService so HandleAlarmLog receives live records, and Exit undoes both
 * registrations. Incoming records update the selected device's arming icon and the device list,
 * and alarm records start a blinking background that a touch on the log stops. Records passed to
 * the static RecvOhterAlarmLog wait in a shared list until the next Init shows them.
 */
package com.prinera.alarm921_2.ui.sykj;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.jni.Alarm921UICtrlOutput;
import com.prinera.alarm921_2.service.Alarm921UICtrlNotify;
import com.prinera.alarm921_2.service.AlarmBackgroundService;
import com.prinera.alarm921_2.utils.SoundHint;

import java.util.ArrayList;

public class AlarmControlPager implements Alarm921UICtrlNotify,AlarmLogHandle,DevListListener{

	private TextView m_TvAlarmLog;
	private ScrollView m_SvAlarmLog;
	private Button m_BtnVideoWatch;
	private MainSykjActivity m_MainAct;
	private DevListPager   m_listPager;
	private View m_View;
	private Context m_Ctx;
	/**
	 * Shared by all instances; filled by RecvOhterAlarmLog and emptied by ShowOtherLog and by the
	 * constructor.
	 */
	private static ArrayList<AlarmLogInfo> m_OtherLog = new ArrayList<AlarmLogInfo>();
	/**
	 * Scrolls to the top, where ShowLog puts the newest record; it is posted to the view's queue
	 * so it runs after the current text change.
	 */
	private Runnable m_AlarmLogRunnable = new Runnable() {
		@Override
		public void run() {
			m_SvAlarmLog.fullScroll(ScrollView.FOCUS_UP);
		}
	};
	private int m_NotifyID;
	private boolean m_IsAlarmAniStop = true;
	/**
	 * Each run flips m_ALarmAniFlag, setting red on 0 to 1 and the normal background on 1 to 0,
	 * then reposts itself after 250 ms, so one red-and-back cycle takes 500 ms; once
	 * m_IsAlarmAniStop is true the next run does nothing and the chain ends.
	 */
	private Runnable m_AlarmAniRun = new Runnable()
	{
        @Override
        public void run() 
        {
        	if(!m_IsAlarmAniStop)
        	{
        		if(m_ALarmAniFlag==0)
        		{
        			m_ALarmAniFlag = 1 ;
        			m_SvAlarmLog.setBackgroundResource(R.color.red);
        		}
        		else
        		{
        			m_ALarmAniFlag = 0 ;
        			m_SvAlarmLog.setBackgroundResource(R.drawable.alarm_info_bg);
        		}
            	m_SvAlarmLog.postDelayed(m_AlarmAniRun, 250);
        	}
        }
    };
	private int m_ALarmAniFlag = 0 ;
	private DevListItemContent m_DevItem = null;
	
	public AlarmControlPager(Context Ctx,MainSykjActivity Act,DevListPager listPager)
	{
		m_MainAct = Act;
		m_Ctx = Ctx;
		m_listPager = listPager;
		m_TvAlarmLog = (TextView)Act.findViewById(R.id.Tv_Main2_AlarmInfo);
		m_SvAlarmLog = (ScrollView)Act.findViewById(R.id.Sv_Main2_AlarmInfo);
		// A touch on the log silences the blink and the sound hint; returning false leaves the
		// event to the ScrollView so scrolling still works.
		m_SvAlarmLog.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				StopAlarmAnimation();
				SoundHint.StopHint();
				return false;
			}
		});
		View Tab = Act.getLayoutInflater().inflate(R.layout.main2_alarm_control, null);
		m_BtnVideoWatch = (Button)Tab.findViewById(R.id.Btn_Mac_Video);
		m_BtnVideoWatch.setClickable(false);
		// Codes 3 and 4 (medical, SOS) wait for confirmation in one reused dialog, other codes are
		// sent at once; an AlarmCtrl result of 2 is shown as no device selected and 1 as the alarm
		// server link being down.
		View.OnClickListener AlarmCtlOnClickListerner = new View.OnClickListener() {
			// Remembers the code of the button that opened the dialog, so the positive button
			// sends that code.
			private int m_ClickCode;
			private AlertDialog m_OnClickDlg = new AlertDialog.Builder(m_Ctx)
					.setMessage("")
					.setTitle("安全提示")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							int iRetS = Alarm921UICtrl.AlarmCtrl(m_ClickCode);
							if(iRetS == 2)
							{
								m_MainAct.ToastShow("未选中设备");
							}
							else if(iRetS == 1)
							{
								m_MainAct.ToastShow("报警服务器连接已断开");
							}
							dialog.dismiss();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create();
			@Override
			public void onClick(View v) {
				switch(v.getId())
				{
				case R.id.Btn_Mac_Video:
					break;
				default:
					// Expects an Integer tag on the view; only the four buttons in BtnIDs are
					// given this listener and a tag.
					int ClickCode = (Integer)v.getTag();
					if(ClickCode == 3 || ClickCode ==4)
					{
						m_ClickCode = ClickCode ;
						String Str;
						if(m_ClickCode==3)
							Str = "确定要医疗求救吗？";
						else
							Str = "确定紧急求救吗？";
						m_OnClickDlg.setMessage(Str);
						m_OnClickDlg.show();
					}
					else
					{
						int iRetS = Alarm921UICtrl.AlarmCtrl(ClickCode);
						if(iRetS == 2)
						{
							m_MainAct.ToastShow("未选中设备");
						}
						else if(iRetS == 1)
						{
							m_MainAct.ToastShow("报警服务器连接已断开");
						}
					}
					break;
				}
			}
		};
		int[] BtnIDs = {R.id.Btn_Mac_Lock,R.id.Btn_Mac_Unlock,R.id.Btn_Mac_Medical,R.id.Btn_Mac_Sos};
		for(int i =0;i<BtnIDs.length;i++)
		{
			View tView = Tab.findViewById(BtnIDs[i]);
			tView.setOnClickListener(AlarmCtlOnClickListerner);
			// Tags are index + 1, so the array order fixes the command code: Lock 1, Unlock 2,
			// Medical 3, Sos 4.
			tView.setTag(i+1);
		}
		// Drops buffered records before LoadLog fills the view from stored records.
		m_OtherLog.clear();
		LoadLog() ;
		m_View = Tab;
	}
	public void Init()
	{
		 // The returned ID is kept because Exit needs it to unregister.
		 m_NotifyID = AlarmBackgroundService.AddAlarm921UICtrlNotify(this);
		//更换回调
		 AlarmBackgroundService.SetAlarmHandle(this);
		 Alarm921UICtrlOutput output = new Alarm921UICtrlOutput();
		 OnOuputChange(output);
		 // Stored records are reloaded only when the view is empty, so a repeated Init does not
		 // list them twice.
		 if(m_TvAlarmLog.getText().toString().length()==0)
		 {
			 LoadLog() ;
		 }
		 ShowOtherLog();
		 // Restores the arming icon of the device selected earlier.
		 if(m_DevItem !=null)
			 ChangeUIByLockStat(m_DevItem.OnDefStat);
	}
	
	/**
	 * 加载
	 */
	private void LoadLog()
	{
		ArrayList<AlarmLogInfo> list = new ArrayList<AlarmLogInfo>();
		Alarm921UICtrl.GetAlarmLog(list, 0);
		System.out.println("GetAlarmLog 0:"+list.size());
		// ShowLog prepends, so the last record in the list ends up at the top.
		for(int i =0; i<list.size();i++)
		{
			ShowLog(list.get(i));
		}
	}
	
	public void Exit()
	{
		 AlarmBackgroundService.CanncelAlarmHandle();
		 AlarmBackgroundService.DeleteAlarm921UICtrlNotify(m_NotifyID);
	}
	
	public View GetPagerView()
	{
		return m_View;
	}
	
	@Override
	public void OnOuputChange(Alarm921UICtrlOutput Output) {
	}
	/**
	 * 显示报警记录
	 * @param info
	 */
	private void ShowLog(AlarmLogInfo info)
	{
		if(info !=null)
		{
			String OldStr = m_TvAlarmLog.getText().toString();
			String NewStr = info.toString();
			// Prepends the record, keeping newest first; the whole text is rebuilt on each call.
			m_TvAlarmLog.setText(NewStr+"\n"+OldStr);
			m_SvAlarmLog.post(m_AlarmLogRunnable);
		}
	}
	
	/**
	 * States 0, 1 and 2 pick three icons and any other value leaves the background unchanged;
	 * HandleAlarmLog passes 1 after an arming record and 0 after a disarming one.
	 */
	public void ChangeUIByLockStat(int LockStat)
	{
		switch(LockStat)
		{
		 case 0:
			 m_BtnVideoWatch.setBackgroundResource(R.drawable.arming_ico3);
			 break ;
		 case 1:
			 m_BtnVideoWatch.setBackgroundResource(R.drawable.arming_ico3_hover);
			 break ;
		 case 2:
			 m_BtnVideoWatch.setBackgroundResource(R.drawable.arming_ico3h);
			 break ;
		}
	}
	/**
	 * Static so records can be queued without a pager instance; null is ignored.
	 */
	public static void RecvOhterAlarmLog(AlarmLogInfo info)
	{
		if(info !=null)
		{
			m_OtherLog.add(info);
		}
	}
	private void ShowOtherLog()
	{
		int j = m_OtherLog.size();
		for(int i =0;i<j;i++)
		{
			ShowLog(m_OtherLog.get(i));
		}
		// Cleared after display so a later Init does not show the same records again.
		m_OtherLog.clear();
	}
	@Override
	public void HandleAlarmLog(AlarmLogInfo info) {
		ShowLog(info);
		if(info.InfoType == 0)
		{
			String CID = info.CIDCode ;
			System.out.println("CID:"+CID);
			// 取CID第2到4位组成事件码
			int alarm = (CID.charAt(1) -48)*100 +(CID.charAt(2) -48)*10 +(CID.charAt(3) -48)*1 ;
			switch(alarm)
			{
			 case 407:
			 case 403://布撤防事件
			 case 402:
			 case 401:
				 StopAlarmAnimation();
				 // A leading '3' marks arming (state 1) and '1' disarming (state 0); the icon
				 // changes only when the record's device matches the selected item's Num, while
				 // the list is updated for any device.
				 if(CID.charAt(0) == '3')
				 {
					 StopAlarmAnimation();
					 if(m_DevItem !=null&&m_DevItem.Num.equals(info.DevID))
							ChangeUIByLockStat(1);
						m_listPager.ChangeListCtxByAlarmLog(info.DevID,1,-1);
				 }
				 else if(CID.charAt(0) == '1')
				 {
					 StopAlarmAnimation();
					 if(m_DevItem !=null&&m_DevItem.Num.equals(info.DevID))
							ChangeUIByLockStat(0);
						m_listPager.ChangeListCtxByAlarmLog(info.DevID,0,-1);
				 }
				 break ;
			 case 301:
			 case 302:
			 case 384:
			 case 110://报警事件
			 case 137:
			 case 121:
			 case 134:
			 case 116:
			 case 123:
			 case 131:
			 case 132:
			case 101:
				// Selects the alarming device in the list unless it already matches the selected
				// item's ID, then starts blinking.
				if(m_DevItem==null||!info.DevID.equals(m_DevItem.ID))
				{
					 m_listPager.changeSelectItemByID(info.DevID);
				}
				StartAlarmAnimation();
				break ;
			 default:
				 break ;
			}
		}
	}
	private void StartAlarmAnimation()
	{
		if(m_IsAlarmAniStop)
		{
			m_IsAlarmAniStop = false ;
			m_ALarmAniFlag = 0 ;
			// Resets the flag so each blink cycle starts by turning red; runs still pending from
			// the last cycle are dropped, so only one chain blinks.
			m_SvAlarmLog.removeCallbacks(m_AlarmAniRun);
			m_SvAlarmLog.postDelayed(m_AlarmAniRun, 250);
		}
	}
	private void StopAlarmAnimation()
	{
		if(!m_IsAlarmAniStop)
		{
			m_IsAlarmAniStop = true ;
			m_SvAlarmLog.setBackgroundResource(R.drawable.alarm_info_bg);
			// The flag is already set, so this posted run ends at once without changing the
			// background.
			m_SvAlarmLog.postDelayed(m_AlarmAniRun, 250);
		}
	}
	@Override
	public void OnDevItemClick(DevListItemContent item) {
		// A null item keeps the current icon.
		m_DevItem = item;
		if(m_DevItem !=null)
			ChangeUIByLockStat(m_DevItem.OnDefStat);
	}
}
