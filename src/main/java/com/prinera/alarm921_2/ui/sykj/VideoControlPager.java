/*
 * Builds the video control page: preset and direction buttons for camera pan/tilt, an audio-open
 * toggle, a speaker/earpiece mode toggle and a hold-to-talk button. Each control sends its command
 * to DevListPager.g_CloudVideoOutput when that output is open, and otherwise to the Alarm921UICtrl
 * native layer. After Init registers the page with AlarmBackgroundService, status snapshots arrive
 * in OnOuputChange. The page compares each snapshot with the last values it kept, so it updates
 * the UI and shows toasts only when a status changes. Exit unregisters the page using the ID that
 * Init stored.
 */
package com.prinera.alarm921_2.ui.sykj;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.jni.Alarm921UICtrlOutput;
import com.prinera.alarm921_2.service.Alarm921UICtrlNotify;
import com.prinera.alarm921_2.service.AlarmBackgroundService;
import com.prinera.alarm921_2.ui.widget.LongPressLongReleaseButton;

public class VideoControlPager implements Alarm921UICtrlNotify, SensorEventListener, DevListListener{
	/**
	 * Mirrors the state the UI last showed, so ChangeUIByAudioStat acts only when the audio-open
	 * state really changes.
	 */
	private boolean m_LastIsAudioOpen = false;
	private int m_LastAudioStat;
	/**
	 * The last* fields start at 0, so a first snapshot carrying 0 for a status produces no toast
	 * or UI change.
	 */
	private int m_LastVideoConnStat;
	private int m_LastVideoConnOKAddrCode;
	int currVolume = 0;							//当前音量
	
	/**
	 * Set by Init and needed by Exit, so Init must run before Exit.
	 */
	private int m_NotifyID;
	private LongPressLongReleaseButton m_LongBtnSpeek;
	private ToggleButton m_TogBtnAudioSpeek;
	private ToggleButton m_TogBtnAudioOpen;
	private MainSykjActivity m_MainAct;
	private AudioManager m_AudioManager;
	private View m_View;
	private SensorManager mSensorManager;
	private Sensor mSensor;

	/**
	 * Starts empty, so the first device clicked, if its Num is not empty, counts as new and
	 * triggers the reset in OnDevItemClick.
	 */
	private String m_LastDevNum = ""; 
	
