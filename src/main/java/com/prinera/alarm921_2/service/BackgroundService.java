package com.prinera.alarm921_2.service;

/**
 * The native side's way of telling the app that its output changed: it calls OnOutputChanged(),
 * which passes the news to the one callback registered with SetOnNotfiyCallback.
 */
public class BackgroundService {
	public interface OnNofityIF {
		void OnNotifiy();
	}

	private static OnNofityIF m_Callback = null;

	public static void SetOnNotfiyCallback(OnNofityIF Callback)
	{
		// Only one callback is kept: a new one replaces the old, and null removes it.
		m_Callback = Callback;
	}

	/**
	 * Called by the native side after its output changed. Does nothing while no callback is set.
	 */
	public static void OnOutputChanged()
	{
		// A local copy, so a callback cleared between the check and the call is never called
		// through null.
		OnNofityIF Callback = m_Callback;
		if(Callback != null)
			Callback.OnNotifiy();
	}
}
