/*
 * Loads a fixed landmark model file from the given directory and, for each unpaused frame, asks
 * native code for faces in the input Mat. It fires faceDetected or faceLost only when face
 * presence differs from the previous frame.
 */
package com.cynorix.arneocv.feature.face;

import java.io.File;

import org.opencv.core.Mat;

public class FaceDetector extends FaceFeature {

    /**
     * Native methods.
     */
    private native void initFaceDetector(String modelPath);
    private native int[] processFrame(long matAddrRgba);

    public FaceDetector(String path) {
        initFaceDetector(path + File.separator + "shape_predictor_68_face_landmarks.dat");
    }

    @Override
    public void processFrame(Mat input, Mat output) {
        if(!paused) {
            // The native side answers x, y, width, height per face found.
            boolean face = processFrame(input.getNativeObjAddr()).length > 0;
            if (face != mFaceDetected) {
                mFaceDetected = face;
                if (face) faceDetected(); else faceLost();
            }
        }
    }

}
