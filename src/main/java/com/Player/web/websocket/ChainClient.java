/*
 * Picks a stream-media server for the client and starts the native stream client against it.
 * getCurrentBestServer first reads a record saved in shared preferences under "loginInfo". If that
 * record carries today's month and day and the current aHost, its first server gets a reachability
 * check on the single-thread executor and is reused. Otherwise authUstServer has a PostClient1
 * fetch a fresh server list on a new thread, saves the first entry through setCurrentBestServer
 * and starts the client. The outcome reaches the caller's Handler as SERVER_RESPONSE_SUCCEED,
 * carrying the ResponseServer1, or as SERVER_CONNECT_FAILED. setupHost should run first, because
 * aHost and the request parameters come from it.
 */
package com.Player.web.websocket;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.Player.Source.LogOut;
import com.Player.web.response.ResponseServer1;
import com.Player.web.response.ResponseServerBody1;
import com.Player.web.response.ServersInfo;
import com.stream.NewAllStreamParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ChainClient {
    
    /**
     * Instance handed out by getInstance, created on the first call; the public constructor can
     * still make separate instances.
     */
    static ChainClient clientCore;

    /**
     * Message id sent in the server-list request that PostClient1.isServerConnected builds.
     */
    public static final int CLIENT_MESSAGE_GET_SERVER = 41001;
    /**
     * what value for the caller's Handler when a server was chosen; msg.obj then holds the
     * ResponseServer1 that was used.
     */
    public static final int SERVER_RESPONSE_SUCCEED = 200;
    /**
     * what value for the caller's Handler when no server could be used; obj is null in that case.
     */
    public static final int SERVER_CONNECT_FAILED = -101;
    public static final String WebSdkApi_Error = "WebSdkApi_Error";

    
    public String userName = "";// 用户名
    public String aHost;//服务器地址
    public String aClientId = "";//客户端ID
    public String aCustomFlag = "";
    public String aClientVer = "";
    public String aClientTime = "";
    public int aClientType =  3;
    public int aPort ;
    public int aLangId ;// 语言
    
    //流解析库对象
    NewAllStreamParser Newstreamparser = null;
 
    private Context context;

    /**
     * Created by the first InitePostClient call and kept after that; later calls only clear its
     * cached best-server URLs.
     */
    PostClient1 postClient;

    //文件的存放地址
    private String localFilePath = "";
 
    //使用后台线程轮靠服务器
    ExecutorService singleThreadExecutor = Executors.newSingleThreadExecutor();
    
    /**
     * Lazily creates the shared instance on the first call and returns the same object on every
     * later call.
     */
    public static ChainClient getInstance(){
    	if(clientCore==null){
    		clientCore= new ChainClient();
    	}
    	return clientCore;
    }
    
    
    public ChainClient(){
    	// The native parser exists from construction, but the CLT methods still recreate or guard
    	// it in case it was set to null.
    	Newstreamparser = new NewAllStreamParser();
    }

    /**
     * 
     * @Description: 外部调用时设置服务器参数
     * @param context 上下文
     * @param aHost 公司对接服务器
     * @param aPort     端口
     * @param aClientId 唯一标识设备的ID
     * @param aLangId   语言编号
     * @param aCustomFlag  客户的唯一编号
     * @param aClientVer 客户端版本
     * @param aClientTime 时间
     */
    public void setupHost(Context context, String aHost, int aPort, String aClientId, int aLangId,
                                                                        String aCustomFlag, String aClientVer, String aClientTime) {
        // setContext derives localFilePath from the package name, so context must not be null.
        setContext(context);
        this.aHost = aHost;
        this.aPort = aPort;
        this.aClientId = aClientId;
        this.aLangId = aLangId;
        this.aCustomFlag = aCustomFlag;
        this.aClientVer = aClientVer;
        this.aClientTime = aClientTime;
    }

    public void setContext(Context context) {

        this.context = context;
        // Builds a path inside the app's private data directory under the package name.
        localFilePath = "//data//data//" + context.getPackageName()
                + "//localFile.data";
    }





    /**
     * @param con 上下文
     * @param handler 服务器请求反馈
     * @Description: 外部调用获取用户最佳流媒体管服务器
     */
    public void getCurrentBestServer(Context con, Handler handler) {
        // Delegates with an empty user name; the saved record is looked up under the fixed key
        // "loginInfo" either way.
        getCurrentBestServer(con, "", handler);
    }

    /**
     * @param con 上下文
     * @param userName 登录用户名
     * @param handler 服务器请求反馈
     * @Description: 登录用户获取最佳流媒体管服务器
     */
    public void getCurrentBestServer(Context con, String userName, Handler handler) {
        ResponseServer1 responseServer= null;

            // Returns null when no record has been saved yet, which forces a fresh server lookup.
            responseServer = SharedPrefsUtil.getLoginInfo1(con,"loginInfo");//获取登录信息

        if (responseServer == null){//首次获取服务器记录
            authUstServer(con,handler);
        }else {//查找服务器记录
            //判断记录日期是否有效
            int month=0, day=0;
            // The record counts as fresh only when its month and day equal today's, read from an
            // "MM-dd" string split into two integers.
            SimpleDateFormat format = new SimpleDateFormat("MM-dd");
            String[] date = format.format(new Date(System.currentTimeMillis())).split("-");
            // If the split does not give two parts, month and day stay 0 for the comparison below.
            if(date!=null && date.length==2){
                month = Integer.parseInt(date[0]);
                day = Integer.parseInt(date[1]);

            }
            // A record saved while a different aHost was set also forces a new lookup, even if it
            // was saved today.
            if (month==responseServer.month && day==responseServer.day && !TextUtils.isEmpty(aHost) && aHost.equals(responseServer.host)){
                ResponseServer1 finalResponseServer = responseServer;
                // The Handler is created on the calling thread, so this method needs a thread with
                // a Looper, and handleMessage runs there after the check. what == 1 means the
                // saved ip and port answered.
                singleThreadExecutor.execute(new HostConnectableRunable(responseServer.b.srvs[0].ip, responseServer.b.srvs[0].port, new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        if (msg.what == 1){//保存记录可连接
                            LogOut.i("getCurrentBestServer", "读取到"+ finalResponseServer.month+"-"+ finalResponseServer.day+"号保存记录：" + finalResponseServer.b.srvs[0].ip);
                            // serverAddress is set before InitePostClient, so a PostClient1
                            // created here uses the saved ip as its base URL instead of aHost.
                            serverAddress = finalResponseServer.b.srvs[0].ip;
                            InitePostClient(serverAddress);
                            // Only a zero handle counts as failure; any other return from the
                            // native call is reported as success.
                            int handle = CLTStartClient(finalResponseServer);//启动客户端
                            if (handle != 0){
                                handler.sendMessage(Message.obtain(handler, SERVER_RESPONSE_SUCCEED, finalResponseServer));
                            }else {//流媒体管服务器不可连接
                                handler.sendEmptyMessage(SERVER_CONNECT_FAILED);
                                LogOut.e(WebSdkApi_Error, "启动客户端失败");
                            }
                        }else {//保存记录不可连接，试着再次获取ust服务器
                            LogOut.e("getCurrentBestServer", "读取到保存记录："+finalResponseServer.b.srvs[0].ip+",该服务器无法连接，正在重新获取ust服务器");
                            // An unreachable saved server falls back to the same fresh lookup used
                            // when no record exists.
                            authUstServer(con,handler);
                        }
                        super.handleMessage(msg);
                    }
                }));
            }else {//保存记录失效，重新获取记录
                LogOut.i("getCurrentBestServer", "读取到"+ responseServer.month+"-"+ responseServer.day+",保存记录超过一天，重新获取ust服务器");
                authUstServer(con, handler);
            }
        }
    }


    private void authUstServer(Context con, Handler handler){
        // With an empty argument, a new PostClient1 targets aHost. An existing one has its best
        // URLs cleared, so isServerConnected queries again.
        InitePostClient("");
        // isServerConnected makes blocking HTTP calls, so it runs on its own thread; results are
        // posted back through the caller's Handler.
        new Thread(){
            @Override
            public void run() {
                if (postClient.isServerConnected()) {
                    // responseServer was filled by isServerConnected. When that call succeeds on a
                    // fresh query, the body is present and srvs is non-empty, so srvs[0] is safe
                    // here.
                    ResponseServer1 responseServer = postClient.responseServer;
                    if (responseServer != null && responseServer.b != null) {
                        serverAddress = responseServer.b.srvs[0].ip;
                        // Stores the new server with today's month and day, so a later call on the
                        // same day can reuse it.
                        setCurrentBestServer(con, responseServer.b.srvs[0].ip, responseServer.b.srvs[0].port);//保存新记录
                        int ust_handle = CLTStartClient(responseServer);
                        LogOut.i("getCurrentBestServer", "获取到新的认证服务器：" + responseServer.b.srvs[0].ip + ",启动客户端：" + ust_handle);
                        handler.sendMessage(Message.obtain(handler,SERVER_RESPONSE_SUCCEED, responseServer));
                    }else {//初次获取ust失败
                        // Server list rejected: serverAddress is cleared and the client is started
                        // against a fixed address on port 8300, but the caller still gets
                        // SERVER_CONNECT_FAILED.
                        serverAddress = "";
                        LogOut.e("getCurrentBestServer", "获取到新的ust服务器失败,启动局域网连接，外网不可访问！！！");
                        CLTStartClient("8.8.8.8", 8300);//局域网连接方式
                        handler.sendEmptyMessage(SERVER_CONNECT_FAILED);
                    }
                }else {
                    // The address check or the server-list request failed; the caller gets
                    // SERVER_CONNECT_FAILED with a null obj.
                    handler.sendMessage(Message.obtain(handler, SERVER_CONNECT_FAILED, null));
                }
                super.run();
            }
        }.start();
    }

    /**
     * Starts the native client on the first listed server. It returns -1 when the body is missing
     * or its ip is empty, and otherwise the native result. srvs must hold at least one entry.
     */
    public int CLTStartClient(ResponseServer1 responseServer){
        if (Newstreamparser == null){
            Newstreamparser = new NewAllStreamParser();
        }
        if (responseServer.b != null && !TextUtils.isEmpty(responseServer.b.srvs[0].ip)){
            return Newstreamparser.RTS_CreateClient(responseServer.b.srvs[0].ip, responseServer.b.srvs[0].port);
        }
        return -1;
    }

    /**
     * Starts the native client on an explicit ip and port, with no validation of either.
     */
    public int CLTStartClient(String ust_ip, int ust_port){
        if (Newstreamparser == null){
            Newstreamparser = new NewAllStreamParser();
        }
        return Newstreamparser.RTS_CreateClient(ust_ip, ust_port);


    }

    /**
     * Returns the native result of destroying the client, or -1 when no parser exists.
     */
    public int CLTStopClient(){
        if (Newstreamparser != null){
            return Newstreamparser.RTS_DestroyClient();
        }
        return -1;
    }

    /**
     * Passes buff_sz to the native log reader; returns an empty string when no parser exists.
     */
    public String CLTLogData(int buff_sz){
        if (Newstreamparser == null){
            return "";
        }
        return Newstreamparser.CLTGetLogData(buff_sz);
    }

    /**
     * Rewrites the saved record so it holds only this one server, tagged with the current aHost
     * and today's month and day. It returns whether saving succeeded.
     */
    public boolean setCurrentBestServer(Context con, String ust_ip, int ust_port){
        ResponseServer1 responseServer = SharedPrefsUtil.getLoginInfo1(con,"loginInfo");//获取登录信息
        if (responseServer == null){
            // No saved record yet: builds one from scratch with header code 200, isSelect set and
            // an empty user name.
            responseServer = new ResponseServer1();
            Header h = new Header();
            h.e = 200;
            responseServer.h = h;
            ResponseServerBody1 responseServerBody = new ResponseServerBody1();
            ServersInfo[] serversInfo = new ServersInfo[]{new ServersInfo()};
            serversInfo[0].ip = ust_ip;
            serversInfo[0].port = ust_port;
            responseServerBody.srvs = serversInfo;
            responseServer.b = responseServerBody;
            responseServer.isSelect=true;
            responseServer.userName = "";
            responseServer.host = aHost;
        }else {
            ServersInfo[] serversInfo = new ServersInfo[]{new ServersInfo()};
            serversInfo[0].ip = ust_ip;
            serversInfo[0].port = ust_port;
            // An existing record keeps its other fields; only its server list is replaced, so its
            // body must be non-null.
            responseServer.b.srvs = serversInfo;
            responseServer.host = aHost;
        }
        SimpleDateFormat format = new SimpleDateFormat("MM-dd");
        String[] date = format.format(new Date(System.currentTimeMillis())).split("-");
        if(date!=null && date.length==2){
            responseServer.month = Integer.parseInt(date[0]);
            responseServer.day = Integer.parseInt(date[1]);

        }
        return SharedPrefsUtil.setLoginInfo1(con,"loginInfo", responseServer);
    }


    /**
     * ip of the server last chosen by either lookup path, or "" after a failed lookup.
     */
    public String serverAddress = "";

    /**
     * @Description: 初始化post连接
     */
    private void InitePostClient(String serverAddress) {
        // Only the first call fixes the base URL, from serverAddress or else aHost. Later calls
        // ignore the argument and just clear the cached best URLs.
        if (postClient == null) {
            if (TextUtils.isEmpty(serverAddress)){
                postClient = new PostClient1(aHost);
            }else {
                postClient = new PostClient1(serverAddress);
            }
            postClient.setPara(aCustomFlag, aClientId, aClientVer);
        } else {
            postClient.bestServerUrl = "";
            postClient.bestWSServer = "";
        }
    }

    /**
     * Returns "" when neither lookup path has created postClient yet or when requestJson is empty;
     * otherwise it delegates to PostClient1, which may re-query the best server first.
     */
    public String sendRequst(String requestJson){
        String result = "";
        if (postClient==null) {
            LogOut.e("sendRequst", "未初始化postClient");
            return result;
        }
        if (TextUtils.isEmpty(requestJson)) {
            LogOut.e("sendRequst", "请求参数为空");
            return result;
        }
        result = postClient.sendRequst(requestJson);
        return result;

    }


}
