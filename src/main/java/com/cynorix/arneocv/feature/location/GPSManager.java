/*
 * Thin wrapper over native code that fixes a GPS origin and converts later coordinates to points
 * relative to it. nextGPSPosition and getPositionInScreen make the same native call. initialize
 * sets the origin and should run first, and isInitialized reports whether it has run.
 */
package com.cynorix.arneocv.feature.location;

public class GPSManager {

    /**
     * Calculates the point relative to the origin.
     */
    private native float[] getPointFromOriginNative(double latitude, double longitude);

    /**
     * Initializes the gps manager. Set the first origin.
     */
    private native void initializeNative(double latitude, double longitude);

    private boolean initialized = false;

    public void initialize(double latitude, double longitude) {
        initializeNative(latitude, longitude);
        initialized = true;
    }

    public float[] nextGPSPosition(double latitude, double longitude) {
        return getPointFromOriginNative(latitude, longitude);
    }

    public float[] getPositionInScreen(double latitude, double longitude){
        return getPointFromOriginNative(latitude, longitude);
    }

    public boolean isInitialized() { return initialized; }

}
