/*
 * Resets a password with an SMS code and follows the result through native-control notifications.
 * Requesting a code needs an 11-character user name and starts a 60-second countdown, during which
 * the request button is disabled. Confirm first checks the code with `LoginSmsCheck`, then submits
 * with `CommitPwdReset`. Later `ResetPwdStat` changes drive the wait dialog and result toasts.
 * `m_Sec` is shared between the timer, `onResume` and the click handler, so the countdown state
 * survives a pause.
 */
package com.prinera.alarm921_2.ui.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.jni.Alarm921UICtrlOutput;
import com.prinera.alarm921_2.service.Alarm921UICtrlNotify;
import com.prinera.alarm921_2.service.AlarmBackgroundService;
import com.prinera.alarm921_2.ui.widget.CustomProgressDialog;

public class ResetPwdActivity extends Activity implements View.OnClickListener, Alarm921UICtrlNotify
{
	private EditText m_EtUser;
	private EditText m_EtSms;
	private EditText m_EtNewPwd;
	private EditText m_EtNewPwdConfirm;
	private Button   m_BtnSendSms;
	
	private String  SendAfterHint;
	private String  SendHint;
	/**
	 * Seconds left before another SMS may be requested; 0 means the button is enabled. Updated on
	 * each tick and cleared on finish.
	 */
	private int     m_Sec = 0;

