/*
 * Flags for page-loading choices; every field starts false, and callers set only the ones they
 * want.
 */
package com.ralnevan.android;

/**
 * How the JP web dialog and the CN login view load a page. All false: load hidden, with no
 * progress and no timeout.
 */
public final class WebDialogOptions {
    public boolean showProgress;
    public boolean showDialog;
    public boolean timeoutEnabled;
    /** After the page finishes, wait a further time for its reply before timing out. */
    public boolean reloadPending;
}
