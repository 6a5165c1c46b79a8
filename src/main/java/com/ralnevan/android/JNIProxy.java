/*
 * Bridges the Java side of the SDK and the native library "ralnevan": Java sends JSON request
 * strings through the native methods, and native code calls back into the public static methods
 * here. Social API results enter through onCompleteSocialAPIRequest, which looks up the caller's
 * callback in CallbackRegistry by request_id and picks a ResponseHandler from the handlers table
 * by the response's "method" ordinal. The handler turns the JSON into typed values and calls the
 * callback. Other native events enter through callJava, which switches on a NativeToJavaFunctions
 * ordinal to run initialization, notify login or logout listeners, or show dialogs whose clicks
 * are sent back through callNative with NativeFunctions ordinals. Because every message names its
 * operation by enum ordinal, the declaration order of the four enums is the wire numbering. The
 * webview helpers at the end use the WebDialogController that initialize installs.
 */
package com.ralnevan.android;

import android.util.Log;

import com.ralnevan.android.bank.Debit;
import com.ralnevan.android.bank.Inventory;
import com.ralnevan.android.bank.ItemData;
import com.ralnevan.android.core.AlertDialogPresenter;
import com.ralnevan.android.core.CNLoginController;
import com.ralnevan.android.core.CnEnvironment;
import com.ralnevan.android.core.CnServerConfig;
import com.ralnevan.android.core.CnUrlLauncher;
import com.ralnevan.android.core.CnWebDialogController;
import com.ralnevan.android.core.WeakAuthTask;
import com.ralnevan.android.cn.autoupdate.AutoUpdater;
import com.ralnevan.android.cn.widget.CNBalanceButton;
import com.ralnevan.android.jp.AlertDialogBridge;
import com.ralnevan.android.jp.JPLoginController;
import com.ralnevan.android.jp.JPWebDialogController;
import com.ralnevan.android.jp.JpServerConfig;
import com.ralnevan.android.jp.widget.JPBalanceButton;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.notification.NotificationHandler;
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
import com.ralnevan.android.social.jp.TextData.TextDataRecord;
import com.ralnevan.android.utils.CallbackRegistry;
import com.ralnevan.android.utils.Log2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Proxy class for C++ library
 */
public class JNIProxy
{
    static{
        // Runs before any other static initializer in the class, so the native methods are bound
        // before the singleton or handler table exist. If the library cannot be found, loadLibrary
        // throws UnsatisfiedLinkError and the whole class fails to initialize.
        System.loadLibrary("ralnevan");
    }
    
    /**
     * Eagerly created singleton, built during class initialization right after the library loads;
     * the private constructor keeps it the only instance.
     */
    private static JNIProxy instance = new JNIProxy();
    
    public static JNIProxy getInstance()
    {
        return instance;
    }
    
    private JNIProxy()
    {
        Log2.verbose(LOG_TAG, "constructor of JNIProxy called");
    }

    /**
     * Takes a JSON request whose "method" is a NativeFunctions ordinal, as built by the dialog
     * callbacks in callJava, and returns a string that those callers ignore.
     */
    public static native String callNative(String request);

    public static native String callNativeJPLogin(String request);

    public static native String callNativeCNLogin(String request);

    /**
     * Returns nothing. Results are handled by onCompleteSocialAPIRequest, which matches the
     * response's request_id to the callback the caller stored in CallbackRegistry.
     */
    public static native void sendSocialAPIRequest(String request);
    public static native void tick();

    /**
     * Maps functions from native code to the java handler for the
     * registered callbacks.  This is an array of ResponseHandlers
     * keyed by the enum value of the social API.
     */
    private static final ResponseHandler handlers[] = new ResponseHandler[SocialAPIs.END.ordinal()];

    /**
     * Registers the response handler for each social API.
     */
    static {
        // Fills the dispatch table indexed by SocialAPIs ordinal; the array length is
        // END.ordinal(), so indices run from 0 up to the last real API. BEGIN and
        // COMMON_CONFIG_GET_SERVER_ENVIRONMENT get no entry and their slots stay null. The
        // handlers keep no fields, so one instance may serve several slots.
        handlers[SocialAPIs.COMMON_APPDATA_GET_ENTRIES.ordinal()] = new GetEntriesHandler();
        handlers[SocialAPIs.COMMON_APPDATA_UPDATE_ENTRIES.ordinal()] = new UpdateEntriesHandler();
        handlers[SocialAPIs.COMMON_APPDATA_DELETE_ENTRIES.ordinal()] = new DeleteEntriesHandler();
        handlers[SocialAPIs.COMMON_AUTH_AUTHORIZE_TOKEN.ordinal()] = new AuthorizeTokenHandler();
        handlers[SocialAPIs.COMMON_BLACKLIST_CHECK_BLACKLIST.ordinal()] = new BlacklistHandler();
        handlers[SocialAPIs.COMMON_PEOPLE_GET_USER.ordinal()] = new GetUserHandler();
        // GET_CURRENT_USER reuses the GET_USER instance, since both responses carry a single user
        // object and feed a People.OnGetUserComplete.
        handlers[SocialAPIs.COMMON_PEOPLE_GET_CURRENT_USER.ordinal()] =
            handlers[SocialAPIs.COMMON_PEOPLE_GET_USER.ordinal()];
        handlers[SocialAPIs.COMMON_PEOPLE_GET_USERS.ordinal()] = new GetUsersHandler();
        // GET_FRIENDS gets its own GetUsersHandler, and GET_FRIENDS_WITH_GAME shares that one;
        // GET_USERS has a separate instance of the same class.
        handlers[SocialAPIs.COMMON_PEOPLE_GET_FRIENDS.ordinal()] = new GetUsersHandler();
        handlers[SocialAPIs.COMMON_PEOPLE_GET_FRIENDS_WITH_GAME.ordinal()] =
            handlers[SocialAPIs.COMMON_PEOPLE_GET_FRIENDS.ordinal()];
        handlers[SocialAPIs.COMMON_PROFANITY_CHECK_PROFANITY.ordinal()] = new ProfanityHandler();
        // These four service dialogs end with a dismiss event only, so their handler ignores the
        // result flag and payload.
        handlers[SocialAPIs.COMMON_SERVICE_OPEN_USER_PROFILE.ordinal()] = new DialogDismissHandler();
        handlers[SocialAPIs.COMMON_SERVICE_OPEN_FRIEND_PICKER.ordinal()] = new FriendPickerHandler();
        handlers[SocialAPIs.COMMON_SERVICE_SHOW_BANK_UI.ordinal()] = new DialogDismissHandler();
        handlers[SocialAPIs.COMMON_SERVICE_SHOW_BALANCE_DIALOG.ordinal()] = new DialogDismissHandler();
        handlers[SocialAPIs.COMMON_SERVICE_LAUNCH_PORTAL_APP.ordinal()] = new DialogDismissHandler();
        // The avatar and JP document APIs never reach a callback method, but both handlers return
        // true, so the registry entry for the request is still removed.
        handlers[SocialAPIs.JP_AVATAR_GET_AVATAR.ordinal()] = new NoOpResponseHandler();
        handlers[SocialAPIs.JP_SERVICE_OPEN_DOCUMENT.ordinal()] = new NoOpHandler();
        handlers[SocialAPIs.JP_TEXTDATA_GET_ENTRIES.ordinal()] = new TextDataEntriesHandler();
        handlers[SocialAPIs.JP_TEXTDATA_CREATE_ENTRY.ordinal()] = new TextDataEntryHandler();
        // Update and delete responses are parsed for logging only; the registered callback is not
        // called.
        handlers[SocialAPIs.JP_TEXTDATA_UPDATE_ENTRY.ordinal()] = new ErrorOnlyHandler();
        handlers[SocialAPIs.JP_TEXTDATA_DELETE_ENTRY.ordinal()] = new ErrorOnlyHandler();
        // Create and continue may run through a dialog, so their handler can report a user cancel
        // as onCancel. The remaining debit operations use the plain success or error handler.
        handlers[SocialAPIs.BANK_DEBIT_CREATE_TRANSACTION.ordinal()] = new DebitDialogTransactionHandler();
        handlers[SocialAPIs.BANK_DEBIT_CONTINUE_TRANSACTION.ordinal()] = new DebitDialogTransactionHandler();
        handlers[SocialAPIs.BANK_DEBIT_CANCEL_TRANSACTION.ordinal()] = new DebitTransactionHandler();
        handlers[SocialAPIs.BANK_DEBIT_GET_TRANSACTION.ordinal()] = new DebitTransactionHandler();
        handlers[SocialAPIs.BANK_DEBIT_GET_PENDING_TRANSACTIONS.ordinal()] = new DebitTransactionHandler();
        handlers[SocialAPIs.BANK_DEBIT_OPEN_TRANSACTION.ordinal()] = new DebitTransactionHandler();
        handlers[SocialAPIs.BANK_DEBIT_CLOSE_TRANSACTION.ordinal()] = new DebitTransactionHandler();
        handlers[SocialAPIs.BANK_INVENTORY_GET_ITEM.ordinal()] = new GetItemHandler();
        handlers[SocialAPIs.BANK_JP_BALANCE_GET_BALANCE.ordinal()] = new JPBalanceHandler();
        // JP and CN balances use different handlers because the JP response is copied field by
        // field into a BalanceInfo, while the CN one is parsed by CNBalanceButton.Balance.
        handlers[SocialAPIs.BANK_CN_BALANCE_GET_BALANCE.ordinal()] = new CNBalanceHandler();
        handlers[SocialAPIs.CN_SERVICE_OPEN_DOCUMENT.ordinal()] = new CNDialogCompleteHandler();
        handlers[SocialAPIs.UPDATE_LBS.ordinal()] = new UpdateLocationHandler();
        handlers[SocialAPIs.GET_NEARBY_FRIENDS.ordinal()] = new GetNearbyUsersHandler();
        // Nearby friends and nearby users share one handler, since both responses carry a "users"
        // array of LBS users and a paging result.
        handlers[SocialAPIs.GET_NEARBY_USERS.ordinal()] = handlers[SocialAPIs.GET_NEARBY_FRIENDS.ordinal()];
    }

