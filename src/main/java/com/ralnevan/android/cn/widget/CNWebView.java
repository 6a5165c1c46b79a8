/*
 * Builds a WebView with no scroll bars, JavaScript enabled and a default WebChromeClient, sized to
 * fill a FrameLayout parent.
 */
package com.ralnevan.android.cn.widget;

import android.content.Context;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

public final class CNWebView extends WebView {
	/**
	 * Every instance shares this one static params object.
	 */
	static final FrameLayout.LayoutParams fullLayoutParams = new FrameLayout.LayoutParams(
			FrameLayout.LayoutParams.FILL_PARENT,
			FrameLayout.LayoutParams.FILL_PARENT);

	public CNWebView(Context context) {
		super(context);

		this.setVerticalScrollBarEnabled(false);
		this.setHorizontalScrollBarEnabled(false);
		this.getSettings().setJavaScriptEnabled(true);
		this.setWebChromeClient(new WebChromeClient());
		this.setLayoutParams(fullLayoutParams);
	}
}
