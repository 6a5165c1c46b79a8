/*
 * Runs downloads one at a time in the background and reports their progress. onStartCommand turns
 * each start request into a FileDownloader thread carrying the start id, URL and directory from
 * the extras, queues it, and pokes the worker handler, which starts the next queued downloader
 * only if none is running. Each downloader posts coded messages to eventHandler on the main
 * thread, which rebroadcasts them as intents and updates the optional notification. At a
 * download's end it also stops the service for that start id and asks the worker to start the next
 * one. Bound clients get the service object itself through LocalBinder.
 */
package com.ralnevan.android.cn.autoupdate;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.widget.Toast;

import com.ralnevan.android.core.CnEnvironment;
import com.ralnevan.android.utils.Log2;

import java.util.concurrent.ConcurrentLinkedQueue;

public class DownloadService extends Service {
	// Service
	private Looper							looper;
	/**
	 * Runs on that background thread and only decides whether to start the next download; the
	 * transfer itself runs on the FileDownloader's own thread.
	 */
	private DownloadQueueHandler			workHandler;

	// Download
	public volatile FileDownloader		currentDownload;
	/**
	 * A concurrent queue because onStartCommand adds on the main thread while the worker thread
	 * polls.
	 */
	private ConcurrentLinkedQueue<FileDownloader>	pendingDownloads;
	private DownloadNotifier			notifier;

	// when false, a system notification displays the download status.
	private boolean						hideNotice	= true;
	
	/**
	 * Class name of the activity the notification opens; captured again on every start request.
	 */
	private String activityName;

