/*
 * Runs each camera frame through a list of features: processFrame wraps a native RGBA buffer as a
 * Mat of the preview size, flips it for the display rotation, clones it as the output, and lets
 * every feature read the flipped frame and draw into that output. The last two outputs are kept
 * alive, and the frame rate is logged about once a second. Calls to processFrame are serialized on
 * the instance.
 */
package com.cynorix.arneocv.core;

import android.hardware.Camera;
import android.util.Log;
import android.view.Surface;

import com.cynorix.arneocv.feature.ArneoFeature;
import com.cynorix.arneocv.utils.NativeInterface;

import java.util.ArrayList;

import org.opencv.core.Core;
import org.opencv.core.Mat;

public class ArneoCV {
    private static final String TAG = "ArneoCV";

    static {
        // Loaded on first use of the class, before any native or OpenCV call in processFrame.
        System.loadLibrary("arneo");
        System.loadLibrary("opencv_java3");
    }

    private CameraProjectionAdapter mAdapter;


    private Mat mOutput, mLastOutput;
    private long initialMillis = 0;
    private int fps = 0;
    private ArrayList<ArneoFeature> mFeatures = new ArrayList<>();

    public ArneoCV(Camera.Parameters cameraParameters) {
        mAdapter = new CameraProjectionAdapter(cameraParameters, cameraParameters.getPreviewSize());
    }

    private void calculateSubstitutionMeans() {

    }

    public Mat processFrame(long matAddrRgba, int rotation) {
        synchronized (this) {
            // Wrap the native frame buffer in a Mat.
            Mat mIntermediate = new Mat(NativeInterface.MatFromPointer(matAddrRgba, getSize()[0], getSize()[1]));

            // Flip the frame according to the given rotation.
            long initialMillis;
            initialMillis = System.currentTimeMillis();
            // Rotation 180 flips both axes and rotation 0 flips around the x-axis. Any other rotation
            // leaves the frame unflipped.
            switch (rotation) {
                case Surface.ROTATION_180:
                    Core.flip(mIntermediate, mIntermediate, -1);
                    break;
                case Surface.ROTATION_0:
                    // Transposing swaps rows and columns, so this branch exchanges the frame's
                    // width and height.
                    Mat transposed = mIntermediate.t();
                    Core.flip(transposed, mIntermediate, 0);
                    transposed.release();
                    break;
            }
            Log.v(TAG, "\tFlip time: " + (System.currentTimeMillis() - initialMillis) + " ms");

            initialMillis = System.currentTimeMillis();
            Mat mOutput = mIntermediate.clone();
            Log.v(TAG, "\tClone time: " + (System.currentTimeMillis() - initialMillis) + " ms");

            initialMillis = System.currentTimeMillis();
            for (ArneoFeature feature :
                    mFeatures) {
                // Features run in insertion order, each reading the unmodified flipped frame and
                // writing into the shared output.
                feature.processFrame(mIntermediate, mOutput);
            }
            mIntermediate.release();
            Log.v(TAG, "\tFeatures time: " + (System.currentTimeMillis() - initialMillis) + " ms");

            // Releasing the output from two calls back keeps a returned Mat usable until two later
            // calls have finished.
            if (mLastOutput != null) mLastOutput.release();

            mLastOutput = this.mOutput;

            this.mOutput = mOutput;

            // FPS evaluation.
            long currentMillis = System.currentTimeMillis();

            // Uses the field, not the local timer above. The first frame only starts the window,
            // and the frame that crosses 1000 ms is included in the logged count.
            if (this.initialMillis == 0) {
                this.initialMillis = currentMillis;
            } else {
                this.fps++;
                if (currentMillis - this.initialMillis >= 1000) {
                    Log.v(TAG, "FPS: " + this.fps);
                    this.fps = 0;
                    this.initialMillis = currentMillis;
                }
            }
            return mOutput;
        }
    }

    void onStop() {

    }

    void onPause() {

    }

    void onResume() {

    }

    public void addFeature(ArneoFeature feature) {
        this.mFeatures.add(feature);
    }

    public void removeFeature(ArneoFeature feature) {
        this.mFeatures.remove(feature);
    }

    /**
     * Returns the frame size as {width, height}.
     *
     * @return the size
     */
    public int[] getSize() {
        return this.mAdapter.getSize();
    }
}
