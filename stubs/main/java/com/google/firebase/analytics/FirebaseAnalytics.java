/*
 * Stand-in for the Firebase Analytics SDK: getInstance and logEvent, which writes each event with
 * its parameters to the log instead of sending it to a server.
 */
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics mInstance;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (mInstance == null)
            mInstance = new FirebaseAnalytics();
        return mInstance;
    }

    public void logEvent(String name, Bundle params) {
        StringBuilder event = new StringBuilder(name);
        if (params != null)
            for (String key : params.keySet())
                event.append(' ').append(key).append('=').append(params.get(key));
        Log.i(TAG, event.toString());
    }
}
