/*
 * Connects to a recording device through a NewAllStreamParser, runs a recording search over a time
 * range, and lets the caller step through the matching files one at a time. Each search method
 * first calls Release to tear down any earlier session. It then creates a fresh parser from a
 * device number, a cloud id with credentials, or a network address, connects it, opens a result
 * list and moves the list to its first entry. The list handle is kept in hQueryList and shared
 * with the two next-file getters and Release. Every search returns 1 on success and -1 on any
 * failure, and the getters return null until a search has created a parser.
 */
package com.prinera.alarm921_2.ui.sykj.HistoryVideo;

import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import com.Player.Core.Constants;
import com.Player.Core.PlayerClient;
import com.Player.Source.Date_Time;
import com.Player.Source.LogOut;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TVideoFile;
import com.stream.NewAllStreamParser;

public class PlayerSearchCore {
    public static final int CCHSERVER = 0;//CCH模式
    public static final int OWSPSERVER = 1;//OWSP模式

    public Context mContext;
    public String DeviceNo;
    int MediaStreamType = 1;
    /**
     * Set by the two-argument constructor to one of the modes named by CCHSERVER or OWSPSERVER.
     */
    public int ServerType = 0;
    public String PlayerUrl = "";

    public NewAllStreamParser Newstreamparser = null;//设备连接


    /**
     * Each recording type is a distinct bit in the low byte, and ALL (0xFF) has every one of those
     * bits set; for example GENERAL|ALARM gives 1|2 = 3.
     */
    public static int NPC_D_MON_REC_FILE_TYPE_ALL = 0xFF;  // 全录像
    public static int            NPC_D_MON_REC_FILE_TYPE_GENERAL =1;  // 普通录像
    public static int            NPC_D_MON_REC_FILE_TYPE_ALARM = 2;  // 报警录像
    public static int            NPC_D_MON_REC_FILE_TYPE_MALUAL = 4;  // 手动录像
    public static int            NPC_D_MON_REC_FILE_TYPE_PROBE  = 8;  // 探头录像


    /**
     * The picture types use the same bit layout shifted up one byte: 0x100 is GENERAL (1) << 8,
     * and PIC_ALL 0xFF00 is ALL << 8. One int can therefore hold both kinds, for example 0xFF |
     * 0xFF00 = 0xFFFF.
     */
    public static int NPC_D_MON_REC_FILE_TYPE_PIC_ALL       = 0xFF00;
    public static int NPC_D_MON_REC_FILE_TYPE_PIC_GENERAL   = 0x100;
    public static int NPC_D_MON_REC_FILE_TYPE_PIC_ALARM     = 0x200;
    public static int NPC_D_MON_REC_FILE_TYPE_PIC_MALUAL    = 0x400;
    public static int NPC_D_MON_REC_FILE_TYPE_PIC_PROBE     = 0x800;

    /**
     * These are sequential selector values, not bits.
     */
    public static int NPC_D_MON_FILE_TYPE_ALL                       = 0;
    public static int NPC_D_MON_FILE_TYPE_RECORD                    = 1;
    public static int NPC_D_MON_FILE_TYPE_PICTRUE                   = 2;


    // 文件创建的模式
    public static int NPC_D_MON_FILE_CREATE_MODE_ALL                  = 0;
    public static int NPC_D_MON_FILE_CREATE_MODE_ALARM                = 1;
    public static int NPC_D_MON_FILE_CREATE_MODE_MANUAL               = 2;
    public static int NPC_D_MON_FILE_CREATE_MODE_TIMER                = 3;

    // 是由什么触发的。
    public static int NPC_D_MON_ALARM_EVENT_ALL                      = 0;
    public static int NPC_D_MON_ALARM_EVENT_FAULT                    = 1;
    public static int NPC_D_MON_ALARM_EVENT_MOTION                   = 2;
    public static int NPC_D_MON_ALARM_EVENT_VIDEO_BLIND              = 3;
    public static int NPC_D_MON_ALARM_EVENT_VIDEO_LOSS               = 4;
    public static int NPC_D_MON_ALARM_EVENT_PROBE                    = 5;

