/*
 * Plays a cloud camera stream into an ImageView through PlayerCore and forwards PTZ and audio
 * commands to it. SetImageView has to come first, because it creates the PlayerClient and
 * PlayerCore that every other method and the handler use. Open chooses address or P2P playback
 * from the vendor, user and stream settings in Constants, mutes audio and starts a once-a-second
 * handler poll. The poll toasts each change of player state through MainSykjActivity and calls its
 * play method on the error state. After Close, the poll keeps going only while the player is still
 * connecting, then stops it.
 */
package com.prinera.alarm921_2.media;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.Player.Core.PlayerClient;
import com.Player.Core.PlayerCore;
import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.ui.sykj.DevListPager;
import com.prinera.alarm921_2.ui.sykj.MainSykjActivity;

import static com.Player.Core.Constants.NPC_D_MON_VENDOR_ID_HZXM;
import static com.Player.Core.Constants.NPC_D_MON_VENDOR_ID_UMSP;

public class CloudVideoOutput {
	/**
	 * PTZ command codes passed as the first SetPtz argument; MD_STOP is sent whenever movement is
	 * not kept.
	 */
	private static final byte MD_STOP			= 0;
	private static final byte MD_UP					= 9;
	private static final byte MD_DOWN			= 10;
	private static final byte MD_LEFT				= 11;
	private static final byte MD_RIGHT			= 12;
	private static final byte ACTION_GOTO_PRESET_POSITION		= 39;
	private Context m_Ctx;
	private PlayerClient m_playClient;
	private PlayerCore m_pc;
	/**
	 * Receives toasts and play calls from the handler; set by SetImageView.
	 */
	MainSykjActivity m_MainAct;
	
	
	/**
	 * Stores the context and activity, creates a PlayerClient for a fixed host on port 8300, and
	 * binds a new PlayerCore to img with logging on; always returns 0.
	 */
	@SuppressLint("HandlerLeak")
	public int SetImageView(Context ctx, MainSykjActivity MainAct, ImageView img) 
	{
		m_Ctx = ctx;
		m_MainAct = MainAct;
		m_playClient = new PlayerClient();
		m_playClient.PlayerClient_RTS_CreateClient("vcloud.example", 8300);
		m_pc = new PlayerCore(ctx);
		m_pc.InitParam("", -1, img);
		m_pc.SetOpenLog(true);
		return 0;
	}
	
	
	/**
	 * Set true by a successful Open and false by Close; the handler reads it to choose between
	 * polling on and shutting the player down.
	 */
	private boolean m_IsOpen;
	public static final byte SHOW_STATE = 0;
	/**
	 * Delay in milliseconds between state polls.
	 */
	private static final int HANDLE_DELAY = 1000;
	/**
	 * Built with the no-argument Handler constructor, so it binds to the Looper of the thread that
	 * constructs this object, and that thread needs one.
	 */
	@SuppressLint("HandlerLeak")
	private Handler m_handler = new Handler() {
		// Starts at 99, a value no state in GetDescription uses, so the first poll after
		// construction always toasts. It is not reset by Open or Close, so reopening into the last
		// seen state shows no toast.
		private int m_LastStat = 99;
		@SuppressLint("HandlerLeak")
		public void handleMessage(Message msg) {
			if (msg.what == SHOW_STATE) {
				// Client log data is read here only to be logged.
				int iLog = m_playClient.
						CLTGetLogData(50);
				Log.v("CLTGetLogData", ""+iLog);
				int Stat = m_pc.GetPlayerState();
				if (m_IsOpen)
				{
					// Only changes are shown: states 4, 4, 5 give one toast for 4 and one for 5.
					if (m_LastStat != Stat)
					{
						m_MainAct.ToastShow(GetDescription(m_Ctx, Stat));
						System.out.println("Cloud Dscription:" + GetDescription(m_Ctx, Stat));
						m_LastStat = Stat;
						// State 5 is the connected state in the GetDescription table.
						if (m_LastStat == 5){
							DevListPager.mPlayCout=5;
						}
						// State 3 is the error state; play is called once each time the state
						// changes to 3, not on every poll while it stays there.
						if (m_LastStat == 3){
							Log.e("TEST", "isStoping"+ m_pc.isStoping+ "    mode:"+Constants.curVendor);
							
							
							m_MainAct.play();
						}
					}
					
					// While open, each poll schedules the next one a second later.
					m_handler.sendEmptyMessageDelayed(SHOW_STATE, HANDLE_DELAY);
				}
				else 
				{
					// After Close, polling continues only while the player reports 4, connecting.
					// Any other state closes audio and stops the player, and no further message is
					// scheduled.
					if (Stat == 4)
					{
						m_handler.sendEmptyMessageDelayed(SHOW_STATE, HANDLE_DELAY);
					}
					else 
					{
						m_pc.CloseAudio();
						m_pc.Stop();
					}
				}
			}
			
			super.handleMessage(msg);
		};
	};
	
