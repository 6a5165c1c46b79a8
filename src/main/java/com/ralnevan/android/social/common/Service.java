/*
 * Sends social-platform requests to native code and builds balance widgets for the configured
 * region. Each request method first registers its callback with CallbackRegistry, then puts the
 * returned id into a JSON message. That message also carries the fixed namespace, a
 * JNIProxy.SocialAPIs ordinal and any arguments, and goes to JNIProxy.sendSocialAPIRequest as a
 * string; a JSON failure is only logged. The two balance methods read the region from SdkConfig
 * and the activity from SdkContext. They then construct the matching JP or CN button and
 * initialize it with the given frame.
 */
package com.ralnevan.android.social.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.ralnevan.android.JNIProxy;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.SdkConfig;
import com.ralnevan.android.SdkContext;
import com.ralnevan.android.cn.widget.CNBalanceButton;
import com.ralnevan.android.jp.widget.JPBalanceButton;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.social.BalanceButton;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.Log2;

import java.util.ArrayList;

import org.json.JSONObject;

public final class Service
{
  /**
   * Callback handed to openFriendPicker and registered under that request's id.
   */
  public static interface OnFriendPickerComplete
  {
    public abstract void onPicked(ArrayList<String> selectedFriendIds);
    public abstract void onInviteSent(ArrayList<String> notInstalledProfileIds);
    public abstract void onDismiss();
  }

  /**
   * Callback for the requests that report only a dismissal: openUserProfile, showBankUi and
   * launchPortalApp.
   */
  public static interface OnDialogComplete
  {
    public abstract void onDismiss();
  }

  /**
   * Open a user profile view in social platform landing page.
   *
   * @param userId
   * @param callback callback for {@link OnDialogComplete#onDismiss()}
   */
  public static void openUserProfile(String userId, final Service.OnDialogComplete callback)
  {
    // Registering before the message is built yields the id that request_id must carry. The id is
    // sent as a decimal string, not as a JSON number.
    int requestId = CallbackRegistry.getInstance().register(callback);
    // A null id is turned into an empty string so the message still carries a user_id key.
    if (null == userId) { userId = ""; }

    try {
      JSONObject o = new JSONObject();
      o.put("request_id", Integer.toString(requestId));
      o.put("namespace", "Social.Common.Service");
      // The method field is the enum constant's ordinal, so reordering JNIProxy.SocialAPIs changes
      // the number sent for every request.
      o.put("method", JNIProxy.SocialAPIs.COMMON_SERVICE_OPEN_USER_PROFILE.ordinal());
      o.put("user_id", userId);

      Log2.verbose("Service", "sending social api request:" + o.toString());
      
   	  JNIProxy.sendSocialAPIRequest(o.toString());
    } catch (Exception e) {
  	  Log2.error("Service", "json serialize error:", e);
    }
      
  }

  /**
   * Open the friend picker.
   *
   * @param maxFriends
   * @param callback
   */
  public static void openFriendPicker(int maxFriends, final Service.OnFriendPickerComplete callback)
  {
    int requestId = CallbackRegistry.getInstance().register(callback);
    
    try {
      JSONObject o = new JSONObject();
      o.put("request_id", Integer.toString(requestId));
      o.put("namespace", "Social.Common.Service");
      o.put("method", JNIProxy.SocialAPIs.COMMON_SERVICE_OPEN_FRIEND_PICKER.ordinal());
      // The count is passed through as a JSON number, with no range check here.
      o.put("max_friends", maxFriends);
    	  
	  Log2.verbose("Service", "sending social api request:" + o.toString());
	      
	   JNIProxy.sendSocialAPIRequest(o.toString());
    } catch (Exception e) {
		  Log2.error("Service", "json serialize error:", e);
	   }
      
  }

  /**
   * Show the bank UI.
   *
   * @param callback callback for {@link OnDialogComplete#onDismiss()}
   */
  public static void showBankUi(final Service.OnDialogComplete callback)
  {
    // The message has only the three common fields, since this request takes no arguments.
    int requestId = CallbackRegistry.getInstance().register(callback);
    
    try {
      JSONObject o = new JSONObject();
      o.put("request_id", Integer.toString(requestId));
      o.put("namespace", "Social.Common.Service");
      o.put("method", JNIProxy.SocialAPIs.COMMON_SERVICE_SHOW_BANK_UI.ordinal());
	  Log2.verbose("Service", "sending social api request:" + o.toString());
       
       JNIProxy.sendSocialAPIRequest(o.toString());
    } catch (Exception e) {
    	Log2.error("Service", "json serialize error:", e);
       }
      
  }

  /**
   *
   * @return a {@link BalanceButton}, or null if the region cannot be read
   */
  public static BalanceButton getBalanceButton(Rect frame)
  {
	  BalanceButton result = null;
	  // A null frame becomes an empty Rect, so initialize always receives a non-null rectangle.
	  if (null == frame) { frame = new Rect(); }
	  Ralnevan.Region r;
	  try {
	    r = SdkConfig.getInstance().getRegion();
	  } catch (SDKException e) {
		Log2.error("Service", "getBalanceButton error:", e);
	    return result;
	  }
	  Activity act = SdkContext.getInstance().getActivity();
	  // JP builds a JPBalanceButton and CN a CNBalanceButton, both bound to the current activity.
	  switch (r) {
	    case JP:
	  	  result = new JPBalanceButton(act);
	  	  break;
	    case CN:
	  	  result = new CNBalanceButton(act);
	  	  break;
	  }
	  
	  // The button is initialized with the frame before it is returned, so the caller gets a ready
	  // widget.
	  result.initialize(frame);
	  
	  return result;
  }

  /**
   *
   * @return a {@link Bitmap}, or null if the region cannot be read
   */
  public static Bitmap getBalanceImage(Rect frame)
  {
	  // Builds the same region-specific button as getBalanceButton, but only to render it: the
	  // button itself is dropped and just its image is returned.
	  Bitmap result = null;
	  BalanceButton btn = null;
	  if (null == frame) { frame = new Rect(); }
	  Ralnevan.Region r;
	  try {
	    r = SdkConfig.getInstance().getRegion();
	  } catch (SDKException e) {
		Log2.error("Service", "getBalanceButton error:", e);
	    return result;
	  }
	  Activity act = SdkContext.getInstance().getActivity();
	  switch (r) {
	    case JP:
	  	  btn = new JPBalanceButton(act);
	  	  break;
	    case CN:
	  	  btn = new CNBalanceButton(act);
	  	  break;
	  }
	  
	  btn.initialize(frame);
	  result = btn.getImage();
	  
	  return result;
  }

  /**
   * Launch the portal app.
   *
   * @param callback callback for {@link OnDialogComplete#onDismiss()}
   */
  public static void launchPortalApp(final Service.OnDialogComplete callback)
  {
     
     // Same message shape as showBankUi, differing only in the method ordinal.
     int requestId = CallbackRegistry.getInstance().register(callback);
     try {
         JSONObject o = new JSONObject();
         o.put("request_id", Integer.toString(requestId));
         o.put("namespace", "Social.Common.Service");
         o.put("method", JNIProxy.SocialAPIs.COMMON_SERVICE_LAUNCH_PORTAL_APP.ordinal());
   	  	 Log2.verbose("Service", "sending social api request:" + o.toString());
   	      
   	  	 JNIProxy.sendSocialAPIRequest(o.toString());
       } catch (Exception e) {
     	  Log2.error("Service", "json serialize error:", e);
        }
     
  }
  
  public static enum DocumentType
  {
	  LEGAL,
	  AGREEMENT,
	  CONTACT
  }
}
