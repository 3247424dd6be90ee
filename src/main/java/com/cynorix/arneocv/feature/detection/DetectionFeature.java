/*
 * Keeps a list of object-detection listeners and lets subclasses broadcast a recognised name to
 * them in registration order.
 */
package com.cynorix.arneocv.feature.detection;

import com.cynorix.arneocv.feature.ArneoFeature;

import java.util.ArrayList;

public abstract class DetectionFeature extends ArneoFeature {

    private ArrayList<ObjectDetectorListener> mListeners = new ArrayList<ObjectDetectorListener>();

    public void addListener(ObjectDetectorListener listener){
        mListeners.add(listener);
    }

    public void removeListener(ObjectDetectorListener listener){
        mListeners.remove(listener);
    }

    /**
     * Runs on the caller's thread, so listeners called from processFrame run inside the frame
     * path.
     */
    public void onObjectDetected(String name){
        for (ObjectDetectorListener listener : mListeners){
            listener.onObjectDetected(name);
        }
    }

}
