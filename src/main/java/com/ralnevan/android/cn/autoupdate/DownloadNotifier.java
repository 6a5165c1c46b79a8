/*
 * Keeps one status-bar notification for a download. showStarting builds it with an intent back to
 * a given activity, updateProgress rewrites its text with percent and size, and cancel removes it.
 * All three use the same fixed id, so each call replaces or clears the same entry. showStarting
 * must run first, because it creates the notification and looks up the notification manager that
 * the other two rely on; updateProgress returns early and cancel does nothing until then.
 */
package com.ralnevan.android.cn.autoupdate;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public final class DownloadNotifier {
	private Context context;
	/**
	 * One instance per process; the context given to the first getInstance call is kept, and
	 * contexts passed later are ignored.
	 */
	private static DownloadNotifier instance;
	private Notification notification;
	private NotificationManager notificationManager;
	private int notificationId = 1;

	private DownloadNotifier(Context context) {
		this.context = context;
	}

	public static DownloadNotifier getInstance(Context context) {
		if (instance == null) {
			instance = new DownloadNotifier(context);
		}

		return instance;
	}

	public final void showStarting( Class<?> activityClass) {
		notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		int icon = android.R.drawable.stat_sys_download;
		CharSequence tickerText = "下载中，请稍候";
		long when = System.currentTimeMillis();

		notification = new Notification(icon, tickerText, when);

		CharSequence contentTitle = "Download state";
		CharSequence contentText = "Starting download";
		
		Intent notificationIntent = new Intent(context,activityClass);
		
		notificationIntent.setAction(Intent.ACTION_MAIN);
		notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// With the launcher action and category, reorder-to-front brings an already running
		// instance of the activity forward instead of stacking a new one.
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, contentTitle, contentText,contentIntent);

		notificationManager.notify(notificationId, notification);
	}

	public final void updateProgress(int downloadedSize, int totalSize) {
		if (notification == null) {
			return; // no starting notification was built to update
		}
		CharSequence contentTitle = "下载状态";
		// The percent is computed in float and then truncated, so 512 of 2048 gives 25%; the size
		// shown is downloadedSize as passed in, which the service supplies in kilobytes.
		String contentText = String.format("已下载：%1$s ,大小：%2$s kb", 
        		String.valueOf((int)(downloadedSize * 100.0f / totalSize)) + "%",
        		downloadedSize);
        
        // Up to Gingerbread MR1 a pending intent is built from a null intent and passed; later
        // versions get no content intent here.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1) {
        	PendingIntent contentIntent = PendingIntent.getActivity(context, 0, null,0);
        	
        	notification.setLatestEventInfo(context, contentTitle,contentText,contentIntent);
        } else {
        	notification.setLatestEventInfo(context, contentTitle,contentText,null);
        }
        
		notificationManager.notify(notificationId, notification);
	}

	public final void cancel() {
		if(notificationManager != null)
			notificationManager.cancel(notificationId);
	}
}
