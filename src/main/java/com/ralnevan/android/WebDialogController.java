package com.ralnevan.android;

import com.ralnevan.android.lang.SDKException;

/**
 * Controls the SDK's web dialog.
 */
public abstract class WebDialogController {

	/**
	 * Stays null until setInstance is called. Until then getInstance throws instead of returning
	 * null.
	 */
	private static WebDialogController instance = null;
	
	public static WebDialogController getInstance() throws SDKException {
		if (instance == null) {
			throw new SDKException("WebDialogController is not initialized yet.");
		}
		return instance;
	}
	
	/**
	 * Replaces any earlier instance. Passing null puts the class back into its uninitialized
	 * state.
	 */
	public static void setInstance(WebDialogController stub) {
		WebDialogController.instance = stub;
	}
	
	/**
	 * Loads a URL into the webview.
	 *
	 * @param url URL that should be loaded.
	 */
	public abstract void showUrl(String url) throws SDKException;
	
	/**
	 * Reloads current URL into the webview.
	 */
	public abstract void reload() throws SDKException;
	
	/**
	 * @param text The message that should be displayed inside the
	 *               error dialog.
	 */
	public abstract void showError(String text);
	
	/**
	 * Dismiss the error or activity indicator overlay.
	 */
	public abstract void dismiss();
	
	/**
	 * To be called when requested URL has been changed.
	 */
	public abstract void onUrlChanged(String url);
	
	/**
	 * Closes the webview.
	 */
	public abstract void close();
	
	/**
	 * To be called when an error occurred in showing a URL.
	 */
	public abstract void onPageError(String url);
}
