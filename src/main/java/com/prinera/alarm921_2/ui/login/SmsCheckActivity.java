/*
 * The second login step. It asks the native layer to send an SMS code and checks the code the user
 * types; a correct code opens MainSykjActivity and closes this screen. The request button stays
 * locked during a 60 second countdown whose remaining seconds are kept in m_Sec. Pausing cancels
 * the timer, and resuming starts a new one from m_Sec. Because m_Sec starts at 60, the button is
 * already locked for 60 seconds when the screen first appears. Back logs out before closing.
 */
package com.prinera.alarm921_2.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.ui.sykj.MainSykjActivity;

public class SmsCheckActivity extends Activity implements View.OnClickListener {
	private Button m_BtnSendSms;
	private EditText m_EtSms;
	
	private CountDownTimer m_Timer = null;
	
	private String SendAfterHint;
	private String SendHint;
	/**
	 * Counts the seconds left on the lock; 0 means the countdown has finished and resuming will
	 * not restart it.
	 */
	private int m_Sec = 60;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_check);
		Init();
		m_Sec = 60;
	}
	
	@Override
	protected void onResume() {
		System.out.println("Resume");
		if(m_Sec>0)
		{
			// For example, pausing at 42 seconds left gives a new 42000 ms timer on resume.
			m_Timer = new MyCountDownTimer((m_Sec)*1000,1000);
			m_Timer.start();
			m_BtnSendSms.setText((m_Sec)+SendAfterHint);
			m_BtnSendSms.setClickable(false);
			m_BtnSendSms.setBackgroundResource(R.drawable.btn_black);
		}
		super.onResume();
	}
	
	@Override
	protected void onPause() {
		if(m_Timer != null)
			m_Timer.cancel();
		super.onPause();
	}
	
	private void Init()
	{
		InitData();
		InitView();
	}	
	
	private void InitData()
	{
		SendAfterHint = getResources().getString(R.string.sms_check_request_time);
		SendHint = getResources().getString(R.string.sms_check_request);
	}
	
	private void InitView()
	{
		m_EtSms = (EditText)findViewById(R.id.Et_SCheck_Sms);
		m_BtnSendSms = (Button)findViewById(R.id.Btn_SCheck_RequestSms);
		m_BtnSendSms.setOnClickListener(this);
		findViewById(R.id.Btn_SCheck_Back).setOnClickListener(this);
		findViewById(R.id.Btn_SCheck_Confirm).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) { 
		switch(v.getId())
		{
		case R.id.Btn_SCheck_RequestSms:
		{
			int iRet = Alarm921UICtrl.RequestSms();
			// A result of 0 means the request went out and starts the lock; any other value only
			// shows an error toast.
			switch(iRet)
			{
			case 0:
				m_BtnSendSms.setText(m_Sec+SendAfterHint);
				m_BtnSendSms.setClickable(false);
				m_BtnSendSms.setBackgroundResource(R.drawable.btn_black);
				m_Timer =  new MyCountDownTimer(60000,1000);
				m_Timer.start();
				break;
			default:
				ToastShow("连接异常,退出或稍后重试");
				break;
			}
		}
			break;
		case R.id.Btn_SCheck_Confirm:
		{
			int iRetS = Alarm921UICtrl.LoginSmsCheck(m_EtSms.getText().toString());
			// A result of 0 means success, 1 means a wrong code, and any other value is treated as
			// a connection error.
			switch(iRetS)
			{
			case 0:
				m_Timer.cancel();
				JumpToNextActivity(MainSykjActivity.class);
				finish();
				break;
			case 1:
				ToastShow("验证码输入错误");
				break;
			default:
				ToastShow("连接异常,退出或稍后重试");
				break;
			}
		}
		break;
		case R.id.Btn_SCheck_Back:
			// The session from the first login step is ended before leaving, so going back does
			// not keep a half-finished login.
			Alarm921UICtrl.Logout();
			finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Each tick shows the whole seconds left using integer division, so 59400 ms shows 59, and
	 * stores that value in m_Sec for resume. Finishing sets m_Sec to 0 and unlocks the button.
	 */
	class  MyCountDownTimer extends CountDownTimer {  
		  public MyCountDownTimer(long millisInFuture, long countDownInterval) {  
		       super(millisInFuture, countDownInterval);  
		  }  
		  @Override  
		  public void onFinish() {  
		      m_Sec = 0;
			  m_BtnSendSms.setText(SendHint);  
		       m_BtnSendSms.setClickable(true);
		       m_BtnSendSms.setBackgroundResource(R.drawable.btn_single);
		  }  
		  @Override  
		  public void onTick(long millisUntilFinished) {  
		      m_BtnSendSms.setText(millisUntilFinished /1000 +SendAfterHint);
		      m_Sec = (int)(millisUntilFinished/1000);
		  }  
     }
	
	private void ToastShow(String ShowMsg) {
		Toast.makeText(this, ShowMsg, Toast.LENGTH_SHORT).show();
	}
	
	//跳转至cls的Activity，用于界面之间的转换
	private void JumpToNextActivity(Class<?> cls)
	{
		Intent intent = new Intent();
		intent.setClass(SmsCheckActivity.this, cls);
		startActivity(intent);
	}
}