    /**
     * Operations native code asks Java to perform; callJava compares the request's "method" number
     * to these ordinals. BEGIN (0) and END (18) only bracket the range, and inserting a constant
     * anywhere but just before END renumbers every later value.
     */
    public static enum NativeToJavaFunctions {
        BEGIN,
        INITIALIZE_JAVA,
        ON_LOGIN_COMPLETE,
        ON_LOGIN_REQUIRED,
        ON_LOGIN_ERROR,
        ON_LOGIN_CANCEL,
        ON_SPLASH_COMPLETE,
        ON_LOGOUT_SUCCESS,
        ON_LOGOUT_CANCEL,
        ON_SET_AUTH_TOKEN,
        SHOW_CONFIRM_DIALOG,
        SHOW_CONFIRM_YES_NO_DIALOG,
        ON_LOGOUT,
        LAUNCH_PORTAL_APP,
        OPEN_USER_PROFILE,
        CHECK_ORPHANED_RECEIPT,
        HANDLE_SSO_RESPONSE,
        ON_RESUME_LOGIN,
        END
    };

    /**
     * Operations Java asks native code to perform; the ordinal goes in the "method" field of the
     * JSON passed to callNative. For example, CONFIRM_DIALOG_ON_CLICK_OK is ordinal 11 and
     * OPEN_USER_PROFILE_ON_DISMISS is 27, so reordering this list changes what those callbacks
     * send.
     */
    public static enum NativeFunctions {
        BEGIN,
        GET_SDK_VERSION,
        LOGIN_WITH_USERNAME_AND_PASSWORD,
        REQUEST_INITIALIZE,
        ADD_PLATFORM_LISTENER,
        REMOVE_PLATFORM_LISTENER,
        CHECK_LOGIN_STATUS,
        SHOW_LOGIN_DIALOG,
        SHOW_LOGOUT_DIALOG,
        LOGIN_DIALOG_ON_ERROR,
        LOGIN_DIALOG_ON_CANCEL,
        CONFIRM_DIALOG_ON_CLICK_OK,
        CONFIRM_DIALOG_ON_CLICK_YES,
        CONFIRM_DIALOG_ON_CLICK_NO,
        WEBVIEW_DIALOG_ON_NG_COMMAND,
        WEBVIEW_DIALOG_ON_ERROR,
        WEBVIEW_DIALOG_ON_DISMISS,
        GET_WEB_HOST,
        GET_WEB_URL,
        GET_SSL_WEB_URL,
        GET_IAB_API_URL,
        SET_HOST_CONFIG,
        ON_PAUSE,
        ON_RESUME,
        ON_STOP,
        ON_RESTART,
        LAUNCH_PORTAL_APP_ON_DISMISS,
        OPEN_USER_PROFILE_ON_DISMISS,
        IS_DEBUG_BUILD,
        SET_DEBUG_LOG_ENABLED,
        SET_VERBOSE_LOG_ENABLED,
        CN_PORTAL_ON_NG_COMMAND,
        END
    };

    /**
     * Follows the same ordinal scheme, with BEGIN and END bracketing the values.
     */
    public static enum JPLoginFunctions {
      BEGIN,
      ON_TOKEN_UPDATED,
      ON_LOGIN_REQUIRED,
      ON_LOGIN_COMPLETE,
      ON_LOGIN_CANCEL,
      ON_ALREADY_LOGGED_IN,
      PARSE_CREDENTIALS_INFO,
      PARSE_APP_INFO,
      SET_USER_ID,
      DELETE_USER_SESSION,
      END
    };

