/*
 * Performs a blocking HTTP GET with 10-second connect and read timeouts and decodes the body into
 * a Bitmap. It returns null on any status other than 200 and on any exception, and it always
 * disconnects.
 */
package com.ralnevan.android.notification;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ralnevan.android.utils.Log2;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches the images of the menu buttons.
 */
public final class ImageDownloader {
	private ImageDownloader() {
	}

	/**
	 * Blocks; call it off the main thread. Null when the image cannot be fetched or decoded.
	 */
	public static Bitmap downloadBitmap(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status other than 200 returns null; the outer finally still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = conn.getInputStream();
			try {
				// decodeStream returns null for bytes it cannot decode, and that null is passed
				// straight through.
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log2.error("ImageDownloader", "download failed:" + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
