/*
 * Builds the menu bar on a signed-in activity and checks which portal pages its items open and how
 * the icon shows and hides it. menu() signs in, adds the default items, sets the root layout as
 * the activity's content and keeps the items row. click then presses an item there and returns the
 * launch_url of the portal activity it started. Buttons registered on the test server exercise the
 * fetched list, its item count in each orientation, and a refresh while the fetch is running.
 * MenuView keeps static state (buttonList, fetchThread, handlerRef), so releaseMenu calls release
 * after each test that left a handler.
 */
package com.ralnevan.android.cn.menu;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.oblaza.urbanchaserdl.R;
import com.ralnevan.android.RalnevanActivity;
import com.ralnevan.android.SdkTestBase;
import com.ralnevan.standin.RalnevanCore;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** The portal menu bar over the game, as the game shows it after sign-in. */
@RunWith(RobolectricTestRunner.class)
public class MenuViewTest extends SdkTestBase {
    private LinearLayout items;

    private MenuView menu() throws Exception {
        signedIn();
        MenuView menu = new MenuView(activity);
        menu.addDefaultItems();
        activity.setContentView(menu.getRootLayout());
        // The row that holds the item views. click and the count checks read from it.
        items = activity.findViewById(R.id.linearLayout2);
        return menu;
    }

    /** Clicks the item's button and returns the portal page that opens. */
    private String click(int item) {
        items.getChildAt(item).findViewById(R.id.menu_item_btn).performClick();
        Intent portal = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(RalnevanActivity.class.getName(), portal.getComponent().getClassName());
        return portal.getBundleExtra("RALNEVAN_API_CALL").getString("launch_url");
    }

    @Test
    public void defaultItemsOpenTheirPortalPagesAndTheIconTogglesTheBar() throws Exception {
        menu();
        String user = RalnevanCore.get().getUserId();
        assertEquals(3, items.getChildCount());
        // Every default page carries the signed-in id as both u and user_id. The game top page
        // also carries gid=game1.
        assertEquals(server.url() + "/_game_top?frm=game&u=" + user + "&gid=game1&user_id=" + user, click(0));
        assertEquals(server.url() + "/_mm_list?frm=game&u=" + user + "&user_id=" + user, click(1));
        assertEquals(server.url() + "/_coin_hist?u=" + user + "&user_id=" + user, click(2));

        View bar = activity.findViewById(R.id.includemenu);
        // The bar starts hidden. The icon click shows it and hides the icon, and the back button
        // reverses both.
        assertEquals(View.INVISIBLE, bar.getVisibility());
        activity.findViewById(R.id.btn_mobageicon).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // the bar slides in
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_mobageicon).getVisibility());
        activity.findViewById(R.id.btn_bar_back).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(View.INVISIBLE, bar.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_mobageicon).getVisibility());
    }

    @Test
    public void fetchedButtonListReplacesTheItems() throws Exception {
        for (int i = 1; i <= 6; i++) { // the third names the game's own drawable, without an extension
            server.portal.addButton("game1", "b" + i, "/_page" + i + "?", i == 3 ? "ralnevan_bar_game" : "img" + i + ".png");
        }
        server.portal.addButton("game1", "b7", "/_page7?", "gone"); // an image the server does not have
        MenuView menu = menu();
        // Starts the fetch in the background. settle then waits until the menu reports it has been
        // built.
        MenuView.loadButtonList("game1", "dev", "1.0", "1");
        settle(menu::isMenuBuilt);
        assertEquals(5, items.getChildCount()); // portrait: the first five
        ImageButton first = items.getChildAt(0).findViewById(R.id.menu_item_btn);
        assertEquals(24, ((BitmapDrawable) first.getDrawable()).getBitmap().getWidth()); // fetched from the server
        assertNotNull(MenuView.buttonList.get(2).getImage()); // the game's own drawable
        String user = RalnevanCore.get().getUserId();
        assertEquals(server.url() + "/_page1?u=" + user + "&user_id=" + user, click(0));

        Configuration landscape = new Configuration();
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        menu.onConfigurationChanged(landscape);
        assertEquals(8, items.getChildCount()); // all seven, and an empty place
        assertEquals(View.INVISIBLE, items.getChildAt(7).getVisibility());
        // In landscape, item index 5 is the sixth button, so it opens page 6.
        assertEquals(server.url() + "/_page6?u=" + user + "&user_id=" + user, click(5));
    }

    @Test
    public void menuRefreshedWhileTheListIsFetchedIsBuiltFromAllOfIt() throws Exception {
        for (int i = 1; i <= 5; i++) {
            server.portal.addButton("game1", "b" + i, "/_page" + i + "?", "img" + i + ".png");
        }
        MenuView menu = menu();
        MenuView.loadButtonList("game1", "dev", "1.0", "1");
        // Spins until the list is set or the fetch thread has ended, so the refresh below comes
        // while the fetch is still running.
        while (MenuView.buttonList == null && MenuView.fetchThread.isAlive()) {
            Thread.yield(); // the images are still being fetched
        }
        menu.updateMessageIcon(Configuration.ORIENTATION_PORTRAIT); // a new message meanwhile
        settle(() -> !MenuView.fetchThread.isAlive());
        // The fifth item being visible shows that the menu was built from all five fetched
        // buttons, not from a partial list.
        assertEquals(View.VISIBLE, items.getChildAt(4).getVisibility());
    }

    @After
    public void releaseMenu() {
        // release is called only when a handler reference was set.
        if (MenuView.handlerRef != null) {
            MenuView.release();
        }
    }
}