    /**
     * The ordinal is both the "method" number in a social API response and the index into
     * handlers. onCompleteSocialAPIRequest accepts only values strictly between BEGIN (0) and END
     * (38); for example method 1 selects COMMON_APPDATA_GET_ENTRIES and its GetEntriesHandler.
     */
    public static enum SocialAPIs {
        BEGIN,
        COMMON_APPDATA_GET_ENTRIES,
        COMMON_APPDATA_UPDATE_ENTRIES,
        COMMON_APPDATA_DELETE_ENTRIES,
        COMMON_AUTH_AUTHORIZE_TOKEN,
        COMMON_BLACKLIST_CHECK_BLACKLIST,
        COMMON_CONFIG_GET_SERVER_ENVIRONMENT,
        COMMON_PEOPLE_GET_USER,
        COMMON_PEOPLE_GET_CURRENT_USER,
        COMMON_PEOPLE_GET_USERS,
        COMMON_PEOPLE_GET_FRIENDS,
        COMMON_PEOPLE_GET_FRIENDS_WITH_GAME,
        COMMON_PROFANITY_CHECK_PROFANITY,
        COMMON_SERVICE_OPEN_USER_PROFILE,
        COMMON_SERVICE_OPEN_FRIEND_PICKER,
        COMMON_SERVICE_SHOW_BANK_UI,
        COMMON_SERVICE_SHOW_BALANCE_DIALOG,
        COMMON_SERVICE_LAUNCH_PORTAL_APP,
        JP_AVATAR_GET_AVATAR,
        JP_SERVICE_OPEN_DOCUMENT,
        JP_TEXTDATA_GET_ENTRIES,
        JP_TEXTDATA_CREATE_ENTRY,
        JP_TEXTDATA_UPDATE_ENTRY,
        JP_TEXTDATA_DELETE_ENTRY,
        BANK_DEBIT_CREATE_TRANSACTION,
        BANK_DEBIT_CONTINUE_TRANSACTION,
        BANK_DEBIT_CANCEL_TRANSACTION,
        BANK_DEBIT_GET_TRANSACTION,
        BANK_DEBIT_GET_PENDING_TRANSACTIONS,
        BANK_DEBIT_OPEN_TRANSACTION,
        BANK_DEBIT_CLOSE_TRANSACTION,
        BANK_INVENTORY_GET_ITEM,
        BANK_JP_BALANCE_GET_BALANCE,
        BANK_CN_BALANCE_GET_BALANCE,
        CN_SERVICE_OPEN_DOCUMENT,
        UPDATE_LBS,
        GET_NEARBY_FRIENDS,
        GET_NEARBY_USERS,
        END
    };

    /**
     * Implement this interface to handle callbacks from native calls to java.
     */
    private static interface ResponseHandler {
        /**
         * successFlag comes from the response's "result" field, json is the whole response object,
         * and callback is the object registered under the request_id. Each implementation casts
         * callback to the listener type its API expects; a mismatch throws ClassCastException,
         * which the dispatcher does not catch. Returning true unregisters the callback, and
         * returning false keeps it registered for later responses with the same request_id.
         */
        boolean handle (boolean successFlag, JSONObject json, Object callback);
    };

    /**
     * Handler for the case where no handler is required.  "Unstick"
     * any handlers that could possibly get stuck.
     */
    private static final class NoOpResponseHandler implements ResponseHandler {
        @Override
        public boolean handle (boolean successFlag, JSONObject json, Object callback) {
            Log2.verbose(LOG_TAG, "onComplete:");
            // Returning true is the whole point: the callback is never called, but its registry
            // entry is released.
            return true;
        }
    };

    /** Handler for onGetEntriesComplete. */
    private static final class GetEntriesHandler implements ResponseHandler {
      @Override
      public boolean handle (boolean successFlag, JSONObject json, Object callback) {
        Log2.verbose(LOG_TAG, "onGetEntriesComplete:");
        // Error in this class resolves to the Error class in this package, which shadows
        // java.lang.Error; its createFromJson builds the failure value passed to onError.
        Appdata.OnGetEntriesComplete c = (Appdata.OnGetEntriesComplete) callback;
        if (successFlag) {
          Log2.verbose(LOG_TAG, "\tsuccess.");
          HashMap<String, String> entries = new HashMap<String, String> ();
          // Precondition on success: the response holds an "entries" object. optJSONObject returns
          // null when the key is absent or holds something other than an object.
          JSONObject jsonEntries = json.optJSONObject("entries");
          Iterator i = jsonEntries.keys();
          while (i.hasNext()) {
            String key = (String) i.next();
            // optString turns non-string values into their text form, so {"name":"a","score":5}
            // becomes the map {name=a, score=5}. The HashMap does not keep the response's key
            // order.
            entries.put(key, jsonEntries.optString(key));
          }
          c.onSuccess(entries);
        } else {
          Log2.verbose(LOG_TAG, "\terror.");
          c.onError(Error.createFromJson(json));
        }
        return true;
      }
    }

    /** Handler for onUpdateEntriesComplete. */
    private static final class UpdateEntriesHandler implements ResponseHandler {
      @Override
      public boolean handle (boolean successFlag, JSONObject json, Object callback) {
        Log2.verbose(LOG_TAG, "onUpdateEntriesComplete:");
        Appdata.OnUpdateEntriesComplete c = (Appdata.OnUpdateEntriesComplete) callback;
        if (successFlag) {
          Log2.verbose(LOG_TAG, "\tsuccess.");
          ArrayList<String> keys = new ArrayList<String> ();
          // On success the response holds a "keys" array; each element is copied in order as a
          // string, and an empty array yields an empty list.
          JSONArray jsonKeys = json.optJSONArray("keys");
          for (int i = 0; i < jsonKeys.length(); ++i) {
            keys.add(jsonKeys.optString(i));
          }
          c.onSuccess(keys);
        } else {
          Log2.verbose(LOG_TAG, "\terror.");
          c.onError(Error.createFromJson(json));
        }
        return true;
      }
    }

    /** Handler for onDeleteEntriesComplete. */
    private static final class DeleteEntriesHandler implements ResponseHandler {
      @Override
      public boolean handle (boolean successFlag, JSONObject json, Object callback) {
        Log2.verbose(LOG_TAG, "onDeleteEntriesComplete:");
        Appdata.OnDeleteEntriesComplete c = (Appdata.OnDeleteEntriesComplete) callback;
        if (successFlag) {
          Log2.verbose(LOG_TAG, "\tsuccess.");
          ArrayList<String> keys = new ArrayList<String> ();
          // Same parsing as the update handler: the "keys" array of the response is copied in
          // order into the list given to onSuccess.
          JSONArray jsonKeys = json.optJSONArray("keys");
          for (int i = 0; i < jsonKeys.length(); ++i) {
            keys.add(jsonKeys.optString(i));
          }
          c.onSuccess(keys);
        } else {
          Log2.verbose(LOG_TAG, "\terror.");
          c.onError(Error.createFromJson(json));
        }
        return true;
      }
    }

    /** Handler for onAuthorizeTokenComplete. */
    private static final class AuthorizeTokenHandler implements ResponseHandler {
      @Override
      public boolean handle (boolean successFlag, JSONObject json, Object callback) {
        Log2.verbose(LOG_TAG, "onAuthorizeTokenComplete:");
        Auth.OnAuthorizeTokenComplete c = (Auth.OnAuthorizeTokenComplete) callback;
        if (successFlag) {
          Log2.verbose(LOG_TAG, "\tsuccess.");
          // optString yields an empty string when "verifier" is missing, so onSuccess is still
          // called rather than onError.
          String verifier = json.optString("verifier");
          c.onSuccess(verifier);
        } else {
          Log2.verbose(LOG_TAG, "\terror.");
          c.onError(Error.createFromJson(json));
        }
        return true;
      }
    }

