// Part of the stand-ins for the native alarm-channel library (ShadowAlarm921UICtrl) and the player
// SDK (com.Player.Core), which are not to be had: reads the stand-in data that they answer from,
// the accounts, devices, cameras and servers, from the file named by the system property
// alarm921.data, else from alarm921_data.json beside this stand-in in stubs/.
package com.prinera.alarm921_2.standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class StandInData {
    public static final String PROPERTY = "alarm921.data";

    /** Local relay port handed out by RepeaterLocal_CreatPort1, mapped to the device ID it serves. */
    public static final Map<Integer, String> RELAY_PORTS = new ConcurrentHashMap<Integer, String>();

    private static JsonObject s_Root;

    private StandInData() {
    }

    public static synchronized JsonObject root() {
        if (s_Root == null) {
            String path = System.getProperty(PROPERTY);
            try (InputStream in = path != null ? new FileInputStream(path)
                    : StandInData.class.getResourceAsStream("/alarm921_data.json")) {
                s_Root = JsonParser.parseReader(new InputStreamReader(in, "UTF-8")).getAsJsonObject();
            } catch (Exception e) {
                throw new IllegalStateException("stand-in data not readable: " + path, e);
            }
        }
        return s_Root;
    }

    /** Forgets the data read, so the next call reads the file again. */
    public static synchronized void reload() {
        s_Root = null;
        RELAY_PORTS.clear();
    }
}
