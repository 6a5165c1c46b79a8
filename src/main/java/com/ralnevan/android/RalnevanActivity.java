/*
 * Shows portal web pages in a WebView with a toolbar of home, my page, game, back, reload and
 * close buttons, all resolved by resource name through CnResourceLocator. Navigation goes through
 * PortalWebViewClient, and every portal URL is built from the web host that CnServerConfig
 * reports. Other code sends requests as an intent extra bundle named RALNEVAN_API_CALL, whose
 * OPEN_URL code selects a page. The intent is held in pendingIntent and consumed once by
 * handleApiIntent: from onResume for the launching intent and from onNewIntent for later ones.
 */
package com.ralnevan.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.Button;

import com.ralnevan.android.core.CnResourceLocator;
import com.ralnevan.android.core.PortalWebViewClient;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.Log2;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.URLEncoder;

public class RalnevanActivity extends Activity {
	
	Button homeButton, mypageButton, gameButton, backButton, reloadButton, closeButton;
	
	private WebView webView;
	private PortalWebViewClient webClient;
	
	private String gameId;
	/**
	 * The intent still to be handled; handleApiIntent clears it after one pass, so no intent is
	 * processed twice.
	 */
	private Intent pendingIntent;
	
	/**
	 * Stays true until the first API bundle has been handled; code 100 opens the top page only
	 * while it is true.
	 */
	private boolean firstLaunch = true;
	private boolean initialized = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Copying the launch intent lets onResume handle it through the same path as intents
		// delivered later to onNewIntent.
		this.pendingIntent = new Intent(getIntent());
		
		CnResourceLocator locator = CnResourceLocator.getInstance();
		
		// Layout and view ids are looked up by resource name, so the layout must define ralnevan
		// and every id named below.
		setContentView(locator.layoutType.getResourceId("ralnevan"));
		