    /** Handler for onCheckBlacklistComplete. */
    private static final class BlacklistHandler implements ResponseHandler {
      @Override
      public boolean handle (boolean successFlag, JSONObject json, Object callback) {
        Log2.verbose(LOG_TAG, "onComplete:");
        Blacklist.OnCheckBlacklistComplete c = (Blacklist.OnCheckBlacklistComplete) callback;
        if (successFlag) {
          Log2.verbose(LOG_TAG, "\tsuccess.");
          ArrayList<String> listedUsers = new ArrayList<String> ();
          // The "listed_users" array is copied in order; the paging data comes from a separate
          // "paging_result" object in the same response.
          JSONArray jsonArray = json.optJSONArray("listed_users");
          for (int i = 0; i < jsonArray.length(); ++i) {
            listedUsers.add(jsonArray.optString(i));
          }
          PagingResult p = PagingResult.createFromJson
                               (json.optJSONObject("paging_result"));
          c.onSuccess(listedUsers, p);
        } else {
          Log2.verbose(LOG_TAG, "\terror.");
          c.onError(Error.createFromJson(json));
        }
        return true;
      }
    }

    private static final class GetUserHandler implements ResponseHandler {
      @Override
      public boolean handle (boolean successFlag, JSONObject json, Object callback) {
        Log2.verbose(LOG_TAG, "onGetUserComplete:");
        People.OnGetUserComplete c = (People.OnGetUserComplete) callback;
        if (successFlag) {
          Log2.verbose(LOG_TAG, "\tsuccess.");
          // The user object is read from the top level of the response, not from a nested key,
          // unlike the list handlers, which read a "users" array.
          User u = User.createFromJson(json);
          c.onSuccess(u);
        } else {
          Log2.verbose(LOG_TAG, "\terror.");
          c.onError(Error.createFromJson(json));
        }
        return true;
      }
    }

    private static final class GetUsersHandler implements ResponseHandler {
      @Override
      public boolean handle (boolean successFlag, JSONObject json, Object callback) {
        Log2.verbose(LOG_TAG, "onGetUsersComplete:");
        People.OnGetUsersComplete c = (People.OnGetUsersComplete) callback;
        if (successFlag) {
          Log2.verbose(LOG_TAG, "\tsuccess.");
          final ArrayList<User> people = new ArrayList<User>();
          final JSONArray jsonUserArray = json.optJSONArray("users");
          for (int i=0; i < jsonUserArray.length(); ++i) {
            // Each array element goes through optJSONObject, which yields null for elements that
            // are not objects; that value is passed to User.createFromJson unchanged.
            people.add(User.createFromJson(jsonUserArray.optJSONObject(i)));
          }

          PagingResult p = PagingResult.createFromJson
                              (json.optJSONObject("paging_result"));
          c.onSuccess(people, p);
        } else {
          Log2.verbose(LOG_TAG, "\terror.");
          c.onError(Error.createFromJson(json));
        }
        return true;
      }
    }

    private static final class ProfanityHandler implements ResponseHandler {
      @Override
      public boolean handle (boolean successFlag, JSONObject json, Object callback) {
        Log2.verbose(LOG_TAG, "onComplete:");
        Profanity.OnCheckProfanityComplete c = (Profanity.OnCheckProfanityComplete) callback;
        if (successFlag) {
          Log2.verbose(LOG_TAG, "\tsuccess.");
          // optBoolean returns false when "profane" is missing, so a success response without the
          // key reports the text as not profane.
          boolean profane = json.optBoolean("profane");
          c.onSuccess(profane);
        } else {
          Log2.verbose(LOG_TAG, "\terror.");
          c.onError(Error.createFromJson(json));
        }
        return true;
      }
    }

    private static final class DialogDismissHandler implements ResponseHandler {
      @Override
      public boolean handle (boolean successFlag, JSONObject json, Object callback) {
        Log2.verbose(LOG_TAG, "onComplete:");
        Service.OnDialogComplete c = (Service.OnDialogComplete) callback;
        // Runs on success and failure alike; the payload is never read, and the dialog listener
        // only learns that the dialog closed.
        c.onDismiss();
        return true;
      }
    }

    private static final class NoOpHandler implements ResponseHandler {
      @Override
      public boolean handle (boolean successFlag, JSONObject json, Object callback) {
        // Logs and releases the registry entry without casting or calling the callback.
        Log2.verbose(LOG_TAG, "onComplete:");
        return true;
      }
    }

    private static final class ErrorOnlyHandler implements ResponseHandler {
      @Override
      public boolean handle (boolean successFlag, JSONObject json, Object callback) {
        Log2.verbose(LOG_TAG, "onComplete:");
        if (successFlag) {
          Log2.verbose(LOG_TAG, "\tsuccess.");
        } else {
          Log2.verbose(LOG_TAG, "\terror.");
          // The Error is built only on the failure path and is not passed on; the method returns
          // true in both cases.
          Error e = Error.createFromJson(json);
        }
        return true;
      }
    }

    private static final class TextDataEntriesHandler implements ResponseHandler {
      @Override
      public boolean handle (boolean successFlag, JSONObject json, Object callback) {
        Log2.verbose(LOG_TAG, "onComplete:");
        if (successFlag) {
          Log2.verbose(LOG_TAG, "\tsuccess.");
          List<TextDataRecord> entries = new ArrayList<TextDataRecord>();
          // Each element of "entries" is converted with TextDataRecord.fromJson into a local list;
          // the registered callback is not cast or called.
          JSONArray jsonArray = json.optJSONArray("entries");
          for (int i = 0; i < jsonArray.length(); ++i) {
            entries.add(TextDataRecord.fromJson(jsonArray.optJSONObject(i)));
          }
        } else {
          Log2.verbose(LOG_TAG, "\terror.");
          Error e = Error.createFromJson(json);
        }
        return true;
      }
    }

    private static final class TextDataEntryHandler implements ResponseHandler {
      @Override
      public boolean handle (boolean successFlag, JSONObject json, Object callback) {
        Log2.verbose(LOG_TAG, "onComplete:");
        if (successFlag) {
          Log2.verbose(LOG_TAG, "\tsuccess.");
          // The single created record sits under "entry" in the response and is converted the same
          // way as one element of the list handler.
          TextDataRecord entry = TextDataRecord.fromJson(json.optJSONObject("entry"));
        } else {
          Log2.verbose(LOG_TAG, "\terror.");
          Error e = Error.createFromJson(json);
        }
        return true;
      }
    }

