package com.prinera.alarm921_2.media;

/**
 * The playback target: DevListPager fills it when a device or channel is chosen and
 * CloudVideoOutput plays it. curVendor stays below 0 until a device is chosen.
 */
public class Constants {
	public static int curVendor = -1;
	/**
	 * Every field is static, so all screens share one target and each new choice overwrites the
	 * last.
	 */
	public static String CloudID = "";
	public static String ipAddr = "";
	public static int ipPort = 0;
	public static String user = "";
	public static String password = "";
	public static int ChannelNo = 0;
	public static int StreamNo = 0;
}
