/*
 * Shows an About screen as a full-screen PopupWindow with the app version name and build date, and
 * its back button dismisses it. Show builds a new popup only when none is showing, and Dismiss
 * drops the reference so that the next Show builds a fresh one.
 */
package com.prinera.alarm921_2.ui.login;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.utils.Tools;

public class AboutDialog implements View.OnClickListener
{
	private PopupWindow m_Pop = null;

	public void Show(Activity Act,Context context)
	{
		// Repeated Show calls while the popup is visible do nothing.
		if(m_Pop==null || !m_Pop.isShowing())
			InitView(Act,context);
	}
	
	public void Dismiss()
	{
		if(m_Pop!=null &&  m_Pop.isShowing())
			m_Pop.dismiss();
		
		// Cleared even if the popup was already hidden, so Show always rebuilds the popup
		// afterwards.
		m_Pop = null;
	}

	/**
	 * Act supplies the inflater and the date string resource; context is passed to
	 * Tools.getVerName for the version name.
	 */
	private void InitView(Activity Act, Context context)
	{
		//        1、加载XML布局界面或创建布局文件    
        LayoutInflater inflater = (LayoutInflater) Act.getSystemService(Context.LAYOUT_INFLATER_SERVICE);     
        ViewGroup views = (ViewGroup) inflater.inflate(R.layout.about, null,true);     
        
        //   2、创建,宽高均填满父布局     
        int w = ViewGroup.LayoutParams.MATCH_PARENT;    
        int h = ViewGroup.LayoutParams.MATCH_PARENT ;    
        // The false argument makes the popup non-focusable.
        m_Pop = new PopupWindow(views,w,h,false);    

		((TextView)views.findViewById(R.id.Tv_About_VersionName)).setText("软件版本:" + Tools.getVerName(context));
		((TextView)views.findViewById(R.id.Tv_About_VersionCode)).setText("软件日期:" + Act.getResources().getString(R.string.app_cur_date));


		views.findViewById(R.id.Btn_About_Back).setOnClickListener(this);

		m_Pop.showAsDropDown(views);    
	}
	@Override
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.Btn_About_Back:
			Dismiss();
			break;
		}
		
	}
}
