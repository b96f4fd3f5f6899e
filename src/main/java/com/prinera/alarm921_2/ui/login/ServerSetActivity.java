/*
 * Edits the server settings: domain and port for the alarm and media services, each with a master
 * and a slaver entry, plus a V6 video mapping switch with its own address and port. On creation it
 * fills a list with every mode's parameters through Alarm921UICtrl, forces mode index 2, and loads
 * that entry into the eight fields. The spinner reloads the fields whenever another position is
 * picked. Confirm builds a parameter object and hands it to Alarm921UICtrl.SetSysParam and then
 * SaveParam. It then writes the mapping settings to the "CONF" preferences and closes the screen.
 */
package com.prinera.alarm921_2.ui.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;

import com.prinera.alarm921_2.R;
import com.prinera.alarm921_2.jni.Alarm921UICtrl;
import com.prinera.alarm921_2.jni.Alarm921UICtrlOutput;
import com.prinera.alarm921_2.service.Alarm921UICtrlNotify;
import com.prinera.alarm921_2.utils.SharedPreferencesHelper;

import java.util.ArrayList;

public class ServerSetActivity extends Activity implements Alarm921UICtrlNotify,View.OnClickListener{
	private EditText m_EtAlarmMasterDomain;
	private EditText m_EtAlarmSlaverDomain;
	private EditText m_EtMediaMasterDomain;
	private EditText m_EtMediaSlaverDomain;
	private EditText m_EtAlarmMasterPort;
	private EditText m_EtAlarmSlaverPort;
	private EditText m_EtMediaMasterPort;
	private EditText m_EtMediaSlaverPort;
	/**
	 * Holds the same eight fields by index: 0 to 3 are the alarm master, alarm slaver, media
	 * master and media slaver domains, and 4 to 7 are their ports in the same order. LoadSetInfo
	 * enables and disables fields by these indexes.
	 */
	private EditText[] m_ArrayEt = new EditText[8];
	
	private Spinner m_ModeSpinner;
	private int m_CurModeCode;//当前选择的工作模式
	
