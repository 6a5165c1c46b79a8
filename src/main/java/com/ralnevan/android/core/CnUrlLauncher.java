/*
 * Opens a URL by starting RalnevanActivity with a view intent. The intent's RALNEVAN_API_CALL
 * extra is a bundle holding OPEN_URL 1000 and the URL under launch_url. One entry point starts it
 * from the SDK's current activity, the other from any context in a new task; both build the intent
 * through createOpenUrlIntent.
 */
package com.ralnevan.android.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralnevan.android.RalnevanActivity;
import com.ralnevan.android.SdkContext;

/**
 * Used to handle URL launches.
 */
public final class CnUrlLauncher {

    public static void startUrlActivity(String urlText) {
        Activity currentActivity = SdkContext.getInstance().getActivity();
        // The intent is built with the application context but started from the current activity,
        // so no new-task flag is needed here.
        Context context = currentActivity.getApplicationContext();

        Bundle bundle = new Bundle();
        bundle.putBoolean("LAUNCH_MODE", false);
        bundle.putInt("OPEN_URL", 1000);
        bundle.putString("launch_url", urlText);

        Intent intent = createOpenUrlIntent(context, bundle);
        currentActivity.startActivity(intent);
    }
    
    public static void startUrlInNewTask(Context context, String url) {
        Bundle bundle = new Bundle();
        bundle.putInt("OPEN_URL", 1000);
        bundle.putString("launch_url", url);
        Intent intent = createOpenUrlIntent(context, bundle);
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK; setFlags also replaces any flags already on the intent.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
    
    /*
     * Create intent for RalnevanActivity
     */
    static Intent createOpenUrlIntent(Context context, Bundle params) {
        // Rejects a bundle without OPEN_URL with IllegalStateException, so every caller must put
        // that key first.
        if (!params.containsKey("OPEN_URL")) {
            throw new IllegalStateException("Bundle not contained OPEN_URL.");
        }

        Intent intent = new Intent(context, RalnevanActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra("RALNEVAN_API_CALL", params);

        return intent;
    }
}
