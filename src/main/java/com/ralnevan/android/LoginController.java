/*
 * Holds one process-wide LoginController that an app registers with setInstance and that callers
 * fetch with getInstance, which throws SDKException until a controller has been set. The abstract
 * methods are the session and account contract a concrete subclass fills in: reading the session
 * or replacing it from JSON, logging in or out, refreshing, switching accounts, and following
 * activity resume.
 */
package com.ralnevan.android;

import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.Credentials;

public abstract class LoginController {
    private static LoginController instance = null;

    /**
     * @throws SDKException if no instance has been set yet
     */
    public static LoginController getInstance() throws SDKException {
        if (instance == null) {
            throw new SDKException("LoginController is not initialized yet.");
        }
        return instance;
    }

    /**
     * Adopt a LoginController instance as the singleton shared instance.
     *
     * @param controller A LoginController instance for this class to delegate to.
     */
    public static void setInstance(LoginController controller) {
        // A later call replaces the earlier controller; null returns to the uninitialized state.
        instance = controller;
    }

    public abstract Credentials getSession();

    public abstract void setSession(String jsonSession);

    public abstract void login(String from) throws SDKException;

    public abstract void loginWithKey(String user, String accessToken, int expiration);

    public abstract void refresh();

    public abstract void openAccount(String from);

    public abstract void onLogout();

    public abstract void reset();

    public abstract void selectAccount(String from);

    public abstract void cancel();

    public abstract void onResume();

    public abstract void logout() throws SDKException;

    public abstract void signInAs(String userId);

    public abstract void switchAccount(String from) throws SDKException;
}