    private static final class FriendPickerHandler implements ResponseHandler {
      @Override
      public boolean handle (boolean successFlag, JSONObject json, Object callback) {
        Log2.verbose(LOG_TAG, "onComplete:");
        Service.OnFriendPickerComplete c = (Service.OnFriendPickerComplete) callback;
        // The "case" field, not successFlag, selects the outcome. optString gives an empty string
        // when "case" is missing, so the comparisons below cannot throw and such a response falls
        // to the warning branch.
        String type = json.optString("case");
        // Picks and sent invites fall through to return false, so the callback stays registered
        // and a later "dismiss" response with the same request_id still reaches it. For example,
        // {"case":"on_picked","picked_user_ids":["u1"]} calls onPicked([u1]) and keeps the entry.
        if (type.equals("on_picked")) {
          Log2.verbose(LOG_TAG, "\tonPicked().");
          ArrayList<String> pickedUserIds = new ArrayList<String> ();
          JSONArray jsonArray = json.optJSONArray("picked_user_ids");
          for (int i = 0; i < jsonArray.length(); ++i) {
            pickedUserIds.add(jsonArray.optString(i));
          }
          c.onPicked(pickedUserIds);
        } else if (type.equals("invite_sent")) {
          Log2.verbose(LOG_TAG, "\toInviteSent().");
          ArrayList<String> invitedUserIds = new ArrayList<String> ();
          // Invites read their ids from "user_ids", not "picked_user_ids" as picks do.
          JSONArray jsonArray = json.optJSONArray("user_ids");
          for (int i = 0; i < jsonArray.length(); ++i) {
            invitedUserIds.add(jsonArray.optString(i));
          }
          c.onInviteSent(invitedUserIds);
        } else if (type.equals("dismiss")) {
          Log2.verbose(LOG_TAG, "\tonDismiss().");
          // Dismiss is the only known case that ends the picker session, so it returns true and
          // the entry is unregistered.
          c.onDismiss();
          return true;
        } else {
          Log2.warn(LOG_TAG, "unknown onFriendPickerComplete type:" + type);
          // An unrecognized case also releases the callback.
          return true;
        }
        // Reached only after onPicked or onInviteSent.
        return false;
      }
    }

    private static final class JPBalanceHandler implements ResponseHandler {
      @Override
      public boolean handle (boolean successFlag, JSONObject json, Object callback) {
        Log2.verbose(LOG_TAG, "onComplete:");
        JPBalanceButton.BalanceListener c = (JPBalanceButton.BalanceListener) callback;
        if (successFlag) {
          Log2.verbose(LOG_TAG, "\tsuccess.");
          JPBalanceButton.BalanceInfo info = new JPBalanceButton.BalanceInfo();
          info.state = json.optString("state");
          // optInt returns 0 for a missing or non-numeric field, so an incomplete success response
          // shows a balance and limitation of 0 rather than an error.
          info.limitation = json.optInt("limitation");
          info.balance = json.optInt("balance");
          c.onSuccess(info);
        } else {
          Log2.verbose(LOG_TAG, "\terror.");
          c.onError(Error.createFromJson(json));
        }
        return true;
      }
    }

    private static final class CNDialogCompleteHandler implements ResponseHandler {
      @Override
      public boolean handle (boolean successFlag, JSONObject json, Object callback) {
        Log2.verbose(LOG_TAG, "OnCNDialogCompleteProxy:");
        // Fully qualified because the imported Service is the common one; CN document responses
        // are cast to the cn package's listener instead.
        com.ralnevan.android.social.cn.Service.OnDialogComplete c =
            (com.ralnevan.android.social.cn.Service.OnDialogComplete) callback;
        c.onDismiss();
        return true;
      }
    }

    private static final class CNBalanceHandler implements ResponseHandler {
      @Override
      public boolean handle (boolean successFlag, JSONObject json, Object callback) {
        Log2.verbose(LOG_TAG, "onComplete:");
        CNBalanceButton.OnGetBalanceComplete c = (CNBalanceButton.OnGetBalanceComplete) callback;
        if (successFlag) {
          Log2.verbose(LOG_TAG, "\tsuccess.");
          // Unlike the JP handler, the whole response is parsed by
          // CNBalanceButton.Balance.createFromJson.
          CNBalanceButton.Balance balance = CNBalanceButton.Balance.createFromJson(json);
          c.onSuccess(balance);
        } else {
          Log2.verbose(LOG_TAG, "\terror.");
          c.onError(Error.createFromJson(json));
        }
        return true;
      }
    }

    private static final class DebitDialogTransactionHandler implements ResponseHandler {
      @Override
      public boolean handle (boolean successFlag, JSONObject json, Object callback) {
        Log2.verbose(LOG_TAG, "onComplete:");
        Debit.OnProcessTransactionWithDialogComplete c = (Debit.OnProcessTransactionWithDialogComplete) callback;
        if (successFlag) {
          Log2.verbose(LOG_TAG, "\tsuccess.");
          // The transaction is parsed from the top level of the response.
          c.onSuccess(Debit.Transaction.createFromJson(json));
        } else {
          // A failure whose "case" is "cancel" means the user cancelled the dialog and goes to
          // onCancel. Any other value, including a missing one, which optString turns into an
          // empty string, goes to onError with the parsed Error.
          String type = json.optString("case");
          if (type.equals("cancel")){
            Log2.verbose(LOG_TAG, "\terror.");
            c.onCancel();
          }else{
            Log2.verbose(LOG_TAG, "\terror.");
            c.onError(Error.createFromJson(json));
          }
        }
        return true;
      }
    }
    
    private static final class DebitTransactionHandler implements ResponseHandler {
      @Override
      public boolean handle (boolean successFlag, JSONObject json, Object callback) {
        Log2.verbose(LOG_TAG, "onComplete:");
        Debit.OnProcessTransactionComplete c = (Debit.OnProcessTransactionComplete) callback;
        if (successFlag) {
          Log2.verbose(LOG_TAG, "\tsuccess.");
          // Cancel, get, pending, open and close all report either the parsed transaction or an
          // Error, with no cancel case.
          c.onSuccess(Debit.Transaction.createFromJson(json));
        } else {
          Log2.verbose(LOG_TAG, "\terror.");
          c.onError(Error.createFromJson(json));
        }
        return true;
      }
    }    
    
    private static final class GetItemHandler implements ResponseHandler {
      @Override
      public boolean handle (boolean successFlag, JSONObject json, Object callback) {
        Log2.verbose(LOG_TAG, "onComplete:");
        Inventory.OnGetItemComplete c = (Inventory.OnGetItemComplete) callback;
        if (successFlag) {
          Log2.verbose(LOG_TAG, "\tsuccess.");
          // The item is parsed from the top level of the response.
          ItemData item = ItemData.createFromJson(json);
          c.onSuccess(item);
        } else {
          Log2.verbose(LOG_TAG, "\terror.");
          c.onError(Error.createFromJson(json));
        }
        return true;
      }
    }

