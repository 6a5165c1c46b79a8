/*
 * Builds and drives a sliding menu bar: a collapsed icon button toggles a bar of link buttons,
 * first filled with default entries and later rebuilt from a button list fetched from the portal
 * on a background thread. The fetch thread publishes the list into the static buttonList and posts
 * message 19 through the weakly held handler, whose MenuHandler then builds the bar on the thread
 * that constructed the view. Other callers change visibility or the message icon only by posting
 * messages to that handler. The expected order is the constructor, then addDefaultItems, then
 * refreshMenu or onConfigurationChanged, and release at shutdown to recycle bitmaps and drop the
 * static state.
 */
package com.ralnevan.android.cn.menu;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.ralnevan.android.Platform;
import com.ralnevan.android.core.CnEnvironment;
import com.ralnevan.android.core.CnResourceLocator;
import com.ralnevan.android.core.CnUrlLauncher;
import com.ralnevan.android.notification.ImageDownloader;
import com.ralnevan.android.notification.NotificationHandler;
import com.ralnevan.android.utils.Log2;

import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Class for creating and maintaining the menu view.
 */

public final class MenuView {

	/**
	 * The no-argument Handler constructor binds to the constructing thread's Looper, so MenuView
	 * must be created on a Looper thread, normally the main one. The what codes below must match
	 * the ones posted by the sender methods further down.
	 */
	final class MenuHandler extends Handler {
		@Override
		public final void handleMessage(Message message) {
			switch (message.what) {
			case 18: // reset the message icon
				messageButton
						.setImageResource(messageIds[messageIndex]);
				break;
			case 19: // button list fetched
				// Message 19 arrives after every successful fetch, but the bar is built only once;
				// later lists replace buttonList without redrawing the bar.
				if (!isMenuBuilt()) {
					refreshMenu(
							context.getResources()
									.getConfiguration().orientation);
				}
				NotificationHandler.getInstance().scheduleNow();
				break;
			case 20: // hide menu
				hideMenu();
				break;
			case 220: // show menu
				showMenu();
				break;
			case 320: // menu view visibility
				// arg1 carries a View visibility constant from setMenuVisibility; the view is then
				// invalidated and laid out again so the change shows at once.
				getMenuView().setVisibility(message.arg1);
				getMenuView().invalidate();
				getMenuView().requestLayout();
				break;
			case 6655: // bar button visibility
				if (getBarButton() != null) {
					getBarButton()
							.setVisibility(message.arg1);
					Log2.info("TAG", "::::::TO:::" + message.arg1);
				}
				break;
			default:
				break;
			}
			super.handleMessage(message);
		}
	}

	/**
	 * Opens the URL stored in the clicked view's tag with the user id appended twice, so each tag
	 * must already end in '?' or '&'. For example, tag "/_coin_hist?" and user 42 give
	 * "/_coin_hist?u=42&user_id=42".
	 */
	private final class LinkClickListener implements View.OnClickListener {
		/**
		 * Event handling of menu button
		 */
		@Override
		public final void onClick(View v) {
			CnUrlLauncher.startUrlInNewTask(CnEnvironment.activity
					.getApplicationContext(),
					v.getTag().toString()
							+ "u="
							+ Platform.getInstance().getUserId()
							+ "&user_id="
							+ Platform.getInstance().getUserId());
		}
	}

	/**
	 * Shared by the collapsed icon and the bar's back button, it tells them apart by view id: the
	 * icon shows the bar and the back button hides it.
	 */
	private final class ToggleClickListener implements View.OnClickListener {
		/**
		 * Event handling of ralnevan button, toggle menu
		 */
		private int homeId = CnResourceLocator.getInstance().idType
				.getResourceId("btn_mobageicon");
		private int backId = CnResourceLocator.getInstance().idType
				.getResourceId("btn_bar_back");

		@Override
		public final void onClick(View v) {
			int id = v.getId();
			if (id == homeId) {
				showMenu();
			} else if (id == backId) {
				hideMenu();
			}
		}
	}

