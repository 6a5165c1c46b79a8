package com.sydelix.account.weakaccount;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.ralnevan.android.core.CnEnvironment;
import com.ralnevan.android.core.CnResourceLocator;
import com.ralnevan.android.utils.Log2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class WeakAccountActivity extends Activity{

	private WebView webView = null;
	private WeakAccountWebViewClient webViewClient = null;
	private Button button;
	private LinearLayout buttonLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		CnResourceLocator cnrl = CnResourceLocator.getInstance();
		setContentView(cnrl.layoutType.getResourceId("activity_weakaccount"));
		
		webView = (WebView) findViewById(cnrl.idType.getResourceId("webview1"));
		button = (Button) findViewById(cnrl.idType.getResourceId("button1"));
		buttonLayout = (LinearLayout) findViewById(cnrl.idType.getResourceId("lay_btn"));

		final ProgressBar progressBar = (ProgressBar) findViewById(cnrl.idType.getResourceId("progressBar1"));
		webView.setVerticalScrollbarOverlay(true);
		webView.setHorizontalScrollbarOverlay(true);

		webView.setVerticalScrollBarEnabled(true);
		webView.setHorizontalScrollBarEnabled(false);

		webView.getSettings().setJavaScriptEnabled(true);
		
		webView.getSettings().setPluginsEnabled(true);

		// The client casts this activity back to WeakAccountActivity, so it must be given an
		// instance of this type.
		webViewClient = new WeakAccountWebViewClient(progressBar, this);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new WebChromeClient());

		// Expects both extras to be set, as start does; getExtras() is null for an intent carrying
		// no extras at all.
		final String loadURL = getIntent().getExtras().getString("view_url");
		final String btnURL = getIntent().getExtras().getString("btn_url");

		Log2.info("WeakAccountActivity", "@@----loadURL:" + loadURL);
		Log2.info("WeakAccountActivity", "@@----btnURL:" + btnURL);

		// The button row is hidden for a null, empty or literal "null" btn_url, and shown only
		// when a usable page path exists.
		if (btnURL == null || btnURL.equals("") || btnURL.equals("null")) {
			buttonLayout.setVisibility(View.GONE);
		} else {
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A click reloads this same WebView with the button page rather than opening a
					// new screen.
					loadPage(btnURL);
				}
			});
			buttonLayout.setVisibility(View.VISIBLE);
		}
		loadPage(loadURL);
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// The WebView's own pause is looked up reflectively; if the method is absent,
			// NoSuchMethodException is logged and the view simply keeps running.
			Class<?> webViewClass = webView.getClass();
			Method onPause = webViewClass.getMethod("onPause");
			onPause.invoke(webView);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		try {
			Class<WebView> webViewClass = WebView.class;
			Method onResume = webViewClass.getMethod("onResume");
			onResume.invoke(WeakAccountActivity.this.webView);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Cookie syncing stops before the view is destroyed; nulling webView makes loadPage's null
		// check skip any later load.
		CookieSyncManager.getInstance().stopSync();
		
		webView.destroy();
		webView = null;
		webViewClient = null;
	}

	public final void hideButton() {
		// hide the button and message
		if (buttonLayout != null)
			buttonLayout.setVisibility(View.GONE);
	}

	public static void start(Context context, String viewUrl, String btnUrl) {
		try {
			Intent intent = new Intent(context, WeakAccountActivity.class);
			intent.putExtra("view_url", viewUrl);
			intent.putExtra("btn_url", btnUrl);
			// NEW_TASK allows start to be called with a non-Activity context, such as the
			// application context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void loadPage(String loadURL) {
		if (webView != null && loadURL != null) {
			// Both extras are paths relative to CnEnvironment.webUrl: with base "abc/" and path
			// "p" the loaded address is "abc/p", and a null path loads nothing.
			webView.loadUrl(CnEnvironment.webUrl + loadURL);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Back finishes both CnEnvironment.activity and this screen instead of stepping back
		// through WebView history; other keys return false without calling super, leaving them
		// unhandled here.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			CnEnvironment.activity.finish();
			WeakAccountActivity.this.finish();
			return true;
		}
		return false;
	}
}
