package com.cynorix.foodpix.presentation;

import android.app.Activity;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Each activity's most recent lifecycle state, shared across threads so background loops can poll
 * it.
 */
public class ActivityStatus {
    private static ConcurrentHashMap<Activity, STATES> map = new ConcurrentHashMap<>();

    public enum STATES {CREATED, RUNNING, PAUSED, STOPPED, DESTROYED};

    /**
     * Returns null for an activity whose lifecycle callbacks have not recorded a state yet.
     */
    public static STATES getState(Activity activity) {
        return map.get(activity);
    }

    public static void setState(Activity activity, STATES state) {
        map.put(activity, state);
    }
}