    public static int NPC_D_MON_ALARM_EVENT_PIR                      = 6;
    public static int NPC_D_MON_ALARM_EVENT_DOORBELL                 = 7;
    public static int NPC_D_MON_ALARM_EVENT_HDD_ERROR                = 8;
    public static int NPC_D_MON_ALARM_EVENT_HDD_FULL                 = 9;
    /**
     * Values 10 to 15 continue the same event numbering for the smart-IPC events.
     */
    public static int NPC_D_MON_ALARM_EVENT_SMART_IPC_CROSS_LINE          = 10;

    public static int NPC_D_MON_ALARM_EVENT_SMART_IPC_AREA_INTRUSION      = 11;
    public static int NPC_D_MON_ALARM_EVENT_SMART_IPC_AREA_IN             = 12;
    public static int NPC_D_MON_ALARM_EVENT_SMART_IPC_AREA_OUT            = 13;
    public static int NPC_D_MON_ALARM_EVENT_SMART_IPC_OBJECT_FORGET       = 14;
    public static int NPC_D_MON_ALARM_EVENT_SMART_IPC_OBJECT_PICKUP       = 15;

    /**
     * Handle of the current search result list. Zero means no list is open: a failed search leaves
     * it at 0, and Release then skips freeing it.
     */
    int hQueryList = 0;

    /**
     * Stores only the context. Searches do not need InitParam, because each device-number search
     * takes its own device number.
     */
    public PlayerSearchCore(Context tempmContext){
        mContext = tempmContext;
    }

    /**
     * Takes the server mode, CCHSERVER or OWSPSERVER, into ServerType.
     */
    public PlayerSearchCore(Context tempmContext, int tmpSeverType) {
        ServerType = tmpSeverType;
    }

    //初始化播放参数
    public void InitParam(String tmpDeviceNo, ImageView ImageViewObj) {
        DeviceNo = tmpDeviceNo;
    }


    //得到下一个录像文件
    public TVideoFile GetNextRecFile() {
        // Returns null in two cases: when no search has created a parser yet, and when the parser
        // reports that the list has no further entry. A caller keeps calling until it gets null.
        TVideoFile videofile = null;
        if (Newstreamparser == null) {
            videofile = null;
        } else {
            videofile = Newstreamparser.Camera_GetNextRecFile(hQueryList);
            if (videofile != null) {
                LogOut.d("GetNextRecFile", "GetNextRecFile:" + videofile.toString());
            } else {
                LogOut.d("GetNextRecFile", "GetNextRecFile:结束");
            }
        }

        return videofile;
    }

    //得到下一个录像文件
    public TVideoFile Camera_GetNextFile() {
        // Follows the same walk as GetNextRecFile but calls the parser's Camera_GetNextFile on the
        // same list handle. It also writes to the same log tags.
        TVideoFile videofile = null;
        if (Newstreamparser == null) {
            videofile = null;
        } else {
            videofile = Newstreamparser.Camera_GetNextFile(hQueryList);
            if (videofile != null) {
                LogOut.d("GetNextRecFile", "GetNextRecFile:" + videofile.toString());
            } else {
                LogOut.d("GetNextRecFile", "GetNextRecFile:结束");
            }
        }

        return videofile;
    }


    //释放资源
    public void Release() {
        // Tears the session down in the reverse order of setup. The list is freed first, then
        // streaming stops, the connection closes, and the camera object is destroyed for
        // PlayerClient.ClientID.
        if (Newstreamparser != null) {
            // A zero handle means no list was ever opened, so there is nothing to free.
            if(hQueryList != 0)
            {
                Newstreamparser.Camera_SearchRelease(hQueryList);
            }
            Newstreamparser.Camera_Stop();
            Newstreamparser.Camera_Disconnect();
            Newstreamparser.DestroyCamera(PlayerClient.ClientID);
            // Cleared, so a second Release or a later search frees nothing twice.
            Newstreamparser = null;
            hQueryList = 0;
        }
    }

