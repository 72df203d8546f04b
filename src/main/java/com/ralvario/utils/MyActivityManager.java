package com.ralvario.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;

/**
 * The stack of open activities, oldest first. A negative index counts back from the top: -1 is
 * the activity just below the current one. The context is never used, so it can be called from
 * field initialisers.
 */
public class MyActivityManager {
    private static MyActivityManager instance;
    private final ArrayList<Activity> activities = new ArrayList<Activity>();

    public static synchronized MyActivityManager getActivityManager(Context context) {
        if (instance == null) {
            instance = new MyActivityManager();
        }
        return instance;
    }

    public void pushActivity(Activity activity) {
        activities.add(activity);
    }

    public void popActivity(Activity activity) {
        activities.remove(activity);
    }

    /** The class at that index, clamped to the stack; null only when the stack is empty. */
    public Class<?> getActivityAtIndex(int index) {
        if (activities.isEmpty()) {
            return null;
        }
        int i = index < 0 ? activities.size() - 1 + index : index;
        i = Math.max(0, Math.min(i, activities.size() - 1));
        return activities.get(i).getClass();
    }

    /** Matched by class (callers pass fresh instances); the topmost match, or -1. */
    public int getActivityIndex(Activity activity) {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (activities.get(i).getClass() == activity.getClass()) {
                return i;
            }
        }
        return -1;
    }
}
