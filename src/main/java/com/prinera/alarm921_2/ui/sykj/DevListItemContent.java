package com.prinera.alarm921_2.ui.sykj;

/**
 * One device of the logged-in account, as filled by Alarm921UICtrl.GetDevList. The fields are
 * public because the item is passed between screens as Gson JSON.
 */
public class DevListItemContent {
	/**
	 * Strings start as "" rather than null.
	 */
	public String Num = "";
	public String ID = "";
	public String Name = "";
	public int Type;
	/**
	 * ChannelNums sets how many channels the history search offers.
	 */
	public int ChannelNums;
	public String User = "";
	public String Pwd = "";
	public String OutIP = "";
	public int MediaPort;
	public String CloudID = "";
	public int OnlineStat;
	public int OnDefStat;
	public String DueDate = "";
}
