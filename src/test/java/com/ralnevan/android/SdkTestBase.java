/*
 * Shared setup for the SDK tests: each test gets a new PlatformServer, a reset RalnevanCore, and a
 * Robolectric activity with phone-state permission and mounted external storage. The helpers build
 * on one another. start registers resources, reads the server mode from the init XML, initialises
 * the SDK and adds the listener that logs every callback into events. settle pumps the main looper
 * until a condition holds, and signedIn, signedInJp and handedOver chain these steps with a resume
 * to reach a signed-in user.
 */
package com.ralnevan.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.ralnevan.android.cn.autoupdate.DownloadService;
import com.ralnevan.android.core.CnEnvironment;
import com.ralnevan.standin.PlatformServer;
import com.ralnevan.standin.RalnevanCore;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

/** A host Activity, the platform server and native stand-ins, and the SDK's start-up. */
public abstract class SdkTestBase {
    protected PlatformServer server;
    protected ActivityController<Activity> controller;
    protected Activity activity;
    /**
     * Callbacks in arrival order, as strings such as "required", "complete:<userId>" or
     * "error:<code>".
     */
    protected final ArrayList<String> events = new ArrayList<String>();
    /** The consumer key the platform gave the game. */
    protected String consumerKey = "key";
    private final Ralnevan.PlatformListener listener = new Ralnevan.PlatformListener() {
        public void onLoginCancel() { events.add("cancel"); }
        public void onLoginError(Error error) { events.add("error:" + error.getCode()); }
        public void onLoginRequired() { events.add("required"); }
        public void onLoginComplete(String userId) { events.add("complete:" + userId); }
        public void onSplashComplete() { events.add("splash"); }
    };

    @Before
    public void setUp() throws Exception {
        server = new PlatformServer();
        // Set on every setUp, because each test runs its own server.
        System.setProperty("ralnevan.server.url", server.url());
        RalnevanCore.reset();
        CnEnvironment.autoUpdater = null; // an earlier test's, on its own activity
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        setUpDownloadService();
        // The controller is static, and PurchaseControllerTest installs an AlertDialogPresenter,
        // so null here removes any such leftover.
        ConfirmDialogController.setInstance(null);
        // tokenFile lives on external storage, which is made to read as mounted here.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The auto-updater that sign-in starts stops here; its own tests bind the service instead. */
    protected void setUpDownloadService() {
        // Any bind to DownloadService then fails, so no update download runs.
        shadowOf(activity.getApplication()).declareComponentUnbindable(new ComponentName(activity, DownloadService.class));
    }

    protected void start(Ralnevan.Region region) throws Exception {
        Ralnevan.registerRalnevanResource(activity, "com.oblaza.urbanchaserdl.R");
        // The server mode is read from the app's R.xml.init resource.
        Ralnevan.ServerMode mode = Ralnevan.getPlatformEnvironment(activity, com.oblaza.urbanchaserdl.R.xml.init);
        Ralnevan.initialize(region, mode, consumerKey, "secret", "game1", activity);
        // Added after initialize; the tests then wait for "required" from the launch request.
        Ralnevan.addPlatformListener(listener);
    }

    protected static void settle(Callable<Boolean> done) throws Exception {
        // At most 1000 rounds of idling and a 10 ms sleep, about ten seconds. The condition is
        // checked once more after the loop, so a timeout fails with "timed out".
        for (int i = 0; i < 1000 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", done.call());
    }

    protected void signedIn() throws Exception {
        start(Ralnevan.Region.CN);
        settle(() -> events.contains("required")); // the launch request: no session yet
        Ralnevan.checkLoginStatus();
        // The user id is read inside the condition, because it is known only after sign-in sets it
        // in RalnevanCore.
        settle(() -> RalnevanCore.get().getUserId() != null && events.contains("complete:" + RalnevanCore.get().getUserId()));
    }

    /** JP: the launch finds no session; the portal app signs the player in and hands back a token. */
    protected void signedInJp(String userId) throws Exception {
        start(Ralnevan.Region.JP);
        settle(() -> events.contains("required"));
        // The portal app's result arrives as a uri extra on the activity's intent, which onResume
        // reads. The scheme carries the region and the game id: jp here, cn in handedOver.
        activity.setIntent(new Intent().putExtra("uri", "ralnevan-jp-game1:///login?token=" + server.portalSignIn(userId)));
        Ralnevan.onResume();
        settle(() -> events.contains("complete:" + userId));
    }

    /** The portal app signs another player in and hands the game its token. */
    protected void handedOver(String userId) throws Exception {
        activity.setIntent(new Intent().putExtra("uri", "ralnevan-cn-game1:///login?token=" + server.portalSignIn(userId)));
        Ralnevan.onResume();
        settle(() -> events.contains("complete:" + userId));
    }

    protected static File tokenFile() {
        // The same path UrbanChaserTest deletes before each launch.
        return new File(Environment.getExternalStorageDirectory(), ".ralnevan-cn/ralnevan.tn");
    }

}
