/*
 * Listens for connectivity-change broadcasts and calls one registered listener whenever the Wi-Fi
 * network reports itself connected; the active network is only logged. The caller creates a
 * receiver, sets its listener with setListener, then passes it to registerConnectionReceiver,
 * which registers it with the activity for the connectivity-change action. The check reads the
 * Wi-Fi network rather than the active one, so the listener can fire on any connectivity change
 * while Wi-Fi stays connected, not only when it comes up.
 */
package com.ralnevan.android.cn.autoupdate;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralnevan.android.utils.Log2;

final class ConnectionChangeReceiver extends BroadcastReceiver{

	/**
	 * Stays null until setListener is called, so a broadcast received before then is logged and
	 * otherwise ignored.
	 */
	private WifiConnectedListener listener;

	@Override
	public final void onReceive(Context context, Intent intent) {

		ConnectivityManager connectivityManager 
		= (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		NetworkInfo wifiNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if (activeNetInfo != null)
		{
			Log2.info("ConnectionChangeReceiver", "Active Network Type : " + activeNetInfo.getTypeName());
		}
		if(wifiNetInfo != null) {
			if(wifiNetInfo.isConnected()) {
				Log2.info("ConnectionChangeReceiver", "WIFI Network Type : " + wifiNetInfo.getTypeName());
				Log2.debug("ConnectionChangeReceiver", "on wifi connected receive");
				if(listener != null){
					listener.onWifiConnected();
				}
			}
		}
	}
	
	public interface WifiConnectedListener{
		public void onWifiConnected();
	}
	
	public final void setListener(WifiConnectedListener listener){
		this.listener = listener;
	}
	
	public static void registerConnectionReceiver(Activity context, BroadcastReceiver receiver){
		IntentFilter filters = new IntentFilter();
		filters.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		context.registerReceiver(receiver, filters);
	}

}
