/*
 * Derives projection matrices for one camera from its reported view angles, focal length and
 * preview size. It builds an OpenGL frustum from the horizontal angle and aspect ratio, and a 3x3
 * OpenCV intrinsic matrix with the principal point at the image center. The constructor captures
 * all inputs once, and each getter builds its matrix on request.
 */
package com.cynorix.arneocv.core;

import android.hardware.Camera;
import android.opengl.Matrix;

import org.opencv.core.CvType;
import org.opencv.core.MatOfDouble;

/**
 * Builds OpenGL and OpenCV projection matrices from the camera parameters.
 */

public final class CameraProjectionAdapter {


    private float mFOVY, mFOVX;
    private int mHeightPx, mWidthPx;
    private float mNear = .1f;
    private float mFar = 20;
    private final float[] mProjectionGL = new float[16];
    private boolean mProjectionDirtyGL = true, mProjectionDirtyCV = true;
    private MatOfDouble mProjectionCV;

    public CameraProjectionAdapter(Camera.Parameters camParams, Camera.Size previewSize) {
        mFOVY = 45f; // Some default.
        mFOVX = 60f; // Some default.
        mHeightPx = 480; // Some default.
        mWidthPx = 640; // Some default.

        mFOVY = camParams.getVerticalViewAngle();
        mFOVX = camParams.getHorizontalViewAngle();
        // Android reports focal length in millimetres, so dividing by 1000 gives the near plane in
        // metres, for example 4 mm becomes 0.004.
        mNear = camParams.getFocalLength() / 1000;
        mHeightPx = previewSize.height;
        mWidthPx = previewSize.width;

        mProjectionDirtyGL = true;
        mProjectionDirtyCV = true;
    }

    public float getAspectRatio() {
        return (float) mWidthPx / mHeightPx;
    }

    public float[] getProjectionGL() {
        if (mProjectionDirtyGL) {
            float tanHalfFovX = (float) Math.tan(0.5f * mFOVX * Math.PI / 180f);
            float halfWidth = tanHalfFovX * mNear;
            float right = halfWidth;
            float left = -halfWidth;
            // Height follows from width and aspect ratio: with FOVX 60, near 0.1 and 640x480,
            // halfWidth is about 0.0577 and top is about 0.0433.
            float top = halfWidth / getAspectRatio();
            float bottom = -top;
            Matrix.frustumM(mProjectionGL, 0, left, right, bottom, top, mNear, mFar);
            mProjectionDirtyGL = false;
        }
        return mProjectionGL;
    }

    public MatOfDouble getProjectionCV() {
        if (mProjectionDirtyCV) {
            if (mProjectionCV == null) {
                mProjectionCV = new MatOfDouble();
                mProjectionCV.create(3, 3, CvType.CV_64FC1);
            }
            float fovAspectRatio = mFOVX / mFOVY;
            // Height is estimated from the width and the angle ratio, so df is the pixel diagonal:
            // 640 px at 60/45 degrees gives 480 and df 800.
            double df = Math.sqrt(Math.pow(mWidthPx, 2) + Math.pow(mWidthPx / fovAspectRatio, 2));
            // Half the diagonal is divided by the tangent of the half diagonal angle: 400 /
            // sqrt(0.577² + 0.414²) is about 563 px.
            double f = ((0.5f * df) / Math.sqrt(Math.pow(Math.tan((0.5f * mFOVX * Math.PI / 180f)), 2) + Math.pow(Math.tan((0.5f * mFOVY * Math.PI / 180f)), 2)));

            mProjectionCV.put(0, 0, f);
            mProjectionCV.put(0, 1, 0);
            mProjectionCV.put(0, 2, 0.5 * mWidthPx);
            mProjectionCV.put(1, 0, 0);
            mProjectionCV.put(1, 1, f);
            mProjectionCV.put(1, 2, 0.5 * mHeightPx);
            mProjectionCV.put(2, 0, 0);
            mProjectionCV.put(2, 1, 0);
            mProjectionCV.put(2, 2, 1);
        }
        return mProjectionCV;
    }

    /**
     * Returns the preview size as {width, height}.
     *
     * @return the size
     */
    public int[] getSize() {
        return new int[]{mWidthPx, mHeightPx};
    }
}