    /*搜索指定时间点的回放文件
    in_StartDateTime：搜索的开始时间
    in_EndDateTime:搜索的结束时间
     */
    public int SearchRecFile(String tmpDeviceNo, Date_Time StartTime, Date_Time EndTime) {
        // ret is reused at each step. It first holds the create result, then the connect result,
        // and is finally replaced by 1 or -1.
        int ret = -1;
        DeviceNo = tmpDeviceNo;

        // The previous parser's search list is released, and the parser stopped, disconnected
        // and destroyed, before it is replaced.
        Release();

        Newstreamparser = new NewAllStreamParser();
        ret = Newstreamparser.Create_Camera(DeviceNo);

        // Create_Camera counts any nonzero value as success, whereas Camera_Connect below must
        // return a positive value. A connect result of 0 or -3, for example, ends in -1.
        if (ret != 0) {
            Log.e("CreateCamera", "CreateCamera success....");
            ret = Newstreamparser.Camera_Connect();
            if (ret > 0) {
                Log.e("Camera_Connect", "Camera_Connect success....");
                // This overload searches with a file type of -1, while SearchRecFileEx runs the
                // same path with a type chosen by the caller.
                hQueryList = Newstreamparser.Camera_SearchRecFile(StartTime, EndTime, -1);
                // Zero is the failure value. It stays in hQueryList, so the next Release does not
                // try to free it.
                if (hQueryList == 0) {
                    ret = -1;
                    Log.e("Camera_SearchRecFile", "Camera_SearchRecFile failed...." + hQueryList);
                } else {
                    ret = 1;
                    Log.e("Camera_SearchRecFile", "Camera_SearchRecFile success....");
                    // Moves the list to its first entry, so the first GetNextRecFile call returns
                    // that entry. The result of this call is not checked.
                    Newstreamparser.Camera_SearchMoveFirst(hQueryList);
                }
            } else {
                ret = -1;
            }
        } else {
            ret = -1;
            Log.e("CreateCamera", "CreateCamera fail....");
        }
        return ret;
    }

    /**
     * Runs the same create, connect and search steps as the three-argument SearchRecFile but
     * passes fileType to the search. The move-first result is only logged; ret becomes 1 whatever
     * that result is.
     */
    public int SearchRecFileEx(String tmpDeviceNo, Date_Time StartTime, Date_Time EndTime, int fileType) {
        int ret = -1;
        DeviceNo = tmpDeviceNo;

        Release();

        Newstreamparser = new NewAllStreamParser();
        ret = Newstreamparser.Create_Camera(DeviceNo);

        if (ret != 0) {
            Log.e("CreateCamera", "CreateCamera success....");
            ret = Newstreamparser.Camera_Connect();
            if (ret > 0) {
                Log.e("Camera_Connect", "Camera_Connect success....");
                hQueryList = Newstreamparser.Camera_SearchRecFile(StartTime, EndTime, fileType);
                if (hQueryList == 0) {
                    ret = -1;
                    Log.e("Camera_SearchRecFile", "Camera_SearchRecFile failed...." + hQueryList);
                } else {
                    int tmpret = Newstreamparser.Camera_SearchMoveFirst(hQueryList);
                    Log.e("Camera_SearchRecFile", "Camera_SearchRecFile success...." + hQueryList + ",Camera_SearchMoveFirst:" + tmpret);
                    ret = 1;
                }
            } else {
                ret = -1;
            }
        } else {
            ret = -1;
            Log.e("CreateCamera", "CreateCamera fail....");
        }
        return ret;
    }

    /**
     * Instead of a plain time search, this asks the connected device for its channel information.
     * It then queries by that channel number and stream -1, filtered by recording-type bits,
     * creation mode and alarm event code taken from the constants above.
     */
    public int SearchRecFile(String tmpDeviceNo, Date_Time StartTime, Date_Time EndTime, int RecFiletype,int iCreateMode,int in_AlarmEventType) {
        int ret = -1;
        DeviceNo = tmpDeviceNo;

        Release();

        Newstreamparser = new NewAllStreamParser();
        ret = Newstreamparser.Create_Camera(DeviceNo);

        if (ret != 0) {
            Log.e("CreateCamera", "CreateCamera success....");
            ret = Newstreamparser.Camera_Connect();
            if (ret > 0) {
                Log.e("Camera_Connect", "Camera_Connect success....");
                TDevNodeInfor tDevNodeInfor = Newstreamparser.CameraQueryChInfo();
                // Without channel information there is no channel number to query with. The method
                // then returns -1, and hQueryList is still 0 from Release.
                if(tDevNodeInfor != null)
                {
                    hQueryList = Newstreamparser.CameraQueryFileTimeRange(StartTime, EndTime,tDevNodeInfor.iChNo,-1, RecFiletype,iCreateMode,in_AlarmEventType);
                    if (hQueryList == 0) {
                        ret = -1;
                        Log.e("Camera_SearchRecFile", "Camera_SearchRecFile failed...." + hQueryList);
                    } else {
                        int tmpret = Newstreamparser.Camera_SearchMoveFirst(hQueryList);
                        Log.e("Camera_SearchRecFile", "Camera_SearchRecFile success...." + hQueryList + ",Camera_SearchMoveFirst:" + tmpret);
                        ret = 1;
                    }
                }
                else
                {
                    ret = -1;
                    Log.e("CameraQueryChInfo", "CameraQueryChInfo failed....");
                }


            } else {
                ret = -1;
            }
        } else {
            ret = -1;
            Log.e("CreateCamera", "CreateCamera fail....");
        }
        return ret;
    }

