/*
 * Flags for login-page loading choices; every field starts false, and callers set the ones they
 * want.
 */
package com.ralnevan.android;

/**
 * How the JP login dialog loads a page. All false: load hidden, with no progress and no timeout.
 */
public final class LoginDialogOptions {
    public boolean progressEnabled;
    public boolean show;
    public boolean timeoutEnabled;
    /** After the page finishes, wait a further time for its reply before timing out. */
    public boolean reloadPending;
}
