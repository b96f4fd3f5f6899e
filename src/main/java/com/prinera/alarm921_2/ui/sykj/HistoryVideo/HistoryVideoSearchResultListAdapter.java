/*
 * Lists search results as rows of start and end times. setData swaps in a new list and refreshes
 * the view. getView builds a ViewHolder only when no recycled view is given and fills its two
 * TextViews from ViewData. ViewData.compareTo lets callers sort results by start time.
 */
package com.prinera.alarm921_2.ui.sykj.HistoryVideo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinera.alarm921_2.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class HistoryVideoSearchResultListAdapter extends BaseAdapter
{
    private final Context mContext;
    private List<ViewData> mData;

    public HistoryVideoSearchResultListAdapter(Context ctx)
    {
        mContext = ctx;
    }

    public void setData(List<ViewData> data)
    {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        // A null list, as before the first setData, shows no rows.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public ViewData getItem(int i)
    {
        return mData.get(i);
    }

    @Override
    public long getItemId(int i)
    {
        // Every row reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup)
    {
        ViewHolder h;
        if (view == null)
        {
            h = new ViewHolder();
            // The holder is stored on its view so that a recycled view hands it back in the else
            // branch.
            h.ConvertView.setTag(h);
        }
        else
        {
            h = (ViewHolder) view.getTag();
        }

        ViewData data = getItem(position);
        h.TvStartTime.setText(data.StartTime);
        h.TvEndTime.setText(data.EndTime);

        return h.ConvertView;
    }

    private class ViewHolder
    {
        final View ConvertView;
        final TextView TvStartTime;
        final TextView TvEndTime;

        ViewHolder()
        {
            // Inflated with a null parent, so the row is not attached here and the list adds it
            // when getView returns it.
            ConvertView = LayoutInflater.from(mContext).inflate(R.layout.listview_item_history_video_search_result, null);
            TvStartTime = (TextView) ConvertView.findViewById(R.id.tvStartTime);
            TvEndTime = (TextView) ConvertView.findViewById(R.id.tvEndTime);
        }
    }

    public static class ViewData implements Comparable{
        public String StartTime;
        public String EndTime;
        /**
         * The adapter never reads Tag; it carries caller data alongside a row.
         */
        public Object Tag;

        // Orders by start time, latest first
        @Override
        public int compareTo(Object another) {
            ViewData other = (ViewData) another;
            // Both start times must match this pattern.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date otherStart = null;
            Date thisStart = null;
            try {
                otherStart = sdf.parse(other.StartTime);
                thisStart = sdf.parse(StartTime);
            } catch (ParseException e) {
                e.printStackTrace();
                // An unparsable start time returns -1 and ranks this item before the other,
                // whichever side failed.
                return -1;
            }
            // Arguments are swapped, so a later start returns a negative value and sorts first.
            return otherStart.compareTo(thisStart);
        }
    }
}
