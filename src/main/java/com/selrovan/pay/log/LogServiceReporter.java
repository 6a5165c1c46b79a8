/*
 * A lazily made single instance that writes each event number and its data to the platform log
 * under the tag LogServiceReporter.
 */
package com.selrovan.pay.log;

import android.content.Context;
import android.util.Log;

/**
 * Records the SDK's usage events (event number and its data) in the log.
 */
public final class LogServiceReporter {
	private static LogServiceReporter instance;

	private LogServiceReporter() {
	}

	/**
	 * synchronized so that concurrent first calls still create only one instance.
	 */
	public static synchronized LogServiceReporter getInstance(Context context) {
		if (instance == null) {
			instance = new LogServiceReporter();
		}
		return instance;
	}

	public void report(int event, String data) {
		Log.i("LogServiceReporter", "event " + event + " " + data);
	}
}
