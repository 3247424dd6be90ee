package com.cynorix.foodpix.presentation;

import android.app.Activity;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Each activity's most recent lifecycle state, shared across threads so background loops can poll
 * it. An activity's entry goes once nothing else holds the activity.
 */
public class ActivityStatus {
    private static Map<Activity, STATES> map = Collections.synchronizedMap(new WeakHashMap<Activity, STATES>());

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
