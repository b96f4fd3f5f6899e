package com.prinera.alarm921_2.jni;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the advert pictures the core names: the main screen's pictures of GetAD(3) (comma
 * separated addresses) into MainADPic0.jpg and on, and the login logo of GetAD(1) (one address).
 */
public class AlarmResourceManager {
	/**
	 * The one shared instance, rebuilt whenever GetInstance sees a different application context.
	 */
	private static AlarmResourceManager m_Instance = null;
	private Context m_Ctx;

	private AlarmResourceManager(Context ctx) {
		// Only the application context is kept, so the long-lived singleton never holds on to an
		// Activity.
		m_Ctx = ctx.getApplicationContext();
	}

	/**
	 * One manager per application: the process has one, so this is made once.
	 */
	public static synchronized AlarmResourceManager GetInstance(Context ctx) {
		// The same application context reuses the instance; a different one replaces it.
		if (m_Instance == null || m_Instance.m_Ctx != ctx.getApplicationContext()) {
			m_Instance = new AlarmResourceManager(ctx);
		}
		return m_Instance;
	}

	/**
	 * Starts the downloads on a background thread; a picture that can't be fetched keeps its old file.
	 */
	public void DownloadResource() {
		// Both addresses are read once, on the calling thread, so the worker downloads the
		// addresses as they were at the call.
		final String PicADs = Alarm921UICtrl.GetAD(3);
		final String LogoAD = Alarm921UICtrl.GetAD(1);
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (PicADs != null && !PicADs.equals("")) {
					// The files are numbered from 0 in address order: "a,b" gives MainADPic0.jpg
					// and MainADPic1.jpg.
					String[] ADArray = PicADs.split(",");
					for (int i = 0; i < ADArray.length; i++) {
						// the same path expression the main screen's picture adapter reads
						Download(ADArray[i], new File(m_Ctx.getFilesDir().toString() + "MainADPic" + i + ".jpg"));
					}
				}
				if (LogoAD != null && !LogoAD.equals("")) {
					Download(LogoAD, GetLogoFile());
				}
			}
		}).start();
	}

	/**
	 * The saved login logo, or null when none has been downloaded.
	 */
	public Bitmap GetLoginADLogoBitmap() {
		File f = GetLogoFile();
		if (!f.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(f);
			// decodeStream gives null for bytes that are not a decodable image, so null also
			// covers a broken file.
			Bitmap b = BitmapFactory.decodeStream(in);
			in.close();
			return b;
		} catch (IOException e) {
			return null;
		}
	}

	private File GetLogoFile() {
		return new File(m_Ctx.getFilesDir(), "LoginADLogo.jpg");
	}

	private static void Download(String Address, File Dest) {
		if (!Address.startsWith("http://")) {
			Address = "http://" + Address;
		}
		// written to a side file first, so a reader never sees half a picture
		File Tmp = new File(Dest.getPath() + ".tmp");
		try {
			HttpURLConnection con = (HttpURLConnection) new URL(Address).openConnection();
			// Ten seconds to connect and for each read, so a stalled server ends the download with
			// an exception.
			con.setConnectTimeout(10000);
			con.setReadTimeout(10000);
			InputStream in = con.getInputStream();
			FileOutputStream out = new FileOutputStream(Tmp);
			byte[] buf = new byte[4096];
			// read returns -1 at the end of the body, which stops the loop.
			for (int n = in.read(buf); n > 0; n = in.read(buf)) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			// The old picture is replaced only after the whole body has been written.
			Tmp.renameTo(Dest);
		} catch (Exception e) {
			System.out.println("AD download failed: " + Address + " " + e);
			// On failure the side file is removed and Dest is left as it was.
			Tmp.delete();
		}
	}
}
