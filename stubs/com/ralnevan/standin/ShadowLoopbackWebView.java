// Stand-in for the browser behind WebView, for pages of the loopback stand-in servers only.
package com.ralnevan.standin;

import android.os.Handler;
import android.os.Looper;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

/**
 * Stand-in for the browser behind WebView, for pages of the loopback stand-in servers only: such
 * a page is fetched (with the CookieManager's cookies, keeping those it sets) on a background thread, and, on the main
 * thread, a redirect is offered to the page's WebViewClient (shouldOverrideUrlLoading) and
 * followed if the client leaves it, a page gets onPageStarted/onPageFinished, and a failure
 * onReceivedError. It draws nothing and runs no script. Other URLs are only recorded.
 */
@Implements(WebView.class)
public class ShadowLoopbackWebView extends ShadowWebView {
    @RealObject
    private WebView webView;

    @Implementation
    @Override
    protected void loadUrl(String url) {
        super.loadUrl(url);
        if (url != null && (url.startsWith("http://127.0.0.1:") || url.startsWith("http://localhost:"))) {
            fetch(url);
        }
    }

    private void fetch(final String url) {
        final Handler main = new Handler(Looper.getMainLooper());
        final String cookies = CookieManager.getInstance().getCookie(url);
        new Thread(new Runnable() {
            public void run() {
                int status;
                String location;
                java.util.List<String> setCookies;
                try {
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setInstanceFollowRedirects(false);
                    if (cookies != null) {
                        conn.setRequestProperty("Cookie", cookies);
                    }
                    status = conn.getResponseCode();
                    location = conn.getHeaderField("Location");
                    setCookies = new java.util.ArrayList<String>();
                    for (int i = 1; conn.getHeaderFieldKey(i) != null; i++) {
                        if (conn.getHeaderFieldKey(i).equalsIgnoreCase("Set-Cookie")) {
                            setCookies.add(conn.getHeaderField(i));
                        }
                    }
                    conn.disconnect();
                } catch (final IOException e) {
                    main.post(new Runnable() {
                        public void run() {
                            WebViewClient client = getWebViewClient();
                            if (client != null) {
                                client.onReceivedError(webView, WebViewClient.ERROR_CONNECT, e.toString(), url);
                            }
                        }
                    });
                    return;
                }
                final boolean redirect = status >= 300 && status < 400 && location != null;
                final String target = location;
                final java.util.List<String> cookiesSet = setCookies;
                main.post(new Runnable() {
                    public void run() {
                        for (int i = 0; i < cookiesSet.size(); i++) {
                            CookieManager.getInstance().setCookie(url, cookiesSet.get(i));
                        }
                        WebViewClient client = getWebViewClient();
                        if (redirect) {
                            if (client == null || !client.shouldOverrideUrlLoading(webView, target)) {
                                webView.loadUrl(target);
                            }
                        } else if (client != null) {
                            client.onPageStarted(webView, url, null);
                            client.onPageFinished(webView, url);
                        }
                    }
                });
            }
        }, "loopback-webview").start();
    }
}