	/**
	 * Reopens with the current vendor settings; a negative curVendor does nothing.
	 */
	public void OpenLast() {
		if(Constants.curVendor >= 0)
		{
			Open();
		}
	}
	
	/**
	 * Returns false without starting playback or polling for any curVendor other than 1, 5, 6, 7
	 * or 999; otherwise returns true.
	 */
	public boolean Open() 
	{
		
		int Vendor;
		switch (Constants.curVendor) 
		{
		// 999 plays by IP address and port, using UMSP when CloudID starts with UM in any letter
		// case, else HZXM.
		case 999:
			if (Constants.CloudID.toUpperCase().startsWith("UM"))
			{
				Vendor = NPC_D_MON_VENDOR_ID_UMSP;
			}
			else 
			{
				Vendor = NPC_D_MON_VENDOR_ID_HZXM;
			}
			m_pc.PlayAddress(Vendor, Constants.ipAddr, 
					Constants.ipPort, 
					Constants.user, 
					Constants.password, 
					Constants.ChannelNo, 
					Constants.StreamNo);
			
			break;
		case 1:
			Vendor = NPC_D_MON_VENDOR_ID_HZXM;
			m_pc.PlayAddress(Vendor, Constants.ipAddr, 
					Constants.ipPort, 
					Constants.user, 
					Constants.password, 
					Constants.ChannelNo, 
					Constants.StreamNo);
			break;
		// 5, 6 and 7 play peer-to-peer by CloudID instead of by address; only 6 uses UMSP.
		case 5:
		case 6:
		case 7:
			if (Constants.curVendor == 6)
			{
				Vendor = NPC_D_MON_VENDOR_ID_UMSP;
			}
			else 
			{
				Vendor = NPC_D_MON_VENDOR_ID_HZXM;
			}
			m_pc.PlayP2P(Vendor, Constants.CloudID, 
					 Constants.user, 
					 Constants.password, 
					 Constants.ChannelNo, 
					 Constants.StreamNo);
			break;
		default:
			return false;
		}
		// Audio starts closed after each Open; AudioOpen(true) turns it on.
		m_pc.CloseAudio();
		m_IsOpen = true;
		m_handler.sendEmptyMessageDelayed(SHOW_STATE, HANDLE_DELAY);
	
		return m_IsOpen;
	}

	public boolean isOpen() 
	{
		return m_IsOpen;
	}
	
	public void AlarmCtrl( int cmd)
	{
		
	}

	/**
	 * Stops playback at once; the pending poll then sees m_IsOpen false and either stops again or
	 * waits while still connecting.
	 */
	public void Close() {
		m_pc.Stop();
		m_IsOpen = false;
	}

