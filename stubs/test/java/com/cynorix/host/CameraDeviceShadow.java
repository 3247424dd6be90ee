package com.cynorix.host;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

/**
 * Stands in for the camera device (android.hardware.Camera) on the Robolectric host.
 * Robolectric's camera reports no lens: "focal-length", "horizontal-view-angle" and
 * "vertical-view-angle" are missing from its parameters and their getters throw. This one reports
 * the lens of a typical phone camera, FOCAL_LENGTH_MM over a 4:3 sensor of SENSOR_WIDTH_MM x
 * SENSOR_HEIGHT_MM, each view angle being 2 atan(sensor side / (2 focal length)) in degrees.
 * It also makes preview frames from images: toNV21 scales a bitmap to the preview size and
 * converts it to NV21 (a width x height Y plane, then one V,U byte pair per 2x2 block, BT.601
 * limited range; even sizes), and feed hands such a frame to the preview callback of the camera
 * last given one (Robolectric's invokePreviewCallback), on the caller's thread.
 * Registered for all tests with shadows= in src/test/resources/robolectric.properties.
 */
@Implements(Camera.class)
public class CameraDeviceShadow extends ShadowCamera {

    public static final float FOCAL_LENGTH_MM = 4f;
    public static final float SENSOR_WIDTH_MM = 4.8f;
    public static final float SENSOR_HEIGHT_MM = 3.6f;

    private static Camera current;

    @RealObject
    private Camera camera;

    @Implementation
    protected Camera.Parameters getParameters() {
        Camera.Parameters parameters = super.getParameters();
        parameters.set("focal-length", Float.toString(FOCAL_LENGTH_MM));
        parameters.set("horizontal-view-angle", Float.toString(viewAngle(SENSOR_WIDTH_MM)));
        parameters.set("vertical-view-angle", Float.toString(viewAngle(SENSOR_HEIGHT_MM)));
        return parameters;
    }

    private static float viewAngle(float sensorSide) {
        return (float) Math.toDegrees(2 * Math.atan(sensorSide / (2 * FOCAL_LENGTH_MM)));
    }

    @Implementation
    protected void setPreviewCallback(Camera.PreviewCallback callback) {
        super.setPreviewCallback(callback);
        current = camera;
    }

    @Implementation
    protected void release() {
        super.release();
        if (current == camera) current = null;
    }

    /** The camera last given a preview callback and not released since, or null. */
    public static Camera getCamera() {
        return current;
    }

    /**
     * Hands the image, as an NV21 frame of the preview size, to that camera's preview callback.
     * Returns false when there is no such camera.
     */
    public static boolean feed(Bitmap image) {
        Camera camera = current;
        if (camera == null) return false;
        Camera.Size size = camera.getParameters().getPreviewSize();
        Shadow.<ShadowCamera>extract(camera).invokePreviewCallback(toNV21(image, size.width, size.height));
        return true;
    }

    /** feed with an image file (PNG, JPEG...). */
    public static boolean feed(String imageFile) {
        Bitmap image = BitmapFactory.decodeFile(imageFile);
        if (image == null) throw new IllegalArgumentException("Not an image: " + imageFile);
        return feed(image);
    }

    public static byte[] toNV21(Bitmap image, int width, int height) {
        int[] argb = new int[width * height];
        Bitmap.createScaledBitmap(image, width, height, true).getPixels(argb, 0, width, 0, 0, width, height);
        byte[] nv21 = new byte[width * height * 3 / 2];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int c = argb[y * width + x], r = (c >> 16) & 0xFF, g = (c >> 8) & 0xFF, b = c & 0xFF;
                nv21[y * width + x] = (byte) (((66 * r + 129 * g + 25 * b + 128) >> 8) + 16);
                if ((x & 1) == 0 && (y & 1) == 0) {
                    int vu = width * height + (y / 2) * width + x;
                    nv21[vu] = (byte) (((112 * r - 94 * g - 18 * b + 128) >> 8) + 128);
                    nv21[vu + 1] = (byte) (((-38 * r - 74 * g + 112 * b + 128) >> 8) + 128);
                }
            }
        }
        return nv21;
    }
}
