/*
 * Singleton that passes camera frames and one chosen still image to native code. A bitmap set
 * before init is only stored; init records the camera size, runs native setup and then pushes any
 * stored bitmap. Each unpaused frame goes to native code in BGR and is changed in place, and
 * face-found or face-lost fires only when presence changes.
 */
package com.cynorix.arneocv.feature.face;

import android.graphics.Bitmap;

import org.opencv.android.Utils;
import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.imgproc.Imgproc;

public class FaceSwapper extends FaceFeature {

    private int cameraWidth, cameraHeight;

    private Bitmap selectedBitmap;

    private static FaceSwapper mInstance;
    /**
     * Decides whether the one-argument setSelectedBitmap pushes the image to native code or only
     * keeps it.
     */
    private boolean init = false;

    // Private para que no se pueda instanciar FaceSwapper externamente
    private FaceSwapper() {/* No-op */}

    public static FaceSwapper getInstance() {
        if(mInstance == null)
            mInstance = new FaceSwapper();

        return mInstance;
    }

    private native void initFaceSwapper(String path);
    private native boolean processFrame(long matAddrRgba);
    private native boolean setBackgroundFrame(long matAddrRgba);
    private native void changeFacePartsNative(boolean eyes, boolean eyebrows, boolean nose, boolean mouth);

    @Override
    public void processFrame(Mat input, Mat output) {
        if(!paused) {
            synchronized (this) {
                // Native code receives BGR here and in setSelectedBitmap, and the frame returns to
                // RGBA afterwards.
                Imgproc.cvtColor(output, output, Imgproc.COLOR_RGBA2BGR);
                if(!processFrame(output.getNativeObjAddr())) { // Si no hay cara
                    if (mFaceDetected) {
                        mFaceDetected = false;
                        faceLost();
                    }
                } else if(!mFaceDetected){
                    mFaceDetected = true;
                    faceDetected();
                }
                Imgproc.cvtColor(output, output, Imgproc.COLOR_BGR2RGBA);
            }
        }
    }

    @Override
    public void pause() {
        super.pause();

        // Clearing the flag without calling faceLost means the first face seen after resuming
        // fires faceDetected.
        mFaceDetected = false;
    }

    /**
     * Setea el frame de fondo. Si init es false, solo se guarda el bitmap
     * @param bitmap Bitmap a poner como frame de fondo
     * @return El fondo se seteó
     */
    public boolean setSelectedBitmap(Bitmap bitmap) {
        return setSelectedBitmap(bitmap, init);
    }

    /**
     * Always stores the bitmap. With force, it is centre-cropped to the camera size, mirrored,
     * converted to BGR and sent, and the native result is returned.
     */
    public boolean setSelectedBitmap(Bitmap bitmap, boolean force) {
        selectedBitmap = bitmap;

        if(!force)
            return true;

        Mat selectedMat = new Mat(selectedBitmap.getWidth(), selectedBitmap.getHeight(), CvType.CV_8U);
        Utils.bitmapToMat(
                scaleCropToFit(
                        selectedBitmap,
                        cameraWidth,
                        cameraHeight
                ),
                selectedMat
        );

        // Flip code 1 mirrors the image left to right.
        Core.flip(selectedMat, selectedMat, 1);
        Imgproc.cvtColor(selectedMat, selectedMat, Imgproc.COLOR_RGBA2BGR);

        return setBackgroundFrame(selectedMat.nativeObj);
    }

    /**
     * Sets init so that later setSelectedBitmap calls push the image at once; returns true when no
     * bitmap is stored yet.
     */
    public boolean init(String path, int cameraWidth, int cameraHeight) {
        this.cameraHeight = cameraHeight;
        this.cameraWidth = cameraWidth;

        init = true;
        initFaceSwapper(path);

        return selectedBitmap == null || setSelectedBitmap(selectedBitmap, true);
    }

    /**
     * Scales by the larger ratio so the image covers the target, then crops the overflow evenly
     * from both sides. Example: 1000x500 into 640x480 gives scaleX 0.64 and scaleY 0.96, so the
     * image is scaled to 960x480 and cropped from x = 160.
     */
    public static Bitmap scaleCropToFit(Bitmap original, int targetWidth, int targetHeight){
        //Get the source size
        int width = original.getWidth();
        int height = original.getHeight();

        float scaleX = (float) targetWidth / width;
        float scaleY = (float) targetHeight / height;
        float scaledWidth, scaledHeight;
        int x = 0;
        int y = 0;

        // Scale to fill the target and center the crop on the overflowing axis
        if (scaleX > scaleY) {
            scaledWidth = targetWidth;
            scaledHeight = height * scaleX;
            y = (int) ((scaledHeight - targetHeight) / 2.0f);
        }
        else {
            scaledHeight = targetHeight;
            scaledWidth = width * scaleY;
            x = (int) ((scaledWidth - targetWidth) / 2.0f);
        }

        //Scale now the image size
        Bitmap bmpFaceScaled = Bitmap.createScaledBitmap(original, (int) scaledWidth, (int) scaledHeight, true);

        //Finally, crop it!
        return Bitmap.createBitmap(bmpFaceScaled, x, y, targetWidth, targetHeight);
    }

    /**
     * Forwards the flags to native code; nothing is kept on the Java side.
     */
    public void changeFaceParts(boolean eyes, boolean eyebrows, boolean nose, boolean mouth) {
        changeFacePartsNative(eyes, eyebrows, nose, mouth);
    }

}
