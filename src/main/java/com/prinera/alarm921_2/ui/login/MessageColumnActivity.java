/*
 * Shows an HTML notice taken from the native control's item 2 in a `WebView`. The item is expected
 * to be a two-part comma-separated string whose second part is Base64. That part is decoded and
 * the bytes are read as GB2312 text. The back button closes the screen.
 */
package com.prinera.alarm921_2.ui.login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;

import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.jni.Alarm921UICtrl;

public class MessageColumnActivity extends Activity implements View.OnClickListener
{
	private WebView  m_WvHtmlInfo = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_column);
		// `InitView` runs before `InitData` because loading the page needs `m_WvHtmlInfo` to be
		// found first.
		Init();
	}

	private void Init()
	{
		InitView();
		InitData();
	}
	
	@SuppressLint("NewApi")
	private void InitData()
	{
		String Info = Alarm921UICtrl.GetAD(2);
		if( Info != null )
		{
			String Strs[] = Info.split(",");
			// A null result, or any split that gives other than exactly two parts, leaves the
			// `WebView` empty.
			if( Strs.length == 2 )
			{
				byte bs[] = Base64.decode(Strs[1],Base64.DEFAULT);
				if( bs != null )
				{
					try
					{
						// If the charset is unsupported, the exception is caught below and the
						// page stays blank.
						String GBStr = new String(bs,"gb2312");
						m_WvHtmlInfo.loadDataWithBaseURL("about:blank",GBStr, "text/html", "utf-8",null);
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void InitView()
	{
		findViewById(R.id.Btn_MsgCol_Back).setOnClickListener(this);
		m_WvHtmlInfo = (WebView)findViewById(R.id.Wv_MsgCol_HtmlInfo);
		// Used for page content that declares no charset of its own.
		m_WvHtmlInfo.getSettings().setDefaultTextEncodingName("gb2312");
	}

	@Override
	public void onClick(View v)
	{
		// Only the back button registers this listener, so any click closes the screen.
		finish();
	}
}
