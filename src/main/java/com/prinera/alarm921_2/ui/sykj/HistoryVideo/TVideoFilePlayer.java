/*
 * Plays a recorded TVideoFile through a PlayerCore that draws into an ImageView, using a cloud id
 * and credentials from the constructor or from setPlayParam. A Handler on the constructing thread
 * polls the core's state once a second from construction until dispose. When the state changes,
 * the Handler applies any seek that was requested while playback had not started, then notifies
 * the state listener. Play, pause, resume and seek are forwarded to PlayerCore only in certain
 * numeric states (1 is playing, 6 is paused), and getStateString maps those codes to localized
 * text.
 */
package com.prinera.alarm921_2.ui.sykj.HistoryVideo;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.Player.Core.PlayerCore;
import com.Player.Source.TVideoFile;
import com.prinera.alarm921_2.R;

public class TVideoFilePlayer {
    private static final String TAG = "TVideoFilePlayer";
    private final ImageView mPlayView;
    public final PlayerCore mPCore;
    private String mUmid;
    private String mUser;
    private String mPwd;
    private final Context mContext;
    /**
     * Holds a pending seek in seconds: positive means forward, negative means backward and 0 means
     * none. seekFileTime stores it while the core is not playing, and the poller uses it once the
     * state becomes 1.
     */
    private int mSeekTime = 0;
    private final Handler mUIHandler;
    private OnPlayTimeChangedListener mOnPlayTimeChangedListener;
    private OnPlayStateChangedListener mOnPlayStateChangedListener;

    static final int SEEK_NULL = -1;
    static final int SEEK_START = 0;
    static final int SEEK_END = -2;


    /**
     * Direction codes passed to PlayerCore.SeekFilePos: BACKWARD is 0 and FORWARD is 1.
     */
    public enum SeekType {
        BACKWARD(0), FORWARD(1);

        private final int mValue;

        private SeekType(int value) {
            this.mValue = value;
        }

        public int getValue() {
            return mValue;
        }
    }

    public interface OnPlayTimeChangedListener {
        void onPlatTimeChanged(int totalTime, int currentTime);
    }

    public interface OnPlayStateChangedListener {
        void onStateChanged(int state);
    }


    public TVideoFilePlayer(Context ctx, ImageView playView) {
        // Starts with an empty id and credentials, which play passes on as they are unless
        // setPlayParam replaces them.
        this(ctx, playView, "", "", "");
    }

    public TVideoFilePlayer(Context ctx, ImageView playView, String umid, String user, String pwd) {
        mContext = ctx;
        mPlayView = playView;
        mUmid = umid;
        mUser = user;
        mPwd = pwd;
        mPCore = new PlayerCore(mContext);
        mPCore.InitParam("", -1, mPlayView);
        mUIHandler = new Handler() {
            // Last state the poller has seen. It starts at 0, so a core that is already in state 0
            // produces no first notification.
            public int mState;

            public void handleMessage(Message msg) {
                int state = getPlayerState();
                // Only changes of state are acted on; a poll that sees the same state just
                // reschedules itself.
                if (mState != state) {
                    mState = state;

                    // apply a seek requested before playback started
                    if (mState == 1) {
                        // Clearing the offset after use stops it from being applied again the next
                        // time playback returns to state 1.
                        if (mSeekTime != 0) {
                                    seekFilePos(mSeekTime);
                                    mSeekTime = 0;
                        }
                    }

                    if (mOnPlayStateChangedListener != null)
                        mOnPlayStateChangedListener.onStateChanged(mState);
                }

                if (mOnPlayTimeChangedListener != null) {
                }

                // Requeues itself every 1000 ms, which makes this a polling loop. The loop ends
                // only when stopStatusCheck removes the queued message.
                sendEmptyMessageDelayed(1, 1000);
            }
        };
        startStatusCheck();
    }

    private void startStatusCheck() {
        mUIHandler.sendEmptyMessage(1);
    }

    private void stopStatusCheck() {
        // Passing null removes every pending message and callback of this handler, which breaks
        // the self-requeuing loop.
        mUIHandler.removeCallbacksAndMessages(null);
    }

    public void dispose() {
        // Polling stops before the core is stopped, so the state change caused by Stop is not
        // reported to the listener.
        stopStatusCheck();
        mPCore.Stop();
    }

