/*
 * Bridges the Java UI to a native alarm and video library. Loading the class loads the library and
 * builds shared audio and video objects. Init hands those objects, a time value, the install UUID
 * and the files path to native Init, then loads a CID translation map from a raw resource. The
 * other static native methods start requests whose progress comes back through GetOutput, which
 * fills an Alarm921UICtrlOutput that callers poll; DevStatus does this after requestHostStatus.
 */
package com.prinera.alarm921_2.jni;

import android.content.Context;

import com.prinera.alarm921_2.media.AudioInput;
import com.prinera.alarm921_2.media.AudioOutput;
import com.prinera.alarm921_2.media.VideoOutput;
import com.prinera.alarm921_2.ui.login.SystemParam;
import com.prinera.alarm921_2.ui.sykj.AlarmLogInfo;
import com.prinera.alarm921_2.ui.sykj.DevListItemContent;
import com.prinera.alarm921_2.ui.sykj.SmartHomeItem;
import com.prinera.alarm921_2.utils.Installation;
import com.prinera.alarm921_2.utils.Tools;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;

public class Alarm921UICtrl {

    /**
     * Stays null until the first Init builds it, keyed by the text before each line's first comma.
     */
    public static HashMap<String, String> CIDMap = null;
    public static AudioInput g_AudioInput;
    public static AudioOutput g_AudioOutput;
    public static VideoOutput g_VideoOutput;

    /**
     * Runs on first use of the class. If the library fails to load, only a message is printed, and
     * each native method then throws UnsatisfiedLinkError when called.
     */
    static
    {
        try {
            System.loadLibrary("AlarmChannelCtl-jni");
        } catch (UnsatisfiedLinkError e) {
            System.out.println("error loading lib...");
        }

        // The same three static objects are passed to every native Init call.
        g_AudioInput = new AudioInput(8192);
        g_AudioOutput = new AudioOutput(8192);
        g_VideoOutput = new VideoOutput(null);
    }
    
    /**
     * Starts the native layer and loads CIDMap; CIDTranlateResId names a raw text resource with
     * one key,value entry per line, read as UTF-8.
     */
    public static void Init(Context ctx, int CIDTranlateResId)
    {
    	  // nanoTime counts from an arbitrary origin, so this is elapsed milliseconds, not
    	  // wall-clock time; the int cast keeps only the low 32 bits.
    	  long Time = System.nanoTime() / 1000 / 1000; //获取毫秒
    	  String Path = ctx.getFilesDir().getPath();
    	  String UUID = Installation.GetUUID(ctx);

        System.out.println("Init start");
    	  // Native Init gets the shared media objects, the per-install UUID, the app files
    	  // directory and the fixed value 2 as Ver.
    	  Init((int)Time, g_AudioInput, g_AudioOutput, g_VideoOutput, UUID, Path, 2);
        // The current date string from Tools.GetCurDate is pushed to native code right after
        // native Init.
        SetDate(Tools.GetCurDate());
        
        // The map is created before any reading, so a later Init never reloads it, even with
        // another resource id or after a read that stopped early.
        if(CIDMap == null)
        {
            CIDMap = new HashMap<String, String>();
            // Any exception while opening or reading ends loading, and the entries read so far
            // stay in the map.
            try
            {
                InputStream is = ctx.getResources().openRawResource(CIDTranlateResId);
                BufferedReader dr = new BufferedReader(new InputStreamReader(is, "utf-8"));
                for(String line = dr.readLine(); line!=null; line = dr.readLine())
                {
                    // Split at the first comma only: the line A,B,C gives key A and value B,C. A
                    // line with no comma gives one part and is skipped. A repeated key keeps the
                    // last value read.
                    String[] Strs = line.split(",", 2);
                    if(Strs == null || Strs.length != 2)
                        continue;
                    if(Strs.length == 2)
                    {
                        CIDMap.put(Strs[0], Strs[1]);
                    }
                }
                dr.close();
            }
            catch(Exception ex)
            {

            }
        }
    	
    }
    
