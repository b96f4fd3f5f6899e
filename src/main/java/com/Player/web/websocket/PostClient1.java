/*
 * HTTP client that posts JSON requests to a device-cloud API. isServerConnected resolves the
 * target lazily: it checks that serverUrl is reachable on port 8888, posts a server-list request,
 * keeps the parsed response and derives bestServerUrl and bestWSServer from the first server. Each
 * request method calls isServerConnected first, then posts its JSON to bestServerUrl with httpPost
 * and parses the reply. A method returns null, or "" for sendRequst, when the server is not
 * reachable or the reply is empty.
 */
package com.Player.web.websocket;

import android.text.TextUtils;

import com.Player.Source.LogOut;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevState;
import com.Player.web.response.ResponseQueryUserInfo;
import com.Player.web.response.ResponseServer1;
import com.Player.web.response.ResponseServerBody1;
import com.alibaba.fastjson.JSON;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

public class PostClient1 {

    /**
     * Instance returned by getInstanse; separate objects made with the constructor do not affect
     * it.
     */
    public static PostClient1 postClient;

    public static int TIME_OUT = 10 * 1000;

    public String serverUrl="";//用户获取转发服务器用的地址
    /**
     * Empty until isServerConnected succeeds; while it is empty, every request first triggers a
     * best-server query.
     */
    public String bestServerUrl="";    //用户配置BestServer地址，后续的请求都会发到这个地址
    public String bestWSServer="";

    /**
     * Reset to 0 before each query; it takes the header code when the server answers with a code
     * other than 200.
     */
    public int returnState = 0; // 查询BestServer返回的状态码

    public PostClient1(String serverUrl){
        this.serverUrl=serverUrl;
    }

    public static PostClient1 getInstanse(String serverUrl){
        if(postClient == null){
            postClient = new PostClient1(serverUrl);
        }
        return postClient;
    }

    String custom_flag;
    String client_id;
    int client_type;
    String client_ver;

    /**
     * Must be called before the first query, or the server-list request is built with null values.
     */
    public void setPara(String custom_flag, String client_id, String client_ver) {
        this.custom_flag = custom_flag;
        this.client_id = client_id;
        this.client_ver = client_ver;
    }

    /**
     * @Desc: 判断是否可以连接到Server，并设置bestServerUrl
     * @Method:
     */
    public boolean isServerConnected() {
        // 初次调用时还没有连接Server，需先查询BestServer
        if(TextUtils.isEmpty(bestServerUrl)) {
            // With no base URL nothing can be queried, so every request method fails.
            if (TextUtils.isEmpty(serverUrl)) {
                LogOut.e("serverUrl", "serverUrl is NULL, calll setServerUrl(String serverUrl)");
                return false;
            }
            returnState = 0;
            // An empty result is treated as no reachable address for serverUrl on port 8888.
            String strUrl = NetTool.HostConnectable(serverUrl, 8888);
            if (TextUtils.isEmpty(strUrl)) {
                LogOut.e("serverUrl", "没有解析到可用IP地址");
                return false;
            } else {
                String requestjson= TextRequest.getServer1(ChainClient.CLIENT_MESSAGE_GET_SERVER, custom_flag, client_id, client_type, client_ver);
                LogOut.d("serverUrl", "查询最优服务器：" + requestjson);
                String postResult = httpPost("http://" + strUrl + ":8888/umeye_api", requestjson);
                if (TextUtils.isEmpty(postResult)) {

                    return false;
                } else {
                    LogOut.d("serverUrl", "查询最优服务器返回：" + postResult);
                    // The parsed response is stored even when it is rejected below, so callers can
                    // still inspect it.
                    responseServer = TextResponse.getServer1(ChainClient.CLIENT_MESSAGE_GET_SERVER, postResult);
                    if (responseServer != null) {
                        // Rejected when the body or header is missing, the header code is not 200,
                        // or the server list is empty; returnState takes the header code when
                        // there is one.
                        if (responseServer.b == null || responseServer.h == null || responseServer.h.e != 200
                                || responseServer.b.srvs == null || responseServer.b.srvs.length == 0) {
                            if (responseServer.h != null) {
                                this.returnState = responseServer.h.e;
                            }
                            return false;
                        } else {
                            ResponseServerBody1 responseServerBody = responseServer.b;
                            bestServerUrl = "http://" + responseServerBody.srvs[0].ip + ":8888/umeye_api";
                            bestWSServer = "ws://" + responseServerBody.srvs[0].ip +":8888/umeye_ws_api";
                            LogOut.d("getServer", "bestServerUrl="+bestServerUrl+",bestWSServer="+bestWSServer);
                        }
                    } else {
                        return false;
                    }
                }
            }
        }
        // Once bestServerUrl is set, this returns true without any network check until someone
        // clears it.
        return true;
    }

    public ResponseServer1 responseServer;

    /**
     * @return
     * @Description: 查询多个设备的状态
     */
    public ResponseDevState getDevState(String user_id, List<String> device_list) {
        ResponseDevState response = null;
        if (!isServerConnected()) {
            LogOut.e("serverUrl", "未连接服务器");
        } else {
            // Request code 237. fastjson parses the reply directly into ResponseDevState; null
            // means not connected or an empty reply.
            String requestjson= TextRequest.getDevStateContent(237, user_id, device_list);
            LogOut.i("getDevState", "requestjson:" + requestjson);
            String result = httpPost(bestServerUrl, requestjson);
            if (!TextUtils.isEmpty(result)) {
                LogOut.d("getDevState", ":" + result);
                // 接受数据
                response = JSON.parseObject(result, ResponseDevState.class);
            }
        }
        return response;
    }

