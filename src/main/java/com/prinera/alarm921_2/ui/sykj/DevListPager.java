/*
 * Shows the device list page, plays the chosen device's video and follows the native control
 * layer's login and refresh state. MyListAdapter keeps one inflated view per device, so each row
 * is built once and then refilled. A row click, real or simulated, selects the device, tells the
 * native layer and the registered listeners, copies the connection fields into Constants and opens
 * the shared static CloudVideoOutput. That open is direct, or goes through a local relay port when
 * Apps.mPlayHandle is nonzero. The constructor must run before SetImageView, since both use static
 * view fields; Init registers for OnOuputChange callbacks and Exit removes that registration and
 * closes the video.
 */
package com.prinera.alarm921_2.ui.sykj;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.jni.Alarm921UICtrlOutput;
import com.prinera.alarm921_2.jni.AlarmResourceManager;
import com.prinera.alarm921_2.media.CloudVideoOutput;
import com.prinera.alarm921_2.media.Constants;
import com.prinera.alarm921_2.service.Alarm921UICtrlNotify;
import com.prinera.alarm921_2.service.AlarmBackgroundService;
import com.prinera.alarm921_2.service.Apps;
import com.prinera.alarm921_2.ui.widget.CustomProgressDialog;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class DevListPager implements Alarm921UICtrlNotify
{
	/**
	 * Indexed by OnlineStat, so only the values 0, 1 and 2 can be drawn.
	 */
	private final int[] m_OnlineStatResIds = new int[]{R.drawable.online_stat_off,R.drawable.online_stat_on,R.drawable.online_stat_unknown};
	/**
	 * Starting at 0 means a first output whose RefreshDevListStat is also 0 triggers nothing.
	 */
	private int m_LastRefreshListStat = 0;
	private int m_LastIsLogin;
	/**
	 * Handle from AddAlarm921UICtrlNotify, given back in Exit to unregister.
	 */
	private int m_NotifyID;
	/**
	 * Starts at -1, so the first status-2 refresh reloads the list unless the output count is also
	 * -1.
	 */
	private int m_LastDevListChangedCnt = -1;
	private View m_View;
	/**
	 * One static player, shared by every instance; it opens whatever Constants hold at the moment
	 * Open is called.
	 */
	public static CloudVideoOutput g_CloudVideoOutput=new CloudVideoOutput();
    /**
     * Open attempts since the last reset; a click, a relay start and RefreshDevList set it back to
     * 0.
     */
    public static  int  mPlayCout;
	/**
	 * Index into m_DevArrayList of the last clicked row, read by _GetCurDev; it is not adjusted
	 * when a refresh replaces the list.
	 */
	public int mCurDevIndex;

	/**
	 * Lock status labels, indexed by OnDefStat.
	 */
	private final String[] m_DefStats;
	private Context m_Ctx;
	private MyListAdapter m_ListAdapter;
	private ListView m_LvList;
	private   TextView m_TvTitle;
	private   ImageView m_BtnRefresh;
	private   CustomProgressDialog m_WaitDialog;
	/**
	 * Replaced as a whole by a successful refresh, never edited in place except by
	 * ChangeListCtxByAlarmLog.
	 */
	private   ArrayList<DevListItemContent> m_DevArrayList = new ArrayList<DevListItemContent>();
 	private   ArrayList<DevListListener> m_DListenerList = new ArrayList<DevListListener>();
	/**
	 * These three statics are overwritten by each constructor call and read by the static
	 * SetImageView.
	 */
	private static ImageView  m_TvShowView;
	private static TextView  m_TvShowWord;
	private static MainSykjActivity m_MainAct;
    /**
     * Built once; each multi-channel click swaps in a new adapter with one row per channel.
     */
    private AlertDialog 	m_DlgCloudChannel;
	private ListView		m_LvCloudChannelNoList;
	/**
	 * Kept in a field so changeSelectItemByID and the first refresh can simulate clicks; those
	 * pass a null parent and view, which the listener never reads.
	 */
	private AdapterView.OnItemClickListener m_ListOnClickItem;
    private AutoScrollViewPager     m_ViewPager;                    //广告的幻灯片
    private ImagePagerAdapter1      m_ImagePagerAdapter1;
    private List<String>            m_ImageIdList; //广告图片的地址
    //端口
    private int mPort;

	/**
	 * When true, the next playable click reopens the last stream with OpenLast instead of choosing
	 * a channel, then clears the flag.
	 */
	private boolean m_IsAutoConnect = false;
	private boolean m_IsDownloadRes = true;
	/**
	 * True until the first status-2 refresh, which reselects the device the native layer reports
	 * as in use.
	 */
	private boolean m_IsFirstRun;

	/**
	 * Act's layout must already contain the picture, title, refresh and pager views, because they
	 * are looked up here without null checks.
	 */
	public DevListPager(Context ctx,MainSykjActivity Act)
	{
		m_TvShowView = (ImageView) Act.findViewById(R.id.Iv_Main2_Pic);
		m_TvShowWord = (TextView) Act.findViewById(R.id.Tv_Main2_PicWord);
        m_ViewPager =(AutoScrollViewPager) Act.findViewById(R.id.Iv_Main2_Pic2);
        m_IsFirstRun = true;

		m_MainAct = Act;
		m_Ctx = ctx;

        m_LvCloudChannelNoList = new ListView(ctx);
        m_LvCloudChannelNoList.setBackgroundResource(R.drawable.background);
        m_LvCloudChannelNoList.setCacheColorHint(ctx.getResources().getColor(R.color.transparent));
        m_LvCloudChannelNoList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Rows are zero-based, so the first channel row sets ChannelNo 0 before the video
				// opens.
				Constants.ChannelNo = position;
				playRelayVideo();
				m_DlgCloudChannel.dismiss();
			}
        });
        m_DlgCloudChannel = new AlertDialog.Builder(ctx).setView(m_LvCloudChannelNoList).create();

		m_DefStats = ctx.getResources().getStringArray(R.array.lock_status);

		m_TvTitle = (TextView) Act.findViewById(R.id.Tilte);
		m_BtnRefresh = (ImageView) Act.findViewById(R.id.Refresh);
		m_BtnRefresh.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				RefreshDevList();
			}
		});

		// Inflated with no parent; the host attaches it through GetPagerView.
		View Tab = Act.getLayoutInflater().inflate(R.layout.main2_device_list, null);
		m_LvList = (ListView) Tab.findViewById(R.id.Lv_Mdl_DevList);
		m_ListAdapter = new MyListAdapter();
		m_LvList.setAdapter(m_ListAdapter);
		m_ListOnClickItem = new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Simulated clicks pass any index, so positions outside the current list are
				// ignored.
				if(position >= 0 && position < m_DevArrayList.size())
				{
					int SeletedPostion = m_ListAdapter.getSelectIndex();
					// Only a different device stops the current video: another row, or another
					// device that a refresh put in the selected row. Clicking the selected row
					// again keeps the stream open and reconnects below.
					if(SeletedPostion != position || !m_DevArrayList.get(position).Num.equals(Alarm921UICtrl.GetCurUsingID()))
					{
						System.out.println("DevList Changed:" + position);
						m_TvShowView.setImageResource(R.drawable.no_connect);
						m_TvTitle.setText(m_DevArrayList.get(position).Name);
						m_ListAdapter.setSelectIndex(position);
						g_CloudVideoOutput.AudioOpen(false);
						g_CloudVideoOutput.Close();
					}
					// Set even when the same row is clicked again, so _GetCurDev always follows
					// the latest click.
					mCurDevIndex = position;
					m_TvShowWord.setVisibility(View.GONE);

					System.out.println("onItemClick:"+position);

					final DevListItemContent d = m_DevArrayList.get(position);
					System.out.println("DevListItemContent.Num=<"+d.Num+">");
					// The native layer learns of the click before the listeners run.
					int ClickRet =Alarm921UICtrl.OnDevListItemClick(d.Num);
					System.out.println("ClickRet="+ClickRet);
					CallOnDevItemClickLister(d);
                    Log.e("sAnChu","播放:"+ d.Num);
                    // Each click gives playVideo a fresh set of attempts.
                    mPlayCout = 0;
					// A device with no channels shows the ad pager instead of the picture, hides
					// the history button and returns before any vendor handling.
					if(d.ChannelNums==0){
                        m_MainAct.ToastShow("此设备无视频可查看");
                        m_TvShowView.setVisibility(View.INVISIBLE);
                        m_ViewPager.setVisibility(View.VISIBLE);
                        m_ViewPager.startAutoScroll();
                        m_MainAct.mGoHostory.setVisibility(View.INVISIBLE);
                        SetImageView(m_TvShowView,R.drawable.no_connect,"此设备无视频可查看 ");
                        return;
                    }
                    m_MainAct.mGoHostory.setVisibility(View.VISIBLE);
					//视频通道类型
					m_TvShowView.setVisibility(View.VISIBLE);
                    m_ViewPager.setVisibility(View.INVISIBLE);
                    m_ViewPager.stopAutoScroll();
				 	// Only types 1, 5, 6 and 7 open video; for any other type the picture is shown
				 	// and nothing is opened.
				 	if(d.Type == 5 || d.Type == 1 || d.Type == 6 || d.Type == 7)
                    {
                        if(d.ChannelNums==0) {
                            m_MainAct.ToastShow("此设备无视频可查看");
                            g_CloudVideoOutput.Close();
                            m_TvShowWord.setVisibility(View.VISIBLE);
                            SetImageView(m_TvShowView,R.drawable.no_connect,"此设备无视频可查看 ");
                            m_TvShowView.setVisibility(View.INVISIBLE);
                            m_ViewPager.setVisibility(View.VISIBLE);
                            m_ViewPager.setInterval(2000);
                            m_ViewPager.startAutoScroll();
                        }
					 		else {
                                // Set before the switch, so it holds the device type even if the
                                // relay path later replaces it.
                                Constants.curVendor = d.Type;

                                //传输参数
                                switch(d.Type) {
                                    // Type 1 connects by outer IP and media port; types 5 to 7
                                    // connect by cloud ID.
                                    case 1:
                                        Constants.user = d.User;
                                        Constants.password = d.Pwd;
                                        Constants.ipAddr = d.OutIP;
                                        Constants.ipPort = d.MediaPort;
                                        break;
                                    case 5:
                                    case 6:
                                    case 7:
                                        Constants.CloudID = d.CloudID;
                                        Constants.user = d.User;
                                        Constants.password = d.Pwd;
                                        break;
                                    default:
                                        return;
                                }
                                //播放默认通道视频
                                if (m_IsAutoConnect) {
                                    g_CloudVideoOutput.OpenLast();
                                    m_IsAutoConnect = false;
                                }
                                else {
                                    // One channel or fewer plays channel 0 at once; 2 to 64
                                    // channels show a chooser, for example 4 channels give four
                                    // rows and the third sets ChannelNo 2; more than 64 opens
                                    // nothing.
                                    if (d.ChannelNums <= 1) {
                                        Constants.ChannelNo = 0;
                                        playRelayVideo();
                                    } else if (d.ChannelNums <= 64) {
                                        ArrayList<String> StrList = new ArrayList<String>();
                                        int j = d.ChannelNums;
                                        for (int i = 1; i <= j; i++)
                                            StrList.add("第" + i + "通道");
                                        m_LvCloudChannelNoList.setAdapter(new ArrayAdapter<String>(m_Ctx, android.R.layout.simple_expandable_list_item_1, StrList));
                                        m_DlgCloudChannel.show();
                                        Log.e("AAA", "m_DlgCloudChannel.show");
                                    }
                                }
                            }
                    }
				}
			}
		};
		m_LvList.setOnItemClickListener(m_ListOnClickItem);
		m_View = Tab;
		// Cancelable, and shown while the refresh status is 1.
		m_WaitDialog = new CustomProgressDialog(Act);
		m_WaitDialog.setCancelable(true);

        m_ImagePagerAdapter1 = new ImagePagerAdapter1(ctx);
        // 预加载广告图
        getScrollADImage();
        // 设置适配器
        if (m_ImageIdList != null && m_ImageIdList.size() > 0) {
            String[] Urls = new String[m_ImageIdList.size()];
            for(int i=0;i<Urls.length;i++){
                // A null or empty entry leaves a null slot in Urls, so positions still match
                // m_ImageIdList.
                if(m_ImageIdList.get(i)==null||"".equals(m_ImageIdList.get(i)))continue;
                Urls[i] = m_ImageIdList.get(i);
            }
            m_ImagePagerAdapter1.setImageUrls(Urls);
        }
         m_ViewPager.setAdapter(m_ImagePagerAdapter1);

	}
    /**
     * The text always goes to the shared m_TvShowWord, whichever ImageView is passed.
     */
    public static void  SetImageView(ImageView iv,int Res,String Txt){
        iv.setImageResource(Res);
        m_TvShowWord.setText(Txt);
    }
	/**
	 * Duplicates are not checked; a listener added twice is called twice per click.
	 */
	public void RegistDevListListener(DevListListener l)
	{
		m_DListenerList.add(l);
	}
	
	public void UnRegistListListener(DevListListener l)
	{
		m_DListenerList.remove(l);
	}
	
	/**
	 * Calls listeners in registration order; used on clicks and, after the first run, on each
	 * status-2 refresh for the in-use device.
	 */
	private void CallOnDevItemClickLister(DevListItemContent d)
	{
		for(int i = 0;i < m_DListenerList.size();i++)
		{
			m_DListenerList.get(i).OnDevItemClick(d);
		}
	}
	/**
	 * With no play handle it opens directly through playVideo; otherwise a worker thread frees the
	 * previous relay port, waits 500 ms, maps a new local port to the device's media port and
	 * opens the video on the UI thread.
	 */
	private  void playRelayVideo(){
        Log.e("sAnChu","playRelayVideo:"+Apps.mPlayHandle);
        if(Apps.mPlayHandle==0){
            playVideo();
        }else {
            mPlayCout=0;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    DevListItemContent dev =_GetCurDev();
                    Log.e("TEST","DEV "+(dev != null ? dev.Num : null));
                    if(dev!=null) {
                        try {
                            // A port of 0 means none has been made yet, so there is nothing to
                            // free.
                            if (mPort != 0) {//关闭映射端口
                                Alarm921UICtrl.RepeaterLocal_RelesePort(Apps.mPlayHandle, mPort);
                            }
                            // An interrupt during the wait is only logged; the new port is still
                            // created.
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        // 创建本地映射端口，视频经由本地转发播放
                        mPort = Alarm921UICtrl.RepeaterLocal_CreatPort1(Apps.mPlayHandle,dev.ID,dev.MediaPort,dev.MediaPort,8);
                        Log.e("TEST","handle "+Apps.mPlayHandle+ "     port "+mPort);
                        // The player connects to this local port rather than to the device, and
                        // vendor 999 replaces the type set at click.
                        Constants.ipAddr="127.0.0.1";
                        Constants.ipPort = mPort;
                        Constants.curVendor=999;
                        m_MainAct.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Counted on the UI thread, right before the open it counts.
                                mPlayCout++;
                                g_CloudVideoOutput.Open();
                            }
                        });
                    }
                }
            }).start();
        }
	}
    /**
     * Between resets at most four calls open video: the counter goes 0, 1, 2, 3 with opens,
     * reaches 4, and the next call returns at once.
     */
    public void playVideo(){
        Log.e("TEST","正常播放:"+mPlayCout);
        if(mPlayCout>3){
            return;
        }
        DevListItemContent dev =_GetCurDev();
        if(dev!=null) {
            // Copies every connection field, whatever the type, using the device chosen by
            // mCurDevIndex.
            Constants.curVendor = dev.Type;
            //传输参数
            Constants.CloudID = dev.CloudID;
            Constants.user = dev.User;
            Constants.password = dev.Pwd;
            Constants.ipAddr = dev.OutIP;
            Constants.ipPort = dev.MediaPort;
            mPlayCout++;
            g_CloudVideoOutput.Open();
        }
    }
