/*
 * Lets a user change a password and follows the result through native-control notifications.
 * Confirm checks that all four fields are filled, then calls `CommitPwdModify`. The immediate
 * return code only reports local or connection errors. Progress, success, failure and timeout
 * arrive later through `OnOuputChange`, which shows or dismisses the wait dialog and toasts the
 * outcome. The listener is registered in `onResume` and removed in `onPause`, so state changes
 * made while paused are not seen.
 */
package com.prinera.alarm921_2.ui.login;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.jni.Alarm921UICtrlOutput;
import com.prinera.alarm921_2.service.Alarm921UICtrlNotify;
import com.prinera.alarm921_2.service.AlarmBackgroundService;
import com.prinera.alarm921_2.ui.widget.CustomProgressDialog;

public class ModifyPwdActivity extends Activity implements View.OnClickListener, Alarm921UICtrlNotify
{
	private EditText m_EtUser;
	private EditText m_EtOldPwd;
	private EditText m_EtNewPwd;
	private EditText m_EtNewPwdConfirm;

	/**
	 * Id returned by the service's listener registry, kept so `onPause` removes exactly this
	 * listener.
	 */
	private int m_NotifyID;
	private CustomProgressDialog m_WaitDialog;
	/**
	 * Starts at 0, so an initial notification with state 0 is treated as no change and shows no
	 * cancel toast.
	 */
	private int LastModifyPwdStat = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_pwd);
		Init();
	}

	@Override
	protected void onResume()
	{
		m_NotifyID = AlarmBackgroundService.AddAlarm921UICtrlNotify(this);
		super.onResume();
	}

	@Override
	protected void onPause()
	{
		AlarmBackgroundService.DeleteAlarm921UICtrlNotify(m_NotifyID);
		super.onPause();
	}

	private void Init()
	{
		InitView();
	}

	private void InitView()
	{
		m_EtUser = (EditText) findViewById(R.id.Et_MPwd_User);
		m_EtOldPwd = (EditText) findViewById(R.id.Et_MPwd_OldPwd);
		m_EtNewPwd = (EditText) findViewById(R.id.Et_MPwd_NewPwd);
		m_EtNewPwdConfirm = (EditText) findViewById(R.id.Et_MPwd_NewPwdConfirm);
		findViewById(R.id.Btn_MPwd_Back).setOnClickListener(this);
		findViewById(R.id.Btn_MPwd_Confirm).setOnClickListener(this);
		findViewById(R.id.Btn_MPwd_ResetPwd).setOnClickListener(this);
		
		m_WaitDialog = new CustomProgressDialog(this);
		m_WaitDialog.SetShowMsg("密码修改中...");
		// Cancelling the dialog, for example with the back key, asks the native side to abort the
		// pending change.
		m_WaitDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				Alarm921UICtrl.CancelPwdModify();
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.Btn_MPwd_Back: // 返回按钮
		{
			// 结束
			Alarm921UICtrl.CancelPwdModify();
			finish();
		}
			break;
		case R.id.Btn_MPwd_Confirm: // 修改密码
		{
			String User = m_EtUser.getText().toString();
			String OldPwd = m_EtOldPwd.getText().toString();
			String NewPwd = m_EtNewPwd.getText().toString();
			String NewPwdConfirm = m_EtNewPwdConfirm.getText().toString();
			// All four fields are required; any empty one stops here without calling native code.
			if( User.length() == 0 || OldPwd.length() == 0 || NewPwd.length() == 0 || NewPwdConfirm.length() == 0 )
			{
				ToastShow("请先填完整资料");
				break;
			}
			
			// A negative value means a connection problem, 1 means bad format, and 2 means the new
			// passwords differ. A return of 0 shows nothing here; the dialog appears when the
			// state-1 notification arrives. Other positive codes also show nothing.
			int iRetS = Alarm921UICtrl.CommitPwdModify(User, OldPwd, NewPwd, NewPwdConfirm);
			if( iRetS < 0 )
			{
				ToastShow("连接异常,退出或稍后重试");
				break;
			}
			if( iRetS > 0 )
			{
				//请检查所填内容是否符合规则
				if( iRetS == 1 )
				{
					ToastShow("所填写的信息格式有误(未填写或填写非法字符)");
					break;
				}
				
				if( iRetS == 2 )
				{
					ToastShow("两次输入的新密码不相同");
					break;
				}
			}
		}
			break;
		case R.id.Btn_MPwd_ResetPwd:
		{
			Intent i = new Intent();
			i.setClass(this, ResetPwdActivity.class);
			startActivity(i);
			System.out.println("click");
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void OnOuputChange(Alarm921UICtrlOutput Output) 
	{
		// Only changes act; a repeated state, such as a second 1, does not re-show the dialog or
		// repeat a toast.
		if( Output.ModifyPwdStat != LastModifyPwdStat )
		{
			LastModifyPwdStat = Output.ModifyPwdStat;
			switch( LastModifyPwdStat )
			{
				case 0: // 取消
				{
					m_WaitDialog.dismiss();
					ToastShow("密码修改取消");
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
					ToastShow("密码修改成功");
				}
				break;
				
				case 3: // 失败
				{
					m_WaitDialog.dismiss();
					ToastShow("密码错误，密码修改失败");
				}
				break;
				
				case 4: // 超时
				{
					m_WaitDialog.dismiss();
					ToastShow("密码修改等待超时");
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
