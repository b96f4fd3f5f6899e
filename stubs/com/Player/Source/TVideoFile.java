// Stand-in for the player SDK's TVideoFile (com.Player.Source), which is not to be had: one
// recording on a camera, as a recording search yields it and PlayerCore.PlayP2P plays it.
package com.Player.Source;

import java.io.Serializable;
import java.util.Locale;

public class TVideoFile implements Serializable {
    private static final long serialVersionUID = 1L;

    public int syear;
    public int smonth;
    public int sday;
    public int shour;
    public int sminute;
    public int ssecond;
    public int eyear;
    public int emonth;
    public int eday;
    public int ehour;
    public int eminute;
    public int esecond;
    /** Zero-based channel the recording was made on. */
    public int nChannel;
    /** Recording type bit: 1 general, 2 alarm, 4 manual, 8 probe. */
    public int nFileType;

    @Override
    public String toString() {
        return String.format(Locale.US, "ch%d type%d %04d-%02d-%02d %02d:%02d:%02d - %04d-%02d-%02d %02d:%02d:%02d",
                nChannel, nFileType, syear, smonth, sday, shour, sminute, ssecond,
                eyear, emonth, eday, ehour, eminute, esecond);
    }
}
