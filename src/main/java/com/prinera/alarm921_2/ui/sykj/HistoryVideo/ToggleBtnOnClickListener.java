/*
 * Click listener for toggle buttons that lets a subclass veto each change: the button has already
 * flipped when onClick runs, and a false result from checkStatusNeedChange flips it back.
 */
package com.prinera.alarm921_2.ui.sykj.HistoryVideo;

import android.view.View;
import android.widget.ToggleButton;

public abstract class ToggleBtnOnClickListener implements View.OnClickListener {

	@Override
	public void onClick(View v) {
		if (!(v instanceof ToggleButton)) {
			throw new IllegalArgumentException("this listener must use by toggle button");
		}
		
		ToggleButton tbtn = (ToggleButton)v;
		
		boolean needChecked = tbtn.isChecked();
		boolean result = checkStatusNeedChange(tbtn, needChecked);
		
		if (!result)
		{
			tbtn.setChecked(!needChecked);
		}
	}
	
	public abstract boolean checkStatusNeedChange(ToggleButton tbtnView, boolean needChecked);
}