	/**
	 * Indexed by spinner position, so entry i must be the parameters for the mode shown at
	 * position i. Init reads entry 2 directly, so the list needs at least three entries once
	 * GetSysParamSet returns.
	 */
	private ArrayList<SystemParam> m_SysParamSet;//系统参数集
	private AboutDialog mAboutDlg;
	//各种系统参数的结构体
	SystemParam m_Item_Sykj,m_Item_Syjja,m_Item_Sybj;
	
	
    //视频v6映射
    private Switch mV6switch;
    /**
     * These three hold the values loaded from preferences. The switch handler writes them back
     * into the fields, so toggling the switch discards any address or port typed since the screen
     * opened.
     */
    private String mV6address;
    private String mV6port;
    private boolean mIsAutoV6;
    private LinearLayout mV6videoView;
    private EditText mEtV6videoAdderss, mEtV6videoPort;
	private SharedPreferencesHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_server_set);
		Init();
	}
	
	private void Init()
	{
		InitData();
		InitView();
		// The mode reported by the native side is only logged; the next line replaces it, so the
		// screen always opens on mode 2.
		m_CurModeCode = Alarm921UICtrl.GetCurWorkmode();
        System.out.println("getModeCode:" + m_CurModeCode);
		m_CurModeCode = 2;  //固定使用模式2
		// The spinner listener is already attached and may also fire for this selection, loading
		// entry 2 a second time.
		m_ModeSpinner.setSelection(2);
		SystemParam param = m_SysParamSet.get(m_CurModeCode);
		LoadSetInfo(param);
	}
	
	private void InitData()
	{
		// These objects carry only their mode code, and the Confirm switch sends them unchanged
		// for cases 0 and 1.
		m_Item_Sykj = new SystemParam(0);
		m_Item_Syjja = new SystemParam(1);
		m_Item_Sybj = new SystemParam(2);
		m_SysParamSet = new ArrayList<SystemParam>();
		Alarm921UICtrl.GetSysParamSet(m_SysParamSet);
	}
	
	private void InitView()
	{
	    // v6映射
        mV6videoView = findViewById(R.id.v6Video);
        mV6switch = findViewById(R.id.videoV6switch);
        mEtV6videoAdderss = findViewById(R.id.etVideoAddress);
        mEtV6videoPort = findViewById(R.id.etVideoPort);
        // With auto mapping on, the manual address and port row is hidden; with it off, the row is
        // shown and refilled with the loaded values.
        mV6switch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mIsAutoV6 = isChecked;
                mV6switch.setChecked(mIsAutoV6);
                mV6videoView.setVisibility((mIsAutoV6)?(View.GONE):(View.VISIBLE));
                mEtV6videoAdderss.setText(mV6address);
                mEtV6videoPort.setText(mV6port);
            }
        });
		
		helper = new SharedPreferencesHelper(this, "CONF");
		// The defaults are auto mapping on and an empty address and port. The casts assume the
		// stored values are a Boolean and Strings.
		mIsAutoV6 = (boolean)helper.getSharedPreference("isAutoV6", true);
		mV6address = (String)helper.getSharedPreference("V6VideoAddress", "");
		mV6port = (String)helper.getSharedPreference("V6VideoPort", "");
		// The listener is already set, so if this changes the checked state, the handler runs and
		// repeats the updates below.
		mV6switch.setChecked(mIsAutoV6);
        mV6videoView.setVisibility((mIsAutoV6)?(View.GONE):(View.VISIBLE));
        mEtV6videoAdderss.setText(mV6address);
        mEtV6videoPort.setText(mV6port);
        
        mAboutDlg = new AboutDialog();
		findViewById(R.id.Btn_SSet_Confirm).setOnClickListener(this);
		findViewById(R.id.Btn_SSet_Back).setOnClickListener(this);
		findViewById(R.id.Btn_SSet_About).setOnClickListener(this);
		m_EtAlarmMasterDomain = (EditText)findViewById(R.id.Et_SSet_MasterAlarmDoamin);
		m_ArrayEt[0] = m_EtAlarmMasterDomain;
		m_EtAlarmSlaverDomain = (EditText)findViewById(R.id.Et_SSet_SlaverAlarmDoamin);
		m_ArrayEt[1] = m_EtAlarmSlaverDomain;
		m_EtMediaMasterDomain = (EditText)findViewById(R.id.Et_SSet_MasterMediaDoamin);
		m_ArrayEt[2] = m_EtMediaMasterDomain;
		m_EtMediaSlaverDomain = (EditText)findViewById(R.id.Et_SSet_SlaverMediaDoamin);
		m_ArrayEt[3] = m_EtMediaSlaverDomain;
		m_EtAlarmMasterPort = (EditText)findViewById(R.id.Et_SSet_MasterAlarmPort);
		m_ArrayEt[4] = m_EtAlarmMasterPort;
		m_EtAlarmSlaverPort = (EditText)findViewById(R.id.Et_SSet_SlaverAlarmPort);
		m_ArrayEt[5] = m_EtAlarmSlaverPort;
		m_EtMediaMasterPort = (EditText)findViewById(R.id.Et_SSet_MasterMediaPort);
		m_ArrayEt[6] = m_EtMediaMasterPort;
		m_EtMediaSlaverPort = (EditText)findViewById(R.id.Et_SSet_SlaverMediaPort);
		m_ArrayEt[7] = m_EtMediaSlaverPort;
		m_ModeSpinner = (Spinner) findViewById(R.id.Spin_SSet_WorkMode);
		
		
		// The order of R.array.work_mode gives the positions used as indexes into m_SysParamSet.
		String[] mItems = getResources().getStringArray(R.array.work_mode);  
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, 
				android.R.layout.select_dialog_singlechoice, mItems);  
		m_ModeSpinner.setAdapter(adapter);  
		m_ModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			//点选不同模式，load出不同的系统设置参数
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				SystemParam param = m_SysParamSet.get(position);
				LoadSetInfo(param);
				// Confirm forces this back to 2, so the picked position only affects which values
				// the form shows.
				m_CurModeCode = position;
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}	
		});
	}
	
	/**
	 * A null domain leaves the field's current text in place, which can be text from the
	 * previously shown mode. A port of 0 shows as empty text; for example, 0 gives "" and 8080
	 * gives "8080". Modes 0 and 1 lock every field, mode 2 unlocks all but the media slaver pair,
	 * and any other code leaves the enabled states as they were.
	 */
	private void LoadSetInfo(SystemParam Item)
	{
		//先显示基本信息
		if(Item.AMDomain != null)
			m_EtAlarmMasterDomain.setText(Item.AMDomain);
		if(Item.ASDomain != null)
			m_EtAlarmSlaverDomain.setText(Item.ASDomain);
		if(Item.MMDomain != null)
			m_EtMediaMasterDomain.setText(Item.MMDomain);
		if(Item.MSDomain != null)
			m_EtMediaSlaverDomain.setText(Item.MSDomain);
		m_EtAlarmMasterPort.setText((Item.AMPort == 0)?"":(""+Item.AMPort));
		m_EtAlarmSlaverPort.setText((Item.ASPort == 0)?"":(""+Item.ASPort));
		m_EtMediaMasterPort.setText((Item.MMPort == 0)?"":(""+Item.MMPort));
		m_EtMediaSlaverPort.setText((Item.MSPort == 0)?"":(""+Item.MSPort));
		if(Item.ModeCode == 0 ||
			Item.ModeCode == 1)
		{
			//变灰所有选项
			for(int i=0;i<m_ArrayEt.length;i++)
				m_ArrayEt[i].setEnabled(false);
		}
		else if(Item.ModeCode == 2)
		{
			//显示信息
			m_EtAlarmMasterPort.setText((Item.AMPort == 0)?"":(""+Item.AMPort));
			m_EtAlarmSlaverPort.setText((Item.ASPort == 0)?"":(""+Item.ASPort));
			m_EtMediaMasterPort.setText((Item.MMPort == 0)?"":(""+Item.MMPort));
			m_EtMediaSlaverPort.setText((Item.MSPort == 0)?"":(""+Item.MSPort));
			
			//使备服务器不能修改
			for(int i=0;i<m_ArrayEt.length;i++)
				m_ArrayEt[i].setEnabled(true);
			// Indexes 7 and 3 are the media slaver port and domain.
			m_ArrayEt[7].setEnabled(false);
			m_ArrayEt[3].setEnabled(false);
		}		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void OnOuputChange(Alarm921UICtrlOutput Output) {
	}
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.Btn_SSet_About:
			mAboutDlg.Show(ServerSetActivity.this, this);
			break;
		case R.id.Btn_SSet_Back:
			finish();
			break;
			//设置完成
		case R.id.Btn_SSet_Confirm:
		{
			// Because the mode is set to 2 just before the switch, the case 2 branch is the one
			// taken.
			m_CurModeCode = 2;  //固定使用模式2
			SystemParam param;
			switch(m_CurModeCode)
			{
			case 0:
				param = m_Item_Sykj;
				break;
			case 1:
				param = m_Item_Syjja;
				break;
			case 2:
				// The form holds mode 2 only while the spinner shows it; otherwise mode 2 is kept.
				param = (m_ModeSpinner.getSelectedItemPosition() == 2) ? GetParamFromView() : m_SysParamSet.get(2);
				// The entry taken from the list may carry another code, and GetParamFromView
				// copies the spinner position, so the code is set to 2 in both paths.
				param.ModeCode = 2;
				break;
			default:
				return;
			}
			
			// The parameters are set first and then persisted by SaveParam. The mapping
			// preferences are written after that, and the screen closes last.
			Alarm921UICtrl.SetSysParam(param);
	    	Alarm921UICtrl.SaveParam();
	    	saveV6video();
	    	finish();
		}
			break;
		default:
			break;
		}
	}
	
	//保存视频映射设置
    private void saveV6video() {
    	
    	// When auto mapping is on, the address and port are stored as empty, so the next load
    	// shows blank manual fields. mIsAutoV6 reflects the switch state last seen by the
    	// listener.
    	String address = mEtV6videoAdderss.getText().toString().trim();
    	String port = mEtV6videoPort.getText().toString().trim();
	
    	helper.put("isAutoV6", mIsAutoV6);
    	helper.put("V6VideoAddress", (mIsAutoV6)?"":address);
    	helper.put("V6VideoPort", (mIsAutoV6)?"":port);
    	
    }
    
	/**
	 * Domains are copied untrimmed. Each port goes through Integer.valueOf: empty, non-numeric or
	 * out-of-int-range text becomes 0, which LoadSetInfo later shows as empty. For example, "abc"
	 * gives 0 and "70000" is kept as 70000, since there is no range check. Fields are read even
	 * while disabled.
	 */
	private SystemParam GetParamFromView()
	{
		SystemParam param = new SystemParam(2);
		param.ModeCode = m_ModeSpinner.getSelectedItemPosition();
		param.AMDomain = m_EtAlarmMasterDomain.getText().toString();
		try{
			param.AMPort = Integer.valueOf(m_EtAlarmMasterPort.getText().toString());
    	}catch(NumberFormatException e)
    	{
    		param.AMPort = 0;
    	}
		param.ASDomain = m_EtAlarmSlaverDomain.getText().toString();
		try{
			param.ASPort = Integer.valueOf(m_EtAlarmSlaverPort.getText().toString());
    	}catch(NumberFormatException e)
    	{
    		param.ASPort = 0;
    	}
		param.MMDomain = m_EtMediaMasterDomain.getText().toString();
		try{
			param.MMPort = Integer.valueOf(m_EtMediaMasterPort.getText().toString());
    	}catch(NumberFormatException e)
    	{
    		param.MMPort = 0;
    	}
		param.MSDomain = m_EtMediaSlaverDomain.getText().toString();
		try{
			param.MSPort = Integer.valueOf(m_EtMediaSlaverPort.getText().toString());
    	}catch(NumberFormatException e)
    	{
    		param.MSPort = 0;
    	}
		return param;
	}
}