	/**
	 * list of button items
	 */
	public static volatile ArrayList<MenuButtonItem> buttonList = null;
	public static Thread fetchThread; /* used to fetch the button list */
	/**
	 * Unread-message level used to index messageIds; it must stay within 0 to 10, and clicking the
	 * message button resets it to 0.
	 */
	public static int messageIndex = 0;
	/**
	 * Static so that requestMessageReset and the fetch thread can reach the newest view's handler;
	 * weak so that they don't keep that handler alive. Each constructor repoints it.
	 */
	public static WeakReference<Handler> handlerRef;
	/**
	 * Eleven message icons; messageIndex picks the one the message button shows, and index 0 is
	 * the same drawable that addDefaultItems shows.
	 */
	private static final int[] messageIds = new int[] {
			CnResourceLocator.getInstance().drawableType.getResourceId("ralnevan_bar_message"),
			CnResourceLocator.getInstance().drawableType.getResourceId("ralnevan_bar_message_01"),
			CnResourceLocator.getInstance().drawableType.getResourceId("ralnevan_bar_message_02"),
			CnResourceLocator.getInstance().drawableType.getResourceId("ralnevan_bar_message_03"),
			CnResourceLocator.getInstance().drawableType.getResourceId("ralnevan_bar_message_04"),
			CnResourceLocator.getInstance().drawableType.getResourceId("ralnevan_bar_message_05"),
			CnResourceLocator.getInstance().drawableType.getResourceId("ralnevan_bar_message_06"),
			CnResourceLocator.getInstance().drawableType.getResourceId("ralnevan_bar_message_07"),
			CnResourceLocator.getInstance().drawableType.getResourceId("ralnevan_bar_message_08"),
			CnResourceLocator.getInstance().drawableType.getResourceId("ralnevan_bar_message_09"),
			CnResourceLocator.getInstance().drawableType.getResourceId("ralnevan_bar_message_99") };

	private Context context;
	private FrameLayout rootLayout;
	private LinearLayout barLayout;
	private View menuView;
	private Button iconButton;
	private ImageButton barButton;
	private ImageButton backButton;
	private ImageButton gameButton;
	private ImageButton messageButton;
	private LinearLayout menuContainer;
	public Handler handler;
	private int slideOutAnim;
	private int slideInAnim;

	/**
	 * Set once the bar has been rebuilt from buttonList; refreshMenu does nothing after that, so
	 * the bar is built at most once per view.
	 */
	private boolean listBuilt = false;
	private LayoutInflater inflater = null;

	/**
	 * Inflates the menu layout and starts with the bar hidden and the icon showing. menuView is
	 * attached to rootLayout only by addDefaultItems.
	 */
	public MenuView(Context context) {
		this.context = context;
		handler = new MenuHandler();
		// Each new view replaces the static reference, so messages from the fetch thread reach
		// only the latest view.
		handlerRef = new WeakReference<Handler>(handler);
		rootLayout = new FrameLayout(context);
		rootLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		CnResourceLocator resourceLocator = CnResourceLocator.getInstance();
		menuView = (LinearLayout) inflater.inflate(
				resourceLocator.layoutType.getResourceId("mobagemenu"), null, false);
		barLayout = (LinearLayout) menuView.findViewById(resourceLocator.idType
				.getResourceId("includemenu"));
		// INVISIBLE rather than GONE keeps the bar's space in the layout; hideMenu returns the bar
		// to this state.
		barLayout.setVisibility(View.INVISIBLE);
		backButton = (ImageButton) barLayout
				.findViewById(resourceLocator.idType.getResourceId("btn_bar_back"));
		backButton.setOnClickListener(new ToggleClickListener());
		iconButton = (Button) menuView.findViewById(resourceLocator.idType
				.getResourceId("btn_mobageicon"));
		iconButton.setOnClickListener(new ToggleClickListener());
		slideOutAnim = resourceLocator.animType.getResourceId("slide_left_out");
		slideInAnim = resourceLocator.animType.getResourceId("slide_left_in");
	}

