/*
 * Runs the APK download on a background thread, then returns to the UI thread to start the
 * installer or show a failure toast. The optional callback is told either way.
 */
package com.selrovan.pay.mobile.appchinasecservice.task;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.selrovan.pay.mobile.appchinasecservice.PayCallback;
import com.selrovan.pay.mobile.appchinasecservice.ui.ToastUtil;
import com.selrovan.pay.mobile.appchinasecservice.utils.ResourceUtil;
import com.selrovan.pay.mobile.protocol.response.PayResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Downloads the SDK update's APK and opens its installer. The callback gets code 0 with the file's
 * path, or -1 when the download fails.
 */
public class DownloadTask extends AsyncTask<Void, Void, File> {
	private final Activity activity;
	private final String url;
	private PayCallback callback;

	public DownloadTask(Activity activity, String url) {
		this.activity = activity;
		this.url = url;
	}

	public void setCallback(PayCallback callback) {
		this.callback = callback;
	}

	@Override
	protected File doInBackground(Void... params) {
		try {
			// A fixed name in the cache directory, so each download overwrites the one before.
			File file = new File(activity.getCacheDir(), "selrovan_pay_update.apk");
			InputStream in = new URL(url).openStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] chunk = new byte[4096];
			for (int n; (n = in.read(chunk)) > 0;) {
				out.write(chunk, 0, n);
			}
			out.close();
			in.close();
			return file;
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(File file) {
		PayResult result = new PayResult();
		if (file != null) {
			result.message = file.getPath();
			// The installer is opened through a file Uri with the package-archive MIME type.
			activity.startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive"));
		} else {
			// Both status and code are set to -1 so that callers checking either one see the
			// failure.
			result.status = result.code = -1;
			result.message = ResourceUtil.getString("selrovan_pay_download_fail");
			ToastUtil.show(activity, result.message);
		}
		// The callback is optional. When set, it runs after the installer has been started or the
		// toast shown.
		if (callback != null) {
			callback.onResult(result);
		}
	}
}