    /**
     * @param user_id
     * @return
     * @Description: 重置密码
     */
    public ResponseCommon resetPassword(String user_id, String sn) {
        ResponseCommon response = null;
        if (!isServerConnected()) {
            LogOut.e("serverUrl", "未连接服务器");
        } else {
            // Request code 212; the reply is parsed with fastjson into ResponseCommon, and null is
            // returned on an empty reply.
            String requestjson=TextRequest.resetPasswordContent(212, user_id, sn);
            LogOut.i("resetPassword", "requestjson:" + requestjson);
            String result=httpPost(bestServerUrl, requestjson);
            if (!TextUtils.isEmpty(result)) {
                LogOut.d("resetPassword", ":" + result);
                // 接受数据
                response = JSON.parseObject(result, ResponseCommon.class);
                return response;
            }

        }
        return response;
    }

    /**
     * @param username
     * @param password
     * @param aCustomFlag
     * @param type
     * @param id
     * @param ver
     * @return
     * @Description: 登录
     */
    public ResponseCommon Login(String username, String password, String aCustomFlag, int type, String id, String ver) {
        if (!isServerConnected()) {
            LogOut.e("serverUrl", "未连接服务器");
            return null;
        }
        // Request code 202; the reply goes through TextResponse.responseWithNoData, and null means
        // not connected or an empty reply.
        String requestjson= TextRequest.login(202, username, password, aCustomFlag, type, id, ver);
        LogOut.i("Login", "requestjson:" + requestjson);
        String result = httpPost(bestServerUrl, requestjson);
        ResponseCommon response = null;
        if (!TextUtils.isEmpty(result)) {
            LogOut.d("Login", ":" + result);
            // 接受数据
            response = TextResponse.responseWithNoData(result);
        }

        return response;

    }

    public ResponseCommon setMobilePush(int enable_push, String custom_flag, int client_type, String client_id, int aLangId, String client_token) {
        if (!isServerConnected()) {
            LogOut.e("serverUrl", "未连接服务器");
            return null;
        }
        // Request code 279, with fixed values for the last three request arguments; it logs under
        // the "Login" tag.
        String requestjson= TextRequest.setUserPush(279, enable_push, client_id, client_type, aLangId, client_token, custom_flag, 1, 0, false);
        LogOut.i("Login", "requestjson:" + requestjson);
        String result = httpPost(bestServerUrl, requestjson);
        ResponseCommon response = null;
        if (!TextUtils.isEmpty(result)) {
            LogOut.d("Login", ":" + result);
            // 接受数据
            response = TextResponse.responseWithNoData(result);
        }

        return response;

    }

    /**
     * Posts caller-built JSON unchanged and returns the raw reply; "" when not connected or when
     * the post fails.
     */
    public String sendRequst(String requestjson) {
        String result="";
        if (!isServerConnected()) {
            LogOut.e("serverUrl", "未连接服务器");
            return result;
        }
        LogOut.i("sendRequst", "requestjson:" + requestjson);
        result = httpPost(bestServerUrl, requestjson);
        if (!TextUtils.isEmpty(result)) {
            LogOut.d("sendRequst", ":" + result);
        }

        return result;
    }

    /**
     * @param serverUrl
     * @param param
     * @return
     * @Description: http请求
     */
    public String httpPost(String serverUrl, String param) {
        // Uses a new DefaultHttpClient for each call, with 20-second connect and read timeouts.
        // Reply lines are joined without separators and decoded with the platform default charset.
        // Any IOException leaves the result as "".
        HttpPost httppost;
        String result = "";
        InputStream inputStream = null;
        try {
            httppost = new HttpPost(serverUrl);
            StringEntity se = new StringEntity(param, "UTF-8");
            httppost.setEntity(se);
            HttpClient httpclient = new DefaultHttpClient();
            httpclient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
            httpclient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
            HttpResponse response = httpclient.execute(httppost);
            if (response == null) {
                return result;
            }
            HttpEntity entity = response.getEntity();

            try {
                inputStream = entity.getContent();
                // json是返回的json格式的数据
                BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));

                String line = "";

                while ((line = reader.readLine()) != null) {
                    result += line;
                }
            } catch (IOException e) {
                result = "";
                e.printStackTrace();
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                // The connection manager is shut down after every call because the client is not
                // reused.
                httpclient.getConnectionManager().shutdown();
            }

        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return result;
    }

    /**
     * @return
     * @Desc: 获取当前的服务器地址
     * @Method:
     */
    public String getServerUrl() {
        return serverUrl;
    }

    /**
     * @param serverUrl
     * @Desc: 设置当前的服务器地址
     * @Method:
     */
    public void setServerUrl(String serverUrl) {
        // Does not clear bestServerUrl, so a server that was already resolved keeps receiving
        // requests.
        this.serverUrl = serverUrl;
    }

    /**
     * @param user_id
     * @param aCustomFlag
     * @param client_type
     * @param aClientId
     * @return
     * @Desc: 查询用户信息
     * @Method:
     */
    public ResponseQueryUserInfo queryUserInfo(String user_id, String aCustomFlag, int client_type, String aClientId) {
        ResponseQueryUserInfo response = null;
        if (!isServerConnected()) {
            LogOut.e("serverUrl", "未连接服务器");
            return response;
        }

        // Request code 208; the reply is parsed by TextResponse.queryUserInfo, and null means not
        // connected or an empty reply.
        String requestjson= TextRequest.queryUserInfo(208, user_id, aCustomFlag, client_type, aClientId);
        LogOut.i("Login", "requestjson:" + requestjson);
        String result = httpPost(bestServerUrl, requestjson);
        if (!TextUtils.isEmpty(result)) {
            LogOut.d("Login", ":" + result);
            // 接受数据
            response = TextResponse.queryUserInfo(result);
        }

        return response;
    }

}
