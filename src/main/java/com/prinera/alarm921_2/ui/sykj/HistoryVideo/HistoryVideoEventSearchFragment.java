/*
 * Lets the user pick a time range, a recording type and a channel for one device, then searches
 * its recordings through PlayerSearchCore on a worker thread and lists the results. setDEV_ID and
 * setDev must be called before the view is used, since the channel dialog, the search and the
 * player launch all read mDevID and mDev. The choices live in mStart, mEnd, mTypeIndex and
 * mChannel. search copies them before it starts, and showResult replaces mData, which onItemClick
 * reverses into the player's array.
 */
package com.prinera.alarm921_2.ui.sykj.HistoryVideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.Source.Date_Time;
import com.Player.Source.TVideoFile;
import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.ui.sykj.DevListItemContent;
import com.prinera.alarm921_2.utils.DateTimePickerCreator;
import com.talrovik.datetimepickerdialog.DateTimePickerDialog;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Searches the device's recordings of one channel and type in a time range and lists them,
 * latest first; a tap plays the list from the tapped recording.
 */
public class HistoryVideoEventSearchFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener
{
    /**
     * Recording type masks in the order of the history_video_type array: all, general, alarm,
     * manual, probe.
     */
    private static final int[] FILE_TYPES = {PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALL,
            PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_GENERAL, PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_ALARM,
            PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_MALUAL, PlayerSearchCore.NPC_D_MON_REC_FILE_TYPE_PROBE};

    /**
     * Device id passed as the first argument of SearchRecFileEx2 and to
     * HistoryVideoPlayActivity.newIntent.
     */
    private String mDevID;
    /**
     * Gives the search its user and password, gives the channel dialog its ChannelNums, and
     * travels to the player as the Gson extra "Dev".
     */
    private DevListItemContent mDev;
    /**
     * Month is 1 to 12 here: onCreateView adds 1 to Calendar.MONTH, and the picker already reports
     * 1 to 12.
     */
    private Date_Time mStart;
    private Date_Time mEnd;
    /**
     * Index into both the history_video_type array and FILE_TYPES, so the two must keep the same
     * order and length.
     */
    private int mTypeIndex = 0;
    /**
     * Zero-based channel; channelName shows it as ch + 1.
     */
    private int mChannel = 0;
    private TextView mTvStartTime;
    private TextView mTvEndTime;
    private TextView mTvAlarmType;
    private TextView mTvAlarmCH;
    private View mVSearch;
    private HistoryVideoSearchResultListAdapter mAdapter;
    /**
     * Holds the rows in display order; showResult swaps in a new list, and onItemClick reads
     * whichever list was shown last.
     */
    private List<HistoryVideoSearchResultListAdapter.ViewData> mData = new ArrayList<HistoryVideoSearchResultListAdapter.ViewData>();

    public void setDEV_ID(String devID)
    {
        mDevID = devID;
    }