/**
 * Returns null when the list is empty or a refresh left mCurDevIndex past its end.
 */
public DevListItemContent _GetCurDev(){
    return m_DevArrayList.size()<=mCurDevIndex?null:m_DevArrayList.get(mCurDevIndex);
}
    /**
     * 预加载滚动广告图
     * 第3个值
     */
    private void getScrollADImage() {
        m_ImageIdList =new ArrayList<String>();
        try {
            String ADs = Alarm921UICtrl.GetAD(3);
            if (ADs != null)
            {
                String[] ADArray = ADs.split(",");
                System.out.println("Ad3:"+ADs);
                if (ADArray != null && ADArray.length > 0)
                {
                    for (int i=0;i<ADArray.length; i++)
                    {
                        String address = ADArray[i];
                        if(!address.startsWith("http://") && !address.startsWith("https://")) {
                             address = "http://" + address;
                        }
                        m_ImageIdList.add(address);
                    }
                }
            }
        }
        catch(Exception e)
        {
            System.out.println(e);
        }
    }
    /**
     * 根据ID触发点击事件
     * @param ID
     */
    public void changeSelectItemByID(String ID)
    {
        if(m_DevArrayList != null)
        {
            for(int i  = 0; i < m_DevArrayList.size();i++)
            {
                if(m_DevArrayList.get(i).ID.equals(ID))
                {
                    m_ListOnClickItem.onItemClick(null, null,i, 0);
                }
            }
        }
    }

	/**
	 * Resetting the login state means a later LoginStat of 2 counts as a change and starts a
	 * refresh.
	 */
	public void Init()
	{
		m_LastIsLogin = 0;
		m_NotifyID = AlarmBackgroundService.AddAlarm921UICtrlNotify(this);
	}
	
	/**
	 * Closes the shared static player, which also stops video started by any other holder of it.
	 */
	public void Exit()
	{
		m_WaitDialog.dismiss();
        g_CloudVideoOutput.Close();
		AlarmBackgroundService.DeleteAlarm921UICtrlNotify(m_NotifyID);
	}

	public View GetPagerView()
	{
		return m_View;
	}
	
	/**
	 * A nonzero native result only shows a toast; the attempt counter and Apps.isPlayV6 are set
	 * either way.
	 */
	public void RefreshDevList()
	{
		int iRetS = Alarm921UICtrl.RefreshDevList();
		if(iRetS != 0)
		{
			m_MainAct.ToastShow("连接异常，请重新登录或稍后再试");
		}
        mPlayCout=0;
        Apps.isPlayV6=true;
	}

	@Override
	public void OnOuputChange(Alarm921UICtrlOutput Output)
	{
		// Only changes count, so repeated outputs with the same LoginStat do nothing; moving to 2
		// starts a refresh.
		if(m_LastIsLogin != Output.LoginStat)
		{
			m_LastIsLogin = Output.LoginStat;
			if(m_LastIsLogin == 2)
			{
                Log.e("TEST","m_LastIsLogin 改变 RefreshDevList");
				RefreshDevList();
			}
			else
			{
				System.out.println("ListPager LoginStat="+m_LastIsLogin);
			}
		}
		
		if(Output.RefreshDevListStat != m_LastRefreshListStat)
		{
			m_LastRefreshListStat = Output.RefreshDevListStat;
			// Resources are downloaded only on the first refresh status change of this instance.
			if(m_IsDownloadRes)
			{
				AlarmResourceManager.GetInstance(m_Ctx).DownloadResource();
				m_IsDownloadRes = false;
			}
			System.out.println("m_LastRefreshListStat");
			// Status 1 shows the wait dialog; 0, 3 and 4 cancel it with a toast; status 2 reloads;
			// any other value shows a toast and leaves the dialog as it is.
			switch (m_LastRefreshListStat)
			{
			case 0:
				m_WaitDialog.cancel();
				m_MainAct.ToastShow("刷新列表已停止");
				break;
			case 1:
				m_WaitDialog.show();
				break;
			case 2:
				m_WaitDialog.cancel();
				m_MainAct.ToastShow("刷新列表成功");
				// The list is fetched only when the native change count differs from the last one
				// handled.
				if(m_LastDevListChangedCnt != Output.DevListChangedCnt)
				{
					ArrayList<DevListItemContent> List = new ArrayList<DevListItemContent>();
					// The shown list is replaced, and the change count marked as handled, only
					// when the native call returns 0. Otherwise the old list stays.
					if(Alarm921UICtrl.GetDevList(List) == 0)
					{
						m_LastDevListChangedCnt = Output.DevListChangedCnt;
						System.out.println("----------------m_LastDevListChangedCnt----"+m_LastDevListChangedCnt);
						m_DevArrayList = List;
						System.out.println("List:"+m_DevArrayList.size());
						m_ListAdapter.setData(m_DevArrayList);
					}
				}
				// On the first run the in-use device is clicked, so its video opens; later runs
				// only notify listeners and leave the video alone.
				if(m_IsFirstRun)
				{
					String CurUseID = Alarm921UICtrl.GetCurUsingID();
					// Only an ID of exactly 12 characters is searched for; a null or other-length
					// ID skips the search.
					if(CurUseID != null && CurUseID.length() == 12)
					{
						int j = m_DevArrayList.size();
						for(int i = 0;i < j;i++)
						{
							if(m_DevArrayList.get(i).Num.equals(CurUseID))
							{
								m_ListOnClickItem.onItemClick(null, null,i, 0);
								System.out.println("First Run CurWorkIndex="+i);
							}				
						}
					}
					m_IsFirstRun = false;
				}else{
                    String CurUseID = Alarm921UICtrl.GetCurUsingID();
                    if(CurUseID != null && CurUseID.length() == 12)
                    {
                        int j = m_DevArrayList.size();
                        for(int i = 0;i < j;i++)
                        {
                            if(m_DevArrayList.get(i).Num.equals(CurUseID))
                            {
                                CallOnDevItemClickLister(m_DevArrayList.get(i));
                                System.out.println("First Run CurWorkIndex="+i);
                            }
                        }
                    }
                }
				break;
			case 3:
				m_WaitDialog.cancel();
				m_MainAct.ToastShow("刷新列表失败");
				break;
			case 4:
				m_WaitDialog.cancel();
				m_MainAct.ToastShow("刷新列表超时");
				break;
			default:
				m_MainAct.ToastShow("刷新列表超时");
				break;
			}
		}
	}
	
	/**
	 * 根据接入服务器接受的报警信息，改变List的内容
	 * 
	 * @param DevID
	 * @param LockStat
	 * @param OnlineStat
	 */
	public void ChangeListCtxByAlarmLog(String DevID,int LockStat,int OnlineStat)
	{
		// Matches on Num and updates both the model and the row view already built for it. A value
		// outside 0 to 2 is ignored, so LockStat 3 leaves the lock text unchanged.
		for(int i = 0;i < m_DevArrayList.size();i++)
		{
			if(m_DevArrayList.get(i).Num.equals(DevID))
			{
				// getItem returns the row view, not the device data.
				View v = (View) m_ListAdapter.getItem(i);
				MyListAdapter.ViewHolder h = (MyListAdapter.ViewHolder) v.getTag();
				if(LockStat > -1 && LockStat < 3)
				{
					m_DevArrayList.get(i).OnDefStat = LockStat;
					h.TvLockStat.setText(m_DefStats[LockStat]);
					System.out.println("change Lock..."+LockStat);
				}
				if(OnlineStat > -1 && OnlineStat < 3)
				{
					m_DevArrayList.get(i).OnlineStat = OnlineStat;
					h.TvOnlineStat.setImageResource(m_OnlineStatResIds[OnlineStat]);
				}
			}
		}
	}
	
	/**
	 * Holds one inflated view per row and returns it from getView, ignoring convertView, so row
	 * views are never recycled across positions.
	 */
	private class MyListAdapter extends BaseAdapter
	{
		private ArrayList<View> m_ViewList = new ArrayList<View>();
		/**
		 * Rows reported to the ListView; m_ViewList can hold more views after the list shrinks.
		 */
		private int m_ArraySize = 0;
		/**
		 * -1 means no row is highlighted.
		 */
		private int m_SelectIndex = -1;
		
		@Override
		public int getCount()
		{
			return m_ArraySize;
		}

		@Override
		public Object getItem(int position)
		{
			return m_ViewList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		
		public int getSelectIndex()
		{
			return m_SelectIndex;
		}
		
		/**
		 * Highlights the new row and restores the old one; an out-of-range index or the current
		 * one changes nothing.
		 */
		public void setSelectIndex(int Index)
		{
			if(Index >= 0 && Index < m_ArraySize && m_SelectIndex != Index)
			{
				m_ViewList.get(Index).setBackgroundResource(R.drawable.list_hover1);
				if(m_SelectIndex >= 0)
					m_ViewList.get(m_SelectIndex).setBackgroundResource(R.drawable.list_divide);
				m_SelectIndex = Index;
			}

		}
		
		/**
		 * 使用此函数时，请保证第一次传入的InfoList有值
		 * 
		 * @param InfoList
		 */
		@SuppressLint("InflateParams")
		public void setData(ArrayList<DevListItemContent> InfoList)
		{
			DevListItemContent d;
			int j = InfoList.size();
			// Existing row views, shown or kept from a longer list, are refilled and new ones are
			// inflated only past them. OnlineStat and OnDefStat must be in range, since they index
			// arrays.
			for(int i=0;i< j;i++)
			{
				d = InfoList.get(i);
				if(i < m_ViewList.size())
				{
					ViewHolder Holder = (ViewHolder) m_ViewList.get(i).getTag();
					Holder.TvOnlineStat.setImageResource(m_OnlineStatResIds[d.OnlineStat]);
					Holder.TvDevName.setText(d.Name);
					Holder.TvLockStat.setText(m_DefStats[d.OnDefStat]);
					Holder.TvDueDate.setText(d.DueDate+"到期");
					System.out.println("d.OndefStat"+d.OnDefStat+"-------"+d.OnlineStat);
				}
				else
				{
					ViewHolder Holder = new ViewHolder();
					View convertView = LayoutInflater.from(m_Ctx).inflate(R.layout.dev_list_view_item, null);
					Holder.TvOnlineStat = (ImageView) convertView.findViewById(R.id.Tv_Dlvi_OnlineStat);
					Holder.TvDevName = (TextView) convertView.findViewById(R.id.Tv_Dlvi_DevName);
					Holder.TvLockStat = (TextView) convertView.findViewById(R.id.Tv_Dlvi_LockStat);
					Holder.TvDueDate = (TextView) convertView.findViewById(R.id.Tv_Dlvi_DueDate);
					System.out.println("d.OndefStat"+d.OnDefStat+"-------"+d.OnlineStat);
					Holder.TvOnlineStat.setImageResource(m_OnlineStatResIds[d.OnlineStat]);
					Holder.TvDevName.setText(d.Name);
					Holder.TvLockStat.setText(m_DefStats[d.OnDefStat]);
					Holder.TvDueDate.setText(d.DueDate+"到期");
					m_ViewList.add(convertView);
					convertView.setTag(Holder);
					m_ArraySize++;
				}
			}
			
			// The count follows the list. Extra views of a shorter list stay in m_ViewList and are
			// reused if the list grows again.
			if(InfoList.size() != m_ArraySize)
				m_ArraySize = InfoList.size();
			
			// Called after the count is set, so the ListView reads the new size.
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Positions only run below m_ArraySize, so the stored view always exists.
			return m_ViewList.get(position);
		}
		
	    /**
	     * Stored as each row view's tag, so setData and ChangeListCtxByAlarmLog can reach the
	     * row's widgets without looking them up again.
	     */
	    public final class ViewHolder
	    {
	        public ImageView TvOnlineStat;
	        public TextView TvDevName;
	        public TextView TvLockStat;
	        public TextView TvDueDate;
	    }
	}
}
