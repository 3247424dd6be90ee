/*
 * Base for face features: tracks whether a face is currently seen and broadcasts presence changes
 * to registered listeners.
 */
package com.cynorix.arneocv.feature.face;

import com.cynorix.arneocv.feature.ArneoFeature;

import java.util.ArrayList;
import java.util.List;

public abstract class FaceFeature extends ArneoFeature {

    private List<FaceListener> listeners = new ArrayList<>();

    /**
     * Subclasses compare each new result against this so that a callback fires only on a change.
     */
    protected boolean mFaceDetected = false;

    protected void faceDetected() {
        for(FaceListener listener : listeners)
            listener.onFaceDetected();
    }

    protected void faceLost() {
        for(FaceListener listener : listeners)
            listener.onFaceLost();
    }

    public void addListener(FaceListener listener) {
        listeners.add(listener);
    }

    public void removeListener(FaceListener listener) {
        listeners.remove(listener);
    }

}
