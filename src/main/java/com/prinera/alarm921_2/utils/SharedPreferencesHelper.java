/*
 * Wraps one private SharedPreferences file named at construction. put chooses the typed setter
 * from the value's runtime class and commits at once. getSharedPreference chooses the getter from
 * the default's class, so callers must pass a default of the stored type.
 */
package com.prinera.alarm921_2.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes one named SharedPreferences file; values are typed by the default given or
 * by the value put (String, Integer, Boolean, Float, Long).
 */
public class SharedPreferencesHelper {
	private SharedPreferences m_Sp;

	public SharedPreferencesHelper(Context context, String FileName) {
		m_Sp = context.getSharedPreferences(FileName, Context.MODE_PRIVATE);
	}

	public void put(String key, Object value) {
		SharedPreferences.Editor editor = m_Sp.edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			// Any other value, null included, is stored as its String.valueOf text; for example,
			// null is saved as "null".
			editor.putString(key, String.valueOf(value));
		}
		// commit writes synchronously and blocks until the file is written.
		editor.commit();
	}

	public Object getSharedPreference(String key, Object defaultValue) {
		if (defaultValue instanceof Integer) {
			return m_Sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			return m_Sp.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Float) {
			return m_Sp.getFloat(key, (Float) defaultValue);
		} else if (defaultValue instanceof Long) {
			return m_Sp.getLong(key, (Long) defaultValue);
		}
		// String and null defaults end here.
		return m_Sp.getString(key, (String) defaultValue);
	}
}