    public int getPlayTime() {
        // Only a playing core is asked for its time; any other state, paused included, gives 0.
        if (getPlayerState() == 1) {
            return mPCore.GetCurrentPlayTime_Int();
        }
        return 0;
    }

    public void setPlayParam(String umid, String user, String pwd) {
        mUmid = umid;
        mUser = user;
        mPwd = pwd;
    }

    public void stopPlay() {
        mPCore.Stop();
    }

    public void snapPicture() {
        mPCore.SetSnapPicture(true);
    }

    public void play(TVideoFile videoFile) {
        // A file is started only from states 2, 0, -10 or 3 (stop, ready, no data and connect fail
        // in getStateString). Any other state, such as playing (1), paused (6) or connecting (4),
        // ignores the call.
        if (getPlayerState() == 2
                || mPCore.GetPlayerState() == 0
                || mPCore.GetPlayerState() == -10
                || mPCore.GetPlayerState() == 3) {
            mPCore.PlayP2P(this.mUmid, this.mUser, this.mPwd, 0, videoFile);
            // Starting a file discards any pending seek, so a seek must be requested after play
            // and before the state reaches 1 if it is to be applied.
            this.mSeekTime = 0;
        }
    }

    public int getPlayerState() {
        return mPCore.GetPlayerState();
    }

    /**
     * Pauses only while playing. From any other state, paused included, it stops the core instead.
     */
    public void pausePlay(){
        if (isPlaying()){
            mPCore.Pause();
        }else {
            mPCore.Stop();
        }
    }

    public void resumePlay(){
        // Resumes only from paused (6); in any other state it does nothing.
        if (isPausePlay()){
            mPCore.Resume();
            return;
        }
    }

    public boolean isPlaying() {
        return getPlayerState() == 1;
    }

    public boolean isPausePlay() {
        return getPlayerState() == 6;
    }

    private void seekFilePos(int second) {
        // The sign chooses the direction and the size is passed on. For example, -15 becomes
        // SeekFilePos(15, 0) and 15 becomes SeekFilePos(15, 1).
        if (second >= 0) {
            mPCore.SeekFilePos(second, SeekType.FORWARD.getValue());
        } else {
            mPCore.SeekFilePos(-second, SeekType.BACKWARD.getValue());
        }
    }

    public void seekFileTime(int second) {
        // Zero is ignored. While playing, the seek happens at once. Otherwise it replaces any
        // earlier pending value and is applied when the poller next sees state 1.
        if (second != 0) {
            if (isPlaying()){
                seekFilePos(second);
            }else  {
                mSeekTime = second;
            }
        }
    }


    public void setOnPlayTimeChangedListener(OnPlayTimeChangedListener l) {
        this.mOnPlayTimeChangedListener = l;
    }

    public void setOnPlayStateChangedListener(OnPlayStateChangedListener l) {
        this.mOnPlayStateChangedListener = l;
    }


    public static String getStateString(Context ctx, int state) {
        // Codes not listed below fall back to the error_code text followed by the number, so -5
        // gives that text plus ":-5".
        String des = ctx.getString(R.string.error_code) + ":" + state;
        switch (state) {
            case 5:
                des = ctx.getString(R.string.connect_success);
                break;
            case 4:
                des = ctx.getString(R.string.connecting);
                break;
            case 3:
                des = ctx.getString(R.string.connect_fail);
                break;
            case 1:
                des = ctx.getString(R.string.playing);
                break;
            case 0:
                des = ctx.getString(R.string.ready);
                break;
            case 2:
                des = ctx.getString(R.string.stop);
                break;
            case -11:
                des = ctx.getString(R.string.exception_error);
                break;
            case -10:
                des = ctx.getString(R.string.no_data);
                break;
            case -9:
                des = ctx.getString(R.string.net_error);
                break;
            case -1:
                des = ctx.getString(R.string.passworderro);
                break;
            case -8:
                des = ctx.getString(R.string.protocal_error);
                break;
            case 6:
                des = ctx.getString(R.string.pause);
                break;
            case -13:
                des = ctx.getString(R.string.max_channel);
                break;
            case -7:
                des = ctx.getString(R.string.unknown_error);
                break;
            case -12:
                des = ctx.getString(R.string.unsupport_device);
                break;
            case 7:
                des = ctx.getString(R.string.buffering);
                break;

        }

        return des;
    }
}
