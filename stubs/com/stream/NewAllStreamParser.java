// Stand-in for the player SDK's NewAllStreamParser (com.stream), which is not to be had: a camera
// connection (by cloud id or by address) of the stand-in data (com.Player.Core.StandInCameras)
// and its recording searches. A search gives a handle (0 on failure) to a list of the camera's
// recordings of the connection's channel and the asked types that overlap the time range,
// read one per Camera_GetNextRecFile call, then null.
package com.stream;

import com.Player.Core.StandInCameras;
import com.Player.Source.Date_Time;
import com.Player.Source.TDevNodeInfor;
import com.Player.Source.TVideoFile;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NewAllStreamParser {
    private static int s_NextHandle = 1;
    private static final Map<Integer, List<TVideoFile>> s_Lists = new HashMap<Integer, List<TVideoFile>>();
    private static final Map<Integer, Integer> s_Cursors = new HashMap<Integer, Integer>();

    private JsonObject m_Camera;
    private String m_User = "";
    private String m_Pwd = "";
    private int m_ChNo;
    private boolean m_Created;
    private boolean m_Connected;

    /** A camera by its cloud id, without user and password. 0 for an empty id. */
    public int Create_Camera(String deviceNo) {
        return RTS_CreateCameraOfCloud(0, deviceNo, "", "", 0, 0);
    }

    public int RTS_CreateCameraOfCloud(int vendorId, String umid, String user, String pwd, int chNo, int streamNo) {
        if (umid == null || umid.isEmpty())
            return 0;
        m_Camera = StandInCameras.byCloudId(umid);
        return created(user, pwd, chNo);
    }

    public int RTS_CreateCameraOfAddr(int vendorId, String addr, int port, String user, String pwd, int chNo, int streamNo) {
        if (addr == null || addr.isEmpty())
            return 0;
        m_Camera = StandInCameras.byAddress(addr, port);
        return created(user, pwd, chNo);
    }

    private int created(String user, String pwd, int chNo) {
        m_User = user;
        m_Pwd = pwd;
        m_ChNo = chNo;
        m_Created = true;
        return 1;
    }

    /** 1 when connected; 0 before a camera is made, -1 wrong password, -2 wrong user, -3 no such camera. */
    public int Camera_Connect() {
        if (!m_Created)
            return 0;
        int r = StandInCameras.check(m_Camera, m_User, m_Pwd);
        m_Connected = r == StandInCameras.CONNECT_OK;
        return m_Connected ? 1 : (r > 0 ? -r : r);
    }

    public TDevNodeInfor CameraQueryChInfo() {
        if (!m_Connected)
            return null;
        TDevNodeInfor info = new TDevNodeInfor();
        info.iChNo = m_ChNo;
        return info;
    }

    /** fileType is a mask of the recording type bits; -1 asks for every type. */
    public int Camera_SearchRecFile(Date_Time start, Date_Time end, int fileType) {
        return search(m_ChNo, fileType, start, end);
    }

    /** As Camera_SearchRecFile on channel chNo; the recordings carry no creation mode or alarm event, so those two do not narrow it. */
    public int CameraQueryFileTimeRange(Date_Time start, Date_Time end, int chNo, int streamNo, int recFileType, int createMode, int alarmEventType) {
        return search(chNo, recFileType, start, end);
    }

    private int search(int chNo, int fileType, Date_Time start, Date_Time end) {
        if (!m_Connected || start == null || end == null)
            return 0;
        List<TVideoFile> list = StandInCameras.recordings(m_Camera, chNo, fileType, start, end);
        synchronized (s_Lists) {
            int h = s_NextHandle++;
            s_Lists.put(h, list);
            s_Cursors.put(h, 0);
            return h;
        }
    }

    public int Camera_SearchMoveFirst(int handle) {
        synchronized (s_Lists) {
            if (!s_Lists.containsKey(handle))
                return -1;
            s_Cursors.put(handle, 0);
            return 0;
        }
    }

    public TVideoFile Camera_GetNextRecFile(int handle) {
        synchronized (s_Lists) {
            List<TVideoFile> list = s_Lists.get(handle);
            if (list == null)
                return null;
            int i = s_Cursors.get(handle);
            if (i >= list.size())
                return null;
            s_Cursors.put(handle, i + 1);
            return list.get(i);
        }
    }

    public TVideoFile Camera_GetNextFile(int handle) {
        return Camera_GetNextRecFile(handle);
    }

    public void Camera_SearchRelease(int handle) {
        synchronized (s_Lists) {
            s_Lists.remove(handle);
            s_Cursors.remove(handle);
        }
    }

    public void Camera_Stop() {
    }

    public void Camera_Disconnect() {
        m_Connected = false;
    }

    public void DestroyCamera(int clientId) {
        m_Connected = false;
        m_Created = false;
        m_Camera = null;
    }
}
