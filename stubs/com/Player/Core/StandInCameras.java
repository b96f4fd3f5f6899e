// Part of the stand-in for the player SDK (com.Player.Core, com.Player.Source, com.stream), which
// is not to be had: finds the cameras and their recordings in the "cameras" section of the
// stand-in data file (StandInData.root()). A camera entry holds CloudID, OutIP, MediaPort, User,
// Pwd, ChannelNums and "recordings": [{"channel": zero-based channel, "type": 1 general, 2 alarm,
// 4 manual or 8 probe, "start": "yyyy-MM-dd HH:mm:ss", "end": "yyyy-MM-dd HH:mm:ss"}].
package com.Player.Core;

import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.prinera.alarm921_2.standin.StandInData;

import java.util.ArrayList;
import java.util.List;

public final class StandInCameras {
    /** Answers of a connection: connected, wrong password, wrong user, no such camera. */
    public static final int CONNECT_OK = 1;
    public static final int CONNECT_PASSWORD_ERROR = -1;
    public static final int CONNECT_USER_ERROR = -2;
    public static final int CONNECT_FAIL = 3;

    private StandInCameras() {
    }

    private static JsonArray array(JsonObject o, String name) {
        JsonElement e = o == null ? null : o.get(name);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static String str(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int num(JsonObject o, String name) {
        JsonElement e = o.get(name);
        return e == null || e.isJsonNull() ? 0 : e.getAsInt();
    }

    public static JsonObject byCloudId(String cloudId) {
        if (cloudId == null || cloudId.isEmpty())
            return null;
        for (JsonElement e : array(StandInData.root(), "cameras")) {
            JsonObject c = e.getAsJsonObject();
            if (cloudId.equalsIgnoreCase(str(c, "CloudID")))
                return c;
        }
        return null;
    }

    /**
     * The camera at an address: a local relay port (127.0.0.1 and a port of RELAY_PORTS) leads to
     * the device it was made for and, by that device's CloudID, to its camera; any other address
     * is matched with the cameras' OutIP and MediaPort.
     */
    public static JsonObject byAddress(String ip, int port) {
        if ("127.0.0.1".equals(ip) && StandInData.RELAY_PORTS.containsKey(port)) {
            String devId = StandInData.RELAY_PORTS.get(port);
            for (JsonElement a : array(StandInData.root(), "accounts")) {
                for (JsonElement d : array(a.getAsJsonObject(), "devices")) {
                    JsonObject dev = d.getAsJsonObject();
                    if (devId.equals(str(dev, "ID")))
                        return byCloudId(str(dev, "CloudID"));
                }
            }
            return null;
        }
        for (JsonElement e : array(StandInData.root(), "cameras")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "OutIP").equals(ip) && num(c, "MediaPort") == port)
                return c;
        }
        return null;
    }

    public static int check(JsonObject camera, String user, String pwd) {
        if (camera == null)
            return CONNECT_FAIL;
        if (!str(camera, "User").equals(user))
            return CONNECT_USER_ERROR;
        if (!str(camera, "Pwd").equals(pwd))
            return CONNECT_PASSWORD_ERROR;
        return CONNECT_OK;
    }

    public static int channelNums(JsonObject camera) {
        return num(camera, "ChannelNums");
    }

    /** yyyyMMddHHmmss as one number, so that times compare as numbers. */
    static long key(int y, int mo, int d, int h, int mi, int s) {
        return ((((y * 100L + mo) * 100L + d) * 100L + h) * 100L + mi) * 100L + s;
    }

    static long key(Date_Time t) {
        return key(t.year, t.month, t.day, t.hour, t.minute, t.second);
    }

    static long startKey(TVideoFile f) {
        return key(f.syear, f.smonth, f.sday, f.shour, f.sminute, f.ssecond);
    }

    static long endKey(TVideoFile f) {
        return key(f.eyear, f.emonth, f.eday, f.ehour, f.eminute, f.esecond);
    }

    private static int[] parse(String text) {
        String[] p = text.trim().split("[- :]+");
        int[] v = new int[6];
        for (int i = 0; i < 6; i++)
            v[i] = Integer.parseInt(p[i]);
        return v;
    }

    private static TVideoFile toFile(JsonObject rec) {
        TVideoFile f = new TVideoFile();
        int[] s = parse(str(rec, "start"));
        int[] e = parse(str(rec, "end"));
        f.syear = s[0]; f.smonth = s[1]; f.sday = s[2]; f.shour = s[3]; f.sminute = s[4]; f.ssecond = s[5];
        f.eyear = e[0]; f.emonth = e[1]; f.eday = e[2]; f.ehour = e[3]; f.eminute = e[4]; f.esecond = e[5];
        f.nChannel = num(rec, "channel");
        f.nFileType = num(rec, "type");
        return f;
    }

    /**
     * The camera's recordings of a channel whose type bit is in typeMask (-1: every type) and
     * which overlap the range from start to end, in the order the data file lists them.
     */
    public static List<TVideoFile> recordings(JsonObject camera, int channel, int typeMask, Date_Time start, Date_Time end) {
        List<TVideoFile> list = new ArrayList<TVideoFile>();
        long from = key(start);
        long to = key(end);
        for (JsonElement e : array(camera, "recordings")) {
            TVideoFile f = toFile(e.getAsJsonObject());
            if (f.nChannel == channel && (f.nFileType & typeMask) != 0
                    && startKey(f) <= to && endKey(f) >= from)
                list.add(f);
        }
        return list;
    }

    /** The camera's recording that a search gave as f, or null if the camera has none such. */
    public static TVideoFile find(JsonObject camera, TVideoFile f) {
        for (JsonElement e : array(camera, "recordings")) {
            TVideoFile r = toFile(e.getAsJsonObject());
            if (r.nChannel == f.nChannel && startKey(r) == startKey(f) && endKey(r) == endKey(f))
                return r;
        }
        return null;
    }
}
