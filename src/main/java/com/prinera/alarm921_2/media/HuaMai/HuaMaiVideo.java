/*
 * Opens a video stream from a remote device in three queued stages on a worker thread with its own
 * Looper: log in to the server, find the device by name under the root node, then log in to that
 * node and start the stream. A stage that succeeds queues the next message number. A failure posts
 * HANDLE_MSG_ERROR with a stage code to mUIHandler, which calls the registered OnVideoListener;
 * stage three's success posts HANDLE_MSG_VIDEO_OK the same way. Server, tree, node and video
 * handles live in static MainApp fields that each stage reads from the one before.
 */
package com.prinera.alarm921_2.media.HuaMai;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.huamaitel.api.HMDefines;
import com.huamaitel.api.HMJniInterface;

public class HuaMaiVideo {
	public static class VideoArg{
		public String serverAddr;
		public String userID;
		public String userPwd;
		public String devID;
		
		/**
		 * devID is left null, so it must be set before a start; a null devID matches no node name,
		 * and selection then fails with code 6.
		 */
		public static VideoArg NewDefault(){
			VideoArg v = new VideoArg();
			v.serverAddr ="www.huamaiyun.com";
			v.userID="";
			v.userPwd="";
			return v;
		}
	}
	public interface OnVideoListener{
		public void onOpenOK();
		public void onOpenFail(int errCode,String errMsg);
	}
	private OnVideoListener mVideoListener = null;
	
	public void setOnVideoListener(OnVideoListener l){
		this.mVideoListener=l;
	}
	public void Open(VideoArg arg){
	}
	
	private static final short SERVER_PORT = 80; // fixed
	
	// Handle Msg Define
	private static final int HANDLE_MSG_ERROR = 1;
	private static final int HANDLE_MSG_VIDEO_OK = 2;
	
	// Handle
	private Handler mUIHandler = new Handler(){
		// The Handler is built without a Looper, so this runs on the Looper of the thread that
		// constructed this object, and listener calls happen there. arg1 carries the failing
		// step's code, and the text is always "ERROR".
		public void handleMessage(Message msg){
			if(msg.what==HANDLE_MSG_ERROR)
			{
				if(mVideoListener!=null)
				{
					mVideoListener.onOpenFail(msg.arg1,"ERROR");
				}
			}
			else if(msg.what==HANDLE_MSG_VIDEO_OK)
			{
				if(mVideoListener!=null)
				{
					mVideoListener.onOpenOK();
				}
			}
		}
	};
	
	// Video Work Thread
	class WorkThread extends Thread{
		
		// The Message Handle
		private Handler mHandler;
		
		private Looper mLooper;
		private VideoArg mVideoArg=null;
		
		@SuppressWarnings("unused")
		private int mVideoStream=1;
		
		/**
		 * mHandler is only assigned inside run(), so this and stopVideo need the thread started
		 * and its Looper set up first. Message 1 begins the chain, with v as the arguments.
		 */
		public void startVideo(VideoArg v){
			Message msg = new Message();
			msg.what=1;
			msg.obj=v;
			mHandler.sendMessage(msg);
		}
		
		@SuppressWarnings("unused")
		public void stopVideo(){
			Message msg = new Message();
			msg.what=0;
			mHandler.sendMessage(msg);
		}
		
		private int map_type=0;
		private int map_id=0;
		
		private boolean mIsConnected=false;
		
		// login 
		private int login(){
			// Returns 0 on success, or 1 to 4 for the first step that fails: connect, device list,
			// user info, transfer info.
			HMDefines.LoginServerInfo info = new HMDefines.LoginServerInfo ();
			info.ip = mVideoArg.serverAddr;
			info.port = SERVER_PORT;
			info.user = mVideoArg.userID;
			info.password = mVideoArg.userPwd;
			info.model = android.os.Build.MODEL;
			info.version = android.os.Build.VERSION.RELEASE; 
			// 登录
			StringBuilder error = new StringBuilder ();
			MainApp.serverId = MainApp.getJni().connectServer(info, error);
			
			if (MainApp.serverId == -1){
				return 1;
			} else {
				// Set as soon as connectServer gives an ID, so a later restart or stop disconnects
				// even if a following step failed.
				mIsConnected=true;
				// 代表登录成功了。
				int ret = MainApp.getJni().getDeviceList (MainApp.serverId);
				if (ret != 0) {
					return 2;
				}
				HMDefines.UserInfo userInfo = MainApp.getJni().getUserInfo(MainApp.serverId);
				if (userInfo == null) {
					return 3;
				}
				// Transfer info is fetched only when useTransferService is neither 0 nor 8; a
				// failure there returns 4.
				if (userInfo.useTransferService != 0 && userInfo.useTransferService != 8){
					if(MainApp.getJni().getTransferInfo(MainApp.serverId)!=0)
					{
						return 4;
					}
				}
				MainApp.treeId = MainApp.getJni().getTree(MainApp.serverId);
			}
			return 0;
		}
		
		// 根据选择的目标设备ID查找，获取NodeID和Channel号，及视频码流
		private int NODE_ID=0;
		private int CHANNEL=0;
		private int VIDEO_STREAM=0;
		