	private int m_NotifyID;
	private CustomProgressDialog m_WaitDialog;
	private int LastResetPwdStat = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_pwd);
		Init();
	}

	@Override
	protected void onResume()
	{
		// Registration id kept for removal in `onPause`; notifications are only received while
		// resumed.
		m_NotifyID = AlarmBackgroundService.AddAlarm921UICtrlNotify(this);
		
		// `onPause` cancelled the timer, so a remaining countdown needs the disabled look restored
		// and the timer started again.
		if( m_Sec > 0 )
		{
			m_BtnSendSms.setText(m_Sec + SendAfterHint);
			m_BtnSendSms.setClickable(false);
			m_BtnSendSms.setBackgroundResource(R.drawable.btn_black);
			m_Timer.start();
		}
		else
		{
			m_BtnSendSms.setText(SendHint);
			m_BtnSendSms.setClickable(true);
			m_BtnSendSms.setBackgroundResource(R.drawable.btn_single);
		}
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		// Stops ticks from updating the button while paused; `m_Sec` keeps the last value for
		// `onResume`.
		m_Timer.cancel();
		AlarmBackgroundService.DeleteAlarm921UICtrlNotify(m_NotifyID);
		super.onPause();
	}

	private void Init()
	{
		// The hint strings must be loaded before `onResume` and the timer build button text from
		// them.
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
		m_BtnSendSms = (Button)findViewById(R.id.Btn_RPwd_RequestSms);
		m_BtnSendSms.setOnClickListener(this);
		
		m_EtUser = (EditText) findViewById(R.id.Et_RPwd_User);
		m_EtSms = (EditText) findViewById(R.id.Et_RPwd_OldPwd);
		m_EtNewPwd = (EditText) findViewById(R.id.Et_RPwd_NewPwd);
		m_EtNewPwdConfirm = (EditText) findViewById(R.id.Et_RPwd_NewPwdConfirm);
		findViewById(R.id.Btn_RPwd_Back).setOnClickListener(this);
		findViewById(R.id.Btn_RPwd_Confirm).setOnClickListener(this);
		
		m_WaitDialog = new CustomProgressDialog(this);
		m_WaitDialog.SetShowMsg("密码重置中...");
		m_WaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				Alarm921UICtrl.CancelPwdReset();
			}
		});
	}

	/**
	 * Runs for 60000 ms and ticks every 1000 ms. At 45300 ms left, 45300/1000 = 45 is shown and
	 * stored, because integer division truncates.
	 */
	private CountDownTimer m_Timer = new CountDownTimer(60000,1000)
	{
		@Override
		public void onTick(long millisUntilFinished)
		{
			m_BtnSendSms.setText(millisUntilFinished/1000 + SendAfterHint);
			m_Sec = (int)(millisUntilFinished/1000);
		}
		
		@Override
		public void onFinish()
		{
			// Resetting to 0 makes the next `onResume` show the enabled button instead of
			// restarting the countdown.
			m_Sec = 0;
			m_BtnSendSms.setText(SendHint);
			m_BtnSendSms.setClickable(true);
			m_BtnSendSms.setBackgroundResource(R.drawable.btn_single);
		}
	};
	
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.Btn_RPwd_Back: // 返回按钮
		{
			// 结束
			Alarm921UICtrl.CancelPwdReset();
			finish();
		}
			break;
			
		case R.id.Btn_RPwd_Confirm: // 密码重置
		{
			String User = m_EtUser.getText().toString();
			String Sms = m_EtSms.getText().toString();
			String NewPwd = m_EtNewPwd.getText().toString();
			String NewPwdConfirm = m_EtNewPwdConfirm.getText().toString();
			
			//校验验证码
			int iRetS = Alarm921UICtrl.LoginSmsCheck(Sms);
			// 0 means a valid code and 1 means a wrong code. Any other value falls through to the
			// connection-error toast after the switch.
			switch( iRetS )
			{
				case 0: //输入的验证码有效
				{
					// A negative value means a connection problem, 1 means bad format, 2 means the
					// passwords differ and 10 means a wrong code. Only 0 means the reset was
					// submitted.
					iRetS = Alarm921UICtrl.CommitPwdReset(User, Sms, NewPwd, NewPwdConfirm);
					if( iRetS < 0 )
					{
						ToastShow("连接异常,退出或稍后重试");
					}
					else
					{
						if( iRetS > 0 )
						{
							//请检查所填内容是否符合规则
							if( iRetS == 1 )
							{
								ToastShow("所填写的信息格式有误(未填写或填写非法字符)");
							}
							else if( iRetS == 2 )
							{
								ToastShow("两次输入的新密码不相同");
							}
							else if( iRetS == 10 )
							{
								ToastShow("验证码输入错误！");
							}
						}
					}
					
					// The wait dialog is shown only when the reset was submitted.
					if( iRetS == 0 )
						m_WaitDialog.show();
					// Returning here skips the connection-error toast that follows the switch.
					return;
				}

				case 1:
				{
					ToastShow("验证码输入错误");
				}
				return;
				default:
					break;
			}
			// Reached only when `LoginSmsCheck` returns something other than 0 or 1.
			ToastShow("连接异常,退出或稍后重试");
		}
			break;
			
		case R.id.Btn_RPwd_RequestSms:
		{
			String User = m_EtUser.getText().toString();
			// The name must be exactly 11 characters; a 10-character entry gets the
			// wrong-user-name toast and no SMS request.
			if( User != null && User.length() == 11 )
			{
				int iRetS = Alarm921UICtrl.RequestSms(User);
				// Any nonzero result aborts without starting the countdown, so the user can retry
				// at once.
				if( iRetS != 0 )
				{
					ToastShow("连接异常,退出或稍后重试");
					break;
				}
				//开始短信验证
				m_BtnSendSms.setText(m_Sec+SendAfterHint);
				m_BtnSendSms.setClickable(false);
				m_BtnSendSms.setBackgroundResource(R.drawable.btn_black);
				// `m_Sec` is set here so a pause before the first tick still restores the disabled
				// button.
				m_Sec = 60;
				m_Timer.start();
			}
			else
			{
				ToastShow("输入的用户名有误");
				break;
			}
		}
		break;
		
		default:
			break;
		}
	}

	@Override
	public void OnOuputChange(Alarm921UICtrlOutput Output) 
	{
		// Only changes act, so repeated notifications with the same state are ignored. The first
		// state 0 shows no cancel toast because the field starts at 0.
		if( Output.ResetPwdStat != LastResetPwdStat )
		{
			LastResetPwdStat = Output.ResetPwdStat;
			switch( LastResetPwdStat )
			{
				case 0: // 取消
				{
					m_WaitDialog.dismiss();
					ToastShow("密码重置取消");
				}
				break;
				
				case 1: // 提交中
				{
					m_WaitDialog.show();
				}
				break;
				
				case 2: // 成功
				{
					m_WaitDialog.dismiss();
					ToastShow("密码重置成功");
				}
				break;
				
				case 3: // 失败
				{
					m_WaitDialog.dismiss();
					ToastShow("密码重置失败");
				}
				break;
				
				case 4: // 超时
				{
					m_WaitDialog.dismiss();
					ToastShow("密码重置等待超时");
				}
				break;
				
				default:
					break;
			}
		}
	}	

	private void ToastShow( String ShowMsg )
	{
		Toast.makeText(this, ShowMsg, Toast.LENGTH_SHORT).show();
	}
}
