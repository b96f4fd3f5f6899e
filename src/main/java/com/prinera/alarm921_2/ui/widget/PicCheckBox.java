/*
 * Makes an image view and a text view act as one checkbox. A tap on either flips the state, swaps
 * the image's background between the two drawables and tells the listener, passing null as the
 * button.
 */
package com.prinera.alarm921_2.ui.widget;

import android.view.View;
import android.widget.CompoundButton;

public class PicCheckBox {

	private View m_SwitchTextView;
	private View m_SwitchPicView;
	private CompoundButton.OnCheckedChangeListener m_ChangeListener = null;
	private int m_CheckedPicId;
	private int m_NoCheckPicId;
	private boolean m_IsCheck = false;
	
	
	public PicCheckBox(View SwitchPicView, View SwitchTextView, int CheckedPicId, int NoCheckPicId)
	{
		m_SwitchTextView = SwitchTextView;
		m_SwitchPicView = SwitchPicView;
		m_CheckedPicId = CheckedPicId;
		m_NoCheckPicId = NoCheckPicId;
		
		View.OnClickListener l = new View.OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
				SetCheck(!m_IsCheck);
				if (m_ChangeListener != null) m_ChangeListener.onCheckedChanged(null, m_IsCheck);
			}
		};
		m_SwitchPicView.setOnClickListener(l);
		m_SwitchTextView.setOnClickListener(l);
		// The image starts as unchecked to match m_IsCheck's false default.
		m_SwitchPicView.setBackgroundResource(m_NoCheckPicId);
	}
	
	public boolean IsCheck()
	{
		return m_IsCheck;
	}
	
	
	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener l)
	{
		m_ChangeListener = l;
	}
	
	public void SetCheck(boolean IsCheck)
	{
		// Setting the current state again does nothing. Calls made from code never notify the
		// listener; only taps do.
		if (m_IsCheck == IsCheck)
			return;
		m_IsCheck = IsCheck;
		if (m_SwitchPicView != null)
		{
			m_SwitchPicView.setBackgroundResource(m_IsCheck ? m_CheckedPicId : m_NoCheckPicId);
		}
	}
}
