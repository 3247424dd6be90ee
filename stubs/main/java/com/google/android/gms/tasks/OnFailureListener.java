/*
 * Stand-in for Google Play services' Tasks API OnFailureListener (used by Firebase Storage).
 */
package com.google.android.gms.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
