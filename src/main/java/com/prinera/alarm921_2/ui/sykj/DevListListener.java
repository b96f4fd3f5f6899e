/*
 * Callback that AlarmControlPager implements to learn which device item was chosen.
 */
package com.prinera.alarm921_2.ui.sykj;

public interface DevListListener {
	void OnDevItemClick(DevListItemContent item);
}
