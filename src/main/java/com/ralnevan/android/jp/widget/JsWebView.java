/*
 * WebView preset for SDK pages: no scrollbars, JavaScript enabled, a plain WebChromeClient, and
 * sized to fill its parent.
 */
package com.ralnevan.android.jp.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

public final class JsWebView extends WebView {
 
	/**
	 * One LayoutParams instance is shared by every JsWebView, so changing its fields changes them
	 * all.
	 */
	static final FrameLayout.LayoutParams fullSizeParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);     
	
    public JsWebView(final Context context) 
    {
        super(context);
        
        this.setVerticalScrollBarEnabled(false);
        this.setHorizontalScrollBarEnabled(false);
        this.getSettings().setJavaScriptEnabled(true);
        this.setWebChromeClient(new WebChromeClient());
        this.setLayoutParams(fullSizeParams); 
    }
}
