/*
 * Stand-in for Google Play services' Tasks API OnSuccessListener (used by Firebase Storage).
 */
package com.google.android.gms.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