	/**
	 * Starts one fetch thread per call. The four ids become query parameters joined in HashMap
	 * iteration order, for example "version=2&app_id=7&..." once the leading '&' is stripped, with
	 * no fixed order.
	 */
	public static void loadButtonList(String appId, String devId,
			String version, String affCode) {
		final Map<String, String> params = new HashMap<String, String>();
		params.put("app_id", appId);
		params.put("dev_id", devId);
		params.put("version", version);
		params.put("aff_code", affCode);
		// fetchThread keeps only the latest thread, and that is the one release interrupts.
		fetchThread = new Thread() {
			public void run() {
				try {
					String raw = "";
					if (params == null || params.isEmpty()) {
						// do nothing
					} else {
						Set<Map.Entry<String, String>> entries = params.entrySet();
						for (Map.Entry<String, String> entry : entries) {
							raw += "&" + entry.getKey() + "="
									+ entry.getValue();
						}
						if (raw.length() > 0) {
							raw = raw.substring(1); // strip first '&'
						}
					}
					String endpoint = portalHost() + "/_api_get_button_list?" + raw;
					URL url = new URL(endpoint);
					HttpURLConnection urlConnection = (HttpURLConnection) url
							.openConnection();
					// Only the connect step is bounded, at 6 seconds; no read timeout is set here.
					urlConnection.setConnectTimeout(6000);
					int status = urlConnection.getResponseCode();
					// A non-200 status leaves this non-JSON text, so the JSONObject below throws
					// and the catch logs the failure with buttonList unchanged.
					String response = "request failed";
					if (status == 200) {
						InputStream in = urlConnection.getInputStream();
						byte[] rawResponse = IoUtils.readAllBytes(in);
						response = new String(rawResponse, "UTF-8");
					}
					urlConnection.disconnect();
					JSONObject resp = new JSONObject(response);
					// getInt throws when "updated" is missing, which also ends in the catch.
					int updated = resp.getInt("updated");
					// if updated
					if (updated == 1) {
						JSONArray list = resp.getJSONArray("button_list");
						// filled aside, so that the menu is never built from part of it
						ArrayList<MenuButtonItem> items = new ArrayList<MenuButtonItem>();
						CnResourceLocator locator = CnResourceLocator
								.getInstance();
						for (int i = 0; i < list.length(); i++) {
							JSONObject obj = list.getJSONObject(i);
							MenuButtonItem b = new MenuButtonItem();
							b.setId(obj.getString("id"));
							b.setLinkUrl(obj.getString("link_url"));
							// When the base name of image_url matches a bundled drawable, for
							// example "/img/btn_game.png" and a drawable named btn_game, the
							// bitmap is decoded locally. Otherwise it is downloaded here, on the
							// fetch thread.
							if (locator.drawableType.getResourceId(IoUtils
									.getBaseName(obj.getString("image_url"))) != -1) {
								b.setImage(BitmapFactory.decodeResource(
										CnEnvironment.activity.getResources(),
										locator.drawableType
												.getResourceId(IoUtils.getBaseName(obj
														.getString("image_url")))));
							} else {
								b.setImage(ImageDownloader
										.downloadBitmap(obj
												.getString("image_url")));
							}
							items.add(b);
						}
						buttonList = items;
						// The handler is gone if its view was collected; the list is then stored,
						// but nothing is built until refreshMenu is called.
						Handler handler = handlerRef.get();
						if (handler != null) {
							handler.sendEmptyMessage(19);
						}
					} else {
						// Any other "updated" value clears the list, so a later refreshMenu leaves
						// the current bar as it is.
						buttonList = null;
					}
				} catch (Exception e) {
					Log2.error("MenuView", "button list fetch failed", e);
				}
			}
		};
		fetchThread.start();

	}