	// UI
	public Handler							eventHandler	= new Handler() {
																@Override
																public final void handleMessage(
																		Message msg) {
																	// Runs on the main thread, since this Handler was
																	// built without a looper while the service was being
																	// constructed. Each case turns one downloader
																	// message into a broadcast. The end cases 1001, 1003
																	// and 1005 also stop the service for that start id
																	// and restart the queue when more downloads wait.
																	switch (msg.what) {
																	case 1004:
																		// connecting started
																		if ((msg.obj == null) || !(msg.obj instanceof String)) {
																			break;
																		}
																		
																		String fileToDownload = (String) msg.obj;
																		// Names over 16 characters keep their first 15 plus
																		// an ellipsis, so a 20-character URL becomes 18
																		// characters; a name of exactly 16 is kept whole.
																		if (fileToDownload.length() > 16) {
																			fileToDownload = fileToDownload
																					.substring(
																							0,
																							15)
																					+ "...";
																		}
																		String msgText = "Connecting to"
																			    + " " + fileToDownload;
																		// The action strings and extra keys, including the
																		// spelling "Tittle", must match what
																		// DownloadServiceReceiver reads.
																		Intent broadcast = new Intent(
																				"com.sydelix.downloadservice.action.connecting.started");
																		broadcast
																				.putExtra(
																						"Tittle",
																						"Downloading...");
																		broadcast
																				.putExtra(
																						"Message",
																						msgText);
																		sendBroadcast(broadcast);
																		break;

																	case 1001:
																		// download completed
																		Log2
																				.debug(
																						"DownloadService",
																						"DownLoad complete");
																		// The notification is only shown when notices are
																		// not hidden, so it is only cancelled then.
																		if (!hideNotice) {
																			notifier
																					.cancel();
																		}
																		// A completion without a path string sends no
																		// broadcast, but the service still stops for this
																		// start id and moves on to the queue.
																		if ((msg.obj != null)
																				&& (msg.obj instanceof String)) {
																			String path = (String) msg.obj;
																			if (path != null
																					&& !path
																							.equals("")) {
																				Log2
																						.debug(
																								"DownloadService",
																								"on Download completed :"
																										+ "file path saved:"
																										+ path);
																			}
																			Intent completedBroadcast = new Intent(
																					"com.sydelix.downloadservice.action.download.complete");
																			completedBroadcast
																					.putExtra(
																							"Message",
																							path);
																			completedBroadcast
																					.putExtra(
																							"Message_hide",
																							hideNotice);
																			sendBroadcast(completedBroadcast);
																		}
																		// stopSelf with a start id stops the service only if
																		// it is the latest start request. While more
																		// requests are queued the service stays up, and the
																		// empty message asks the worker to start the next
																		// downloader.
																		stopSelf(currentDownload.downloadId);
																		if (pendingDownloads
																				.size() > 0) {
																			workHandler
																					.sendEmptyMessage(0);
																		}
																		break;
																		
																	case 1003:
																		// download cancelled
																		Log2
																				.error(
																						"DownloadService",
																						"download canceled");

																		 Toast.makeText(DownloadService.this, "下载取消，请稍候重试", Toast.LENGTH_LONG)
								                                         .show(); 
																		
																		if (!hideNotice) {
																			notifier
																					.cancel();
																		}
																		// Interrupting the downloader makes its copy loop
																		// exit at the next check and delete the partial
																		// file.
																		if (currentDownload != null) {
																			currentDownload
																					.interrupt();
																		}

																		Intent cancelledBroadcast = new Intent(
																				"com.sydelix.downloadservice.action.download.canceled");
																		sendBroadcast(cancelledBroadcast);
																		stopSelf(currentDownload.downloadId);
																		if (pendingDownloads
																				.size() > 0) {
																			workHandler
																					.sendEmptyMessage(0);
																		}
																		break;

																	case 1005:
																		// download error
																		Log2
																				.error(
																						"DownloadService",
																						"download eroor");
																		Toast.makeText(DownloadService.this, "网络中断，下载取消，请稍候重试", Toast.LENGTH_LONG)
								                                         .show(); 
																		if (!hideNotice) {
																			notifier
																					.cancel();
																		}
																		// Here the string is FileDownloader's fixed error
																		// text, which travels in the same "Message" extra
																		// used for the file path on completion.
																		if ((msg.obj != null)
																				&& (msg.obj instanceof String)) {
																			String pathSaved = (String) msg.obj;

																			Intent errorBroadcast = new Intent(
																					"com.sydelix.downloadservice.action.encountered.error");
																			errorBroadcast
																					.putExtra(
																							"Message",
																							pathSaved);
																			sendBroadcast(errorBroadcast);
																		}
																		stopSelf(currentDownload.downloadId);
																		if (pendingDownloads
																				.size() > 0) {
																			workHandler
																					.sendEmptyMessage(0);
																		}
																		break;

																	case 1000:
																		// a new downloading task
																		if ((msg.obj == null)
				                                                                || !(msg.obj instanceof String)) {
			                                                                break;
		                                                                }

		                                                                String file = (String) msg.obj;
		                                                                String message = "Downloading file"
		                                                                        + " " + file;
		                                                                Intent downloadBroadcast = new Intent(
		                                                                        "com.sydelix.downloadservice.action.download.started");
		                                                                downloadBroadcast
		                                                                        .putExtra(
		                                                                                "Tittle",
		                                                                                "Downloading...");
		                                                                downloadBroadcast
		                                                                        .putExtra(
		                                                                                "Message",
		                                                                                message);
		                                                                downloadBroadcast
		                                                                        .putExtra(
		                                                                                "DownloadSize",
		                                                                                msg.arg1);
		                                                                downloadBroadcast
		                                                                        .putExtra(
		                                                                                "TotalSize",
		                                                                                msg.arg2);
		                                                                sendBroadcast(downloadBroadcast);
																		// show the starting notification
	                                                                    if (!hideNotice) {
		                                                                    try {
			                                                                    Log2
			                                                                            .debug(
			                                                                                    "DownloadService",
			                                                                                    "Start Download get ActivityName:"+activityName);
			                                                                    // The activity class is resolved by name each time a
			                                                                    // download starts. If it cannot be found, the error
			                                                                    // is logged and the download goes on without a
			                                                                    // notification.
			                                                                    Class<?> c = Class
			                                                                    .forName(activityName);
			                                                                    notifier
		                                                                            .showStarting(c);
		                                                                    } catch (ClassNotFoundException e) {
		                                                                    Log2
		                                                                            .error(
		                                                                                    "DownloadService",
		                                                                                    "class not find");
		                                                                    e.printStackTrace();
	                                                                    }
	                                                                    }
																		break;						

																	case 1002:
																		// progress update
																		Intent progressBarBroadcast = new Intent(
																				"com.sydelix.downloadservice.action.update.progressbar");
																		// Sent for every progress message; FileDownloader
																		// already limits these to roughly one per percent of
																		// the total.
																		progressBarBroadcast
																				.putExtra(
																						"DownloadSize",
																						msg.arg1);
																		progressBarBroadcast
																				.putExtra(
																						"TotalSize",
																						msg.arg2);
																		sendBroadcast(progressBarBroadcast);
																		// update the progress bar
																		if (!hideNotice) {
																			// arg1 and arg2 are the downloaded and total sizes
																			// in KB, so the notification shows kilobytes.
																			notifier
																					.updateProgress(
																							msg.arg1,
																							msg.arg2);
																		}
																		break;

																	default:
																		break;
																	}
																}
															};

