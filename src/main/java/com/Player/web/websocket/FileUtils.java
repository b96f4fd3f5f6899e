/*
 * Static helpers for the web module: saving and loading a whole text file as UTF-8, flattening the
 * native device tree into a list, and packing device fields into a DevItemInfo. GetDevList walks
 * the tree depth-first through a lazily created PlayerClient, so each area node appears right
 * before its own children in the output list.
 */
package com.Player.web.websocket;

import android.text.TextUtils;

import com.Player.Core.PlayerClient;
import com.Player.Source.LogOut;
import com.Player.Source.TFileListNode;
import com.Player.web.response.DevItemInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.List;

public class FileUtils {
    /**
     * Created on the first GetDevList call and shared by all recursive calls.
     */
    static PlayerClient playerclient;


    /**
     * Replaces the file's contents with Json and returns true. An empty or null Json deletes the
     * file instead and still returns true. Any exception is logged and gives false.
     */
    public static boolean writeFile(String xmlName,String Json){
        File xmlfile = new File(xmlName);
        BufferedWriter writer = null;
        try {
            if (!xmlfile.exists()) {
                xmlfile.createNewFile();
            }

            if (TextUtils.isEmpty(Json)){//清空文件
                xmlfile.delete();
            }else {
                OutputStreamWriter write = new OutputStreamWriter(
                        new FileOutputStream(xmlfile), "UTF-8");
                writer = new BufferedWriter(write);
                writer.write(Json);
                // The finally block closes the writer again; closing an already closed
                // BufferedWriter has no effect.
                writer.close();
            }
            return true;
        } catch (Exception e) {
            LogOut.e("writeFile", "保存记录出错");
            e.printStackTrace();
        } finally {
            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }


    /**
     * A missing file is created empty, so the result is "". Lines are joined without their
     * separators, and after a read error the text read so far is returned.
     */
    public static String readFile(String xmlName){
        File xmlfile = new File(xmlName);
        BufferedReader reader = null;
        StringBuilder json = new StringBuilder();
        String tempString = null;
        try {
            if (!xmlfile.exists()) {
                xmlfile.createNewFile();
            }
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(
                    xmlfile), "UTF-8"));
            // 一次读入一行，直到读入null为文件结束
            while ((tempString = reader.readLine()) != null) {
                json.append(tempString);
            }
        }catch (Exception e){
            LogOut.e("readFile", "读取记录出错");
            e.printStackTrace();
        }finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return json.toString();
    }


    /**
     * Appends every child of dwQueryNodeId to devList: node types 0 and 1 are added and then
     * searched recursively, type 2 is added, and other types are skipped. For example, one area
     * holding two devices gives [area, device, device] and true.
     */
    public static boolean GetDevList(int dwQueryNodeId,List<TFileListNode> devList) {
        if (playerclient==null){
            playerclient = new PlayerClient();
        }
        int DevListHandle = playerclient.DevListQuery(dwQueryNodeId);
        if (DevListHandle != 0 ) {
            playerclient.DevListMoveFirst(DevListHandle);

            while(true) {
                TFileListNode tmpFileListNode = playerclient.DevListGetNextNode(DevListHandle);
                if (tmpFileListNode == null) {
                    break;
                }

                if (dwQueryNodeId == 0) {
                    // Top-level nodes get parent id 0 when the root is queried.
                    tmpFileListNode.dwParentNodeId = 0;
                }

                // 类型0、1为区域节点，需递归查询子节点；类型2为设备节点
                if(tmpFileListNode.iNodeType == 0 || tmpFileListNode.iNodeType == 1) {
                    LogOut.d("GetDevList",tmpFileListNode.toString());
                    devList.add(tmpFileListNode);
                    // Each recursion level opens its own list handle but appends to the same
                    // devList.
                    GetDevList(tmpFileListNode.dwNodeId,devList);
                }else if(tmpFileListNode.iNodeType == 2) {
                    LogOut.d("GetDevList",tmpFileListNode.toString());
                    devList.add(tmpFileListNode);
                }
            }
        }else{
            LogOut.e("GetDevList", "读取列表失败:" + DevListHandle);
        }
        // Release runs for every handle, including a zero handle from a failed query.
        playerclient.DevListRelease(DevListHandle);

        // The size check covers everything in devList, including entries the caller added before
        // the call.
        if (devList.size() <=0){
            return false;
        }
        return true;
    }


    public static DevItemInfo toDevItemInfo(String node_name, int parent_node_id, int node_type, int conn_mode, int vendor_id,
                                            int node_id, String dev_umid, String dev_addr, int dev_port, String dev_user,
                                            String dev_passwd, int dev_ch_num, int dev_ch_no, int dev_stream_no){
        DevItemInfo devItemInfo = new DevItemInfo();

        devItemInfo.conn_mode = conn_mode;
        devItemInfo.node_name = node_name;
        devItemInfo.parent_node_id = parent_node_id;
        devItemInfo.node_type = node_type;
        devItemInfo.vendor_id = vendor_id;
        devItemInfo.node_id = node_id;
        devItemInfo.dev_ch_no = dev_ch_no;
        devItemInfo.dev_ch_num = dev_ch_num ;
        devItemInfo.dev_user = dev_user;
        devItemInfo.ip = dev_addr;
        devItemInfo.umid = dev_umid;
        devItemInfo.dev_passaword = dev_passwd;
        devItemInfo.dev_stream_no = dev_stream_no;

        // dev_port is not stored as a field; it only goes into the connection string built by
        // toConnectParams.
        devItemInfo.conn_params = DevItemInfo.toConnectParams(vendor_id, dev_umid, dev_addr, dev_port, dev_user, dev_passwd, dev_ch_num, dev_ch_no, dev_stream_no);

        return devItemInfo;
    }
}
