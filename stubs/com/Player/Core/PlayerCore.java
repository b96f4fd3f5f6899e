// Stand-in for the player SDK's PlayerCore (com.Player.Core), which is not to be had: it connects
// to a camera of the stand-in data (StandInCameras), live by address or by cloud id, or to one of
// its recordings, and shows a plain frame while playing. States: 0 ready, 4 connecting, then
// 1 playing, -1 wrong password, -2 wrong user, 3 connection failed (no such camera), -10 no
// such recording; 6 paused, 2 stopped (also at the end of a recording). The connection completes
// CONNECT_DELAY_MS of app time later, on the main looper.
package com.Player.Core;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import com.Player.Source.TVideoFile;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class PlayerCore {
    public static final int CONNECT_DELAY_MS = 1500;
    /** Colour of the frame of channel n is FRAME_COLORS[n % length]. */
    public static final int[] FRAME_COLORS = {0xFF2E7D32, 0xFF1565C0, 0xFFC62828, 0xFFF9A825};

    public boolean isStoping;
    public boolean m_OpenLog;
    public boolean m_AudioOpen;
    public boolean m_PPTMode;
    public boolean m_PPTTalking;
    /** Last PTZ command and its length or preset argument; -1 until one is sent. */
    public int m_PtzCommand = -1;
    public int m_PtzParam;
    public int m_PtzCount;
    /** Channel being played, and the picture file SetSnapPicture wrote last. */
    public int m_Channel;
    public File m_LastSnapFile;

    private final Context m_Ctx;
    private final Handler m_Handler = new Handler(Looper.getMainLooper());
    private ImageView m_View;
    private Bitmap m_Frame;
    private int m_State = 0;

    private TVideoFile m_File;
    private int m_FileLength;
    private int m_PosBase;
    private long m_PosSince;

    public PlayerCore(Context ctx) {
        m_Ctx = ctx;
    }

    public void InitParam(String path, int flags, ImageView view) {
        m_View = view;
    }

    public void SetOpenLog(boolean open) {
        m_OpenLog = open;
    }

    private void setState(int state) {
        if (m_State != state) {
            m_State = state;
            PlayerClient.Log("player state " + state);
        }
    }

    public int GetPlayerState() {
        if (m_State == 1 && m_File != null && position() >= m_FileLength) {
            m_PosBase = m_FileLength;
            setState(2);
        }
        return m_State;
    }

    public void PlayAddress(int vendor, String ip, int port, String user, String pwd, int channel, int stream) {
        connect(StandInCameras.byAddress(ip, port), user, pwd, channel, null);
    }

    public void PlayP2P(int vendor, String cloudId, String user, String pwd, int channel, int stream) {
        connect(StandInCameras.byCloudId(cloudId), user, pwd, channel, null);
    }

    /** Plays a recording that a search of that camera gave; the recording knows its channel. */
    public void PlayP2P(String cloudId, String user, String pwd, int stream, TVideoFile file) {
        connect(StandInCameras.byCloudId(cloudId), user, pwd, file.nChannel, file);
    }

    private void connect(final JsonObject camera, String user, String pwd, final int channel, final TVideoFile file) {
        m_Handler.removeCallbacksAndMessages(null);
        isStoping = false;
        m_File = null;
        setState(4);
        final int result = StandInCameras.check(camera, user, pwd);
        m_Handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (result != StandInCameras.CONNECT_OK) {
                    setState(result);
                    return;
                }
                if (file != null) {
                    TVideoFile rec = StandInCameras.find(camera, file);
                    if (rec == null) {
                        setState(-10);
                        return;
                    }
                    m_File = rec;
                    m_FileLength = seconds(rec);
                    m_PosBase = 0;
                    m_PosSince = SystemClock.uptimeMillis();
                }
                m_Channel = channel;
                m_Frame = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
                m_Frame.eraseColor(FRAME_COLORS[channel % FRAME_COLORS.length]);
                if (m_View != null)
                    m_View.setImageBitmap(m_Frame);
                setState(1);
            }
        }, CONNECT_DELAY_MS);
    }

    private static int seconds(TVideoFile f) {
        long s = new GregorianCalendar(f.syear, f.smonth - 1, f.sday, f.shour, f.sminute, f.ssecond).getTimeInMillis();
        long e = new GregorianCalendar(f.eyear, f.emonth - 1, f.eday, f.ehour, f.eminute, f.esecond).getTimeInMillis();
        return (int) ((e - s) / 1000);
    }

    private int position() {
        int pos = m_PosBase;
        if (m_State == 1)
            pos += (int) ((SystemClock.uptimeMillis() - m_PosSince) / 1000);
        return Math.min(pos, m_FileLength);
    }

    public void Stop() {
        m_Handler.removeCallbacksAndMessages(null);
        isStoping = true;
        m_File = null;
        setState(2);
    }

    public void Pause() {
        if (GetPlayerState() == 1) {
            m_PosBase = position();
            setState(6);
        }
    }

    public void Resume() {
        if (m_State == 6) {
            m_PosSince = SystemClock.uptimeMillis();
            setState(1);
        }
    }

    /** Seconds played since the start of the recording being played; 0 when none is. */
    public int GetCurrentPlayTime_Int() {
        GetPlayerState();
        return m_File == null ? 0 : position();
    }

    /**
     * Moves the playback of the recording to second offset after its start (direction 1) or
     * before it (direction 0, which leaves it at the start). -1 when no recording is played.
     */
    public int SeekFilePos(int offset, int direction) {
        if (m_File == null)
            return -1;
        int pos = direction == 1 ? offset : -offset;
        m_PosBase = Math.max(0, Math.min(pos, m_FileLength));
        m_PosSince = SystemClock.uptimeMillis();
        return 0;
    }

    public void SetPtz(int command, int param) {
        m_PtzCommand = command;
        m_PtzParam = param;
        m_PtzCount++;
    }

    public void OpenAudio() {
        m_AudioOpen = true;
    }

    public void CloseAudio() {
        m_AudioOpen = false;
    }

    public void SetPPtMode(boolean on) {
        m_PPTMode = on;
    }

    public void StartPPTAudio() {
        m_PPTTalking = true;
    }

    public void StopPPTAudio() {
        m_PPTTalking = false;
    }

    /** Saves the frame shown as a JPEG in the files dir's Snapshot folder, while playing or paused. */
    public void SetSnapPicture(boolean snap) {
        int state = GetPlayerState();
        if (!snap || m_Frame == null || (state != 1 && state != 6))
            return;
        File dir = new File(m_Ctx.getFilesDir(), "Snapshot");
        dir.mkdirs();
        File f = new File(dir, "snap_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg");
        try (OutputStream out = new FileOutputStream(f)) {
            m_Frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
            m_LastSnapFile = f;
        } catch (Exception e) {
            PlayerClient.Log("snapshot failed: " + e);
        }
    }
}
