package com.prinera.alarm921_2.ui.login;

/**
 * One server set of a work mode: the alarm master/slave and media master/slave domains and ports.
 * Filled by Alarm921UICtrl.GetSysParamSet and handed back through SetSysParam.
 */
public class SystemParam {
	public int ModeCode;
	/**
	 * Domains start as "" and ports as 0 until GetSysParamSet fills them.
	 */
	public String AMDomain = "";
	public int AMPort;
	public String ASDomain = "";
	public int ASPort;
	public String MMDomain = "";
	public int MMPort;
	public String MSDomain = "";
	public int MSPort;

	public SystemParam(int mode)
	{
		ModeCode = mode;
	}
}