	public VideoControlPager(final Context Ctx,MainSykjActivity Act) {
		m_MainAct = Act;
		m_AudioManager = (AudioManager)Ctx.getSystemService(Context.AUDIO_SERVICE);
		View Tab = Act.getLayoutInflater().inflate(R.layout.main2_video_control, null);
		
		View.OnClickListener CloudCtlOnClickListerner = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tag is the button's index in BtnIDs, so Btn_Mvc_Zero sends preset 0 and
				// Btn_Mvc_Nine sends preset 9.
				int Cmd = ((Integer)v.getTag()).intValue();

				if (DevListPager.g_CloudVideoOutput.isOpen()){
					DevListPager.g_CloudVideoOutput.OnPTZPresetCtrl(Cmd);
				}else{
					Alarm921UICtrl.OnPTZPresetCtrl(Cmd);
				}
			}
		};
		int[] BtnIDs = { R.id.Btn_Mvc_Zero, R.id.Btn_Mvc_One,R.id.Btn_Mvc_Two,R.id.Btn_Mvc_Three,
				R.id.Btn_Mvc_Four,R.id.Btn_Mvc_Five,R.id.Btn_Mvc_Six,R.id.Btn_Mvc_Seven,
				R.id.Btn_Mvc_Eight,R.id.Btn_Mvc_Nine};
		for (int i=0;i<BtnIDs.length;i++){
			View tView = Tab.findViewById(BtnIDs[i]);
			tView.setOnClickListener(CloudCtlOnClickListerner);
			tView.setTag(i);
		}
		
		int[] DirBtnIDs = { R.id.Btn_Mvc_Up, R.id.Btn_Mvc_Down, R.id.Btn_Mvc_Left, R.id.Btn_Mvc_Right};
		View.OnTouchListener DirOnTouchListener = new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int IsKeepMove;
				int Cmd = ((Integer)v.getTag()).intValue();

				// Press starts movement (1) and release stops it (0). Move and cancel events
				// return before any command is sent.
				switch( event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					IsKeepMove = 1;
					break;
				case MotionEvent.ACTION_UP:
					IsKeepMove = 0;
					break;
				default:
					return false;
				}
					
				if (DevListPager.g_CloudVideoOutput.isOpen()){
					DevListPager.g_CloudVideoOutput.OnPTZCtrl(Cmd,IsKeepMove);
				}else{
					Alarm921UICtrl.OnPTZCtrl(Cmd,IsKeepMove);
				}
				// Returning false leaves the touch unconsumed, so the view's own pressed-state
				// handling still runs.
				return false;
			}
		};
		for (int i=0;i<DirBtnIDs.length;i++){
			View tView = Tab.findViewById(DirBtnIDs[i]);
			// Tags follow DirBtnIDs order: Up is 0, Down 1, Left 2, Right 3.
			tView.setTag(i);
			tView.setOnTouchListener(DirOnTouchListener);
		}
		
		m_TogBtnAudioSpeek = (ToggleButton)Tab.findViewById(R.id.Btn_Mvc_AudioPlayModeSwitch);
		m_TogBtnAudioSpeek.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Checked uses normal mode and unchecked uses in-call mode. OnDevItemClick
				// unchecks this toggle, which moves the audio back to in-call mode.
				if (isChecked){
					m_AudioManager.setMode(AudioManager.MODE_NORMAL);
					m_TogBtnAudioSpeek.setBackgroundResource(R.drawable.mobile_hover);
				}
				else{
					m_AudioManager.setMode(AudioManager.MODE_IN_CALL);
					m_TogBtnAudioSpeek.setBackgroundResource(R.drawable.mobile);
				}
				System.out.println("onCheckedChanged setMode " + isChecked);
			}			
		});
		
		m_TogBtnAudioOpen = (ToggleButton)Tab.findViewById(R.id.Btn_Mvc_AudioOpen);
		m_TogBtnAudioOpen.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				boolean IsChecked = m_TogBtnAudioOpen.isChecked();
				System.out.println("m_TogBtnAudioOpen.isChecked:" + IsChecked);

				// On the cloud path the result is not checked, so the UI always follows the
				// toggle.
				if (DevListPager.g_CloudVideoOutput.isOpen()) {
					DevListPager.g_CloudVideoOutput.AudioOpen(IsChecked);
					ChangeUIByAudioStat(IsChecked);
				}else{
					// A return of 0 counts as success. On failure, a toast is shown and both the
					// toggle and the page UI go back to the previous state.
					if (Alarm921UICtrl.AudioOpen(IsChecked) == 0){
						m_LastAudioStat = (IsChecked) ? 1 : 0;//更新状态，避免收到回调刷新连续刷新UI
						ChangeUIByAudioStat(IsChecked);
					} else{
						m_MainAct.ToastShow("语音操作失败,请关闭后重新打开");
						m_TogBtnAudioOpen.setChecked(!IsChecked);
						ChangeUIByAudioStat(!IsChecked);
					}
				}
			}
		});
		
		m_LongBtnSpeek = (LongPressLongReleaseButton)Tab.findViewById(R.id.Btn_Mvc_AudioTalk);
		m_LongBtnSpeek.SetLLOnClickListener(new LongPressLongReleaseButton.LLOnClickListener() {

			@Override
			public void OnLongRelease() {
				m_MainAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
				if (DevListPager.g_CloudVideoOutput.isOpen()) {
					// In cloud mode, both the native layer and the cloud output get the talk
					// command. Release sends 1 and restores sensor-driven rotation.
					Alarm921UICtrl.AudioSpeekCtrl(1);
					DevListPager.g_CloudVideoOutput.AudioSpeekCtrl(1);
				} else {
					System.out.println("LongPressLongReleaseButton Release");
					Alarm921UICtrl.AudioSpeekCtrl(1);
				}
			}

			@Override
			public void OnLongPressed() {
				System.out.println("LongPressLongReleaseButton Pressed");
				// Locks portrait while talking. When the button is released, OnLongRelease
				// switches back to sensor-driven rotation.
				m_MainAct.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				if (DevListPager.g_CloudVideoOutput.isOpen()) {
					Alarm921UICtrl.AudioSpeekCtrl(0);
					DevListPager.g_CloudVideoOutput.AudioSpeekCtrl(0);
				} else {
					Alarm921UICtrl.AudioSpeekCtrl(0);
				}
			}

		});
		m_View = Tab;
	}
	
	public void Init(){
		m_NotifyID = AlarmBackgroundService.AddAlarm921UICtrlNotify(this);
	}
	
	public void Exit(){
		AlarmBackgroundService.DeleteAlarm921UICtrlNotify(m_NotifyID);
	}
	
	public View GetPagerView(){
		return m_View;
	}

	@Override
	public void OnOuputChange(Alarm921UICtrlOutput Output) {
		// Any change is stored, but only 0 (closed) and 1 (open) change the UI. Other values are
		// kept and otherwise ignored.
		if (Output.AudioStat != m_LastAudioStat){
			m_LastAudioStat = Output.AudioStat;
			switch(m_LastAudioStat){
			case 0:
				ChangeUIByAudioStat(false);
				break;
			case 1:
				ChangeUIByAudioStat(true);
				break;
			default:
				break;
			}
		}
			
		// Codes 1 to 8 each show a status toast once, on the snapshot where the code changes.
		// Unknown codes are stored without a message.
		if (m_LastVideoConnStat != Output.VideoConnStat){
			m_LastVideoConnStat = Output.VideoConnStat;
			switch(m_LastVideoConnStat){
			case 1:
				m_MainAct.ToastShow("9502视频开始连接");
				break;
			case 2:
				m_MainAct.ToastShow("9502视频连接成功");
				break;
			case 3:
				m_MainAct.ToastShow("9502视频连接失败");
				break;
			case 4:
				m_MainAct.ToastShow("9502视频超时连接");
				break;
			case 5:
				m_MainAct.ToastShow("9502视频连接断开");
				break;
			case 6:
				m_MainAct.ToastShow("9502拒绝视频访问");
				break;
			case 7:
				m_MainAct.ToastShow("9502请求访问超时");
				break;
			case 8:
				m_MainAct.ToastShow("等待用户允许");
				break;
			default:
				break;
			}
		}
		
		// Route toasts show only while the connection status is 2 (the success toast) and the
		// route code has changed. OnDevItemClick resets the code to 0, so the same route on a
		// newly selected device is announced again.
		if ( m_LastVideoConnStat == 2 && 
			 m_LastVideoConnOKAddrCode != Output.VideoConnOKAddrCode){
			m_LastVideoConnOKAddrCode = Output.VideoConnOKAddrCode;
			System.out.println("m_LastVideoConnOKAddrCode=" + m_LastVideoConnOKAddrCode);
			switch (m_LastVideoConnOKAddrCode){
			case 1:
				m_MainAct.ToastShow("当前连接为内网直连");
				break;
			case 2:
				m_MainAct.ToastShow("当前连接为外网直连");
				break;
			case 3:
				m_MainAct.ToastShow("当前连接为服务器");
				break;
			default:
				break;
			}
		}
	}
	/**
	 * setChecked does not fire the audio-open toggle's click listener, so syncing it here cannot
	 * start another AudioOpen call. Clickability of the speaker toggle and the talk button follows
	 * the open state.
	 */
	private void ChangeUIByAudioStat(boolean IsAudioOpen){
		if (m_LastIsAudioOpen!=IsAudioOpen){
			m_LastIsAudioOpen=IsAudioOpen;
			m_TogBtnAudioSpeek.setClickable(IsAudioOpen);
			m_LongBtnSpeek.setClickable(IsAudioOpen);
			m_LongBtnSpeek.SetClickable(IsAudioOpen);
			m_TogBtnAudioOpen.setChecked(IsAudioOpen);
			if ( IsAudioOpen )
				m_MainAct.ToastShow("语音打开了");
			else
				m_MainAct.ToastShow("语音关闭了");		
		}
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		float range = event.values[0];
		if (range == mSensor.getMaximumRange()) {
		}
		System.out.println("sensor changed range = " + range);

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	// 打开扬声器
	public void OpenSpeaker() {
		try {
			AudioManager audioManager = (AudioManager) m_MainAct.getSystemService(m_MainAct.AUDIO_SERVICE);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			currVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
			if (!audioManager.isSpeakerphoneOn()) {
				audioManager.setSpeakerphoneOn(true);
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
						0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 关闭扬声器
	public void CloseSpeaker() {
		try {
			AudioManager audioManager = (AudioManager) m_MainAct.getSystemService(m_MainAct.AUDIO_SERVICE);
			if (audioManager != null) {
				if (audioManager.isSpeakerphoneOn()) {
					audioManager.setSpeakerphoneOn(false);
					audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, currVolume, 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void OnDevItemClick(DevListItemContent d) {
		// A null item or a repeat click on the same device number does nothing.
		if ( d!=null && !d.Num.equals(m_LastDevNum)){//连接新选中的设备前复位
			m_LastDevNum = d.Num;
			m_LastVideoConnOKAddrCode = 0;
			// For devices whose Type is nonzero, audio is closed on the cloud output and in the
			// UI, and the speaker toggle is unchecked, before the new device connects.
			if (d.Type != 0){
				ChangeUIByAudioStat(false);
				DevListPager.g_CloudVideoOutput.AudioOpen(false);
				m_TogBtnAudioSpeek.setChecked(false);
			}
		}
		
	}
}
