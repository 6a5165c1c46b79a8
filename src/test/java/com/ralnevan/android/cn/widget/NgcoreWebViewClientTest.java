/*
 * Drives the sign-in page's web client the way a WebView would, by calling its callbacks directly,
 * then checks what the shadow WebView loaded and which dialog is latest. page() must run first in
 * each test: it starts the CN region, waits for the "required" event, and only then builds the
 * view and client on the test activity.
 */
package com.ralnevan.android.cn.widget;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.SdkTestBase;
import com.ralnevan.android.core.LoginWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The sign-in page's client, driven as the browser and the page drive it. */
@RunWith(RobolectricTestRunner.class)
public class NgcoreWebViewClientTest extends SdkTestBase {
    private WebView webView;
    private NgcoreWebViewClient client;

    private void page() throws Exception {
        start(Ralnevan.Region.CN);
        settle(() -> events.contains("required"));
        webView = new WebView(activity);
        // The client is a LoginWebView.LoginWebViewClient bound to this view, held through its
        // NgcoreWebViewClient type.
        client = new LoginWebView.LoginWebViewClient(webView);
        webView.setWebViewClient(client);
    }

    @Test
    public void openWithNewViewLoadsTheUrlOfItsFragmentAndNothingWithoutOne() throws Exception {
        page();
        // With no fragment there is nothing to open, yet the link is still consumed, so nothing
        // reaches the view.
        assertTrue(client.shouldOverrideUrlLoading(webView, "ngcore:///open_with_new_view"));
        assertNull(shadowOf(webView).getLastLoadedUrl());
        // The fragment value goes in with Uri.encode, so the assertion below also shows that the
        // client loads it decoded.
        client.shouldOverrideUrlLoading(webView, "ngcore:///open_with_new_view#url=" + Uri.encode("http://example.com/a"));
        assertEquals("http://example.com/a", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void progressAndTimeoutEndWithThePageOrWithTheClient() throws Exception {
        page();
        String url = "http://example.com/slow";
        client.onPageStarted(webView, url, null);
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        client.setProgressEnabled(false); // the next load is a hidden one
        client.onPageFinished(webView, url);
        assertFalse(progress.isShowing());

        client.setTimeoutMs(100);
        client.onPageStarted(webView, url, null); // a page that does not finish
        client.release(); // its view is closed
        // Waits well past the 100 ms timeout before running the main looper.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle(); // no timeout fires on the released client
        // Progress was turned off above, so the second start adds no progress dialog, and the
        // latest dialog is still the first one.
        assertSame(progress, ShadowDialog.getLatestDialog());
    }
}
