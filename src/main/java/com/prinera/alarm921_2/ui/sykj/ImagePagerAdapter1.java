/*
 * Shows network images as pages of a view pager. setImageUrls stores each URL in a holder that
 * owns one ImageView, then starts a background task that downloads every URL in order. On the UI
 * thread, the task puts each decoded bitmap into the holder at the same index. getView returns
 * those fixed ImageViews and getCount is the holder count, so the holder list is the state shared
 * by the pager calls and the task.
 */
package com.prinera.alarm921_2.ui.sykj;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jakewharton.salvage.RecyclingPagerAdapter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class ImagePagerAdapter1 extends RecyclingPagerAdapter {
    private Context m_Ctx = null;
    /**
     * One holder per page, in page order. Entries are appended when more URLs arrive and never
     * removed.
     */
    private List<ViewHolder> m_HolderList = new ArrayList<ViewHolder>();

    public ImagePagerAdapter1(Context context)
    {
        m_Ctx = context;
    }

    /**
     * This first instance is never executed; setImageUrls replaces it before each run.
     */
    private GetImageTask m_GetImageTask = new GetImageTask();

    public void setImageUrls(String[] urls)
    {
        if(urls != null) {
            // Reloading is skipped only when the count matches and every entry is a non-null
            // string equal to the stored one. For example, stored [a,b] and new [a,c] break at
            // i=1, so all images reload.
            if (urls.length == m_HolderList.size()) {
                int i;
                for (i = 0; i < urls.length; i++) {
                    if (!TextUtils.equals(m_HolderList.get(i).Url, urls[i])) {
                        break;
                    }
                    if (m_HolderList.get(i) != null && urls[i] != null && m_HolderList.get(i).Url.equals(urls[i]))
                    {
                        continue;
                    }
                    break;
                }
                // 地址没有变化，无需重新加载
                if(i == urls.length)
                {
                    return;
                }
            }
            // The list only grows. With 3 holders and 5 URLs, two ImageViews are appended. With 2
            // URLs, the third holder keeps its old URL and image and still counts as a page.
            if (urls.length > m_HolderList.size()) {
                int count = urls.length - m_HolderList.size();
                for (int i = 0; i < count; i++) {
                    ViewHolder vh = new ViewHolder();
                    vh.iv = new ImageView(m_Ctx);
                    m_HolderList.add(vh);
                }
            }

            for (int i = 0; i < urls.length; i++)
                m_HolderList.get(i).Url = urls[i];
            AsyncTaskArg arg = new AsyncTaskArg();
            arg.Urls = urls;
            // AsyncTask 只能执行一次，每次加载使用新的任务
            m_GetImageTask = new GetImageTask();
            m_GetImageTask.execute(arg);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {
        // Returns the holder's own ImageView and ignores convertView, so each page always shows
        // the same view. A position past the list yields null.
        View item = null;
        if(m_HolderList.size() > position)
        {
            item = m_HolderList.get(position).iv;
        }
        return item;
    }

    @Override
    public int getCount() {
        return m_HolderList.size();
    }


    class AsyncTaskArg
    {
        public int Index;
        public String[] Urls;
    }

    class AsyncTaskResult
    {
        public Bitmap[] Bitmaps;
    }

    class ViewHolder
    {
        ImageView iv = null;
        String Url = null;
    }


    class GetImageTask extends AsyncTask<AsyncTaskArg, Void, AsyncTaskResult>
    {
        @Override
        protected AsyncTaskResult doInBackground(AsyncTaskArg... params) {
            // Returns null for no argument or an empty URL array, and onPostExecute then does
            // nothing.
            if(params != null && params.length > 0)
            {
                AsyncTaskArg arg = params[0];
                if(arg.Urls != null && arg.Urls.length > 0)
                {
                    AsyncTaskResult result = new AsyncTaskResult();
                    result.Bitmaps = new Bitmap[arg.Urls.length];
                    for(int i = 0; i < arg.Urls.length; i++)
                    {
                        // Downloads run one after another on the background thread; a failed
                        // download leaves a null slot.
                        result.Bitmaps[i] = loadImageFromNetwork(arg.Urls[i]);
                    }
                    return result;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(AsyncTaskResult result) {
            if(result != null)
            {
                int count;
                // Taking the smaller size keeps both the bitmap array and the holder list within
                // bounds.
                if(result.Bitmaps.length > m_HolderList.size()) {
                    count = m_HolderList.size();
                } else {
                    count = result.Bitmaps.length;
                }

                for(int i = 0; i < count; i++)
                {
                    // A null bitmap leaves that view's previous image in place.
                    if(m_HolderList.get(i).iv != null && result.Bitmaps[i] != null) {
                        m_HolderList.get(i).iv.setImageBitmap(result.Bitmaps[i]);
                    }
                }
                // Runs after all bitmaps are set, so the pager redraws once with the new images.
                notifyDataSetChanged();
                super.onPostExecute(result);
            }
        }

        // 去网络加载图片
        private Bitmap loadImageFromNetwork(String imageUrl)
        {
            // Any exception, such as a malformed URL or an I/O error, yields null. Once opened,
            // the connection is disconnected in the finally block.
            Bitmap bitmap;
            HttpURLConnection con = null;
            try
            {
                URL url = new URL(imageUrl);

                con = (HttpURLConnection) url.openConnection();
                con.setDoInput(true);
                con.connect();
                InputStream inputStream = con.getInputStream();
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
            catch (Exception e)
            {
                bitmap = null;
                e.printStackTrace();
            }
            finally
            {
                if (con != null)
                    con.disconnect();
            }

            return bitmap;
        }
    }
}
