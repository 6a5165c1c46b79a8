/*
 * Receives the download service's broadcasts and passes only completion on to a listener. register
 * stores the listener and registers this receiver with the activity for all six service actions;
 * onReceive then matches the action string. The other actions are logged and their extras read,
 * but no listener is called for them.
 */
package com.ralnevan.android.cn.autoupdate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.ralnevan.android.utils.Log2;

public class DownloadServiceReceiver extends BroadcastReceiver {
	// notified with the saved file path when a download completes
	public interface DownloadCompleteListener {
		public void onDownloadComplete(String message);
	}
	
	/**
	 * Set by register; null until then, in which case completions are only logged.
	 */
	private DownloadCompleteListener listener;



	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// These strings must match the ones DownloadService sends exactly, because plain equals
		// comparisons pick the branch.
		if (action.equals("com.sydelix.downloadservice.action.connecting.started")) {
			Log2.debug("DownloadServiceReceiver",
					"DS_ACTION_CONNECTING_STARTED");
			String tittle = intent.getExtras().getString(
					"Tittle");
			String message = intent.getExtras().getString(
					"Message");
		} else if (action.equals("com.sydelix.downloadservice.action.download.started")) {
			Log2.debug("DownloadServiceReceiver", "DS_ACTION_DOWNLOAD_STARTED");
			String tittle = intent.getExtras().getString(
					"Tittle");
			String message = intent.getExtras().getString(
					"Message");
			int downloadSize = intent.getExtras().getInt(
					"DownloadSize", 0);
			int totalSize = intent.getExtras().getInt(
					"TotalSize", 0);
		} else if (action
				.equals("com.sydelix.downloadservice.action.update.progressbar")) {
			Log2.debug("DownloadServiceReceiver",
					"DS_ACTION_UPDATE_PROGRESS_BAR");
			int downloadSize = intent.getExtras().getInt(
					"DownloadSize", 0);
			int totalSize = intent.getExtras().getInt(
					"TotalSize", 0);
		} else if (action
				.equals("com.sydelix.downloadservice.action.encountered.error")) {
			Log2.debug("DownloadServiceReceiver", "DS_ACTION_ENCOUNTERED_ERROR");
			String message = intent.getExtras().getString(
					"Message");
		} else if (action
				.equals("com.sydelix.downloadservice.action.download.complete")) {
			Log2
					.debug("DownloadServiceReceiver",
							"DS_ACTION_DOWNLOAD_COMPLETE");
			String message = intent.getExtras().getString(
					"Message");
			// Carries the service's hideNotice flag; a missing extra reads as false.
			boolean msg_hide = intent.getExtras().getBoolean(
					"Message_hide");

			
			// only report completion when the notice is not hidden
			if(listener != null && !msg_hide){
				// message is the absolute path of the finished file, as sent by FileDownloader
				// through DownloadService.
				listener.onDownloadComplete(message);
			}
		} else if (action
				.equals("com.sydelix.downloadservice.action.download.canceled")) {
			Log2.debug("DownloadServiceReceiver", "DS_ACTION_DOWNLOAD_CANCELED");
		}
	}
	/**
	 * Calling this again registers the same receiver once more and replaces the listener; nothing
	 * here unregisters it.
	 */
	public final void register(Activity context,DownloadCompleteListener listener) {
		this.listener = listener;
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.sydelix.downloadservice.action.connecting.started");
		filter.addAction("com.sydelix.downloadservice.action.download.canceled");
		filter.addAction("com.sydelix.downloadservice.action.download.complete");
		filter.addAction("com.sydelix.downloadservice.action.download.started");
		filter.addAction("com.sydelix.downloadservice.action.encountered.error");
		filter.addAction("com.sydelix.downloadservice.action.update.progressbar");

		context.registerReceiver(this, filter);
	}


}
