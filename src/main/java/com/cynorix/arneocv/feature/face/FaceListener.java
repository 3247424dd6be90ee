/*
 * Callbacks fired when a face appears in the frames or disappears from them.
 */
package com.cynorix.arneocv.feature.face;

public interface FaceListener {

    void onFaceDetected();

    void onFaceLost();

}