		this.homeButton = (Button)findViewById(locator.idType.getResourceId("home_button"));
		this.homeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public final void onClick(View arg0) {
				openHomePage();
			}
		});
		
		this.mypageButton = (Button)findViewById(locator.idType.getResourceId("mypage_button"));
		this.mypageButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public final void onClick(View arg0) {
				openMyPage();
			}
		});
		
		this.gameButton = (Button)findViewById(locator.idType.getResourceId("game_button"));
		this.gameButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public final void onClick(View arg0) {
				openGameTop();
			}
		});
		
		this.backButton = (Button)findViewById(locator.idType.getResourceId("back_button"));
		this.backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public final void onClick(View arg0) {
				// Calls goBack without the canGoBack check that the Back key uses.
				webClient.goBack();
			}
		});
		
		this.reloadButton = (Button)findViewById(locator.idType.getResourceId("reload_button"));
		this.reloadButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public final void onClick(View arg0) {
				webClient.reload();
			}
		});
		
		this.closeButton = (Button)findViewById(locator.idType.getResourceId("close_button"));
		this.closeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public final void onClick(View arg0) {
				finish();
			}
		});
		
        this.webView = (WebView)findViewById(CnResourceLocator.getInstance().idType.getResourceId("web_view"));
        this.webView.setVerticalScrollbarOverlay(true);
        this.webView.setHorizontalScrollbarOverlay(true);
        this.webView.setVerticalScrollBarEnabled(true);
        this.webView.setHorizontalScrollBarEnabled(false);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setPluginsEnabled(true);

        // If the client cannot be built, the error is only printed and webClient stays null;
        // dispatchKeyEvent is the only caller that checks for null.
        try {
        	this.webClient = new PortalWebViewClient(this.webView, this);
		} catch (SDKException e) {
			e.printStackTrace();
		}
        this.webView.setWebViewClient(this.webClient);
        this.webView.setWebChromeClient(new WebChromeClient());
        
        // Read once here. If Platform.init has not run, gameId is null and the URLs built from it
        // carry the text null.
        this.gameId = Platform.getInstance().getGameId();
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
		this.webClient.resetState();
		
		try {
			// Called by reflection, so a WebView without a public onPause only prints
			// NoSuchMethodException. Any other failure is also printed and ignored.
			this.webView.getClass().getMethod("onPause").invoke(webView);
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
		
		// Handles the pending intent before resuming the WebView. After onNewIntent the intent is
		// already consumed, so it is not loaded twice.
		this.handleApiIntent();
		
		try {
			WebView.class.getMethod("onResume").invoke(this.webView);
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
		
		// Once this method ends, webView and webClient are both null, so no handler may use them
		// afterwards.
		this.webView.stopLoading();
		this.webView.destroy();
		this.webView = null;
		
		CookieSyncManager.getInstance().stopSync();
	
		this.webClient.release();
		this.webClient = null;
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// The new intent replaces any unhandled one and is handled at once, so the following
		// onResume finds pendingIntent null.
		this.pendingIntent = intent;
		
		super.onNewIntent(intent);
		
		this.handleApiIntent();
	}
	
    @Override
    public void onStart() {
    	super.onStart();
    }
    
    @Override
    public void onRestart() {
    	super.onRestart();
    }
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the down event of Back is handled here, and it is always consumed. It steps back in
		// the client's history, or finishes the activity when there is none. Every other key and
		// event goes to the default dispatch.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_BACK:
					if (this.webClient != null) {
						if (this.webClient.canGoBack()) {
							this.webClient.goBack();
						} else {
							this.finish();
						}
					}
					return true;
			}
		}
		Log2.debug("RalnevanActivity", "dispatchKeyEvent return super.dispatchKeyEvent(event)");
		return super.dispatchKeyEvent(event);
	}

	private void handleApiIntent() {
		if (this.pendingIntent != null) {
			
			// An intent without this bundle loads nothing, but pendingIntent is still cleared
			// below.
			Bundle bundle = this.pendingIntent.getBundleExtra("RALNEVAN_API_CALL");
			if (bundle != null) {
				
				// Bundle.getInt returns 0 when OPEN_URL is missing, which falls to the default
				// case and loads nothing.
				int param = bundle.getInt("OPEN_URL");
				switch (param) {
				case 4:
					String rankingId = bundle.getString("RANKING_ID");
					String rankingUrl =  "";
					try {
						rankingUrl = "http://" + com.ralnevan.android.core.CnServerConfig.getInstance().getWebHost() + "/_ranking?g=" + this.gameId + "&ranking_id=" + rankingId + "&_from=api";
					} catch (SDKException e) {
						e.printStackTrace();
					}
					this.webClient.loadUrl(rankingUrl);
					break;
				case 111:
					// The extra is read under the key exactly as spelled, GROUNP_ID.
					String groupId = bundle.getString("GROUNP_ID");
					String groupUrl =  "";
					try {
						groupUrl = "http://" + com.ralnevan.android.core.CnServerConfig.getInstance().getWebHost() + "/_grp_detail?g=" +groupId+ "&_from=lagecy" + "&game_id=" + this.gameId;
						// A null or empty group id replaces the detail URL with the group top
						// page.
						if (groupId == null || groupId.equals("")) {
							groupUrl = "http://" + com.ralnevan.android.core.CnServerConfig.getInstance().getWebHost() + "/_grp_top_new?_from=lagecy" + "&game_id=" + this.gameId;
							Log2.info("@","@ group id is null ");
						}
					} catch (SDKException e) {
						e.printStackTrace();
					}
					Log2.info("@", "group----------load:"+groupUrl);
					this.webClient.loadUrl(groupUrl);
					break;
				case 5:
					String mmUrl =  "";
					try {
						mmUrl = "http://" + com.ralnevan.android.core.CnServerConfig.getInstance().getWebHost() + "/_mm_list?_from=my0";
					} catch (SDKException e) {
						e.printStackTrace();
					}
					this.webClient.loadUrl(mmUrl);
					break;
				case 6:
					String userId = bundle.getString("USER_ID");
					String userUrl =  "";
					try {
						userUrl = "http://" + com.ralnevan.android.core.CnServerConfig.getInstance().getWebHost() + "/_u?u=" + userId + "&_from=api";
					} catch (SDKException e) {
						e.printStackTrace();
					}
					this.webClient.loadUrl(userUrl);
					break;
				case 100:
					// Opens the top page only for the first handled bundle; on later ones this
					// code does nothing.
					if (this.firstLaunch) {
						this.openTopPage();
					}
					break;
				case 33:
					String homeUrl =  "";
					try {
						homeUrl = "http://" + com.ralnevan.android.core.CnServerConfig.getInstance().getWebHost() + "/_game_top?_from=lagecy" + "&game_id=" + this.gameId;
					} catch (SDKException e) {
						e.printStackTrace();
					}
					this.webClient.loadUrl(homeUrl);
					break;
				case 1:
					this.openTopPage();
					break;
				case 1000:
					String launchUrl = bundle.getString("launch_url");
					// Only URLs on the portal web host are loaded; any other URL is logged and
					// ignored.
					if (isPortalUrl(launchUrl)) {
						this.webClient.loadUrl(launchUrl);
					} else {
						Log2.info("RalnevanActivity", "launch_url is not a portal url");
					}
					break;
				case 3:
					String gameTopUrl =  "";
					try {
						gameTopUrl = "http://" + com.ralnevan.android.core.CnServerConfig.getInstance().getWebHost() + "/_game_top?_from=api";
					} catch (SDKException e) {
						e.printStackTrace();
					}
					this.webClient.loadUrl(gameTopUrl);
					break;
				case 2:
					String gameId = bundle.getString("GAME_ID");
					String tempGameTopUrl =  "";
					try {
						tempGameTopUrl = "http://" + com.ralnevan.android.core.CnServerConfig.getInstance().getWebHost() + "/_game_top?game_id=" + gameId + "&_from=api";
					} catch (SDKException e) {
						e.printStackTrace();
					}
					this.webClient.loadUrl(tempGameTopUrl);
					break;
				case 8:
					String score = bundle.getString("SCORE");
					String scoreStr = bundle.getString("SCORE_STR", "");
					// If building the URL throws, loadUrl receives this initial literal.
					String url = "dummy";
					try {
						// Only _CODE, a fixed character, and score_str are URL-encoded; score and
						// gameId are appended as they are.
						url = "http://" + com.ralnevan.android.core.CnServerConfig.getInstance().getWebHost() + "/_score_reg_done_sdk?&_CODE=" + URLEncoder.encode("あ", "UTF-8") + "&game_id=" + this.gameId + "&score=" + score + "&score_str=" + URLEncoder.encode(scoreStr, "UTF-8") + "&_from=api";
					} catch (SDKException e) {
						e.printStackTrace();
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					this.webClient.loadUrl(url);
					break;
				case 44:
					String legacyRankingId = bundle.getString("RANKING_ID");
					String legacyRankingUrl =  "";
					try {
						legacyRankingUrl = "http://" + com.ralnevan.android.core.CnServerConfig.getInstance().getWebHost() + "/_ranking?g=" + this.gameId + "&ranking_id=" + legacyRankingId + "&_from=lagecy" + "&game_id=" + this.gameId;
					} catch (SDKException e) {
						e.printStackTrace();
					}
					this.webClient.loadUrl(legacyRankingUrl);
					break;
				case 55:
					String legacyMmUrl =  "";
					try {
						legacyMmUrl = "http://" + com.ralnevan.android.core.CnServerConfig.getInstance().getWebHost() + "/_mm_list?_from=lagecy" + "&game_id=" + this.gameId;
					} catch (SDKException e) {
						e.printStackTrace();
					}
					this.webClient.loadUrl(legacyMmUrl);
					break;
				default:
					break;
				}
				// Any handled bundle, even one with an unknown code, ends the first-launch state.
				if (this.firstLaunch) {
					this.firstLaunch = false;
				}
			}
			
			this.pendingIntent = null;
		}
	}
	
	private boolean isPortalUrl(String url) {
		if (url == null) {
			return false;
		}
		Uri uri = Uri.parse(url);
		String scheme = uri.getScheme();
		if (!"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme)) {
			return false;
		}
		try {
			String webHost = com.ralnevan.android.core.CnServerConfig.getInstance().getWebHost();
			return webHost != null && webHost.equalsIgnoreCase(uri.getAuthority());
		} catch (SDKException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	final void openHomePage() {
		String url =  "";
		try {
			url = "http://" + com.ralnevan.android.core.CnServerConfig.getInstance().getWebHost() + "/?_from=globalheader_sdk";
		} catch (SDKException e) {
			e.printStackTrace();
		}
		this.webClient.loadUrl(url);
    }
    
	final void openMyPage() {
		String url =  "";
		try {
			// Uses the user id set on Platform; if none was set, the URL ends in u=null.
			url = "http://" + com.ralnevan.android.core.CnServerConfig.getInstance().getWebHost() + "/_u?u=" + Platform.getInstance().getUserId();
		} catch (SDKException e) {
			e.printStackTrace();
		}
		this.webClient.loadUrl(url);
    }
    
	final void openGameTop() {
		String url =  "";
		try {
			url = "http://" + com.ralnevan.android.core.CnServerConfig.getInstance().getWebHost() + "/_game_top?_from=globalfooter_sdk";
		} catch (SDKException e) {
			e.printStackTrace();
		}
		this.webClient.loadUrl(url);
    }
    
    private void openTopPage() {
    	String url =  "";
		try {
			url = "http://" + com.ralnevan.android.core.CnServerConfig.getInstance().getWebHost() + "/?_from=api";
		} catch (SDKException e) {
			e.printStackTrace();
		}
		this.webClient.loadUrl(url);
    }
}
