package com.prinera.alarm921_2.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.prinera.alarm921_2.R;

/**
 * A dialog with a spinner and a message under it (layout progress_dialog).
 */
public class CustomProgressDialog extends Dialog {
	private TextView m_TvMsg;

	public CustomProgressDialog(Context context) {
		// The message view is looked up after setContentView, since findViewById searches the
		// content set there.
		super(context, R.style.dialog);
		setContentView(R.layout.progress_dialog);
		m_TvMsg = (TextView) findViewById(R.id.Tv_ProgressBar);
	}

	public void SetShowMsg(String Msg) {
		m_TvMsg.setText(Msg);
	}
}
