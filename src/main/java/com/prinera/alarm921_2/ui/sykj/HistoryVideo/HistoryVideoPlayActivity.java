/*
 * Plays a device's recorded video files against a scrollable time ruler. A caller builds the
 * launching Intent with newIntent, which packs the file array into a nested Bundle. onCreate binds
 * the views first, then initData reads the device from a "Dev" JSON extra, creates the player,
 * unpacks the files and moves the ruler to the start file. Dragging the ruler pauses playback, and
 * releasing it plays through play(), which picks the file nearest the ruler second and seeks
 * inside it. The player's state and time callbacks update the toggle, status text, seek bar and
 * ruler, and mCurPlayFile lets a paused file resume instead of restarting.
 */
package com.prinera.alarm921_2.ui.sykj.HistoryVideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.Player.Source.TVideoFile;
import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.ui.sykj.DevListItemContent;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class HistoryVideoPlayActivity extends Activity implements View.OnClickListener, TimeRulerView.OnScrollListener, TVideoFilePlayer.OnPlayStateChangedListener, TVideoFilePlayer.OnPlayTimeChangedListener
{
    private static final String TAG = "HistoryVideoPlayActivity";
    private static final String EXTRA_VIDEO_FILES = "VideoFiles";
    private static final String EXTRA_START_INDEX = "StartIndex";
    private static final String EXTRA_DEV_ID = "DevID";
    private TextView mTvTitle;
    private TextView mTvPlayStatus;
    private TextView mTvPlayTime;
    private TimeRulerView mTimeRuleView;
    private ToggleButton mTBtnPlay;
    private TVideoFile[] mVideoFiles;
    private int mStartIndex;
    private TVideoFilePlayer mTVideoFilePlayer;
    private ImageView mPlayView;
    private TVideoFile mCurPlayFile = null;
    private String mDevName;
    private DevListItemContent mDev;
    private SeekBar mSeekBar;
    private DeviceVideoParam videoParam;

    /**
     * Rejects a null or empty array with IllegalArgumentException; startIndex is not range-checked
     * here, and initData ignores an out-of-range value.
     */
    public static Intent newIntent(Context ctx, String devID, TVideoFile[] videoFiles, int startIndex)
    {
        if (videoFiles == null || videoFiles.length <= 0)
            throw new IllegalArgumentException("videoFiles cant be null or empty");

        Intent i = new Intent(ctx, HistoryVideoPlayActivity.class);
        i.putExtra(EXTRA_DEV_ID, devID);
        i.putExtra(EXTRA_START_INDEX, startIndex);
        i.putExtra(EXTRA_VIDEO_FILES, createSerializableArrayBundle(videoFiles));

        return i;
    }

    // Stores the array as a count plus one serializable entry per index
    private static Bundle createSerializableArrayBundle(TVideoFile[] videoFiles)
    {
        Bundle b = new Bundle();
        b.putInt(TVideoFile.class.getName(), videoFiles.length);
        int i = 0;
        for (TVideoFile t : videoFiles)
        {
            // Keys are the class name plus the index, so three files give a count of 3 and keys
            // ending in 0, 1 and 2, which getSerializableArrayFromBundle reads back in the same
            // order.
            b.putSerializable(TVideoFile.class.getName() + (i++), t);
        }

        return b;
    }

    private static TVideoFile[] getSerializableArrayFromBundle(Bundle b)
    {
        // A Bundle without the count key reads as 0 and yields an empty array.
        int length = b.getInt(TVideoFile.class.getName());
        TVideoFile[] array = new TVideoFile[length];
        for (int i = 0; i < length; i++)
            array[i] = (TVideoFile) b.getSerializable(TVideoFile.class.getName() + i);

        return array;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_video_play);

        initView();
        initData();
    }

    @Override
    protected void onDestroy()
    {
        // The player is created in initData, so this relies on onCreate having finished.
        mTVideoFilePlayer.dispose();
        super.onDestroy();
    }

    private void initData()
    {
        // Gson returns null for a missing extra, and mDev.ID then throws; newIntent does not put
        // "Dev", so the caller must add it.
        mDev=new Gson().fromJson(getIntent().getStringExtra("Dev"),DevListItemContent.class);
        videoParam=new DeviceVideoParam();
        videoParam.UMID=mDev.ID;
        videoParam.DevUser=mDev.User;
        videoParam.DevPwd=mDev.Pwd;
        mDevName=mDev.Name;
        Log.e("sAnChu","dev: "+mDevName);

        // The player draws into mPlayView, which is why initView runs before initData.
        mTVideoFilePlayer = new TVideoFilePlayer(this, mPlayView, videoParam.UMID, videoParam.DevUser, videoParam.DevPwd);
        mTVideoFilePlayer.setOnPlayTimeChangedListener(this);
        mTVideoFilePlayer.setOnPlayStateChangedListener(this);

        mTvPlayStatus.setText(TVideoFilePlayer.getStateString(this, mTVideoFilePlayer.getPlayerState()));
        mTvTitle.setText(mDevName);

        mVideoFiles = getSerializableArrayFromBundle(getIntent().getBundleExtra(EXTRA_VIDEO_FILES));
        // -1 marks no start index, and the check below then leaves the ruler where it is.
        mStartIndex = getIntent().getIntExtra(EXTRA_START_INDEX, -1);

        List<TimeRulerView.TimeFrame> list = new ArrayList<>();
        for (TVideoFile f : mVideoFiles)
            list.add(new TimeRulerView.TimeFrame(TVideoFileUtils.getFileStartSecond(f), TVideoFileUtils.getFileEndSecond(f)));
        mTimeRuleView.setValidTimeFrames(list);

        if (!list.isEmpty())
            mTimeRuleView.setUnitTimeByTotalTime(list.get(list.size() - 1).EndSecTime - list.get(0).StartSecTime);

        if (mVideoFiles != null && mVideoFiles.length > mStartIndex && mStartIndex >= 0)
            mTimeRuleView.setCurSecTime(TVideoFileUtils.getFileStartSecond(mVideoFiles[mStartIndex]));
        int curSec=mTimeRuleView.getCurSecTime();
        // The seek bar max starts as the last file's end second; onPlatTimeChanged later replaces
        // it with the player's total.
        int filesEndSec = TVideoFileUtils.getFileEndSecond(mVideoFiles[mVideoFiles.length - 1]);
        mSeekBar.setMax(filesEndSec);
        mSeekBar.setProgress(curSec);
    }
    private void playFromMillis(int time){
        // Milliseconds are truncated to whole seconds, so 65500 becomes 65.
        int curSec=time/1000;
        int filesEndSec = TVideoFileUtils.getFileEndSecond(mVideoFiles[mVideoFiles.length - 1]);

        if (curSec >= filesEndSec)
        {
            mTVideoFilePlayer.play(mVideoFiles[0]);
            mCurPlayFile = mVideoFiles[0];
        }
        else
        {
            TVideoFile needPlayFile = TVideoFileUtils.findMostNearlyFileBySecond(mVideoFiles, curSec);
            if (needPlayFile != null)
            {
                if (mCurPlayFile == needPlayFile && mTVideoFilePlayer.isPausePlay())
                    mTVideoFilePlayer.resumePlay();
                else
                {
                    mTVideoFilePlayer.play(needPlayFile);
                    mCurPlayFile = needPlayFile;
                }

                int startSec = TVideoFileUtils.getFileStartSecond(needPlayFile);
                if (startSec > curSec)
                {
                    mTimeRuleView.setCurSecTime(startSec);
                }
                else if (startSec < curSec)
                {
                    mTVideoFilePlayer.seekFileTime(curSec - startSec);
                }
            }
        }
    }
    private void play()
    {
        // The ruler second decides what plays, so the ruler must already hold the target time.
        int curSec = mTimeRuleView.getCurSecTime();

        int filesEndSec = TVideoFileUtils.getFileEndSecond(mVideoFiles[mVideoFiles.length - 1]);
        // At or past the last file's end, playback wraps to the first file and the ruler is moved
        // back to its start.
        if (curSec >= filesEndSec)
        {
            mTimeRuleView.setCurSecTime(TVideoFileUtils.getFileStartSecond(mVideoFiles[0]));
            mTVideoFilePlayer.play(mVideoFiles[0]);
            mCurPlayFile = mVideoFiles[0];
        }
        else
        {
            // A null result means no file matched, and nothing is played or moved.
            TVideoFile needPlayFile = TVideoFileUtils.findMostNearlyFileBySecond(mVideoFiles, curSec);
            if (needPlayFile != null)
            {
                // Resumes only when the same file object is paused; otherwise the file is played
                // from its beginning.
                if (mCurPlayFile == needPlayFile && mTVideoFilePlayer.isPausePlay())
                    mTVideoFilePlayer.resumePlay();
                else
                {
                    mTVideoFilePlayer.play(needPlayFile);
                    mCurPlayFile = needPlayFile;
                }

                int startSec = TVideoFileUtils.getFileStartSecond(needPlayFile);
                // A ruler second in a gap before the file snaps the ruler to the file start; a
                // second inside the file seeks by the offset, e.g. start 3600 and ruler 3720 seek
                // 120 seconds in.
                if (startSec > curSec)
                {
                    mTimeRuleView.setCurSecTime(startSec);
                }
                else if (startSec < curSec)
                {
                    mTVideoFilePlayer.seekFileTime(curSec - startSec);
                }
            }
        }
    }

    private void initView()
    {
        mSeekBar= (SeekBar) findViewById(R.id.seekBar);
        mPlayView = (ImageView) findViewById(R.id.ivPlay);
        findViewById(R.id.vBack).setOnClickListener(this);
        findViewById(R.id.vSnapPicture).setOnClickListener(this);

        mTvPlayStatus = (TextView) findViewById(R.id.tvPlayStatus);
        mTvPlayTime = (TextView) findViewById(R.id.tvPlayTime);
        mTvTitle = (TextView) findViewById(R.id.tvTitle);

        mTimeRuleView = (TimeRulerView) findViewById(R.id.trvPlay);
        mTimeRuleView.setonScrollListener(this);

        mTBtnPlay = (ToggleButton) findViewById(R.id.tbtnPlay);
        mTBtnPlay.setOnClickListener(new ToggleBtnOnClickListener()
        {
            @Override
            public boolean checkStatusNeedChange(ToggleButton tbtn, boolean needChecked)
            {
                // Returning true lets the toggle take the new state: checking starts play() and
                // unchecking pauses.
                if (needChecked)
                    play();
                else
                    mTVideoFilePlayer.pausePlay();

                return true;
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.vBack:
                finish();
                break;

            case R.id.vSnapPicture:
                mTVideoFilePlayer.snapPicture();
                ToastShow("截图成功");
                break;
        }
    }

    private void ToastShow(String msg)
    {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onScrollStart()
    {
        // Unchecking the toggle stops onPlatTimeChanged from moving the ruler while the user drags
        // it.
        mTVideoFilePlayer.pausePlay();

        mTBtnPlay.setChecked(false);
    }

    @Override
    public void onScrollFinish()
    {
        // Plays from the second where the drag ended, then checks the toggle so time updates move
        // the ruler again.
        play();

        mTBtnPlay.setChecked(true);
    }

    @Override
    public void onScrolling()
    {
    }

    @Override
    public void onStateChanged(int state)
    {
        // States 1, 4 and 5 check the toggle, 2, 3 and 6 uncheck it, and any other value leaves it
        // alone; the status text is updated for every state.
        switch (state)
        {
            case 1:
            case 4:
            case 5:
                mTBtnPlay.setChecked(true);
                break;

            case 2:
            case 3:
            case 6:
                mTBtnPlay.setChecked(false);
                break;
        }

        mTvPlayStatus.setText(TVideoFilePlayer.getStateString(this, state));
    }

    @Override
    public void onPlatTimeChanged(int all, int playingSecond)
    {

        // The position is only pushed to the seek bar and ruler while the toggle is checked.
        if (mTBtnPlay.isChecked())
        {
            Log.e("sAnChu","当前播放:"+playingSecond);
            // The max is reset on every callback to the player's reported total.
            mSeekBar.setMax(all);
            mSeekBar.setProgress(playingSecond);
            mTimeRuleView.setCurSecTime(playingSecond);
        }
    }
}
