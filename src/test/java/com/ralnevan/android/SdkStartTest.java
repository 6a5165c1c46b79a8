/*
 * Follows the SDK's start-up and session on top of SdkTestBase. It covers first sign-in of the
 * device user, a saved token the server does not know, file links on the web pages, the
 * account-check client, an unreachable server, token renewal, logout, and tokens handed over by
 * the portal app in CN and JP. Replies come back on other threads and reach the listener through
 * the main looper, so most cases call start or signedIn and then settle on a condition. tokenFile
 * is deleted first wherever a fresh sign-in is wanted.
 */
package com.ralnevan.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralnevan.android.core.CnEnvironment;
import com.ralnevan.android.core.PortalWebViewClient;
import com.ralnevan.standin.RalnevanCore;
import com.sydelix.account.a.CheckAndAuthApi;
import com.sydelix.account.b.SdkChkAndAuthRequest;
import com.sydelix.account.weakaccount.WeakAccountActivity;

import java.io.FileWriter;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest extends SdkTestBase {

    @Test
    public void startUpSignsInTheDeviceUserAndEndsTheSplash() throws Exception {
        tokenFile().delete();
        signedIn();
        String user = RalnevanCore.get().getUserId();
        // The saved file holds three semicolon-separated fields: st- plus the user id, the user
        // id, and guest plus the user id, so user 42 gives "st-42;42;guest42".
        assertEquals("st-" + user + ";" + user + ";guest" + user, new String(Files.readAllBytes(tokenFile().toPath())));
        assertEquals(user, Platform.getInstance().getUserId());
        assertTrue(Ralnevan.isLoggedIn());
        // The splash event lags behind sign-in: it is absent right afterwards and appears only
        // after two seconds of looper time.
        assertFalse(events.contains("splash"));
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(events.contains("splash"));
    }

    @Test
    public void unknownSavedTokenOpensTheWeakAccountScreen() throws Exception {
        tokenFile().getParentFile().mkdirs();
        FileWriter w = new FileWriter(tokenFile());
        // A well-formed file whose token the server never issued.
        w.write("st-gone;77;old");
        w.close();
        start(Ralnevan.Region.CN);
        settle(() -> events.contains("required")); // the launch's pages first: Robolectric's cookie store is not thread-safe
        Ralnevan.checkLoginStatus();
        // Instead of signing in, the SDK opens the weak-account screen and drops the saved user,
        // so getUserId is null.
        settle(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent started = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(WeakAccountActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("/_sdk_weak_login", started.getStringExtra("view_url"));
        assertNull(RalnevanCore.get().getUserId());
    }

    /** A file link on the weak-account or portal page opens as it stands, and no viewer for it is no crash. */
    @Test
    public void fileLinksOpenWithTheirScheme() throws Exception {
        start(Ralnevan.Region.CN);
        settle(() -> events.contains("required"));
        // The weak-account activity is built directly with the same view_url the SDK passed in the
        // previous case.
        Intent open = new Intent(activity, WeakAccountActivity.class).putExtra("view_url", "/_sdk_weak_login");
        WebView weak = (WebView) Robolectric.buildActivity(WeakAccountActivity.class, open).setup().get()
                .findViewById(com.oblaza.urbanchaserdl.R.id.webview1);
        WebViewClient portal = new PortalWebViewClient(new WebView(activity), activity);
        for (WebViewClient page : new WebViewClient[] { shadowOf(weak).getWebViewClient(), portal }) {
            // With activity checks off, startActivity succeeds with no matching viewer, so the
            // started intent can be read. With checks on, the same link finds no viewer, and
            // shouldOverrideUrlLoading must still return true without throwing.
            shadowOf(activity.getApplication()).checkActivities(false);
            assertTrue(page.shouldOverrideUrlLoading(weak, "file:///sdcard/update.apk"));
            assertEquals("file:///sdcard/update.apk", shadowOf(activity.getApplication()).getNextStartedActivity().getDataString());
            shadowOf(activity.getApplication()).checkActivities(true);
            assertTrue(page.shouldOverrideUrlLoading(weak, "file:///sdcard/update.apk"));
        }
    }

    @Test
    public void oneClientChecksTheAccountTwice() throws Exception {
        start(Ralnevan.Region.CN);
        settle(() -> events.contains("required"));
        CheckAndAuthApi api = new CheckAndAuthApi();
        String url = SdkConfig.getInstance().getSslWebUrl() + "/_sdk_weak_chk_and_auth";
        // Two requests through one CheckAndAuthApi object must both resolve to the same user id.
        String user = api.checkAndAuth(new SdkChkAndAuthRequest(activity, url)).getUserId();
        assertEquals(user, api.checkAndAuth(new SdkChkAndAuthRequest(activity, url)).getUserId());
    }

    @Test
    public void unreachableServerOffersRetry() throws Exception {
        start(Ralnevan.Region.CN);
        // The server stops right after start, so the login check that follows cannot reach it.
        server.stop();
        Ralnevan.checkLoginStatus();
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("服务器出错，请稍后重试", shadowOf(error).getMessage().toString());
        // Clears the latest dialog, so the settle below is satisfied only by a new dialog shown by
        // the retry.
        ShadowAlertDialog.reset();
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null); // retried, and failed again
    }

    @Test
    public void oauthRedirectRenewsTheToken() throws Exception {
        tokenFile().delete();
        signedIn();
        final String first = RalnevanCore.get().getToken();
        // Signing in again as the same user must replace the stored token with one starting at-
        // instead of the st- from first sign-in, and the session must hold the same token.
        LoginController.getInstance().signInAs(RalnevanCore.get().getUserId());
        settle(() -> !first.equals(RalnevanCore.get().getToken()));
        assertTrue(RalnevanCore.get().getToken().startsWith("at-"));
        assertEquals(RalnevanCore.get().getToken(), LoginController.getInstance().getSession().getToken());
    }

    @Test
    public void logoutConfirmedEndsTheSession() throws Exception {
        tokenFile().delete();
        signedIn();
        // Slot 0 is set on success and slot 1 on cancel.
        final boolean[] done = new boolean[2];
        Ralnevan.showLogoutDialog(new Ralnevan.OnLogoutComplete() {
            public void onSuccess() { done[0] = true; }
            public void onCancel() { done[1] = true; }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done[0]);
        assertFalse(done[1]);
        assertNull(RalnevanCore.get().getUserId());
        // After logout RalnevanCore has no user, while Platform holds an empty string rather than
        // null.
        assertEquals("", Platform.getInstance().getUserId());
    }

    @Test
    public void portalAppsTokenForAnotherUserSwitchesTheAccountOnce() throws Exception {
        tokenFile().delete();
        signedIn();
        final String first = RalnevanCore.get().getToken();
        // Records at completion whether RalnevanCore already holds the new token. It was added
        // after the base listener, so its entry comes second in events.
        Ralnevan.addPlatformListener(new Ralnevan.PlatformListener() {
            public void onLoginCancel() { }
            public void onLoginError(Error error) { }
            public void onLoginRequired() { }
            public void onLoginComplete(String userId) { events.add(first.equals(RalnevanCore.get().getToken()) ? "old token" : "new token"); }
            public void onSplashComplete() { }
        });
        // Cleared so that only the handover's events are compared.
        events.clear();
        handedOver("2002");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("complete:2002", "new token"), events);
        assertEquals("2002", Platform.getInstance().getUserId());
    }

    @Test
    public void resumeWithAnEmptyExtraTakesThePortalAppsToken() throws Exception {
        tokenFile().delete();
        signedIn();
        // A null from extra must not stop the uri extra from being read on resume.
        activity.setIntent(new Intent().putExtra("from", (String) null)
                .putExtra("uri", "ralnevan-cn-game1:///login?token=" + server.portalSignIn("2002")));
        Ralnevan.onResume();
        settle(() -> events.contains("complete:2002"));
    }

    @Test
    public void initializeForJapanSignsInWithThePortalAppsToken() throws Exception {
        signedInJp("2001");
        // The region is JP, and the SSL web URL and CnEnvironment.webUrl both equal the local
        // server's URL.
        assertEquals(Ralnevan.Region.JP, SdkConfig.getInstance().getRegion());
        assertEquals(server.url(), SdkConfig.getInstance().getSslWebUrl());
        assertEquals(server.url(), CnEnvironment.webUrl);
        assertEquals(RalnevanCore.get().getToken(), LoginController.getInstance().getSession().getToken());
        assertTrue(RalnevanCore.get().getToken().startsWith("at-"));
        assertEquals("2001", Platform.getInstance().getUserId());
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the sign-in page closed

        final String first = RalnevanCore.get().getToken();
        // An intent with no uri, so neither resume carries a handover token.
        activity.setIntent(new Intent());
        Ralnevan.onResume();
        Ralnevan.onResume(); // a later resume checks the session and renews the token
        settle(() -> !first.equals(RalnevanCore.get().getToken()));
        assertEquals(RalnevanCore.get().getToken(), LoginController.getInstance().getSession().getToken());
    }
}