	private final IBinder binder = new LocalBinder();

	public final class LocalBinder extends Binder {
		/**
		 * Returns the running service object itself, which only works for clients in the same
		 * process.
		 */
		public final DownloadService getService() {
			return DownloadService.this;
		}
	}

	public void onCreate() {
		Log2.debug("DownloadService", "onCreate");
		// Background-priority thread whose looper processes the queue-check messages.
		HandlerThread workerThread = new HandlerThread("ServiceStartArguments",
				Process.THREAD_PRIORITY_BACKGROUND);
		workerThread.start();

		looper = workerThread.getLooper();
		workHandler = new DownloadQueueHandler(looper);

		currentDownload = null;
		pendingDownloads = new ConcurrentLinkedQueue<FileDownloader>();
		// Shares the process-wide notifier instance, bound to this service as its context if it is
		// created here first.
		notifier = DownloadNotifier.getInstance(this);
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		Log2.debug("DownloadService", "onStartCommand");

		// The message carries the start id and the extras, but the worker only uses it as a
		// trigger; the downloader is queued before the message is sent.
		Message msg = workHandler.obtainMessage();
		msg.arg1 = startId;
		// Without extras, getData still yields an empty bundle, so url and path are null and
		// FileDownloader turns them into empty strings.
		if (intent.getExtras() != null) {
			msg.setData(intent.getExtras());
		}
		String url = msg.getData().getString("KeyDownloadURL");
		String path = msg.getData().getString("KeyDownloadPATH");
		// Overwritten by every start request, and a missing key reads as false, so the latest
		// request decides for all downloads, including one already running.
		hideNotice = msg.getData().getBoolean("key_hide_notice");
		
		activityName = CnEnvironment.activity.getComponentName().getClassName();
		Log2
	        .debug(
	                "DownloadService",
	                "Get Activity Name:"+ activityName);
		FileDownloader downloader = new FileDownloader(msg.arg1, eventHandler, url, path);

		pendingDownloads.add(downloader);

		workHandler.sendMessage(msg);

		// If the process is killed, the system restarts the service and redelivers this intent, so
		// that download is queued again.
		return Service.START_REDELIVER_INTENT;
	}

	public void onDestroy() {
		Log2.debug("DownloadService", "onDestroy");
		// Quitting the looper ends the worker thread; a downloader thread already running is not
		// stopped here.
		looper.quit();
	}

	public IBinder onBind(Intent intent) {
		Log2.debug("DownloadService", "onBind");
		return binder;
	}

	private final class DownloadQueueHandler extends Handler {
		public DownloadQueueHandler(Looper lp) {
			super(lp);
		}

		@Override
		public final void handleMessage(Message msg) {
			Log2.debug("DownloadService", "handleMessage");
			// Starts a downloader only when none is running, so extra trigger messages do nothing.
			// A finished thread is replaced by polling the queue, never restarted, because a
			// Thread can start only once.
			if (currentDownload == null || !currentDownload.isAlive()) {
				currentDownload = pendingDownloads.poll();
				if (currentDownload != null) {
					currentDownload.start();
				}
			}
		}
	}
}
