/*
 * Downloads an install package over HTTP into the app's external files directory and then opens
 * the system installer for it. update starts a new thread that runs download, then posts the
 * outcome to the main thread: a null file shows a toast, otherwise install launches the view
 * intent. download reports every failure as null and deletes the partial file, so the main-thread
 * branch only needs that one check.
 */
package com.framework.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.framework.context.widget.MToast;
import com.framework.system.Logs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新：下载新版本安装包，下载完成后打开安装
 */
public class Updater {

	private static final String DOWNLOAD_ERROR = "新版本下载失败";

	public static Updater newInstance() {
		return new Updater();
	}

	/**
	 * 在后台下载 url 指向的安装包，保存为 fileName，完成后打开安装界面
	 */
	public void update(final Context context, final String url, final String fileName) {
		// A Handler on the main looper, so the toast and startActivity run on the UI thread
		// whichever thread called update.
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread(new Runnable() {
			@Override
			public void run() {
				final File file = download(url, new File(context.getExternalFilesDir(null), fileName));
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (file == null) {
							MToast.show(DOWNLOAD_ERROR);
						} else {
							install(context, file);
						}
					}
				});
			}
		}).start();
	}

	/** 下载到 file，失败时返回 null */
	private File download(String url, File file) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200 is treated as a failure, before any file is created.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			// The result of mkdirs is not checked; if the directory is missing, the
			// FileOutputStream throws and the catch below handles it.
			file.getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			// The inner finally closes both streams even when a read or write fails, before the
			// outer catch deletes the file.
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			return file;
		} catch (Exception e) {
			Logs.e(e.toString());
			// The partly written file is removed so no truncated package is left behind.
			file.delete();
			return null;
		} finally {
			// Runs on every path, including the early return on a bad status.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** 打开系统安装界面 */
	private void install(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		// Required when the context is not an Activity, since the installer is started outside an
		// existing task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