	/**
	 * Initialize menu with default items.
	 */
	public final void addDefaultItems() {
		// Adds three fixed entries (game, messages, coin history) and then attaches menuView to
		// rootLayout. A second call throws because menuView already has a parent, so it runs once
		// per view.
		CnResourceLocator locator = CnResourceLocator.getInstance();
		menuContainer = (LinearLayout) barLayout.findViewById(locator.idType
				.getResourceId("linearLayout2"));

		LinearLayout gameItem = (LinearLayout) inflater.inflate(
				locator.layoutType.getResourceId("ralnevan_menu_item"), null, false);
		gameButton = (ImageButton) gameItem.findViewById(locator.idType
				.getResourceId("menu_item_btn"));

		// The game entry uses its own listener rather than LinkClickListener, and it appends the
		// game id as gid along with u and user_id.
		gameButton.setTag(portalHost() + "/_game_top?frm=game&");
		gameButton.setOnClickListener(new View.OnClickListener() {
			/**
			 * Event handling of menu button
			 */
			@Override
			public final void onClick(View v) {
				CnUrlLauncher.startUrlInNewTask(context, v.getTag().toString()
						+ "u=" + Platform.getInstance().getUserId() + "&gid="
						+ Platform.getInstance().getGameId() + "&user_id="
						+ Platform.getInstance().getUserId());
			}
		});
		gameButton.setImageResource(locator.drawableType
				.getResourceId("ralnevan_bar_game"));
		menuContainer.addView(gameItem);

		LinearLayout messageItem = (LinearLayout) inflater.inflate(
				locator.layoutType.getResourceId("ralnevan_menu_item"), null, false);
		messageButton = (ImageButton) messageItem.findViewById(locator.idType
				.getResourceId("menu_item_btn"));
		messageButton.setTag(portalHost() + "/_mm_list?frm=game&");
		messageButton.setOnClickListener(new LinkClickListener());
		messageButton.setImageResource(locator.drawableType
				.getResourceId("ralnevan_bar_message"));
		menuContainer.addView(messageItem);

		LinearLayout coinItem = (LinearLayout) inflater.inflate(
				locator.layoutType.getResourceId("ralnevan_menu_item"), null, false);
		ImageButton coinButton = (ImageButton) coinItem.findViewById(locator.idType
				.getResourceId("menu_item_btn"));
		coinButton.setOnClickListener(new LinkClickListener());
		coinButton.setImageResource(locator.drawableType
				.getResourceId("ralnevan_bar_recharge"));
		// Ends in '?' because LinkClickListener appends "u=..." directly.
		coinButton.setTag(portalHost() + "/_coin_hist?");
		menuContainer.addView(coinItem);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rootLayout.addView(menuView, params);
	}

	/**
	 * Rebuilds the bar from buttonList once, replacing the default items, and does nothing while
	 * the list is null. For example, landscape with 3 buttons adds them plus 5 invisible fillers,
	 * and portrait with 7 buttons adds only the first 5.
	 */
	public final void refreshMenu(int orientation) {
		if (buttonList != null && !listBuilt) {

			// Logic here:
			// 1. In landscape mode display all buttons, at least 8
			// 2. In portrait mode display at most 5 buttons, at least 5
			// 3. Missing places are filled with invisible views

			CnResourceLocator locator = CnResourceLocator.getInstance();
			menuContainer = (LinearLayout) barLayout.findViewById(locator.idType
					.getResourceId("linearLayout2"));

			if (buttonList != null) {
				// Clears the default entries from addDefaultItems; addButtonItem(1) assigns a new
				// messageButton.
				menuContainer.removeAllViews();

				if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (buttonList.size() >= 8) {
						for (int i = 0; i < buttonList.size(); i++) {
							addButtonItem(i);
						}
					} else {
						for (int i = 0; i < buttonList.size(); i++) {
							addButtonItem(i);
						}

						// Invisible fillers get the same weight as real items, so with fewer than
						// 8 buttons each button still takes an eighth of the bar.
						for (int i = 0; i < 8 - buttonList.size(); i++) {
							LinearLayout view = (LinearLayout) inflater
									.inflate(locator.layoutType
											.getResourceId("ralnevan_menu_item"), null, false);
							view.setLayoutParams(new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT, 1.0f));
							view.setVisibility(View.INVISIBLE);
							menuContainer.addView(view);
						}
					}
				} else {
					// in portrait mode
					if (buttonList.size() < 5) {
						for (int i = 0; i < buttonList.size(); i++) {
							addButtonItem(i);
						}

						for (int i = 0; i < 5 - buttonList.size(); i++) {
							LinearLayout view = (LinearLayout) inflater
									.inflate(locator.layoutType
											.getResourceId("ralnevan_menu_item"), null, false);
							view.setLayoutParams(new LinearLayout.LayoutParams(
									LayoutParams.MATCH_PARENT,
									LayoutParams.WRAP_CONTENT, 1.0f));
							view.setVisibility(View.INVISIBLE);
							menuContainer.addView(view);
						}
					} else {
						// Portrait shows only the first five; onConfigurationChanged adds the rest
						// on rotation to landscape.
						for (int i = 0; i < 5; i++) {
							addButtonItem(i);
						}
					}
				}
			}