	/**
	 * Directions 0 to 3 map to up, down, left and right, with 4 as the second SetPtz argument.
	 * IsKeepMove 0 sends MD_STOP with 0 whatever the direction. Example: direction 2 with
	 * IsKeepMove 1 sends SetPtz(11, 4); direction 5 with movement sends nothing.
	 */
	public void OnPTZCtrl(int direction, int IsKeepMove) 
	{
		byte command = MD_STOP;
		int length = 0;
		if (IsKeepMove != 0)
		{
			length = 4;
			switch (direction) {
			case 0:
				command = MD_UP;
				break;
			case 1:
				command = MD_DOWN;
				break;
			case 2:
				command = MD_LEFT;
				break;
			case 3:
				command = MD_RIGHT;
				break;
			default:
				return;
			}
		}
		
		
		m_pc.SetPtz(command, length);
	}
	
	
	/**
	 * Sends action 39 with the preset number as the second SetPtz argument.
	 */
	public void OnPTZPresetCtrl(int PTZPreset)
	{
		m_pc.SetPtz(ACTION_GOTO_PRESET_POSITION, PTZPreset);
	}

	public void AlarmCtrl()
	{
		
	}

	/**
	 * Push-to-talk mode is turned off before audio is opened; closing audio leaves that mode
	 * unchanged.
	 */
	public void AudioOpen(boolean isChecked) 
	{
		if (isChecked)
		{
			m_pc.SetPPtMode(false);
			m_pc.OpenAudio();
			System.out.println("Cloud AudioOpen...");
		}
		else 
		{
			m_pc.CloseAudio();
			System.out.println("Cloud AudioClose...");
		}
		
	}

	/**
	 * cmd 0 starts talk-back audio; any other value stops it.
	 */
	public void AudioSpeekCtrl(int cmd) 
	{
		if (cmd == 0)
		{
			m_pc.StartPPTAudio();
			System.out.println("Cloud Record....");
		}
		else 
		{
			m_pc.StopPPTAudio();
			System.out.println("Cloud Play....");
		}
		
	}
	
	/**
	 * Starts from the error_code text plus a colon and the number, which stays for any state not
	 * listed, so state 7 gives the error_code text followed by :7. Every result gets the same
	 * fixed prefix.
	 */
	public String GetDescription(Context con, int state)
    {
    	String des = con.getString(R.string.error_code) + ":" + state;
        switch (state)
        {
            case 0x00://ClientStateOK        0最基础状态
                des = con.getString(R.string.ready);
                break;
            case 0x01://ClientStatePLAYING   正常播放状态
                des = con.getString(R.string.playing);
                break;
            case 0x02://ClientStateSTOP      本地主动停止
                des = con.getString(R.string.stop);
                break;
            case 0x03://ClientStateERROR     各种原因停止
                des = con.getString(R.string.connect_fail);
                break;
            case 0x04://ClientStateCONNECTING 正在链接中
                des = con.getString(R.string.connecting);
                break;
            case 0x05://ClientStateConnected 链接成功
                des = con.getString(R.string.connect_success);
                break;
            case -1://ERROR_CODE_PASSWORD_ERROR 密码错误
                des = con.getString(R.string.passworderro);
                break;
            case -2://ERROR_CODE_USER_ERROR      用户名错误
                des = con.getString(R.string.usererro);
                break;
            case -3://ERROR_TIME_OUT
                des = con.getString(R.string.time_out);
                break;
            case -7: //ERROR_UNKNOWN             未知错误
                des = con.getString(R.string.unknown_error);
                break;
            case -9 ://ERROR_CLIENT_ERROR         链接服务器错误
                des = con.getString(R.string.net_error);
                break;
            case -10://ERROR_SERVICE_SYSDESP
            	des = con.getString(R.string.no_data);
            	break;
            // State -11 also stops the player. The handler calls this twice per state change, so
            // Stop can run twice.
            case -11://LOW_MEMORY,
                m_pc.Stop();
                des = con.getString(R.string.exception_error);
                break;
            	
            case -12://ERROR_CODE_NO_SUPPORT 不支持的设备
                des = con.getString(R.string.unsupport_device);
                break;
            case -13:// MAX_PLAYING_ERROR		超过最大同时连接数
            	des = con.getString(R.string.max_channel);
            	break;
            default:
            	break;
        }
        return "云设备" + des;
    }
}
