/*
 * Keeps the SDK's process-wide device and app state and passes Android lifecycle events to native
 * code. init must run first: it records the activity and game id, derives a device id, operator
 * name and version code, creates the listener map, and picks a region platform for JP or CN. Most
 * other calls build a small JSON request whose method field is a JNIProxy.NativeFunctions ordinal
 * and pass it to JNIProxy.callNative; failures are logged instead of thrown. Listeners are tracked
 * by the token that native code returns and by their CallbackRegistry index. A built-in timer can
 * drive Ralnevan.tick while the activity is resumed.
 */
package com.ralnevan.android;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.ralnevan.android.Ralnevan.MarketCode;
import com.ralnevan.android.Ralnevan.PlatformListener;
import com.ralnevan.android.Ralnevan.Region;
import com.ralnevan.android.core.CnPlatform;
import com.ralnevan.android.jp.PortalPlatform;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.common.Service.OnDialogComplete;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.Log2;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public final class Platform {
    /**
     * Created lazily on the first getInstance call; every caller shares this one object and its
     * fields.
     */
    private static Platform instance = null;

    public static Platform getInstance() {
        if (instance == null) {
            instance = new Platform();
        }
        return instance;
    }

    public static interface RegionPlatform {
        public void stop();
        public void restart();
        public void setVisible(boolean visible);
        public void showDialog(OnDialogComplete callback) throws SDKException;
        public void showDialogAt(String path, OnDialogComplete callback) throws SDKException;
        public void showDialogWithParams(String paymentMethod, String productTitle, String productPrice, OnDialogComplete callback);
    }

    private Activity activity;
    /**
     * Only init sets this, and only for JP and CN. For any other region it stays null, and
     * setDialogVisible is the only method that checks for that before delegating.
     */
    private RegionPlatform regionPlatform;

    private String gameId;
    private String deviceId;
    private String networkOperator;
    private String sdkVersion;
    private String userId;
    private MarketCode marketCode = MarketCode.RALNEVAN;
    /**
     * Created by init, so addPlatformListener, removePlatformListener and notifySplashComplete
     * need init to have run. It maps each listener to the token string returned by native code.
     */
    HashMap<PlatformListener, String> listenerTokens;
    /**
     * Maps each listener to its CallbackRegistry index as a string, which is the request_id sent
     * again on removal.
     */
    private final HashMap<PlatformListener, String> listenerIds = new HashMap<PlatformListener, String>();

    private boolean ready;
    private int appVersionCode;

    private int splashLayoutId;
    private int closeDrawableId;
    private int coinBlueDrawableId;
    private int coinWhiteDrawableId;
    private int marketXmlId;

    /**
     * Stores resource ids supplied from inside the package; until this runs, each getter returns
     * 0.
     */
    final void setIds(int splashLayoutId, int closeDrawableId, int coinBlueDrawableId, int coinWhiteDrawableId, int marketXmlId) {
        this.splashLayoutId = splashLayoutId;
        this.closeDrawableId = closeDrawableId;
        this.coinBlueDrawableId = coinBlueDrawableId;
        this.coinWhiteDrawableId = coinWhiteDrawableId;
        this.marketXmlId = marketXmlId;
    }

    public final int getSplashLayoutId() {
        return splashLayoutId;
    }

    public final int getCloseDrawableId() {
        return closeDrawableId;
    }

    public final int getCoinWhiteDrawableId() {
        return coinWhiteDrawableId;
    }

    public final void init(Activity activity, String gameId, Region region)
            throws NameNotFoundException, ClassNotFoundException,
            XmlPullParserException, IOException {
        this.activity = activity;

        this.gameId = gameId;

        // Prefers the telephony device id, then the Wi-Fi MAC address, then a fixed literal, so
        // deviceId is non-null once init has run.
        String deviceId = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        if (deviceId != null) {
            this.deviceId = deviceId;
        } else {
            String sMAC = ((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getMacAddress();
            if (sMAC != null) {
                this.deviceId = sMAC;
            } else {
                Log2.error("Platform", "device has no Telephony or Wifi id");

                this.deviceId = "DEAD-BEEF";
            }
        }

        // An operator name that is null or of length zero is stored as unknown, so callers never
        // see an empty value.
        String networkOperator = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).getNetworkOperatorName();
        if ((networkOperator == null) || (networkOperator.length() <= 0)) {
            this.networkOperator = "unknown";
        } else {
            this.networkOperator = networkOperator;
        }

        String packageName = activity.getPackageName();
        Log2.debug("Platform", "calcAppVersion:Application's package name=" + packageName);

        // If the package cannot be found, the error is only logged and appVersionCode keeps its
        // previous value, which is 0 on a first init.
        try {
        	PackageInfo packageInfo = activity.getPackageManager()
        			.getPackageInfo(packageName, PackageManager.GET_META_DATA);
            this.appVersionCode = packageInfo.versionCode;
        } catch (NameNotFoundException e) {
            Log2.info("Platform", "AppVersion error:" + packageName, e);
        }
        Log2.debug("Platform", "calcAppVersion:Application version=" + this.appVersionCode);

        // init always resets the market code to RALNEVAN, the same value the field starts with.
        this.marketCode = MarketCode.RALNEVAN;

        // A fresh map on each init drops the tokens of listeners added earlier, while listenerIds
        // keeps its entries.
        this.listenerTokens = new HashMap<PlatformListener, String>();

        switch (region) {
        case JP:
        	this.regionPlatform = new PortalPlatform(activity);
        	break;
        case CN:
        	this.regionPlatform = new CnPlatform(activity);
        	break;
        default:
        	break;
        }

        // init leaves the platform not ready; setReady must be called afterwards for isReady to
        // return true.
        ready = false;
    }

    /**
     * Marks the platform as ready.
     */
    public final void setReady() {
        ready = true;
    }

    /**
     * Whether the platform has been marked ready.
     */
    public final boolean isReady() {
        return ready;
    }

    public final String getGameId() {
        return gameId;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final String getNetworkOperator() {
        return networkOperator;
    }

    public final String getSdkVersion() {
        // The version is fetched from native code once and then cached. If the call throws,
        // sdkVersion stays null and the next call tries again.
        if (sdkVersion == null) {
            try {
                JSONObject jo = new JSONObject();
                jo.put("method", JNIProxy.NativeFunctions.GET_SDK_VERSION.ordinal());
                sdkVersion = JNIProxy.callNative(jo.toString());
            } catch (Exception e) {
				Log2.info("Platform", "json serialize error:", e);
			}
        }
        return sdkVersion;
    }

    public final int getAppVersionCode() {
        return appVersionCode;
    }

    /**
     * インスタンスを登録します.
     *
     * @param listener Application specific client delegate
     * @throws IllegalArgumentException if listener is null
     */
    public final void addPlatformListener(final PlatformListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener is null.");
        }
        // The registry index is sent as the request_id string, so index 3 goes out as "3", and the
        // same string is kept in listenerIds for removal.
        int index = CallbackRegistry.getInstance().register(listener);
        Log2.debug("Platform", "listener index:" + index);
        try {
            JSONObject jo = new JSONObject();
            jo.put("request_id", Integer.toString(index));
            jo.put("method", JNIProxy.NativeFunctions.ADD_PLATFORM_LISTENER.ordinal());
            Log2.verbose("Platform", "calling native function:" + jo.toString());
            // Native code returns a token for the listener, which is stored and later sent back as
            // pointer on removal. Adding the same listener again replaces both stored values.
            String pointer = JNIProxy.callNative(jo.toString());
            this.listenerTokens.put(listener, pointer);
            this.listenerIds.put(listener, Integer.toString(index));
        } catch (Exception e) {
            Log2.error("Platform", "json serialize error:" + e.getMessage());
        }
    }

    /**
     * 登録したインスタンス破棄します.
     * @param listener 登録済のListenerインスタンス
     */
    public final void removePlatformListener(final PlatformListener listener) {
        try {
            // A listener that was never added, or was already removed, yields null here, and
            // nothing else happens.
            String pointer = this.listenerTokens.remove(listener);
            if (pointer != null) {
	            String index = this.listenerIds.remove(listener);
	            Log2.debug("Platform", "listener index:" + index);
	            // The registry entry is removed before native code is told, using the same
	            // request_id string that was sent when the listener was added.
	            CallbackRegistry.getInstance().unregister(index);
	            JSONObject jo = new JSONObject();
	            jo.put("request_id", index);
	            jo.put("method", JNIProxy.NativeFunctions.REMOVE_PLATFORM_LISTENER.ordinal());
	            jo.put("pointer", pointer);
            	Log2.verbose("Platform", "calling native function:" + jo.toString());
            	JNIProxy.callNative(jo.toString());
            }
        } catch (Exception e) {
        	Log2.error("Platform", "json serialize error:" + e.getMessage());
        }
    }

    public final void notifySplashComplete() {
        // Iterates over a copy of the keys, so a listener may add or remove listeners inside
        // onSplashComplete without a ConcurrentModificationException.
        for (PlatformListener listener : new ArrayList<PlatformListener>(this.listenerTokens.keySet())) {
            listener.onSplashComplete();
        }
    }

    /**
     * Set user id.
     * @param userId The identifier of a Ralnevan user.
     */
    public final void setUserId(final String userId) {
        this.userId = userId;
    }

    /**
     * Get user id.
     * @return The user ID, or null if one was not set.
     */
    public final String getUserId() {
        return this.userId;
    }

    /**
     * Delegates to the region platform chosen in init, so this needs init to have run with JP or
     * CN.
     */
    public final void showDialog(OnDialogComplete callback) throws SDKException {
    	this.regionPlatform.showDialog(callback);
    }

    public final void showDialogAt(String params, OnDialogComplete callback) throws SDKException {
    	this.regionPlatform.showDialogAt(params, callback);
    }

    /**
     * Returns market code.
     * @return Platform market code
     */
    public final MarketCode getMarketCode() {
        return this.marketCode;
    }

    public final void showDialogWithParams(String paymentMethod, String productTitle, String productPrice,
    		OnDialogComplete callback) {
    	this.regionPlatform.showDialogWithParams(paymentMethod, productTitle, productPrice, callback);
    }

    /**
     * Starts true, so a tick that runs before the first notifyResume cancels its own timer.
     */
    boolean paused = true;

    /**
     * onPause呼び出し通知
     */
    public final void notifyPause() {
    	try {
    		// paused is set before any JSON work, so the next queued tick cancels the timer even
    		// if the native call below fails.
    		paused = true;
    		JSONObject jo = new JSONObject();
    		jo.put("method", JNIProxy.NativeFunctions.ON_PAUSE.ordinal());
    		JNIProxy.callNative(jo.toString());
    	} catch (Exception e) {
    		Log2.info("Platform", "json serialize error:", e);
    	}
    }

    /**
     * onResume呼び出し通知
     */
    public final void notifyResume() {
    	try {
    		paused = false;
    		JSONObject jo = new JSONObject();
    		jo.put("method", JNIProxy.NativeFunctions.ON_RESUME.ordinal());
    		JNIProxy.callNative(jo.toString());
    		// Restarts ticking only if startBuiltInTick was called earlier, because the old timer
    		// cancelled itself during the pause.
    		if (tickRequested) {
    			startTick();
    		}
    	} catch (Exception e) {
			Log2.info("Platform", "json serialize error:", e);
		}
    }

    /**
     * onStop呼び出し通知
     */
    public final void notifyStop() {
    	try {
    	JSONObject jo = new JSONObject();
    	jo.put("method", JNIProxy.NativeFunctions.ON_STOP.ordinal());
    	JNIProxy.callNative(jo.toString());
    	} catch (Exception e) {
    		Log2.info("Platform", "json serialize error:", e);
    	}
    	// Runs after the try block, so the region platform is stopped even when the native
    	// notification fails.
    	this.regionPlatform.stop();
    }

    /**
     * onReStart呼び出し通知
     */
    public final void notifyRestart() {
    	try {
    		JSONObject jo = new JSONObject();
    		jo.put("method", JNIProxy.NativeFunctions.ON_RESTART.ordinal());
    		JNIProxy.callNative(jo.toString());
    	} catch (Exception e) {
    		Log2.info("Platform", "json serialize error:", e);
    	}
    	// Runs after the try block, so the region platform restarts even when the native
    	// notification fails.
    	this.regionPlatform.restart();
    }

    /**
     * startBuiltInTick sets this and nothing here clears it, so every later notifyResume restarts
     * the tick.
     */
    boolean tickRequested = false;
    Handler handler;
    private Timer tickTimer;

    /**
     * タイマを開始する
     */
    public final void startBuiltInTick() {
    	tickRequested = true;
    	startTick();
    }

    // Calls Ralnevan.tick() about every 33 ms on the main thread until paused. A new start
    // cancels the timer of the one before.
    private void startTick() {
        Log2.debug("Platform", "kicking buit-in tick.");
        // A new Handler binds to the looper of the calling thread, so ticks run on whichever
        // thread called startBuiltInTick or notifyResume, and that thread must have a looper.
        handler = new Handler();
        // Cancelling the previous timer keeps at most one timer driving ticks.
        if (tickTimer != null) {
            tickTimer.cancel();
        }
        final Timer timer = new Timer(false);
        tickTimer = timer;
        // The timer thread only posts to the handler, so paused is read and Ralnevan.tick runs on
        // the handler's thread. The first run comes after 1 ms, and the period 1000/30 becomes 33
        // ms by integer division.
        timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public final void run() {
				handler.post(new Runnable(){
					@Override
					public final void run() {
						if (paused) {
							Log2.debug("Platform", "cancel tick because onPause is true");
							// Cancels the timer this task belongs to, captured as timer rather
							// than tickTimer, which a later start may already have replaced.
							timer.cancel();
							timer.purge();
						} else {
							Ralnevan.tick();
						}
					}
				});
			}
		}, 1, 1000/30);
    }

    public final void setDialogVisible(boolean visible) {
    	if (regionPlatform != null) {
    		regionPlatform.setVisible(visible);
    	}
    }


	/**
	 * KeyEvent(SC-03D:LONG Press Menu Key)をチェックし、KeyEventの破棄判断を返却します
	 * @param event the key event to check
	 * @return true if the event should be suppressed
	 */
	public static boolean shouldSuppressKeyEvent(KeyEvent event) {
		// Build.MODEL is compared exactly, case included, and every other model or key returns
		// false.
		String model = Build.MODEL;
		/*
		 *	LONG Press Menu Key判定
		 *	 端末：SC-03D
		 *	 KeyCode：KEYCODE_MENU
		 *	 FLAG_LONG_PRESS
		 */
		if(model.equals("SC-03D") && event.getKeyCode()==KeyEvent.KEYCODE_MENU){
			if((event.getFlags()&KeyEvent.FLAG_LONG_PRESS)!= 0){
				Log2.debug("Platform", model+":Suppressing LONG PRESS MENU key event.");
				return true;
			}
		}
		return false;
	}
}