    //网络控制部分
    public static native void Init(int Time, AudioInput AI, AudioOutput AO, VideoOutput VO, String UUID, String Path, int Ver);
    public static native void OnTime(int Time);
    public static native void GotoBackground();
    public static native void ResumeFromBackground();
    public static native void HandleExternAlarmInfoStr(String InfoStr);
    /**
     * Starts a host status query and returns its native status at once; DevStatus then polls
     * GetHostDevStatusStat through GetOutput while it reads 1.
     */
    public static native int requestHostStatus(String id);
    /**
     * DevStatus passes type 1 for the host status and type 2 for the defence status.
     */
    public static native String GetHostStatusPkt(String id,int type);
    public static native int feedback(byte[] data);
    
    //用户登录部分
    public static native int GetOutput(Alarm921UICtrlOutput Out); 
    public static native int Login(String UserID, String Passwd, boolean IsRememberPwd);
    public static native int LoginSmsCheck(String Code);
    public static native int RequestSms();
    public static native int RequestSms(String PhoneNO);
    
    //忘记密码
    public static native int CommitPwdReset(String UserName, String PhoneNO, String NewPwd, String CheckCode);
    public static native void CancelPwdReset();
    public static native int CommitPwdModify(String UserID, String OldPwd, String NewPwd, String CheckCode);
    public static native void CancelPwdModify();

    //设备列表部分
    public static native int Logout();
    public static native int GetDevList(ArrayList<DevListItemContent> Out);
    public static native String GetCurUsingID(); //返回当前使用的设备ID, 如果没有则返回""
    public static native int RefreshDevList();
    public static native int OnDevListItemClick(String ItemDevID);
    public static native int OnSmartHomeListItemClick(int Index);
    
    //视频监视部分
    public static native void VideoModeChange(int Mode);
    public static native int  OnPTZCtrl(int ActionType, int StartOrStop);
    public static native String GetAD(int Lang); 
    public static native int GetCurWorkmode();
    public static native void PicFlapMode(int Direct);
    public static native int OnPTZPresetCtrl(int PTZPreset);
    
    //报警日志部分
    public static native int GetAlarmLog(ArrayList<AlarmLogInfo> AlarmLogs, int ForceUpdate);
    
    //用户设置部分
    public static native void GetSysParamSet(ArrayList<SystemParam> Out);
    public static native void SetSysParam(SystemParam p);
    public static native void SaveParam();
    public static native void SetDate(String DateTime);
    
    //一键布撤防
    public static native void RefreshSmartHomeList();
    public static native void GetSelectSmartHomeItem(SmartHomeItem OutItem);
    public static native void GetUnusedSmartHomeList(ArrayList<SmartHomeItem> Out);
    public static native int GetSmartHomeList(ArrayList<SmartHomeItem> Out);			//获取一键布撤防列表信息
    public static native void CommitModifySmartHome(int Index, byte[] Buf, byte[] Password, byte[] IDCode);
    public static native void DeleteSmarHomeDev(int Index);
    public static native void CommitAddSmartHome(int Index, byte[] Buf, byte[] Password, byte[] IDCode);
    public static native void SmartHomeOnClick(int Index, int IsDefenceUnDefence);  //点击一键布撤防对应的设备
    
    //声音控制
    public static native int AudioSpeekCtrl(int cmd);//0 开始录音 1 停止录音
    public static native int AudioOpen(boolean IsAudioOpen); //true 开启监听 false 关闭监听
    
    public static native int AlarmCtrl(int cmd);//1为布防，2为撤防，3为留守Home， 4为旅游Away
  
    //获取客户主页
  public static native long RepeaterLocal_New(String HomeURL, int IsNeedGetHomePage);
  /**
   * This call and the other RepeaterLocal calls below take as pInput a long, the type
   * RepeaterLocal_New returns.
   */
  public static native int RepeaterLocal_Delete(long pInput);
  public static native int RepeaterLocal_CreatPort(long pInput, String Url, int port, int Model);
  public static native int RepeaterLocal_CreatPort1(long pInput, String Url, int port, int virport , int Model);
  public static native int RepeaterLocal_RelesePort(long pInput, int LocalPort);
}