		/**
		 * Fills NODE_ID, CHANNEL and VIDEO_STREAM for openVideo from the node found under the
		 * root. Types 2 and 3 return 6, and any type other than 1 and 4 returns 7.
		 */
		private int selectDevice(){
			// 初始化
			int iRetS = 0;
			int treeId = MainApp.treeId;
			// 在root的子节点中查找目标设备
			int rootId = MainApp.getJni ().getRoot (treeId);
			MainApp.rootList.clear ();
			MainApp.rootList.add (rootId);
			
			iRetS = getChildrenByNodeId (rootId);
			
			if(iRetS!=0)
			{
				return iRetS;
			}
			
			int _type= map_type;
			int _handle = map_id;
			
			MainApp.curNodeHandle = _handle;
			
			if (_type == 2 || _type == 3) {
				iRetS = 6;
				return iRetS;
			} else if (_type == 1) {
			} else if (_type == 4) {
			} else {
				iRetS = 7;
				return iRetS;
			}
			
			
			
			// For a type 4 node, its parent becomes the login node and the channel comes from its
			// ChannelInfo index. A type 1 node is used itself with channel 0. Either way the
			// stream is mVideoStream, which starts at 1.
			if (_type == 4){
				int parentId = MainApp.getJni ().getParentId (_handle);
				HMDefines.ChannelInfo cInfo = MainApp.getJni ().getChannelInfo (_handle);
				NODE_ID = parentId;
				CHANNEL = cInfo.index;
				VIDEO_STREAM= mVideoStream;
			} else if (_type == 1) {
				NODE_ID = _handle;
				CHANNEL = 0;
				VIDEO_STREAM= mVideoStream;
			}
			return iRetS;
		}
		
		/**
		 * Looks only at direct children of nodeId and keeps the first whose name equals devID in
		 * map_id and map_type. A zero node or no match returns 6 and leaves earlier values in
		 * place.
		 */
		private int getChildrenByNodeId(int nodeId) {
			if (nodeId == 0) {
				return 6;
			}
			
			HMJniInterface sdk = MainApp.getJni();
			
			int nodeSum= sdk.getChildrenCount(nodeId);
			
			for (int i = 0; i < nodeSum; i++) {
	
				// 获取子节点
				int Child = sdk.getChildAt(nodeId, i);
				// 获取节点类型
				int type = sdk.getNodeType(Child);
				// 获取节点名称
				String name = sdk.getNodeName(Child);

				if(name.equals(mVideoArg.devID))
				{
					map_id=Child;
					map_type=type;
					return 0;
				}
			}
			return 6;
		}
		
		// 链接设备、启动视频
		private int openVideo(){
			// Returns 8 if loginEx gives -1, 9 if no device info comes back, 10 if startVideo
			// gives -1, else 0.
			int mNodeId = NODE_ID;
			int mChannelIndex = CHANNEL;
			int mVideoStream = VIDEO_STREAM;
			// login
			MainApp.mUserId = MainApp.getJni ().loginEx (mNodeId, 4);
			if (MainApp.mUserId == -1) {
				return 8;
			}
			
			// get device info
			MainApp.mDeviceInfo = MainApp.getJni ().getDeviceInfo (MainApp.mUserId);

			MainApp.mChannelCapacity = MainApp.getJni()
					.getChannelCapacity(MainApp.mUserId);

			if (MainApp.mDeviceInfo == null) {
				return 9;
			}

			HMDefines.OpenVideoParam openVideoParam = new HMDefines.OpenVideoParam ();
			openVideoParam.channel = mChannelIndex;
			openVideoParam.codeStream = mVideoStream;
			openVideoParam.videoType = 1;
			HMDefines.OpenVideoRes res = new HMDefines.OpenVideoRes();
			// open video
			MainApp.mVideoHandle = MainApp.getJni ().startVideo (MainApp.mUserId,
					openVideoParam, res);
			if (MainApp.mVideoHandle == -1) {
				return 10;
			}
			return 0;
		}
		
		
		@Override
		public void run() {
			// the message handle
				Looper.prepare();
				// Looper.prepare above must run first. The Handler is then bound to this thread,
				// and Looper.loop below blocks, serving messages until the Looper quits.
				mLooper = Looper.myLooper();
				mHandler = new Handler(mLooper)
				{
					public void handleMessage(Message msg){
						Message m = null;
						// After a stage succeeds, the next what (msg.what + 1) is queued. Stop (0)
						// and stage 3 always set isNext false, so the chain stops there.
						boolean isNext=true;
						int iRetS;
						switch (msg.what) {
							case 0:
								isNext=false;
								if(mIsConnected==true){
									jni.disconnectServer(MainApp.serverId);
									mIsConnected=false;
								}
								break;
							case 1:
								// A connection left by the last run is closed before logging in again.
								if(mIsConnected==true){
									jni.disconnectServer(MainApp.serverId);
									mIsConnected=false;
								}
								
								
								// The arguments arrive only with message 1 and stay in mVideoArg
								// for the login and device selection steps.
								mVideoArg=(VideoArg)msg.obj;
								
								// step1: login
								iRetS = login();
								if(iRetS!=0)
								{
									isNext=false;
									m = new Message();
									m.what=HANDLE_MSG_ERROR;
									m.arg1=iRetS;
									mUIHandler.sendMessage(m);
								}
								break;
							case 2:
								// step2: select device
								iRetS = selectDevice();
								
								if(iRetS!=0)
								{
									isNext=false;
									m = new Message();
									m.what=HANDLE_MSG_ERROR;
									m.arg1=iRetS;
									mUIHandler.sendMessage(m);
								}
								break;
							case 3:
								// Step3: login device
								iRetS = openVideo();
								
								if(iRetS!=0)
								{
									isNext=false;
									m = new Message();
									m.what=HANDLE_MSG_ERROR;
									m.arg1=iRetS;
									mUIHandler.sendMessage(m);
								} else{
									isNext=false;
									m = new Message();
									m.what=HANDLE_MSG_VIDEO_OK;
									mUIHandler.sendMessage(m);
								}
								break;
						}
						
						if(isNext==true)
						{
							m = new Message();
							m.what=msg.what+1;
							mHandler.sendMessage(m);
						}
					}
				};
				Looper.loop();
		}
	}
	
	HMJniInterface jni = new HMJniInterface();

}
