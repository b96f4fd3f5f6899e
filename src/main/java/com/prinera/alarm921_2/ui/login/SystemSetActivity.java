/*
 * A settings menu whose buttons open the password change screen, open the server settings screen,
 * show the about dialog, or close the menu.
 */
package com.prinera.alarm921_2.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.jni.Alarm921UICtrlOutput;
import com.prinera.alarm921_2.service.Alarm921UICtrlNotify;

public class SystemSetActivity extends Activity implements Alarm921UICtrlNotify,View.OnClickListener{
	private AboutDialog mAboutDlg;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_system_set);
		Init();
	}
	
	private void Init()
	{
		InitData();
		InitView();
	}
	
	private void InitData()
	{
		
	}
	
	private void InitView()
	{
		// The dialog is created once and reused for every About click; Show receives this activity
		// both as its context and as its notify listener.
		mAboutDlg = new AboutDialog();
		findViewById(R.id.Btn_SSet_ModifyPwd).setOnClickListener(this);
		findViewById(R.id.Btn_SSet_ServerHost).setOnClickListener(this);
		findViewById(R.id.Btn_SSet_About).setOnClickListener(this);
		findViewById(R.id.Btn_SSet_Back).setOnClickListener(this);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void OnOuputChange(Alarm921UICtrlOutput Output) {
	}
	//跳转至cls的Activity，用于界面之间的转换
	private void JumpToNextActivity(Class<?> cls)
	{
		// The menu is not finished after opening the target screen, so backing out of that screen
		// returns here.
		Intent intent = new Intent();
		intent.setClass(SystemSetActivity.this, cls);
		startActivity(intent);
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.Btn_SSet_ModifyPwd:
			// ModifyPwdActivity and ServerSetActivity are opened without extras, so each one loads
			// its own state.
			JumpToNextActivity(ModifyPwdActivity.class);
			break;
		case R.id.Btn_SSet_ServerHost:
			JumpToNextActivity(ServerSetActivity.class);
			break;
		case R.id.Btn_SSet_About:
			mAboutDlg.Show(SystemSetActivity.this, this);
			break;
		case R.id.Btn_SSet_Back:
			finish();
			break;
		default:
			break;
		}
	}
}
