/*
 * When a broadcast carries a "filePath" extra, opens the system package installer on that file;
 * without the extra it does nothing. The new-task flag is needed because a receiver's context is
 * not an activity.
 */
package com.ralnevan.android.cn.autoupdate;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ralnevan.android.utils.Log2;

import java.io.File;

public class InstallSDKReceiver extends BroadcastReceiver {

	public void onReceive(Context context, Intent intent) {
		Log2.debug("InstallSDKReceiver", "onReceive");
		String path = intent.getStringExtra("filePath");
		if(path != null){
			Log2.info("InstallSDKReceiver", "receive apk path:" + path);
	        Intent installIntent = new Intent("android.intent.action.VIEW");
	        installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	        installIntent.setDataAndType( Uri.fromFile( new File(path)), "application/vnd.android.package-archive" );
	        // 	调用外部应用安装APK
	        context.startActivity(installIntent);
		}
	}
	
}
