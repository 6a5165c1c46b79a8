package com.ralnevan.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ralnevan.android.bank.Debit;
import com.ralnevan.android.bank.Inventory;
import com.ralnevan.android.bank.ItemData;
import com.ralnevan.android.social.LBSUser;
import com.ralnevan.android.social.PagingResult;
import com.ralnevan.android.social.User;
import com.ralnevan.android.social.cn.LBS;
import com.ralnevan.android.social.common.Appdata;
import com.ralnevan.android.social.common.Auth;
import com.ralnevan.android.social.common.Blacklist;
import com.ralnevan.android.social.common.People;
import com.ralnevan.android.social.common.Profanity;
import com.ralnevan.android.social.common.Service;
import com.ralnevan.standin.RalnevanCore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SocialCallsTest extends SdkTestBase {
    /**
     * Outcomes in arrival order. JUnit builds a new test instance for each method, so every test
     * starts with an empty list.
     */
    private final ArrayList<Object> got = new ArrayList<Object>();

    @Before
    public void signIn() throws Exception {
        // Removes any token left by an earlier test before signing in, so tests do not share a
        // session.
        tokenFile().delete();
        signedIn();
    }

    /** Native delivers social replies on tick. */
    private void tick() {
        Ralnevan.tick();
        // Idling the main looper runs whatever the tick posted to the main thread, so the
        // callbacks have run by the time this method returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first search that returns the first WebView in a view tree, or null. The loop
     * condition rechecks instanceof ViewGroup, so a leaf that is not a WebView ends the search at
     * once.
     */
    private static WebView webViewIn(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            WebView found = webViewIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The open web dialog's page, following a link as its page would. */
    private static void pageLinks(Dialog dialog, String url) {
        WebView page = webViewIn(dialog.getWindow().getDecorView());
        // Calls shouldOverrideUrlLoading directly, so the dialog's own URL handling runs with no
        // page load. It throws a NullPointerException if the dialog holds no WebView.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
    }

    /**
     * Shared dismissal listener that records "dismissed", so a test can check exactly when a
     * dialog's close is reported.
     */
    private final Service.OnDialogComplete dismissed = new Service.OnDialogComplete() {
        public void onDismiss() { got.add("dismissed"); }
    };

    @Test
    public void socialCallsAnswerFromTheUsersState() throws Exception {
        HashMap<String, String> entries = new HashMap<String, String>();
        entries.put("level", "3");
        Appdata.updateEntries(entries, new Appdata.OnUpdateEntriesComplete() {
            public void onSuccess(ArrayList<String> keys) { got.add(keys); }
            public void onError(Error error) { got.add(error.getCode()); }
        });
        Appdata.getEntries(new ArrayList<String>(Arrays.asList("level", "none")), new Appdata.OnGetEntriesComplete() {
            public void onSuccess(HashMap<String, String> e) { got.add(e); }
            public void onError(Error error) { got.add(error.getCode()); }
        });
        People.OnGetUserComplete user = new People.OnGetUserComplete() {
            public void onSuccess(User u) { got.add(u.id); }
            public void onError(Error error) { got.add(error.getCode()); }
        };
        People.getCurrentUser(null, user);
        People.getUser("nobody", null, user);
        Profanity.checkProfanity("oh DAMN", new Profanity.OnCheckProfanityComplete() {
            public void onSuccess(boolean profane) { got.add(profane); }
            public void onError(Error error) { got.add(error.getCode()); }
        });
        Auth.authorizeToken("", new Auth.OnAuthorizeTokenComplete() {
            public void onSuccess(String verifier) { got.add(verifier); }
            public void onError(Error error) { got.add(error.getCode()); }
        });
        Blacklist.checkBlacklist(RalnevanCore.get().getUserId(), "42", null, new Blacklist.OnCheckBlacklistComplete() {
            public void onSuccess(ArrayList<String> listed, PagingResult page) { got.add(listed.size()); }
            public void onError(Error error) { got.add(error.getCode()); }
        });
        assertTrue(got.isEmpty()); // replies wait for tick
        tick();
        HashMap<String, String> level = new HashMap<String, String>();
        level.put("level", "3");
        // Trace of the expected list: updateEntries reports the key list ["level"]. getEntries
        // returns only the stored level entry and leaves out "none". getCurrentUser gives the
        // signed-in id, and getUser("nobody") fails with 404. "oh DAMN" is judged profane. The
        // empty token fails with 400. The blacklist check of "42" lists no one, so the size is 0.
        assertEquals(Arrays.asList(Arrays.asList("level"), level, RalnevanCore.get().getUserId(), 404, true, 400, 0), got);
    }

    @Test
    public void debitIsRefusedWithoutCoinsAndPaidWithThem() throws Exception {
        ItemData coins = new ItemData();
        coins.setId("coins1000000");
        Debit.BillingItem item = new Debit.BillingItem();
        item.setItem(coins);
        item.setQuantity(2);
        final ArrayList<Debit.BillingItem> items = new ArrayList<Debit.BillingItem>(Arrays.asList(item));
        final Debit.Transaction[] tx = new Debit.Transaction[1];
        Debit.OnProcessTransactionWithDialogComplete create = new Debit.OnProcessTransactionWithDialogComplete() {
            public void onSuccess(Debit.Transaction t) { tx[0] = t; }
            public void onCancel() { got.add("cancel"); }
            public void onError(Error error) { got.add(error.getCode()); }
        };
        // With no balance, buying two of the item is refused through onCancel, not onError.
        Debit.createTransaction(items, "two", create);
        tick();
        assertEquals(Arrays.asList("cancel"), got);

        // With a balance of 2, the same request of quantity 2 goes through and the transaction
        // comes back authorized.
        RalnevanCore.get().setBalance(2);
        Debit.createTransaction(items, "two", create);
        tick();
        assertEquals("authorized", tx[0].getState());
        Debit.OnProcessTransactionComplete step = new Debit.OnProcessTransactionComplete() {
            public void onSuccess(Debit.Transaction t) { got.add(t.getState()); }
            public void onError(Error error) { got.add(error.getCode()); }
        };
        Debit.closeTransaction(tx[0].getId(), step); // not opened yet
        Debit.openTransaction(tx[0].getId(), step);
        Debit.closeTransaction(tx[0].getId(), step);
        Inventory.getItem("coins1000000", new Inventory.OnGetItemComplete() {
            public void onSuccess(ItemData data) { got.add(data.toJsonObject().optInt("quantity")); }
            public void onError(Error error) { got.add(error.getCode()); }
        });
        tick();
        // Trace: closing before opening fails with 409, then open and close succeed in order, and
        // the inventory reports quantity 2 of the item bought.
        assertEquals(Arrays.asList("cancel", 409, "opened", "closed", 2), got);
    }

    @Test
    public void serviceScreenRepliesWhenItsDialogCloses() throws Exception {
        Service.showBankUi(dismissed);
        Dialog bank = ShadowDialog.getLatestDialog();
        assertTrue(bank.isShowing());
        assertTrue(shadowOf(webViewIn(bank.getWindow().getDecorView())).getLastLoadedUrl().endsWith("/_coin"));
        // A can_launch command for a scheme no app handles answers the page by loading
        // javascript:can_launch(0). Here the url parameter is in the fragment (#url=), while the
        // portal test uses the query form.
        pageLinks(bank, "ngcore:///can_launch#url=nosuchapp%3A%2F%2Fx");
        assertEquals("javascript:can_launch(0);", shadowOf(webViewIn(bank.getWindow().getDecorView())).getLastLoadedUrl());
        tick();
        // Page commands do not close the dialog, so the tick delivers no dismissal.
        assertTrue(got.isEmpty());

        // The close control is expected to be the first child of the first child of the WebView's
        // parent. Clicking it hides the dialog, but the dismissal reaches the listener only on the
        // next tick.
        ViewGroup bar = (ViewGroup) webViewIn(bank.getWindow().getDecorView()).getParent();
        ((ViewGroup) bar.getChildAt(0)).getChildAt(0).performClick();
        assertFalse(bank.isShowing());
        tick();
        assertEquals(Arrays.asList("dismissed"), got);

        JNIProxy.showWebviewDialog(); // nothing left to show
        assertFalse(bank.isShowing());
        com.ralnevan.android.social.cn.Service.openDocument(Service.DocumentType.AGREEMENT,
                new com.ralnevan.android.social.cn.Service.OnDialogComplete() {
                    public void onDismiss() { got.add("document closed"); }
                });
        Dialog document = ShadowDialog.getLatestDialog();
        // A new dialog is expected, not a reuse of the closed bank dialog. The AGREEMENT document
        // type appears as type=1 in the loaded URL.
        assertNotSame(bank, document);
        assertTrue(document.isShowing());
        assertTrue(shadowOf(webViewIn(document.getWindow().getDecorView())).getLastLoadedUrl().endsWith("/_doc?type=1"));
    }

    @Test
    public void friendPickerKeepsItsCallbackUntilDismissed() throws Exception {
        Service.openFriendPicker(3, new Service.OnFriendPickerComplete() {
            public void onPicked(ArrayList<String> ids) { got.add("picked" + ids); }
            public void onInviteSent(ArrayList<String> ids) { got.add("invited" + ids); }
            public void onDismiss() { got.add("dismissed"); }
        });
        Dialog picker = ShadowDialog.getLatestDialog();
        // invite_sent reports to onInviteSent and leaves the picker open, so the same callback is
        // still held for the later users_picked command.
        pageLinks(picker, "ngcore:///invite_sent#user_ids=7");
        tick();
        // users_picked closes the picker. After the tick both the picked ids and the dismissal are
        // reported, giving the order invited, picked, dismissed.
        pageLinks(picker, "ngcore:///users_picked#user_ids=7,8");
        assertFalse(picker.isShowing());
        tick();
        // The comma-separated user_ids arrive as lists, so "7,8" becomes [7, 8].
        assertEquals(Arrays.asList("invited[7]", "picked[7, 8]", "dismissed"), got);
    }

    @Test
    public void balanceButtonShowsTheBankOnClick() throws Exception {
        RalnevanCore.get().setBalance(12);
        View button = com.ralnevan.android.social.common.Service.getBalanceButton(new Rect(0, 0, 240, 60));
        tick();
        assertNotNull(com.ralnevan.android.social.common.Service.getBalanceImage(new Rect(0, 0, 240, 60)));
        // The balance button opens the same /_coin bank page that showBankUi opens.
        button.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(shadowOf(webViewIn(ShadowDialog.getLatestDialog().getWindow().getDecorView())).getLastLoadedUrl().endsWith("/_coin"));
    }

    /** The device finds itself at a place, through LBS.getLocation. */
    private void located() {
        // Enables GPS, starts a location request, then feeds it one simulated fix. Idling delivers
        // the fix, so "located" is recorded before the caller goes on.
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        LBS.getLocation(new LBS.OnGetLocationComplete() {
            public void onSuccess(Location l) { got.add("located"); }
            public void onError(Error error) { got.add(error.getCode()); }
        });
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(31.2);
        here.setLongitude(121.5);
        shadowOf(lm).simulateLocation(here);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Records whether latitude was among the keys sent. The test expects true once the location
     * has been uploaded.
     */
    private final LBS.OnUpdateLocationComplete update = new LBS.OnUpdateLocationComplete() {
        public void onSuccess(ArrayList<String> keys) { got.add(keys.contains("latitude")); }
        public void onError(Error error) { got.add(error.getCode()); }
    };

    @Test
    public void locationIsSharedOnlyOnceThePlacesSettingsAllowIt() throws Exception {
        located();
        // While the places setting is off, the update sends nothing to the callback. Instead, the
        // tick starts the portal activity on the places settings page.
        LBS.updateLocation(update);
        tick();
        Intent settings = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertTrue(settings.getBundleExtra("RALNEVAN_API_CALL").getString("launch_url").endsWith("/_places_settings?_sdk_api=1"));

        RalnevanCore.get().setPlacesEnabled(true);
        LBS.resendLocationUpdate();
        LBS.getNearbyUsers(1000, null, new LBS.OnGetNearbyUsersComplete() {
            public void onSuccess(ArrayList<LBSUser> users, PagingResult page) { got.add(users.size()); }
            public void onError(Error error) { got.add(error.getCode()); }
        });
        tick();
        // Only after places are enabled does the resend report true. A nearby search then finds 0
        // users, since the signed-in player is the only one placed.
        assertEquals(Arrays.asList("located", true, 0), got);
    }

    @Test
    public void locationRequestHearsThatItsProviderWasTurnedOff() throws Exception {
        LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : Arrays.asList(LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER)) {
            // Exactly one provider is on in each round, first network, then GPS. Turning it off
            // while the request waits is expected to give -3 for network and -4 for GPS.
            shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, provider.equals(LocationManager.NETWORK_PROVIDER));
            shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, provider.equals(LocationManager.GPS_PROVIDER));
            LBS.getLocation(new LBS.OnGetLocationComplete() {
                public void onSuccess(Location l) { got.add("located"); }
                public void onError(Error error) { got.add(error.getCode()); }
            });
            shadowOf(lm).setProviderEnabled(provider, false);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Arrays.asList(-3, -4), got);
    }

    /**
     * Reduces users to their ids, in order, so the lists can be compared with plain string lists.
     */
    private static ArrayList<String> ids(ArrayList<? extends User> users) {
        ArrayList<String> ids = new ArrayList<String>();
        for (User u : users) {
            ids.add(u.id);
        }
        return ids;
    }

    @Test
    public void usersFriendsBlacklistAndNearbyUsersComeFromTheServer() throws Exception {
        String first = RalnevanCore.get().getUserId();
        RalnevanCore.get().setPlacesEnabled(true);
        located();
        LBS.updateLocation(update);
        tick();
        handedOver("2002"); // another player, at the same place
        // The second player sends the same fix, so both players are at the same place.
        LBS.resendLocationUpdate();
        server.befriend("2002", first);
        server.blacklist("2002", "1003");
        People.getUser(first, null, new People.OnGetUserComplete() {
            public void onSuccess(User u) { got.add(u.id); }
            public void onError(Error error) { got.add(error.getCode()); }
        });
        People.getFriendsWithGame(null, null, null, new People.OnGetUsersComplete() {
            public void onSuccess(ArrayList<User> users, PagingResult page) { got.add(ids(users)); }
            public void onError(Error error) { got.add(error.getCode()); }
        });
        Blacklist.checkBlacklist(null, null, null, new Blacklist.OnCheckBlacklistComplete() {
            public void onSuccess(ArrayList<String> listed, PagingResult page) { got.add(listed); }
            public void onError(Error error) { got.add(error.getCode()); }
        });
        LBS.getNearbyUsers(100, null, new LBS.OnGetNearbyUsersComplete() {
            public void onSuccess(ArrayList<LBSUser> users, PagingResult page) { got.add(ids(users)); }
            public void onError(Error error) { got.add(error.getCode()); }
        });
        tick();
        List<String> one = Arrays.asList(first);
        // Trace: "located" comes from located(). The two trues come from the first player's update
        // and the second player's resend, which reuse the update listener. getUser returns the
        // first id. Friends-with-game shows only the first player. 2002's blacklist holds 1003.
        // Within 100, the nearby search returns the first player and leaves out the one asking.
        assertEquals(Arrays.asList("located", true, true, first, one, Arrays.asList("1003"), one), got);
    }

    @Test
    public void portalScreenOpensFromTheChoiceAndHandlesPageCommands() throws Exception {
        Platform.getInstance().showDialog(dismissed);
        // The positive choice opens the portal, and idling runs the work the click posted.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent open = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(server.url() + "/", open.getBundleExtra("RALNEVAN_API_CALL").getString("launch_url"));

        // Building the activity with the captured intent does what the system would do with it.
        ActivityController<RalnevanActivity> portal = Robolectric.buildActivity(RalnevanActivity.class, open).setup();
        WebView page = (WebView) portal.get().findViewById(com.oblaza.urbanchaserdl.R.id.web_view);
        assertEquals(server.url() + "/", shadowOf(page).getLastLoadedUrl());
        portal.get().findViewById(com.oblaza.urbanchaserdl.R.id.home_button).performClick();
        // The home button reloads the root page with _from=globalheader_sdk added.
        assertEquals(server.url() + "/?_from=globalheader_sdk", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "ngcore:///can_launch?url=nosuchapp%3A%2F%2Fx");
        assertEquals("javascript:can_launch(0);", shadowOf(page).getLastLoadedUrl());
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "file:///sdcard/update.apk");
        // A file link is handed to the system as an ACTION_VIEW intent instead of being loaded in
        // the page.
        assertEquals(Intent.ACTION_VIEW, shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
        Bundle score = new Bundle();
        // OPEN_URL 8 with SCORE "120", sent through newIntent, loads a page whose query ends with
        // score=120, an empty score_str and _from=api.
        score.putInt("OPEN_URL", 8);
        score.putString("SCORE", "120");
        portal.newIntent(new Intent().putExtra("RALNEVAN_API_CALL", score));
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("&score=120&score_str=&_from=api"));
        // An out command with a url finishes the portal activity.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "ngcore:///out?url=ralnevan-cn-game1%3A%2F%2Fback");
        assertTrue(portal.get().isFinishing());
    }
}
