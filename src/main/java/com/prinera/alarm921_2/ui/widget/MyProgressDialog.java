/*
 * Wraps a spinner dialog that shows a wait message and cannot be closed by back presses or outside
 * taps, so only Dismiss closes it.
 */
package com.prinera.alarm921_2.ui.widget;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

import com.prinera.alarm921_2.R;

public class MyProgressDialog {
	
	private Context m_Context;
	private ProgressDialog m_progressDialog;
	
	public MyProgressDialog(Context context,Activity Act) {
		
		m_Context = context;
		
		m_progressDialog = new ProgressDialog(m_Context,R.style.dialog);  	
		m_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		m_progressDialog.setMessage(Act.getString(R.string.wait));
		m_progressDialog.setCancelable(false);
		m_progressDialog.setCanceledOnTouchOutside(false);
	}
	
	public void Show(){
		// Show and Dismiss check isShowing first, so repeated calls do nothing.
		if(!m_progressDialog.isShowing()){
			m_progressDialog.show();
		}
	}
	
	public void Dismiss(){
		if(m_progressDialog.isShowing()){
			m_progressDialog.dismiss();
		}
	}
	
	

}
