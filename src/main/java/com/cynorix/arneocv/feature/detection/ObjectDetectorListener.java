/*
 * Callbacks through which a detector reports a recognised name, new bounds or a loss.
 */
package com.cynorix.arneocv.feature.detection;

public interface ObjectDetectorListener {

    void onObjectDetected(String name);

    void onNewDetectedBounds();

    void onObjectUndetected();

}
