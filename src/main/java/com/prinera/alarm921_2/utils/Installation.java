/*
 * Returns an id that is fixed per install. The first call in a process reads it from the
 * INSTALLATION file, writing a random UUID there first when the file is missing, and later calls
 * return the copy in m_ID.
 */
package com.prinera.alarm921_2.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * An id made once per install: a random UUID kept in the file INSTALLATION in the files dir.
 */
public class Installation {
	private static final String FILE_NAME = "INSTALLATION";
	private static String m_ID = null;

	public static synchronized String GetUUID(Context context) {
		if (m_ID == null) {
			File f = new File(context.getFilesDir(), FILE_NAME);
			try {
				if (!f.exists()) {
					FileOutputStream out = new FileOutputStream(f);
					out.write(UUID.randomUUID().toString().getBytes("utf-8"));
					out.close();
				}
				FileInputStream in = new FileInputStream(f);
				byte[] b = new byte[(int) f.length()];
				// n trims the string to the bytes actually read.
				int n = in.read(b);
				in.close();
				m_ID = new String(b, 0, n, "utf-8");
			} catch (IOException e) {
				// m_ID stays null after a failure, so the next call tries the file again.
				throw new RuntimeException(e);
			}
		}
		return m_ID;
	}
}
