/*
 * Feeds each unpaused frame's output Mat to native recognition and forwards any non-empty returned
 * name to DetectionFeature's listeners. The constructor passes the data path to native setup, and
 * pause and start update the inherited paused flag before they notify native code.
 */
package com.cynorix.arneocv.feature.detection;

import android.util.Log;

import org.opencv.core.Mat;

/**
 * Recognises objects in the output frame through native code and passes each recognised name to the
 * registered listeners.
 */
public class DBoW2Detector extends DetectionFeature {

    private static final String TAG = "ArneoCV";

    private native void initDetector(String dataPath);
    private native String processFrame(long matAddr);
    private native void onPauseNative();
    private native void onStartNative();

    public DBoW2Detector(String path){
        initDetector(path);
    }

    @Override
    public void processFrame(Mat input, Mat output) {
        String name;

        long start = System.currentTimeMillis();

        if(!paused){
            // An empty string means nothing was recognised, so no listener is called.
            if (!(name = processFrame(output.getNativeObjAddr())).equals(""))

                onObjectDetected(name);


        }

        Log.d(TAG, "\tDetector time: " + (System.currentTimeMillis() - start) + " ms");

    }

    @Override
    public void pause() {
        super.pause();

        onPauseNative();
    }

    @Override
    public void start() {
        super.start();

        onStartNative();
    }

}
