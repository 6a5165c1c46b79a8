/*
 * A thread that downloads one URL into a directory under external storage and reports each step to
 * a Handler as a Message. It sends 1004 with the URL before connecting, and 1000 with the file
 * name and total size in KB once the connection is open. It then sends 1002 progress updates while
 * copying, and finally either 1001 with the saved file's absolute path or 1005 with an error text.
 * Every message carries the download id under "key_id". Interrupting the thread stops the copy and
 * deletes the partial file without sending a final message.
 */
package com.ralnevan.android.cn.autoupdate;

import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.ralnevan.android.utils.Log2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public final class FileDownloader extends Thread {

	/**
	 * The service's start id; DownloadService passes it to stopSelf when this download ends.
	 */
	public int downloadId = 0;
	private Handler handler = null;
	private String url;
	private String directory;

	public FileDownloader(int downloadId, Handler handler, String url,
			String directory) {

		this.downloadId = downloadId;
		// A null URL or directory becomes an empty string, so a missing URL fails in new URL and
		// ends with the invalid-URL error.
		this.url = "";
		this.directory = "";
		if (url != null) {
			this.url = url;
		}

		if (directory != null) {
			this.directory = directory;
		}

		this.handler = handler;
	}

	@Override
	public final void run() {
		Log2.info("DownloaderThread", "Thread start");
		String filename = "";
        // 4096 bytes, used both as the read chunk and as the output buffer size.
        int perWrite = 4 * 1024;
        
        // start down
        Message startMsg = Message.obtain(handler, 1004, 0, 0, this.url);
        startMsg.getData().putInt("key_id", this.downloadId);
        handler.sendMessage(startMsg);
        
		File newDirectory = null;
		File newFile = null;

		

		URL downloadUrl = null;
		int totalInKb = 0;
		int downloadedInKb = 0;
		int pendingDownloaded = 0; // bytes since the last progress message

		String filePathName = "";
		BufferedInputStream is = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		
		try {
			/* Compose filename */
			downloadUrl = new URL(this.url);

			URLConnection urlCon = downloadUrl.openConnection();
			urlCon.setUseCaches(false);

			// getContentLength returns -1 when the length is unknown, and -1 / 1024 is 0 in
			// integer division; a length of 1,500,000 bytes gives 1464 KB.
			int totalSize = urlCon.getContentLength();
			totalInKb = totalSize / 1024;

			// The name is everything after the last slash of the URL, so a URL ending in /app.apk
			// saves app.apk; a URL ending in a slash gives an empty name, which becomes file.bin.
			int slashPos = downloadUrl.toString().lastIndexOf('/');
			if (slashPos >= 0) {
				filename = downloadUrl.toString().substring(slashPos + 1);
			} else {
				filename = "file.bin";
			}

			if (filename.equals("")) {
				filename = "file.bin";
			}
			// start downloading
			Message startDMsg = Message.obtain(handler,
					1000, 0, totalInKb, filename);
			startDMsg.getData().putInt("key_id", this.downloadId);
			handler.sendMessage(startDMsg);

			String path = Environment.getExternalStorageDirectory() + "/"
					+ this.directory + "/";
			newDirectory = new File(path);
			if (!newDirectory.exists()) {
				// If the directory cannot be made, opening the file below throws
				// FileNotFoundException and the download ends with the file-not-found error.
				newDirectory.mkdirs();
			}

			// change filename
			filePathName = path + filename;
			is = new BufferedInputStream(urlCon.getInputStream());
			newFile = new File(filePathName);
			fos = new FileOutputStream(newFile);
			bos = new BufferedOutputStream(fos, perWrite);

			byte[] bytebuf = new byte[perWrite];
			int size = 0;

			/* Read from Stream and write into File */
			while (!isInterrupted()) {
				// read bytes from net and write into file
				int length = is.read(bytebuf, 0, bytebuf.length);
				if (length < 0) {
					break;
				}

				bos.write(bytebuf, 0, length);

				size += length;
				downloadedInKb = size / 1024;
				pendingDownloaded += length;

				// Progress is sent once the KB pending since the last message exceed 1% of the
				// total, or when downloaded KB equals the total. With 2000 KB the threshold is
				// 20.0, so a message goes out once 21 whole KB are pending. With a total of 0 KB,
				// every read under the first KB matches and after that roughly one message per KB
				// is sent.
				if ((pendingDownloaded / 1024 > (totalInKb / 100.0))
						|| downloadedInKb == totalInKb) {
					pendingDownloaded = 0;

					Message msgStatus = Message.obtain(handler,
							1002,
							downloadedInKb, totalInKb);

					msgStatus.getData().putInt("key_id", this.downloadId);
					handler.sendMessage(msgStatus);
				}
			}

			// An interrupted download deletes its file and returns without a final message; the
			// finally block still closes the streams.
			if (isInterrupted()) {
				newFile.delete();
				return;
			}

			// the file is whole once it is closed
			bos.close();
			Message completedMsg = Message.obtain(handler,
					1001, 0, 0,
					newFile.getAbsolutePath());

			completedMsg.getData().putInt("key_id",
					this.downloadId);
			handler.sendMessage(completedMsg);
		} catch (MalformedURLException e) {
			// Each failure deletes the partly written file if it was created and reports 1005 with
			// a fixed text. A 404 from the HTTP connection or an unopenable output file lands in
			// the file-not-found case.
			if (newFile != null) {
				newFile.delete();
			}
			Message msgStatus = Message.obtain(handler,
					1005, 0, 0,
					"Error: Invalid URL!");
			msgStatus.getData().putInt("key_id", this.downloadId);
			handler.sendMessage(msgStatus);
		}

		catch (FileNotFoundException e) {
			if (newFile != null) {
				newFile.delete();
			}
			Message msgStatus = Message.obtain(handler,
					1005, 0, 0,
					"Error: File not found!");
			msgStatus.getData().putInt("key_id", this.downloadId);
			handler.sendMessage(msgStatus);
		} catch (Exception e) {
			if (newFile != null) {
				newFile.delete();
			}
			Message msgStatus = Message
					.obtain(handler, 1005, 0,
							0, "Error downloading file!");
			msgStatus.getData().putInt("key_id", this.downloadId);
			handler.sendMessage(msgStatus);
		} finally {
			try {
				if (bos != null) {
					bos.close();
				}
				if (fos != null) {
					fos.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e1) {
				Log2.error(
						"DownloaderThread", "Close failed!");
			}
		}
	}
}
