/*
 * Runs the JP region's screens against the test server and checks what each page loads, which
 * dialogs appear, and which callbacks fire. Covered are the bank web dialog and its page commands,
 * the login dialog's link handling and logout, the portal prompt in sandbox and production modes,
 * and the balance button. Callbacks record into the shared got list, so order and count are
 * checked together. Most tests start from signedInJp, and main-looper idles deliver work posted by
 * the SDK.
 */
package com.ralnevan.android.jp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnevan.android.JNIProxy;
import com.ralnevan.android.Platform;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.SdkConfig;
import com.ralnevan.android.SdkTestBase;
import com.ralnevan.android.jp.widget.JPBalanceButton;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.standin.RalnevanCore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class JpScreensTest extends SdkTestBase {
    /**
     * Every callback a test registers appends a label here, so one list assertion checks both
     * which callbacks ran and in what order.
     */
    private final ArrayList<String> got = new ArrayList<String>();
    private final Service.OnDialogComplete dismissed = new Service.OnDialogComplete() {
        public void onDismiss() { got.add("dismissed"); }
    };

    private static String shown(WebView page) {
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void webDialogPageCommandsAndAPurchaseEndingOnTheCoinPage() throws Exception {
        signedInJp("2001");
        Service.showBankUi(dismissed);
        JPWebDialog bank = (JPWebDialog) ShadowDialog.getLatestDialog();
        assertTrue(bank.isShowing());
        WebView page = bank.webView;
        WebViewClient client = shadowOf(page).getWebViewClient();
        // Opening the bank loads the coin page under the test server's base url.
        assertEquals(server.url() + "/_coin", shown(page));

        assertTrue(client.shouldOverrideUrlLoading(page, "ngcore:///webview_api#command=can_execute_onetime_command"));
        // The client answers the webview_api command by loading a javascript call that passes 1 to
        // the page's receive function.
        assertEquals("javascript: recv_can_execute_onetime_command(1)", shown(page));
        assertTrue(client.shouldOverrideUrlLoading(page, "http://elsewhere.example/news"));
        // A link to another host is not followed. The view loads the _sdk_out page on the sp.
        // subdomain of the configured web host instead, with the target encoded in its url
        // parameter.
        assertEquals("http://sp." + SdkConfig.getInstance().getWebHost() + "/_sdk_out?url=http%3A%2F%2Felsewhere.example%2Fnews", shown(page));
        assertFalse(client.shouldOverrideUrlLoading(page, "about:blank")); // no host: the page loads it
        assertTrue(client.shouldOverrideUrlLoading(page, "ngcore:///open_with_new_view")); // no fragment: nothing to open
        // The last url is still the _sdk_out one, which shows that the fragmentless
        // open_with_new_view loaded nothing.
        assertEquals("http://sp." + SdkConfig.getInstance().getWebHost() + "/_sdk_out?url=http%3A%2F%2Felsewhere.example%2Fnews", shown(page));

        client.shouldOverrideUrlLoading(page, "ngcore:///iab_purchase#order_id=o1&product_id=coins100&unit_price=100");
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(notice).getMessage().toString().startsWith("購入できませんでした。")); // billing not checked
        // Confirming the notice sends the page to the purchase-done coin page. The bank dialog
        // stays open, so no dismiss callback has run yet.
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(server.url() + "/_coin_vc_done", shown(page));
        assertTrue(got.isEmpty());

        JNIProxy.dismissWebviewDialog(); // the native side closes the screen
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(bank.isShowing());
        JNIProxy.showWebviewDialog(); // nothing left to show
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The dismiss callback runs only after Ralnevan.tick and a looper idle, not when the
        // dialog closes: the list is empty before this and holds one entry after.
        Ralnevan.tick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("dismissed"), got);
    }

    @Test
    public void loginDialogKeepsSignInPagesAndLogoutEndsTheSession() throws Exception {
        signedInJp("2001");
        LoginDialog login = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Keeps the last LoginDialog in the shown list. If none was shown, login stays null
            // and the next line fails.
            login = d instanceof LoginDialog ? (LoginDialog) d : login;
        }
        WebViewClient client = shadowOf(login.webView).getWebViewClient();
        // A sign-in url on the test server is left to the view (false), while another page on the
        // same server is handed to the browser through an ACTION_VIEW intent.
        assertFalse(client.shouldOverrideUrlLoading(login.webView, server.url() + "/_lg?sso=begin"));
        assertTrue(client.shouldOverrideUrlLoading(login.webView, server.url() + "/_help"));
        Intent browser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(server.url() + "/_help", browser.getDataString());

        Ralnevan.showLogoutDialog(new Ralnevan.OnLogoutComplete() {
            public void onSuccess() { got.add("logged out"); }
            public void onCancel() { got.add("cancel"); }
        });
        // Confirming the logout prompt runs onSuccess alone; onCancel never adds its label.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("logged out"), got);
        assertTrue(login.isShowing()); // the logout page
        assertEquals(server.url() + "/_logout", shadowOf(login.webView).getLastLoadedUrl());
        settle(() -> Collections.frequency(events, "required") == 2); // the session ended: sign-in required again
        assertNull(RalnevanCore.get().getUserId());

        // The launch intent now carries a referrer extra whose value is null.
        activity.setIntent(new Intent().putExtra("referrer", (String) null));
        Ralnevan.onResume(); // the player leaves the game and comes back
        Ralnevan.onResume();
        // After the resumes, the login view loads the _sdk_chk2 check page with a query string.
        assertTrue(shadowOf(login.webView).getLastLoadedUrl().startsWith(server.url() + "/_sdk_chk2?"));
        settle(() -> Collections.frequency(events, "required") == 3); // the session is checked again
    }

    @Test
    public void portalPromptIsANoticeInSandboxElseTheDownloadPage() throws Exception {
        start(Ralnevan.Region.JP);
        Platform.getInstance().showDialogAt("2001", dismissed);
        // In the default sandbox mode the portal prompt is only a notice. Closing it runs the
        // dismiss callback once and starts no activity.
        AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("この機能はSandbox上では確認できません", shadowOf(notice).getMessage().toString());
        notice.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("dismissed"), got);
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());

        ((JpServerConfig) SdkConfig.getInstance()).setServerMode(Ralnevan.ServerMode.PRODUCTION);
        Platform.getInstance().showDialog(dismissed); // no portal app is installed
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent download = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        // In production, with no portal app installed, confirming the prompt opens the download
        // page through an ACTION_VIEW intent. Its query carries the game id, the signed-in user id
        // and a market value.
        assertEquals(server.url() + "/_ralnevan_portal_dl?_from=nativesdk&via_game_id=game1&user_id="
                + Platform.getInstance().getUserId() + "&market=dena", download.getDataString());
        // Both prompts ran the same dismiss callback, once each.
        assertEquals(Arrays.asList("dismissed", "dismissed"), got);
    }

    /**
     * Native graphics mode makes Robolectric draw real pixels, which the pixel check at (5, 40)
     * needs.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void balanceButtonRedrawsOnTheBalanceReplyAndOpensTheBank() throws Exception {
        signedInJp("2001");
        RalnevanCore.get().setBalance(12);
        // The button is built for the rectangle from (10, 20) to (250, 100). The balance of 12 set
        // on the core above shows up only after the tick that follows.
        JPBalanceButton button = (JPBalanceButton) Service.getBalanceButton(new Rect(10, 20, 250, 100));
        Drawable drawn = button.getBackground();
        Ralnevan.tick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotSame(drawn, button.getBackground()); // drawn again with the balance
        assertNotEquals(0, Color.alpha(button.getImage().getPixel(5, 40))); // the background fills the image

        // Tapping the button opens the same bank dialog that Service.showBankUi does, on the coin
        // page.
        button.performClick();
        JPWebDialog bank = (JPWebDialog) ShadowDialog.getLatestDialog();
        assertTrue(bank.isShowing());
        assertEquals(server.url() + "/_coin", shadowOf(bank.webView).getLastLoadedUrl());
    }
}
