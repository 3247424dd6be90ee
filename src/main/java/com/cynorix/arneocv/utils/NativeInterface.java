package com.cynorix.arneocv.utils;

/**
 * Natives of libarneo (loaded by ArneoCV) shared by the features.
 */
public class NativeInterface {
    /**
     * A new cv::Mat header (CV_8UC4, no copy) over width x height RGBA pixels at data; new Mat(long)
     * adopts it.
     */
    public static native long MatFromPointer(long data, int width, int height);
}
