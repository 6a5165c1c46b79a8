/*
 * Drives the update flow end to end. A release published on the test server brings an offer dialog
 * after sign-in, accepting it starts DownloadService, and a finished download opens the package
 * installer on the saved APK. The service is built directly and bound into the shadow application,
 * so the SDK talks to this instance. runDownload plays the system's part by passing that instance
 * the intent the SDK started. Service broadcasts are reduced to a sequence of distinct steps, so a
 * test can compare the whole sequence as a string. The tests also cover an md5 mismatch, forced
 * updates, Wi-Fi-triggered hidden downloads, overlapping downloads and a failing server.
 */
package com.ralnevan.android.cn.autoupdate;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;

import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.SdkTestBase;
import com.ralnevan.android.core.CnEnvironment;
import com.ralnevan.standin.RalnevanCore;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The update check after sign-in, the APK download and the install, against the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AutoUpdaterTest extends SdkTestBase {
    /**
     * The fixed seed 7 gives the same pseudo-random bytes on every run, so the downloaded file can
     * be compared byte for byte.
     */
    private static final byte[] APK = new byte[100003];
    static {
        new Random(7).nextBytes(APK);
    }
    private DownloadService service;
    private final ArrayList<String> broadcasts = new ArrayList<String>();

    @Override
    protected void setUpDownloadService() {
        // Mapping the service's ComponentName to its binder makes the SDK's bindService reach this
        // same instance, whose onStartCommand the test later calls by hand.
        service = Robolectric.buildService(DownloadService.class).create().get();
        shadowOf(activity.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(activity, DownloadService.class), service.onBind(null));
    }

    private static File apkFile() {
        // The path where the download for version 1.1 is expected to be saved. Tests delete it or
        // seed it to choose between a fresh download and the md5 check.
        return new File(Environment.getExternalStorageDirectory(), ".ralnevan-cn/com.oblaza.urbanchaserdl/1.1/app-1.1.apk");
    }

    /** Signs in with release 1.1 published and returns the update offer. */
    private AlertDialog offer(boolean forced) throws Exception {
        server.portal.publish("1.1", APK, forced);
        signedIn();
        return offered();
    }

    private AlertDialog offered() throws Exception {
        // The offer dialog appears after sign-in finishes in the background, so this waits for it.
        settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(activity.getApplication()).clearStartedServices(); // the binding
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Does the system's part: runs the download service with the intent that was started, until it is done. */
    private void runDownload() throws Exception {
        activity.registerReceiver(new BroadcastReceiver() {
            public void onReceive(Context context, Intent intent) {
                // Strips the shared action prefix, so steps compare as short names such as
                // "download.complete".
                String action = intent.getAction().replace("com.sydelix.downloadservice.action.", "");
                // An action is added only if it differs from the last one recorded, so a step that
                // comes back after another step is recorded again.
                if (!action.equals(broadcasts.isEmpty() ? null : broadcasts.get(broadcasts.size() - 1))) {
                    broadcasts.add(action); // progress once for all its steps
                }
            }
        }, new IntentFilter("com.sydelix.downloadservice.action.connecting.started") {{
            addAction("com.sydelix.downloadservice.action.download.started");
            addAction("com.sydelix.downloadservice.action.update.progressbar");
            addAction("com.sydelix.downloadservice.action.download.complete");
            addAction("com.sydelix.downloadservice.action.encountered.error");
        }});
        // Passes the intent the SDK started, with flags 0 and start id 1. It then waits for either
        // end broadcast.
        service.onStartCommand(shadowOf(activity.getApplication()).getNextStartedService(), 0, 1);
        settle(() -> broadcasts.contains("download.complete") || broadcasts.contains("encountered.error"));
    }

    @Test
    public void acceptedOfferDownloadsTheApkWholeAndOpensTheInstaller() throws Exception {
        apkFile().delete();
        AlertDialog offer = offer(false);
        assertEquals("升级提示", shadowOf(offer).getTitle().toString());
        assertEquals("version 1.1", shadowOf(offer).getMessage().toString());
        click(offer, AlertDialog.BUTTON_POSITIVE);
        runDownload();
        assertEquals("[connecting.started, download.started, update.progressbar, download.complete]", broadcasts.toString());
        settle(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apkFile().getPath(), install.getData().getPath());
        // The saved file must match the published bytes exactly.
        assertArrayEquals(APK, Files.readAllBytes(apkFile().toPath()));

        // offered again (next sign-in): the downloaded file passes the md5 check and is installed as it is
        ShadowAlertDialog.reset();
        // Offers again without a new sign-in. The saved file matches, so accepting goes straight
        // to the installer, and no download service is started.
        CnEnvironment.autoUpdater.startDownload();
        click(offered(), AlertDialog.BUTTON_POSITIVE);
        settle(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        assertEquals(apkFile().getPath(), shadowOf(activity.getApplication()).getNextStartedActivity().getData().getPath());
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
    }

    @Test
    public void aDownloadAfterASecondSignInOpensTheInstallerOnce() throws Exception {
        apkFile().delete();
        offer(false); // left open
        Ralnevan.showLogoutDialog(new Ralnevan.OnLogoutComplete() {
            public void onSuccess() { }
            public void onCancel() { }
        });
        // Confirms the logout, so the following checkLoginStatus is a second sign-in with the
        // first offer still open.
        click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        ShadowAlertDialog.reset();
        Ralnevan.checkLoginStatus();
        click(offered(), AlertDialog.BUTTON_POSITIVE);
        runDownload();
        settle(() -> shadowOf(activity.getApplication()).peekNextStartedActivity() != null);
        shadowOf(activity.getApplication()).getNextStartedActivity();
        shadowOf(Looper.getMainLooper()).idle();
        // After idling, no second installer intent is queued, even though two sign-ins each had an
        // offer.
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }

    @Test
    public void aGameOpenedAgainInTheSameProcessSignsInAndIsOfferedTheUpdate() throws Exception {
        signedIn(); // nothing published yet
        Ralnevan.popActivity(activity); // the player leaves; the process stays
        controller.pause().stop().destroy();
        server.portal.publish("1.1", APK, false);
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        // Cleared so that the count below sees only the reports made after the second launch.
        events.clear();
        signedIn();
        assertEquals("version 1.1", shadowOf(offered()).getMessage().toString());
        assertEquals(1, Collections.frequency(events, "complete:" + RalnevanCore.get().getUserId())); // the first launch's listener is not told again
    }

    @Test
    public void aSavedApkOfAnotherMd5IsDeletedAndFetchedAgain() throws Exception {
        apkFile().getParentFile().mkdirs();
        // A stale three-byte file whose md5 cannot match the release. Accepting the offer removes
        // it before the download starts.
        Files.write(apkFile().toPath(), new byte[] { 1, 2, 3 });
        click(offer(false), AlertDialog.BUTTON_POSITIVE);
        assertFalse(apkFile().exists());
        runDownload();
        assertArrayEquals(APK, Files.readAllBytes(apkFile().toPath()));
    }

    @Test
    public void cancellingAForcedUpdateClosesTheGame() throws Exception {
        click(offer(true), AlertDialog.BUTTON_NEGATIVE);
        // Declining a forced offer finishes the game's activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void declinedUpdateIsFetchedHiddenOnceWifiConnects() throws Exception {
        apkFile().delete();
        // Wi-Fi is down when the offer is declined, so no hidden download starts until the
        // connection comes up.
        wifi(NetworkInfo.State.DISCONNECTED);
        click(offer(false), AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());
        wifi(NetworkInfo.State.CONNECTED);
        settle(() -> shadowOf(activity.getApplication()).peekNextStartedService() != null);
        // The hidden download is marked by key_hide_notice set to true.
        assertTrue(shadowOf(activity.getApplication()).peekNextStartedService().getBooleanExtra("key_hide_notice", false));
        runDownload();
        assertArrayEquals(APK, Files.readAllBytes(apkFile().toPath()));
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity()); // a hidden download waits for the next offer
    }

    /** The Wi-Fi network comes up or goes down, and the system says so. */
    private void wifi(NetworkInfo.State state) {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Shadow network info: detailed state, type Wi-Fi, subtype 0, available, and the given
        // state.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, state));
        // Sends the connectivity broadcast, so registered receivers see the change.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void aShownDownloadAskedForDuringAHiddenOneRunsToItsEnd() throws Exception {
        server.portal.publish("1.1", APK, false);
        // No sign-in happens in this test, so the SDK's activity is set by hand.
        CnEnvironment.activity = activity;
        Field fresh = DownloadNotifier.class.getDeclaredField("instance"); // as in a new process
        fresh.setAccessible(true);
        fresh.set(null, null);
        service = Robolectric.buildService(DownloadService.class).create().get();
        // A hand-built intent whose URL and relative path match apkFile, with the hide flag set.
        Intent hidden = new Intent(activity, DownloadService.class).putExtra("KeyDownloadURL", server.url() + "/_dl/1.1/app-1.1.apk")
                .putExtra("KeyDownloadPATH", ".ralnevan-cn/com.oblaza.urbanchaserdl/1.1").putExtra("key_hide_notice", true);
        service.onStartCommand(hidden, 0, 1);
        while (service.currentDownload == null || service.currentDownload.isAlive()) {
            Thread.sleep(10); // fetched; what it tells the service waits on the main thread
        }
        // Kept so the second download can be told apart from the first.
        FileDownloader first = service.currentDownload;
        // Runs queued main-thread tasks one at a time until two broadcasts have been sent.
        while (shadowOf(activity.getApplication()).getBroadcastIntents().size() < 2) {
            shadowOf(Looper.getMainLooper()).runOneTask(); // connecting, then started without a notification
        }
        service.onStartCommand(new Intent(hidden).putExtra("key_hide_notice", false), 0, 2); // the player accepts the offer
        shadowOf(Looper.getMainLooper()).idle(); // the hidden one's progress and end
        // Waits for a new downloader that has finished. The final idle delivers its last messages
        // before the file is compared.
        settle(() -> service.currentDownload != first && !service.currentDownload.isAlive());
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(APK, Files.readAllBytes(apkFile().toPath()));
    }

    @Test
    public void failedDownloadIsReported() throws Exception {
        click(offer(false), AlertDialog.BUTTON_POSITIVE);
        server.portal.publish("1.2", APK, false); // the release offered is gone from the server
        runDownload();
        // The sequence ends in an error, and no installer is opened.
        assertEquals("[connecting.started, download.started, encountered.error]", broadcasts.toString());
        assertNull(shadowOf(activity.getApplication()).getNextStartedActivity());
    }
}