    /**
     * Creates the camera from a cloud id, channel and credentials rather than from a device
     * number, so DeviceNo is left unchanged.
     */
    public int SearchRecFileEx2(String umid,int chNo, String userName, String password,Date_Time StartTime, Date_Time EndTime, int fileType)
    {
        int ret = -1;

        Release();
        Newstreamparser = new  NewAllStreamParser();
        // An id of two characters or fewer returns -1 here, after the previous session has already
        // been released.
        if(umid.length()<=2)
        {
            return -1;
        }

        int iVendorId = Constants.NPC_D_MON_VENDOR_ID_UMSP;
        // The vendor is chosen by the first two characters of the id in any letter case. "XM1234"
        // or "xm99" selects HZXM, and "ab1234" selects UMSP.
        if (umid.substring(0,2).contains("xm")||umid.substring(0,2).contains("XM")||umid.substring(0,2).contains("Xm")||umid.substring(0,2).contains("xM")) {
            iVendorId = Constants.NPC_D_MON_VENDOR_ID_HZXM;
        } else {
            iVendorId = Constants.NPC_D_MON_VENDOR_ID_UMSP;
        }
        ret =Newstreamparser.RTS_CreateCameraOfCloud(iVendorId,umid,userName,password,chNo,1);
        if (ret != 0) {
            Log.e("CreateCamera", "CreateCamera success....");
            ret = Newstreamparser.Camera_Connect();
            if (ret > 0) {
                Log.e("Camera_Connect", "Camera_Connect success....");

                hQueryList = Newstreamparser.Camera_SearchRecFile(StartTime, EndTime, fileType);
                if (hQueryList == 0) {
                    ret = -1;
                    Log.e("Camera_SearchRecFile", "Camera_SearchRecFile failed...." + hQueryList);
                } else {
                    ret = 1;
                    Log.e("Camera_SearchRecFile", "Camera_SearchRecFile success....");
                    Newstreamparser.Camera_SearchMoveFirst(hQueryList);
                }
            } else {
                ret = -1;
            }
        } else {
            ret = -1;
            Log.e("CreateCamera", "CreateCamera fail....");
        }
        return ret;
    }

    /**
     * Creates the camera from an explicit vendor id, address, port, credentials, channel and
     * stream number. It then runs the same time-range search with FileType, and DeviceNo is left
     * unchanged.
     */
    public int SearchRecFileEx(int iVendorId, String sDevAddr, int iDevPort, String sDevUserName, String sDevPwd, int iChNo,int iStreamNo,Date_Time StartTime, Date_Time EndTime, int FileType) {
        int ret = -1;
        Release();
        Newstreamparser = new NewAllStreamParser();
        ret = Newstreamparser.RTS_CreateCameraOfAddr(iVendorId,sDevAddr, iDevPort, sDevUserName, sDevPwd, iChNo ,iStreamNo);
        if (ret != 0) {
            Log.e("CreateCamera", "CreateCamera success....");

            ret = Newstreamparser.Camera_Connect();
            if (ret > 0) {
                Log.e("Camera_Connect", "Camera_Connect success....");

                hQueryList = Newstreamparser.Camera_SearchRecFile(StartTime, EndTime,FileType);
                if (hQueryList == 0) {
                    ret = -1;
                    Log.e("Camera_SearchRecFile", "Camera_SearchRecFile failed...." + hQueryList);
                } else {
                    ret = 1;
                    Log.e("Camera_SearchRecFile", "Camera_SearchRecFile success....");
                    Newstreamparser.Camera_SearchMoveFirst(hQueryList);
                }
            } else {
                ret = -1;
            }
        } else {
            ret = -1;
            Log.e("CreateCamera", "CreateCamera fail....");
        }
        return ret;
    }
}
