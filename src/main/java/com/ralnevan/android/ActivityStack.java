/*
 * Keeps one process-wide, synchronized list of Activities ordered by last push, so top returns the
 * most recently pushed Activity still present.
 */
package com.ralnevan.android;

import android.app.Activity;

import java.util.ArrayList;

/**
 * The Activities pushed by the game, the last one on top.
 */
public final class ActivityStack {
    private static final ActivityStack instance = new ActivityStack();
    private final ArrayList<Activity> activities = new ArrayList<Activity>();

    private ActivityStack() {
    }

    public static ActivityStack getInstance() {
        return instance;
    }

    public synchronized void push(Activity activity) {
        // Removing first means that pushing an Activity already in the list moves it to the top,
        // instead of listing it twice.
        activities.remove(activity);
        activities.add(activity);
    }

    public synchronized void remove(Activity activity) {
        activities.remove(activity);
    }

    /** The last pushed Activity still on the stack, or null when it is empty. */
    public synchronized Activity top() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }
}
