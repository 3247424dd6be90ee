package com.cynorix.arneocv.feature.tracking;

import org.opencv.core.Mat;
import org.opencv.core.RotatedRect;

import java.util.ArrayList;
import java.util.List;

/**
 * The working images of a colour-blob tracker: the frame in HSV, its saturation mask, its hue
 * plane, the back projection, the hue histogram of the target and the box last found.
 */
public class TrackedObj {
    public List<Mat> hsvarray = new ArrayList<Mat>();
    public List<Mat> huearray = new ArrayList<Mat>();

    private Mat hsv;
    private Mat mask;
    private Mat hue;
    private Mat prob;
    private Mat hist = new Mat();
    private RotatedRect currBox;

    public Mat getHsv() {
        return hsv;
    }

    public void setHsv(Mat hsv) {
        this.hsv = hsv;
    }

    public Mat getMask() {
        return mask;
    }

    public void setMask(Mat mask) {
        this.mask = mask;
    }

    public Mat getHue() {
        return hue;
    }

    public void setHue(Mat hue) {
        this.hue = hue;
    }

    public Mat getProb() {
        return prob;
    }

    public void setProb(Mat prob) {
        this.prob = prob;
    }

    public Mat getHist() {
        return hist;
    }

    public RotatedRect getCurrBox() {
        return currBox;
    }

    public void setCurrBox(RotatedRect currBox) {
        this.currBox = currBox;
    }
}
