/*
 * Declares native routines from the gfxlite_ndk library, which is loaded once when the class
 * initializes.
 */
package com.cynorix.gfxlite_android.utils;

import android.graphics.Bitmap;

@SuppressWarnings("WeakerAccess")
public class JNIWrapper {

    static {
        System.loadLibrary("gfxlite_ndk");
    }

    /**
     * Pixel data is passed as a native address held in a long.
     */
    public static native long rgb2yuv(long firstPixel, int count, int flags);

    public static native long rgb2yuvPlanar(long firstPixel, int count, int flags);

    public static native long passFrame(byte[] frameData, int width, int height, int frameDataType);

    public static native byte[] arrayFromPointer(long firstPixel, int length);

    public static native void bitmapFromPointer(long firstPixel, int width, int height, Bitmap bm);
}
