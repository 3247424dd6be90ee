/*
 * Receives azimuth, pitch and roll in radians from RotationService.
 */
package com.cynorix.arneocv.feature.location;

public interface RotationListener {

    void onOrientationChanged(float[] orientation);

}
