/*
 * Resolves the SDK's resources by name at run time.
 */
package com.selrovan.pay.mobile.appchinasecservice.utils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

/**
 * Finds the SDK's resources by name in the host app's package. The lookups that take no Context
 * use the one given to init, which the SDK's entry points call first.
 */
public final class ResourceUtil {
	private static Context appContext;

	private ResourceUtil() {
	}

	public static void init(Context context) {
		// Keeps the application context, which lives as long as the process, not a caller's
		// activity.
		appContext = context.getApplicationContext();
	}

	public static int getResId(Context context, String type, String name) {
		// getIdentifier gives 0 when no resource has that name.
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static View inflateLayout(Context context, String name) {
		return LayoutInflater.from(context).inflate(getResId(context, "layout", name), null);
	}

	public static String getString(String name) {
		// Needs init to have run first. An unknown name gives id 0, which getString rejects.
		return appContext.getString(getResId(appContext, "string", name));
	}

	public static int getDrawableId(String name) {
		return getResId(appContext, "drawable", name);
	}
}
