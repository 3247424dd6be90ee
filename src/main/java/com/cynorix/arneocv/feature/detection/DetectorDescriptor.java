/*
 * Groups five OpenCV matrices that are passed in at construction and exposes each one through a
 * getter. The references are stored as given.
 */
package com.cynorix.arneocv.feature.detection;

import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfKeyPoint;

public class DetectorDescriptor {

    private Mat mOriginalImage = new Mat();

    private Mat mGreyImage = new Mat();
    private MatOfKeyPoint mKeypoints = new MatOfKeyPoint();
    private Mat mDescriptors = new Mat();

    /**
     * Defaults to four rows of two-channel floats, a shape that fits four 2D points, but the
     * constructor replaces it.
     */
    private Mat mCorners = new Mat(4, 1, CvType.CV_32FC2);

    public DetectorDescriptor(
            Mat originalImage, Mat greyImage,
            MatOfKeyPoint keyPoints, Mat descriptors,
            Mat corners
    ) {
        this.mOriginalImage = originalImage;
        this.mGreyImage = greyImage;
        this.mKeypoints = keyPoints;
        this.mDescriptors = descriptors;
        this.mCorners = corners;
    }

    /**
     * Each getter returns the stored object itself, so changes made through it are seen by every
     * holder.
     */
    public Mat getOriginalImage() {
        return mOriginalImage;
    }

    public Mat getGreyImage() {
        return mGreyImage;
    }

    public MatOfKeyPoint getKeypoints() {
        return mKeypoints;
    }

    public Mat getDescriptors() {
        return mDescriptors;
    }

    public Mat getCorners() {
        return mCorners;
    }

}