    private static final class UpdateLocationHandler implements ResponseHandler {
        @Override
        public boolean handle (boolean successFlag, JSONObject json, Object callback) {
          Log2.verbose(LOG_TAG, "OnUpdateLBSComplete:");
          LBS.OnUpdateLocationComplete c = (LBS.OnUpdateLocationComplete) callback;
          if (successFlag) {
            Log2.verbose(LOG_TAG, "\tsuccess.");
            ArrayList<String> keys = new ArrayList<String> ();
            // The "keys" array is copied in order into the list given to onSuccess.
            JSONArray jsonArray = json.optJSONArray("keys");
            for (int i = 0; i < jsonArray.length(); ++i) {
              keys.add(jsonArray.optString(i));
            }
            c.onSuccess(keys);
          } else {
            Log2.verbose(LOG_TAG, "\terror.");
            // The settings URL is built before the error is inspected. If getWebUrl throws
            // SDKException, the stack trace is printed and springboardUrl keeps its initial value.
            String springboardUrl = "";
            try {
              springboardUrl = CnServerConfig.getInstance().getWebUrl() + "/_places_settings?_sdk_api=1";
            } catch (SDKException e) {
              e.printStackTrace();
            }
            Error ralnevanError = Error.createFromJson(json);
            // A 403 error opens the CN places-settings page via CnUrlLauncher and does not call
            // onError. For example, code 403 launches getWebUrl() +
            // "/_places_settings?_sdk_api=1", while code 500 goes to c.onError. In both cases the
            // method returns true and the callback is unregistered.
            if (ralnevanError.getCode() == 403) {
              CnUrlLauncher.startUrlActivity(springboardUrl);
            }
            else {
              c.onError(ralnevanError);
            }
          }
          return true;
        }
    }

    private static final class GetNearbyUsersHandler implements ResponseHandler {
        @Override
        public boolean handle (boolean successFlag, JSONObject json, Object callback) {
          Log2.verbose(LOG_TAG, "onGetUsersComplete:");
          LBS.OnGetNearbyUsersComplete c = (LBS.OnGetNearbyUsersComplete) callback;
          if (successFlag) {
            Log2.verbose(LOG_TAG, "\tsuccess.");
            final ArrayList<LBSUser> people = new ArrayList<LBSUser>();
            final JSONArray jsonUserArray = json.optJSONArray("users");
            for (int i=0; i < jsonUserArray.length(); ++i) {
              // Same shape as GetUsersHandler, but elements become LBSUser objects and the
              // callback is an LBS listener.
              people.add(LBSUser.createFromJson(jsonUserArray.optJSONObject(i)));
            }

            PagingResult p = PagingResult.createFromJson
                                (json.optJSONObject("paging_result"));
            c.onSuccess(people, p);
          } else {
            Log2.verbose(LOG_TAG, "\terror.");
            c.onError(Error.createFromJson(json));
          }
          return true;
        }
      }

