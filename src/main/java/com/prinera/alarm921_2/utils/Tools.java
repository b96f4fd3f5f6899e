package com.prinera.alarm921_2.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Tools {

	/**
	 * The current local date and time as "yyyy-MM-dd HH:mm:ss", the form SetDate takes.
	 */
	public static String GetCurDate() {
		// Locale.US keeps the digits ASCII whatever the device language.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	/**
	 * The package's versionName, or "" when the package can't be read.
	 */
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * Decodes Base64 text and reads the bytes as text in the given charset; "" when the charset is unknown.
	 */
	public static String GetBase64String(String Str, String Charset) {
		try {
			// Text that is not valid Base64 throws IllegalArgumentException, which is not caught
			// here.
			return new String(Base64.decode(Str, Base64.DEFAULT), Charset);
		} catch (java.io.UnsupportedEncodingException e) {
			return "";
		}
	}
}
