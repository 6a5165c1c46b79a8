/*
 * Static helpers for the SIM, carrier, network and MAC; the carrier checks look at IMSI prefixes.
 */
package com.selrovan.pay.mobile.appchinasecservice.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * The device facts the SDK reads: SIM, carrier (from the IMSI's network code), network and MAC.
 */
public final class DeviceUtil {
	private DeviceUtil() {
	}

	public static String getImsi(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSubscriberId();
		} catch (SecurityException e) {
			// Without the phone permission the result is null. Callers must check for it before
			// using the carrier checks.
			return null;
		}
	}

	public static String getSimId(Context context) {
		try {
			return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
		} catch (SecurityException e) {
			return null;
		}
	}

	/**
	 * Matches on the first five IMSI digits. An IMSI starting "46002" counts as China Mobile. The
	 * imsi must not be null.
	 */
	public static boolean isChinaMobile(String imsi) {
		return imsi.startsWith("46000") || imsi.startsWith("46002") || imsi.startsWith("46007");
	}

	public static boolean isChinaUnicom(String imsi) {
		return imsi.startsWith("46001") || imsi.startsWith("46006");
	}

	public static boolean isChinaTelecom(String imsi) {
		return imsi.startsWith("46003") || imsi.startsWith("46005") || imsi.startsWith("46011");
	}

	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// No active network, or one that is not connected, counts as unavailable.
		return info != null && info.isConnected();
	}

	public static String getMacAddress(Context context) {
		// The application context is used to get the Wi-Fi service.
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		return wifi.getConnectionInfo().getMacAddress();
	}
}
