/*
 * Callback through which a listener receives each new controller output snapshot.
 */
package com.prinera.alarm921_2.service;

import com.prinera.alarm921_2.jni.Alarm921UICtrlOutput;

public interface Alarm921UICtrlNotify {
	public void  OnOuputChange(Alarm921UICtrlOutput Output);
}
