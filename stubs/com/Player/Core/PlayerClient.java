// Stand-in for the player SDK's PlayerClient (com.Player.Core), which is not to be had: the SDK
// client with its id and its log. It opens no connection: the host it is given is only noted.
package com.Player.Core;

import android.util.Log;

import java.util.LinkedList;

public class PlayerClient {
    /** Id of the client created last; cameras are made and destroyed under it. */
    public static int ClientID;
    private static int s_NextId = 1;
    private static final LinkedList<String> s_Log = new LinkedList<String>();

    public String m_ServerHost;
    public int m_ServerPort;

    public int PlayerClient_RTS_CreateClient(String host, int port) {
        m_ServerHost = host;
        m_ServerPort = port;
        synchronized (PlayerClient.class) {
            ClientID = s_NextId++;
        }
        Log("client " + ClientID + " created for " + host + ":" + port);
        return ClientID;
    }

    /** Writes up to max waiting log lines to the Android log and gives how many it wrote. */
    public int CLTGetLogData(int max) {
        int n = 0;
        synchronized (s_Log) {
            while (n < max && !s_Log.isEmpty()) {
                Log.v("PlayerClient", s_Log.removeFirst());
                n++;
            }
        }
        return n;
    }

    static void Log(String line) {
        synchronized (s_Log) {
            s_Log.add(line);
        }
    }
}