    public void setDev(DevListItemContent dev)
    {
        mDev = dev;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View v = inflater.inflate(R.layout.fragment_history_video_event_search, container, false);
        mTvStartTime = (TextView) v.findViewById(R.id.tvStartTime);
        mTvEndTime = (TextView) v.findViewById(R.id.tvEndTime);
        mTvAlarmType = (TextView) v.findViewById(R.id.tvAlarmType);
        mTvAlarmCH = (TextView) v.findViewById(R.id.tvAlarmCH);
        mVSearch = v.findViewById(R.id.vSearch);
        v.findViewById(R.id.vStart).setOnClickListener(this);
        v.findViewById(R.id.vEnd).setOnClickListener(this);
        v.findViewById(R.id.vChooseAlarmType).setOnClickListener(this);
        v.findViewById(R.id.vChooseAlarmCH).setOnClickListener(this);
        mVSearch.setOnClickListener(this);

        mAdapter = new HistoryVideoSearchResultListAdapter(getActivity());
        ListView lv = (ListView) v.findViewById(R.id.lvSearchResult);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(this);

        // The range starts as today from midnight to the present minute.
        Calendar c = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the + 1; seconds are dropped to 0 because the range
        // is shown to the minute.
        mEnd = new Date_Time(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH),
                c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), 0);
        // Taking year, month and day from mEnd instead of a second Calendar call keeps both ends
        // on the same day even when run at midnight.
        mStart = new Date_Time(mEnd.year, mEnd.month, mEnd.day, 0, 0, 0);
        mTvStartTime.setText(format(mStart));
        mTvEndTime.setText(format(mEnd));
        // Index 0 is the first entry, matching FILE_TYPES[0], the all-types mask.
        mTvAlarmType.setText(getResources().getStringArray(R.array.history_video_type)[mTypeIndex]);
        mTvAlarmCH.setText(channelName(mChannel));
        return v;
    }

    /**
     * Shows minutes but not seconds; for example month 5, day 3, 9:05 become "05-03 09:05" after
     * the four-digit year.
     */
    private static String format(Date_Time t)
    {
        return String.format(Locale.US, "%04d-%02d-%02d %02d:%02d", t.year, t.month, t.day, t.hour, t.minute);
    }

    private static String channelName(int ch)
    {
        return "第" + (ch + 1) + "通道";
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.vStart:
                DateTimePickerCreator.newDateTimePicker(getActivity(), new DateTimePickerDialog.TimeSelectListenner()
                {
                    @Override
                    public void onTimeSelected(int year, int month, int day, int hour, int minute)
                    {
                        // The picker's month is already 1 to 12, so it is stored as given; seconds
                        // are set to 0.
                        mStart = new Date_Time(year, month, day, hour, minute, 0);
                        mTvStartTime.setText(format(mStart));
                    }
                }).show();
                break;

            case R.id.vEnd:
                DateTimePickerCreator.newDateTimePicker(getActivity(), new DateTimePickerDialog.TimeSelectListenner()
                {
                    @Override
                    public void onTimeSelected(int year, int month, int day, int hour, int minute)
                    {
                        mEnd = new Date_Time(year, month, day, hour, minute, 0);
                        mTvEndTime.setText(format(mEnd));
                    }
                }).show();
                break;

            case R.id.vChooseAlarmType:
                // final so the listener can read the chosen label; which is both the label's index
                // and the index into FILE_TYPES.
                final String[] types = getResources().getStringArray(R.array.history_video_type);
                new AlertDialog.Builder(getActivity()).setItems(types, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        mTypeIndex = which;
                        mTvAlarmType.setText(types[which]);
                    }
                }).show();
                break;

            case R.id.vChooseAlarmCH:
                // One row per channel of mDev. ChannelNums of 0 gives a dialog with no rows.
                String[] channels = new String[mDev.ChannelNums];
                for (int i = 0; i < channels.length; i++)
                    channels[i] = channelName(i);
                new AlertDialog.Builder(getActivity()).setItems(channels, new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        mChannel = which;
                        mTvAlarmCH.setText(channelName(which));
                    }
                }).show();
                break;

            case R.id.vSearch:
                search();
                break;
        }
    }

    /**
     * Connects and searches on a worker thread, since the player SDK blocks; the list is shown
     * back on the UI thread. The search button stays disabled meanwhile.
     */
    private void search()
    {
        // The activity is taken now, on the UI thread, because the worker uses it after the
        // fragment may have been detached.
        final Activity act = getActivity();
        final Date_Time start = mStart;
        final Date_Time end = mEnd;
        final int ch = mChannel;
        // The choices are copied so that edits made while the search runs don't change it.
        final int fileType = FILE_TYPES[mTypeIndex];
        // Stops a second search from starting while one runs; only showResult turns it back on.
        mVSearch.setEnabled(false);
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                // A fresh core for each search, released on this same thread once every file has
                // been read.
                PlayerSearchCore core = new PlayerSearchCore(act);
                // Only ret > 0 counts as success; any other value is reported as a connect failure
                // by showResult.
                final int ret = core.SearchRecFileEx2(mDevID, ch, mDev.User, mDev.Pwd, start, end, fileType);
                final List<TVideoFile> files = new ArrayList<TVideoFile>();
                if (ret > 0)
                {
                    TVideoFile f;
                    // Takes entries until GetNextRecFile returns null.
                    while ((f = core.GetNextRecFile()) != null)
                        files.add(f);
                }
                core.Release();
                act.runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        showResult(ret, files);
                    }
                });
            }
        }).start();
    }

    private void showResult(int ret, List<TVideoFile> files)
    {
        // The fragment may have left its activity while the worker ran; then no view is touched
        // and the button stays disabled.
        if (!isAdded())
            return;
        mVSearch.setEnabled(true);
        mData = new ArrayList<HistoryVideoSearchResultListAdapter.ViewData>();
        for (TVideoFile f : files)
        {
            HistoryVideoSearchResultListAdapter.ViewData d = new HistoryVideoSearchResultListAdapter.ViewData();
            // Shows seconds too, e.g. shour 9, sminute 5, ssecond 0 give "09:05:00".
            d.StartTime = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", f.syear, f.smonth, f.sday, f.shour, f.sminute, f.ssecond);
            d.EndTime = String.format(Locale.US, "%04d-%02d-%02d %02d:%02d:%02d", f.eyear, f.emonth, f.eday, f.ehour, f.eminute, f.esecond);
            // Tag carries the TVideoFile so that onItemClick can hand it to the player.
            d.Tag = f;
            mData.add(d);
        }
        // The order comes from ViewData's compareTo.
        Collections.sort(mData);
        mAdapter.setData(mData);
        // A failed connect takes precedence; a successful search with no files gives no_data.
        if (ret <= 0)
            Toast.makeText(getActivity(), R.string.connect_fail, Toast.LENGTH_SHORT).show();
        else if (mData.isEmpty())
            Toast.makeText(getActivity(), R.string.no_data, Toast.LENGTH_SHORT).show();
    }

    /**
     * The player gets the recordings in time order, the reverse of the list, and the tapped one's
     * index in it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // Example: with rows [A, B, C], files becomes [C, B, A], and tapping position 0 (A) passes
        // index 3 - 1 - 0 = 2, which is A in files.
        int n = mData.size();
        TVideoFile[] files = new TVideoFile[n];
        for (int i = 0; i < n; i++)
            files[i] = (TVideoFile) mData.get(n - 1 - i).Tag;
        Intent i = HistoryVideoPlayActivity.newIntent(getActivity(), mDevID, files, n - 1 - position);
        // The device goes along as JSON under the key "Dev".
        i.putExtra("Dev", new Gson().toJson(mDev));
        startActivity(i);
    }
}
