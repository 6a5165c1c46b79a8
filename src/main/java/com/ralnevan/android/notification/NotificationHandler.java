/*
 * A single shared object that asks MenuView to reset its message icon; sendReport logs a line and
 * then does the same.
 */
package com.ralnevan.android.notification;

import com.ralnevan.android.cn.menu.MenuView;
import com.ralnevan.android.utils.Log2;

/**
 * Keeps the menu's message icon in step after login and after the menu is built.
 */
public final class NotificationHandler {
	private static final NotificationHandler instance = new NotificationHandler();

	private NotificationHandler() {
	}

	public static NotificationHandler getInstance() {
		return instance;
	}

	/** Redraws the menu's message icon now, if a menu is shown. */
	public void scheduleNow() {
		// MenuView.handlerRef is null until a menu exists, so an earlier call does nothing rather
		// than reaching requestMessageReset.
		if (MenuView.handlerRef != null) {
			MenuView.requestMessageReset();
		}
	}

	/** Called once a login completes; the code names no report server, so it logs and redraws the icon. */
	public void sendReport() {
		Log2.info("NotificationHandler", "login report");
		scheduleNow();
	}
}