			listBuilt = true;

		}
	}

	/**
	 * Requests the message indicator icon to be refreshed.
	 */
	public static void requestMessageReset() {
		// Only posts message 18, so it can be called from any thread. handlerRef must be non-null,
		// so this can't run after release until a new MenuView exists.
		Handler handler = handlerRef.get();
		if (handler != null) {
			handler.sendEmptyMessage(18);
		}
	}

	/**
	 * Indices 0 and 1 have fixed roles: 0 replaces gameButton, and 1 becomes the message button,
	 * whose icon follows messageIndex instead of the server image. All other indices are plain
	 * link buttons.
	 */
	private void addButtonItem(int i) {
		CnResourceLocator locator = CnResourceLocator.getInstance();
		switch (i) {
		case 0:
			LinearLayout gameItem = (LinearLayout) inflater.inflate(locator.layoutType
					.getResourceId("ralnevan_menu_item"), null);
			gameButton = (ImageButton) gameItem.findViewById(locator.idType
					.getResourceId("menu_item_btn"));
			gameButton.setOnClickListener(new LinkClickListener());
			gameButton.setImageBitmap(buttonList.get(i).getImage());
			gameButton.setTag(buttonList.get(i).getLinkUrl());
			gameItem.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, 1.0f));
			menuContainer.addView(gameItem);
			break;
		case 1:
			LinearLayout message = (LinearLayout) inflater.inflate(locator.layoutType
					.getResourceId("ralnevan_menu_item"), null, false);
			messageButton = (ImageButton) message.findViewById(locator.idType
					.getResourceId("menu_item_btn"));
			messageButton.setOnClickListener(new View.OnClickListener() {
				/**
				 * Event handling of menu button
				 */
				@Override
				public final void onClick(View v) {
					CnUrlLauncher
							.startUrlInNewTask(CnEnvironment.activity
									.getApplicationContext(), v.getTag()
									.toString()
									+ "u="
									+ Platform.getInstance().getUserId()
									+ "&user_id="
									+ Platform.getInstance().getUserId());

					// Opening the link resets the shared index to 0 and shows the first icon.
					messageIndex = 0;
					messageButton.setImageResource(messageIds[messageIndex]);
				}
			});
			// This item's server image is not used; the icon shows the current message level.
			messageButton.setImageResource(messageIds[messageIndex]);
			messageButton.setTag(buttonList.get(i).getLinkUrl());
			message.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, 1.0f));
			menuContainer.addView(message);
			break;
		default:
			LinearLayout view = (LinearLayout) inflater.inflate(locator.layoutType.getResourceId("ralnevan_menu_item"),
					null, false);
			ImageButton v = (ImageButton) view.findViewById(locator.idType
					.getResourceId("menu_item_btn"));
			v.setOnClickListener(new LinkClickListener());
			v.setImageBitmap(buttonList.get(i).getImage());
			v.setTag(buttonList.get(i).getLinkUrl());
			view.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT, 1.0f));
			menuContainer.addView(view);
			break;
		}
	}

	/**
	 * Needs messageButton to exist, which addDefaultItems sets, or a built list of at least two
	 * buttons.
	 */
	public final void updateMessageIcon(int orientation) {
		refreshMenu(orientation); // refresh menu first in case it has not been
									// built
		messageButton.setImageResource(messageIds[messageIndex]);
	}

	/**
	 * Animates only while the bar is on screen; at the end the bar becomes INVISIBLE and the icon
	 * returns, the reverse of showMenu.
	 */
	public final void hideMenu() {
		if (barLayout.isShown()) {
			Animation anim = AnimationUtils.loadAnimation(CnEnvironment.activity
					.getApplicationContext(), slideOutAnim);
			anim.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public final void onAnimationEnd(Animation arg0) {
					barLayout.setVisibility(View.INVISIBLE);
					iconButton.setVisibility(View.VISIBLE);
				}

				@Override
				public final void onAnimationRepeat(Animation arg0) {

				}

				@Override
				public final void onAnimationStart(Animation arg0) {

				}
			});
			barLayout.startAnimation(anim);
		}
	}

	/**
	 * Always animates; onAnimationStart swaps the icon out and the bar in, so the slide-in is
	 * visible from its first frame.
	 */
	public final void showMenu() {
		Animation anim = AnimationUtils.loadAnimation(CnEnvironment.activity
				.getApplicationContext(), slideInAnim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public final void onAnimationEnd(Animation arg0) {

			}

			@Override
			public final void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public final void onAnimationStart(Animation arg0) {
				iconButton.setVisibility(View.GONE);
				barLayout.setVisibility(View.VISIBLE);
			}
		});
		barLayout.startAnimation(anim);
	}

	/**
	 * Trims or pads the built bar on rotation without rebuilding it. Example: with 10 buttons,
	 * portrait keeps 5 children, and landscape then adds buttons 5 to 9 for 10 children and no
	 * fillers. With 3 buttons and 2 fillers in portrait, landscape adds 3 more fillers to reach 8.
	 */
	public final void onConfigurationChanged(Configuration newConfig) {

		if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (menuContainer.getChildCount() > 5) {
				// remove extra elements
				for (int i = menuContainer.getChildCount() - 1; i > 4; i--) {
					menuContainer.removeViewAt(i);
				}
			}
		}
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// add back removed elements if any
			CnResourceLocator locator = CnResourceLocator.getInstance();
			if (buttonList != null && buttonList.size() > 5) {
				// Re-adding starts at the current child count, so it assumes the existing children
				// are buttons 0 onward, in order.
				if (menuContainer.getChildCount() <= 5) {
					for (int i = menuContainer.getChildCount(); i < buttonList
							.size(); i++) {
						LinearLayout view = (LinearLayout) inflater.inflate(locator.layoutType
								.getResourceId("ralnevan_menu_item"), null, false);
						ImageButton v = (ImageButton) view
								.findViewById(locator.idType
										.getResourceId("menu_item_btn"));
						// Re-added items have index 5 and up, so a plain LinkClickListener matches
						// what addButtonItem gives them.
						v.setOnClickListener(new LinkClickListener());
						v
								.setImageBitmap(buttonList.get(i).getImage());
						v.setTag(buttonList.get(i).getLinkUrl());
						view.setLayoutParams(new LinearLayout.LayoutParams(
								LayoutParams.MATCH_PARENT,
								LayoutParams.WRAP_CONTENT, 1.0f));
						menuContainer.addView(view);
					}
				}
			}
			if (menuContainer.getChildCount() < 8) {
				int missing = 8 - menuContainer.getChildCount();
				for (int i = 0; i < missing; i++) {
					LinearLayout view = (LinearLayout) inflater.inflate(locator.layoutType
							.getResourceId("ralnevan_menu_item"), null, false);
					view.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT, 1.0f));
					view.setVisibility(View.INVISIBLE);
					menuContainer.addView(view);
				}
			}
		}
	}

	/** The portal host; the system property ralnevan.server.url points it at another server. */
	private static String portalHost() {
		return System.getProperty("ralnevan.server.url", "http://portal.example");
	}

	public final FrameLayout getRootLayout() {
		return rootLayout;
	}

	public final LayoutInflater getInflater() {
		return inflater;
	}

	public final View getMenuView() {
		return menuView;
	}

	public final ImageButton getBarButton() {
		return barButton;
	}

	public final boolean isMenuBuilt() {
		return listBuilt;
	}

	/**
	 * Posts message 6655 so that callers on other threads can change the bar button; the handler
	 * applies it only when a bar button is set.
	 */
	public final void setBarButtonVisibility(int visibility) {
		Message msg = new Message();
		msg.what = 6655;
		Log2.info("TAG", "::::::FROM:::" + visibility);
		msg.arg1 = visibility;

		handler.sendMessage(msg);
	}

	/**
	 * Posted as message 320 with arg1 as the visibility, and applied on the handler's thread.
	 */
	public final void setMenuVisibility(int visibility) {
		Message msg = new Message();
		msg.what = 320;
		msg.arg1 = visibility;

		handler.sendMessage(msg);
	}

	/**
	 * Hides the bar one second later through message 20; a requestShowMenu sent in between does
	 * not cancel it.
	 */
	public final void scheduleHideMenu() {
		handler.sendEmptyMessageDelayed(20, 1000L);
	}

	public final void requestShowMenu() {
		handler.sendEmptyMessage(220);
	}

	/**
	 * Interrupts the running fetch, recycles every decoded bitmap, empties the list and drops the
	 * handler reference. The menu must no longer draw these bitmaps, and requestMessageReset needs
	 * a new MenuView afterwards.
	 */
	public final static void release() {
		if (fetchThread != null && fetchThread.isAlive()) {
			fetchThread.interrupt();
		}
		fetchThread = null;
		if (buttonList != null) {
			int len = buttonList.size();
			for (int i = 0; i < len; ++i) {
				if (buttonList.get(i).getImage() != null) { // null: its download failed
					buttonList.get(i).getImage().recycle();
				}
			}
			buttonList.clear();
			buttonList = null;
		}
		handlerRef.clear();
		handlerRef = null;
	}

}
