/*
 * Creates a single PlayBoxManager lazily and keeps the activity from the first call, cast to
 * MainSykjActivity. An activity of another type fails that cast with a ClassCastException.
 */
package com.prinera.alarm921_2.ui.sykj;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

public class PlayBoxManager
{
	static PlayBoxManager m_PlayBoxManager = null;
	private MainSykjActivity m_MainAct = null;
	private ViewPager m_PlayPager = null;
	private PagerAdapter m_PlayPagerAdapter = new PagerAdapter()
	{
		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return false;
		}

		@Override
		public int getCount()
		{
			return 0;
		}
		
	};

	private PlayBoxManager(Context Ctx,Activity Act)
	{
		m_MainAct = (MainSykjActivity)Act;
		Act.getLayoutInflater();
	}
	
	/**
	 * Arguments from later calls are ignored once the instance exists.
	 */
	public static PlayBoxManager GetInstance(Context ctx,Activity act)
	{
		if (m_PlayBoxManager == null)
		{
			m_PlayBoxManager = new PlayBoxManager(ctx,act);
		}
		
		return m_PlayBoxManager;
	}
	
	public void PlayMain()
	{
		
	}	
	
	public void PlayADs()
	{
		
	}
	
	public ImageView GetPlayImageView()
	{
		return null;
	}
}
