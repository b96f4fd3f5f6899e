// Stand-in for the player SDK's LogOut (com.Player.Source), which is not to be had: its log
// calls, passed on to android.util.Log.
package com.Player.Source;

import android.util.Log;

public class LogOut {
    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
