/*
 * Checks for a newer app version and installs it. checkUpdateInfo reads the version file on a
 * worker thread, keeps the APK address in mApkUrl and, when the version is newer, posts a notice
 * on the activity's UI thread. Accepting opens the download dialog, which starts downloadApk. That
 * writes update.apk into a cache dir, posts the percentage to mProgress and finally hands the file
 * to the installer. Cancel sets mInterceptFlag, which the download loop checks.
 */
package com.prinera.alarm921_2.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.prinera.alarm921_2.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks the update address (string app_version) for a plain version file: the newest versionCode
 * on the first line, the APK's address on the second. A newer version is offered; on accept the
 * APK is downloaded with a progress dialog and handed to the installer.
 */
public class UpdateManager {
	private Context mContext;
	private Activity mAct;
	private String mApkUrl;
	private Dialog mDownloadDialog;
	private ProgressBar mProgress;
	/**
	 * volatile because the cancel button sets it on the UI thread while the download thread reads
	 * it.
	 */
	private volatile boolean mInterceptFlag = false;

	public UpdateManager(Context context, Activity Act) {
		mContext = context;
		mAct = Act;
	}

	/**
	 * Reads the version file off the UI thread; says nothing when it can't be read or is not newer.
	 */
	public void checkUpdateInfo() {
		final String VerUrl = mContext.getString(R.string.app_version);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(VerUrl).openConnection();
					con.setConnectTimeout(5000);
					con.setReadTimeout(5000);
					BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "utf-8"));
					// A missing line or a non-numeric one throws, and the catch below ends the
					// check with nothing shown.
					int NewCode = Integer.parseInt(br.readLine().trim());
					String ApkUrl = br.readLine().trim();
					br.close();
					// Compared with the installed package's versionCode; only a strictly greater
					// remote code is offered.
					int CurCode = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
					if (NewCode > CurCode) {
						mApkUrl = ApkUrl;
						mAct.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								showNoticeDialog();
							}
						});
					}
				} catch (Exception e) {
					System.out.println("update check failed: " + e);
				}
			}
		}).start();
	}

	private void showNoticeDialog() {
		// The check can finish after the activity has started closing; then no dialog is shown.
		if (mAct.isFinishing()) {
			return;
		}
		new AlertDialog.Builder(mAct)
				.setTitle("软件版本更新")
				.setMessage("有最新的软件包，是否下载安装？")
				.setPositiveButton("下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						showDownloadDialog();
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.create().show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mAct).inflate(R.layout.progress, null);
		mProgress = (ProgressBar) v.findViewById(R.id.progress);
		// Reset so that a download after an earlier cancel runs.
		mInterceptFlag = false;
		mDownloadDialog = new AlertDialog.Builder(mAct)
				.setTitle("软件版本更新")
				.setView(v)
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						mInterceptFlag = true;
					}
				})
				.create();
		mDownloadDialog.show();
		downloadApk();
	}

	private void downloadApk() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// getExternalCacheDir returns null when external storage is unavailable, so the
				// internal cache is used instead.
				File Dir = mContext.getExternalCacheDir();
				if (Dir == null) {
					Dir = mContext.getCacheDir();
				}
				final File Apk = new File(Dir, "update.apk");
				try {
					HttpURLConnection con = (HttpURLConnection) new URL(mApkUrl).openConnection();
					con.setConnectTimeout(10000);
					con.setReadTimeout(10000);
					// -1 when the server sends no length; the bar then stays at 0.
					final int Length = con.getContentLength();
					InputStream in = con.getInputStream();
					FileOutputStream out = new FileOutputStream(Apk);
					byte[] buf = new byte[4096];
					int Count = 0;
					int n;
					// The flag is checked before each read, so a cancel stops the loop at the next
					// 4096-byte buffer.
					while (!mInterceptFlag && (n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
						Count += n;
						// 100L makes the product a long, so large files don't overflow int; e.g.
						// Count 500000 of Length 2000000 gives 25.
						final int Percent = Length > 0 ? (int) (Count * 100L / Length) : 0;
						mAct.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								mProgress.setProgress(Percent);
							}
						});
					}
					out.close();
					in.close();
					// On cancel the partly written file is left behind and nothing is installed.
					if (mInterceptFlag) {
						return;
					}
					mAct.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mDownloadDialog.dismiss();
							installApk(Apk);
						}
					});
				} catch (Exception e) {
					System.out.println("update download failed: " + e);
					mAct.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							mDownloadDialog.dismiss();
						}
					});
				}
			}
		}).start();
	}

	private void installApk(File Apk) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.fromFile(Apk), "application/vnd.android.package-archive");
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// NEW_TASK because mContext need not be an activity.
		mContext.startActivity(i);
	}
}
