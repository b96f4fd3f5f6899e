/*
 * Callback that receives alarm records; AlarmControlPager implements it.
 */
package com.prinera.alarm921_2.ui.sykj;

public interface AlarmLogHandle {
 void HandleAlarmLog(AlarmLogInfo info);
}