    /**
     * Handles the response from JNI calls.
     * @param s response string in json form
     */
    public static void onCompleteSocialAPIRequest(String s) {
        Log2.debug(LOG_TAG, "onCompleteSocialAPIRequest:" + s);

        try {
            // Any missing or mistyped field among request_id, method and result throws
            // JSONException, which is only printed at the catch below; no callback is notified.
            JSONObject res = new JSONObject(s);
            String requestId = res.getString("request_id");
            Object handler = CallbackRegistry.getInstance().get(requestId);
            // No registered callback, for example a second response after the entry was already
            // removed, ends processing before method and result are read.
            if (handler == null)
              return;

            int method = res.getInt("method");
            boolean successFlag = res.getBoolean("result");

            // Rejects 0 (BEGIN) and 38 (END) or anything outside, so a bad method number never
            // indexes past the array. Rejected responses are logged with android.util.Log,
            // whatever the Log2 settings.
            if (SocialAPIs.BEGIN.ordinal() < method && method < SocialAPIs.END.ordinal()) {
                // The handler decides whether the request is finished; only a true result removes
                // the callback from the registry. Runtime exceptions from a handler are not caught
                // here and reach the native caller.
                if (handlers[method].handle(successFlag, res, handler)) {
                    CallbackRegistry.getInstance().unregister(requestId);
                }
            }
            else {
                Log.e(LOG_TAG, "unknown method:" + s);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for native-initiated events other than social API results. The request is JSON
     * whose "method" is a NativeToJavaFunctions ordinal, plus fields that depend on the method.
     */
    public static void callJava(String request) {
        Log2.verbose(LOG_TAG, "callJava:" + request);

        try {
            JSONObject res = new JSONObject(request);
            // A missing "method" or any required field below throws JSONException, which skips the
            // whole branch and is only printed at the outer catch.
            int method = res.getInt("method");
            if (method == NativeToJavaFunctions.INITIALIZE_JAVA.ordinal()) {
                // All five fields are read before initialize runs, so a request missing, for
                // example, "app_id" causes no configuration at all.
                initialize(res.getInt("region"),
                        res.getInt("server_mode"),
                        res.getString("consumer_key"),
                        res.getString("consumer_secret"),
                        res.getString("app_id"));
            } else if (method == NativeToJavaFunctions.ON_LOGIN_COMPLETE.ordinal()) {
                // The login listener is read with get, not unregister, so it stays registered and
                // the same request_id can deliver later login events such as errors or a splash
                // completion.
                Ralnevan.PlatformListener listener = (Ralnevan.PlatformListener)CallbackRegistry.getInstance().get(res.getString("request_id"));
                listener.onLoginComplete(res.getString("user_id"));
                // The report is sent only after the listener has been told about the login.
                NotificationHandler.getInstance().sendReport();
                // After login success, create and start the auto updater
                // Each login completion builds a new AutoUpdater and replaces the one held in
                // CnEnvironment, whose receivers are unregistered first while its activity lives.
                if (CnEnvironment.autoUpdater != null) {
                    CnEnvironment.autoUpdater.unregisterReceivers();
                }
                CnEnvironment.autoUpdater = new AutoUpdater(CnEnvironment.activity, CnEnvironment.affCode);
                CnEnvironment.autoUpdater.startDownload();
            } else if (method == NativeToJavaFunctions.ON_LOGIN_REQUIRED.ordinal()) {
                Ralnevan.PlatformListener listener = (Ralnevan.PlatformListener)CallbackRegistry.getInstance().get(res.getString("request_id"));
                listener.onLoginRequired();
            } else if (method == NativeToJavaFunctions.ON_LOGIN_ERROR.ordinal()) {
                Ralnevan.PlatformListener listener = (Ralnevan.PlatformListener)CallbackRegistry.getInstance().get(res.getString("request_id"));
                // The Error is built from the whole request object, the same way failed social API
                // responses are parsed.
                listener.onLoginError(Error.createFromJson(res));
            } else if (method == NativeToJavaFunctions.ON_LOGIN_CANCEL.ordinal()) {
                Ralnevan.PlatformListener listener = (Ralnevan.PlatformListener)CallbackRegistry.getInstance().get(res.getString("request_id"));
                listener.onLoginCancel();
            } else if (method == NativeToJavaFunctions.ON_SPLASH_COMPLETE.ordinal()) {
                Ralnevan.PlatformListener listener = (Ralnevan.PlatformListener)CallbackRegistry.getInstance().get(res.getString("request_id"));
                listener.onSplashComplete();
            } else if (method == NativeToJavaFunctions.ON_LOGOUT_SUCCESS.ordinal()) {
                // unregister removes the listener and returns it, so a logout request id is
                // answered once. The success and cancel branches both consume the entry.
                Ralnevan.OnLogoutComplete listener = (Ralnevan.OnLogoutComplete)CallbackRegistry.getInstance().unregister(res.getString("request_id"));
                listener.onSuccess();
            } else if (method == NativeToJavaFunctions.ON_LOGOUT_CANCEL.ordinal()) {
                Ralnevan.OnLogoutComplete listener = (Ralnevan.OnLogoutComplete)CallbackRegistry.getInstance().unregister(res.getString("request_id"));
                listener.onCancel();
            } else if (method == NativeToJavaFunctions.ON_SET_AUTH_TOKEN.ordinal()) {
                Log2.debug(LOG_TAG, "##############ON_SET_AUTH_TOKEN################");
                // The token, its secret and the lifetime must all be present; a missing one throws
                // JSONException before loginWithKey is reached.
                String token = res.getString("token");
                String tokenSecret = res.getString("token_secret");
                int expiresIn = res.getInt("expires_in");
                Log2.debug(LOG_TAG, "expiresIn:" + expiresIn);

                try {
                    // An SDKException from the login controller is printed only; nothing is
                    // reported back to native code.
                    com.ralnevan.android.LoginController.getInstance().loginWithKey(token, tokenSecret, expiresIn);
                } catch (SDKException e) {
                    e.printStackTrace();
                }
            } else if (method == NativeToJavaFunctions.SHOW_CONFIRM_DIALOG.ordinal()) {
                // Title, message, button text and the delegate id are all required and captured as
                // finals for the callback.
                final String title  = res.getString("title");
                final String message  = res.getString("message");
                final String okText  = res.getString("ok_text");
                final String delegateId  = res.getString("delegate");
                try {
                    ConfirmDialogController.getInstance().showConfirm(
                            title,
                            message,
                            okText,
                            new ConfirmDialogController.SimpleCallback() {
                                // The delegate id is copied into a mutable field through an
                                // instance initializer so the callback can clear it after its
                                // first use.
                                private String delegate;
                                {
                                    this.delegate = delegateId;
                                }

                                @Override
                                public final void onConfirm()
                                {
                                    if (delegate == null) {
                                        Log2.warn(LOG_TAG, "Ignoring ConfirmDialog.onClick.  " +
                                                "The delegate is null.  Are you double-tapped?");
                                    }
                                    else {
                                        JSONObject confirmDialog = new JSONObject();
                                        try {
                                            // Builds {"method": 11, "delegate": id}; for delegate
                                            // "d1" native code receives
                                            // {"method":11,"delegate":"d1"}. The string returned
                                            // by callNative is ignored.
                                            confirmDialog.put("method", NativeFunctions.CONFIRM_DIALOG_ON_CLICK_OK.ordinal());
                                            confirmDialog.put("delegate", delegate);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        callNative(confirmDialog.toString());
                                        // Clearing the delegate makes the click one-shot: a second
                                        // onConfirm on this callback reaches the null branch and
                                        // only logs a warning.
                                        delegate = null;
                                    }
                                }
                            }
                    );
                } catch (SDKException e) {
                    e.printStackTrace();
                }
            } else if (method == NativeToJavaFunctions.SHOW_CONFIRM_YES_NO_DIALOG.ordinal()) {
                final String title  = res.getString("title");
                final String message  = res.getString("message");
                final String yesText  = res.getString("yes_text");
                final String noText  = res.getString("no_text");
                final String delegateId  = res.getString("delegate");

                try {
                    ConfirmDialogController.getInstance().showChoiceDialog(
                            title,
                            message,
                            yesText,
                            noText,
                            new ConfirmDialogController.ChoiceCallback() {
                                // One delegate field is shared by onConfirm and onCancel, so
                                // whichever fires first clears it and the other then only logs.
                                String delegate;
                                {
                                    this.delegate = delegateId;
                                }

                                @Override
                                public final void onConfirm()
                                {
                                    if (delegate == null) {
                                        Log2.warn(LOG_TAG, "Ignoring ConfirmDialog.onClickYes.  " +
                                                           "The delegate is null.  Are you double-tapped?");
                                    }
                                    else {
                                        JSONObject confirmDialog = new JSONObject();
                                        try {
                                            // Yes sends ordinal 12 (CONFIRM_DIALOG_ON_CLICK_YES)
                                            // with the delegate id.
                                            confirmDialog.put("method", NativeFunctions.CONFIRM_DIALOG_ON_CLICK_YES.ordinal());
                                            confirmDialog.put("delegate", delegate);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        callNative(confirmDialog.toString());
                                        delegate = null;
                                    }
                                }

                                @Override
                                public final void onCancel()
                                {
                                    if (delegate == null) {
                                        Log2.warn(LOG_TAG, "Ignoring ConfirmDialog.onClickNo.  " +
                                                "The delegate is null.  Are you double-tapped?");
                                    }
                                    else {
                                        JSONObject confirmDialog = new JSONObject();
                                        try {
                                            // No sends ordinal 13 (CONFIRM_DIALOG_ON_CLICK_NO)
                                            // with the same delegate id.
                                            confirmDialog.put("method", NativeFunctions.CONFIRM_DIALOG_ON_CLICK_NO.ordinal());
                                            confirmDialog.put("delegate", delegate);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        callNative(confirmDialog.toString());
                                        delegate = null;
                                    }
                                }
                            }
                    );
                } catch (SDKException e) {
                    e.printStackTrace();
                }
            } else if (method == NativeToJavaFunctions.ON_LOGOUT.ordinal()) {
                try {
                    // A logout reported by native code leads straight into onLogout on the current
                    // login controller.
                    com.ralnevan.android.LoginController.getInstance().onLogout();
                } catch (SDKException e) {
                    e.printStackTrace();
                }
            } else if (method == NativeToJavaFunctions.LAUNCH_PORTAL_APP.ordinal()) {
                // The "callback" value is opaque to Java and is echoed back unchanged when the
                // dialog closes.
                final String callback  = res.getString("callback");
                try {
                    // Unlike the confirm dialogs, this listener has no one-shot guard, so every
                    // onDismiss call sends LAUNCH_PORTAL_APP_ON_DISMISS (ordinal 26) with the
                    // saved callback.
                    com.ralnevan.android.Platform.getInstance().showDialog(new Service.OnDialogComplete() {
                        @Override
                        public void onDismiss() {
                            JSONObject onDismissDialog = new JSONObject();
                            try {
                                onDismissDialog.put("method", NativeFunctions.LAUNCH_PORTAL_APP_ON_DISMISS.ordinal());
                                onDismissDialog.put("callback", callback);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callNative(onDismissDialog.toString());
                        }
                    });
                } catch (SDKException e) {
                    e.printStackTrace();
                }
            } else if (method == NativeToJavaFunctions.OPEN_USER_PROFILE.ordinal()) {
                final String userId = res.getString("user_id");
                final String callback  = res.getString("callback");
                try {
                    // Opens the dialog for the given user; on dismiss it sends
                    // OPEN_USER_PROFILE_ON_DISMISS (ordinal 27) with the echoed callback value.
                    com.ralnevan.android.Platform.getInstance().showDialogAt(userId, new Service.OnDialogComplete() {
                        @Override
                        public void onDismiss() {
                            JSONObject onDismissDialog = new JSONObject();
                            try {
                                onDismissDialog.put("method", NativeFunctions.OPEN_USER_PROFILE_ON_DISMISS.ordinal());
                                onDismissDialog.put("callback", callback);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            callNative(onDismissDialog.toString());
                        }
                    });
                } catch (SDKException e) {
                    e.printStackTrace();
                }
            } else if (method == NativeToJavaFunctions.CHECK_ORPHANED_RECEIPT.ordinal()) {
                // This branch catches no SDKException; only JSONException is handled around the
                // dispatch.
                com.ralnevan.android.PurchaseController.getInstance().resendOrphanedReceipts();
            } else if (method == NativeToJavaFunctions.HANDLE_SSO_RESPONSE.ordinal()) {
                try
                {
                    // The SSO response arrives as the "url" field and is handed whole to
                    // switchAccount on the current login controller.
                    String ssoResponse = res.getString("url");
                    com.ralnevan.android.LoginController.getInstance().switchAccount(ssoResponse);
                }
                catch(SDKException e)
                {
                    e.printStackTrace();
                }
            } else if (method == NativeToJavaFunctions.ON_RESUME_LOGIN.ordinal()) {
                try {
                    com.ralnevan.android.LoginController.getInstance().onResume();
                } catch (SDKException e) {
                    e.printStackTrace();
                }
            } else {
                // Covers BEGIN (0), END (18) and any other unmatched number; it is logged with
                // android.util.Log and otherwise ignored.
                Log.e(LOG_TAG, "unknown method:" + request);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void initialize(int region, int serverMode, String consumerKey, String consumerSecret, String appId)
    {
        // The region arrives as a Ralnevan.Region ordinal, so the native and Java enum orders must
        // agree. Any region other than JP or CN installs nothing, but setReady below still runs.
        if (region == Ralnevan.Region.JP.ordinal()) {
            JpServerConfig config = new JpServerConfig ();
            // Builds the JP configuration and installs it as the global SdkConfig before the JP
            // login controller is created below.
            config.setServerMode(Ralnevan.ServerMode.fromInt(serverMode));
            SdkConfig.setInstance(config);
            try {
              JPLoginController loginController = new JPLoginController();
              loginController.setConsumerInfo(consumerKey, consumerSecret);
              // The splash screen is shown and the launch token request started before the
              // controller is published. If either throws SDKException, the catch below skips the
              // remaining setInstance calls, so the login, confirm-dialog and web-dialog
              // controllers are not installed.
              loginController.showSplashScreen(Platform.getInstance().getSplashLayoutId());
              loginController.requestAccessToken(JPLoginController.TokenRequestType.ON_LAUNCH);
              LoginController.setInstance(loginController);
              // SHOW_CONFIRM_DIALOG and SHOW_CONFIRM_YES_NO_DIALOG in callJava go through whatever
              // ConfirmDialogController is installed here; JP uses AlertDialogBridge.
              ConfirmDialogController.setInstance(new AlertDialogBridge());
              JPWebDialogController webDialogController = new JPWebDialogController();
              // The close button drawable comes from Platform, so Platform must already be set up
              // when native code sends INITIALIZE_JAVA.
              webDialogController.setCloseButtonResId(Platform.getInstance().getCloseDrawableId());
              WebDialogController.setInstance(webDialogController);
            } catch (SDKException e) {
              Log2.error(LOG_TAG, "initialize error:", e);
            }
        } else if (region == Ralnevan.Region.CN.ordinal()) {
            CnServerConfig config = new CnServerConfig ();
            // The CN branch mirrors the JP one: it installs the server config first, then builds
            // and publishes the CN login, confirm-dialog and web-dialog controllers.
            config.setServerMode(Ralnevan.ServerMode.fromInt(serverMode));
            SdkConfig.setInstance(config);
            // The login below sets its cookies for these URLs.
            CnEnvironment.loadServerUrls();
            try {
                CNLoginController loginController = new CNLoginController();
                loginController.setConsumerInfo(consumerKey, consumerSecret);
                loginController.showSplashScreen(Platform.getInstance().getSplashLayoutId());
                // CN requests its launch token with getAccessToken and a LoginEvent, where JP uses
                // requestAccessToken with a TokenRequestType.
                loginController.getAccessToken(CNLoginController.LoginEvent.ON_LAUNCH);
                LoginController.setInstance(loginController);
                ConfirmDialogController.setInstance(new AlertDialogPresenter());
                CnWebDialogController webDialogController = new CnWebDialogController();
                webDialogController.setCloseButtonImage(Platform.getInstance().getCloseDrawableId());
                WebDialogController.setInstance(webDialogController);
            } catch (SDKException e) {
                Log2.error(LOG_TAG, "initialize error:", e);
            }
        }

        // Runs in every case: after either region branch, after a caught SDKException, and for a
        // region that matches neither branch.
        Platform.getInstance().setReady();
    }

    public static void checkLoginStatus() {
        // Starts the task and returns at once; the log line is written after execute returns,
        // whatever the task does later.
        WeakAuthTask task = new WeakAuthTask();
        task.execute();
        Log2.verbose(LOG_TAG, "check login status called");
    }

    public static void loadUrlInPortal(String url) {
        Log2.debug(LOG_TAG, "loadUrlInPortal:" + url);
        // The URL is passed to CnUrlLauncher unchanged, with no parsing or checking here.
        CnUrlLauncher.startUrlActivity(url);
    }

    public static void loadUrlWebviewDialog(String json) {
        try {
            // An SDKException from getInstance or showUrl is only printed. A payload without a
            // "url" string takes the JSONException branch, which logs the raw JSON. The trailing
            // verbose log line is written on every path.
            WebDialogController controller = WebDialogController.getInstance();
            // The native side sends {"url": ...}.
            controller.showUrl(new JSONObject(json).getString("url"));
        } catch (SDKException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            Log2.error(LOG_TAG, "loadUrlWebviewDialog: no url in " + json, e);
        }
        Log2.verbose(LOG_TAG, "show webview dialog called");
    }

    public static void showWebviewDialog() {
        try {
            WebDialogController controller = WebDialogController.getInstance();
            // Reloads the already installed controller rather than loading a new URL.
            controller.reload();
        } catch (SDKException e) {
            e.printStackTrace();
        }
        Log2.verbose(LOG_TAG, "show webview dialog called");
    }
    public static void dismissWebviewDialog() {
        try {
            WebDialogController controller = WebDialogController.getInstance();
            // Asks the current controller to close its dialog; an SDKException is only printed and
            // the log line still runs.
            controller.dismiss();
        } catch (SDKException e) {
            e.printStackTrace();
        }
        Log2.verbose(LOG_TAG, "dismiss webview dialog called");
    }

    /**
     * A compile-time constant String, so the compiler inlines it. The constructor and handlers can
     * use it during static initialization even though it is declared last.
     */
    private final static String LOG_TAG = "JNIProxy";
}
