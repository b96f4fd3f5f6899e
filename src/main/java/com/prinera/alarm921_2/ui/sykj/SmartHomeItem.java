package com.prinera.alarm921_2.ui.sykj;

/**
 * One smart-home (one-touch arm/disarm) entry of the current device, as filled by
 * Alarm921UICtrl.GetSmartHomeList and GetUnusedSmartHomeList.
 */
public class SmartHomeItem {
	public int Index;
	/**
	 * Strings start as "" rather than null; Index starts at 0.
	 */
	public String Name = "";
	public String Type = "";
	public String Location = "";
}
