// Stand-in for com.jakewharton.salvage.RecyclingPagerAdapter, which no package registry here
// serves: a PagerAdapter whose pages come from getView(position, convertView, container); a page
// the pager lets go is kept and handed back as convertView for the next page it asks for.
package com.jakewharton.salvage;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class RecyclingPagerAdapter extends PagerAdapter {
    /**
     * One scrap list for every page; salvage keeps scrap per getItemViewType, so kinds never mix.
     */
    private final List<View> m_Scrap = new ArrayList<View>();

    public abstract View getView(int position, View convertView, ViewGroup container);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View convertView = m_Scrap.isEmpty() ? null : m_Scrap.remove(m_Scrap.size() - 1);
        View view = getView(position, convertView, container);
        // A view may also come back for its own position while another one was offered.
        m_Scrap.remove(view);
        if (convertView != null && convertView != view)
            m_Scrap.add(convertView);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        m_Scrap.add(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
