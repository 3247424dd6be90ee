/*
 * Checks that ArneoCV.processFrame reads an RGBA frame from a native address, hands it to each
 * added feature as input together with a separate output, and returns that output. Marker lets the
 * assertions tell the two apart: it records the input's corner pixel and paints a 10x10 square in
 * the output's corner. Each test builds its engine through TestFrames, which also loads the native
 * libraries.
 */
package com.cynorix.arneocv.core;

import com.cynorix.arneocv.TestFrames;
import com.cynorix.arneocv.feature.ArneoFeature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.opencv.core.Scalar;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ArneoCVTest {

    /** Keeps the input's corner pixel and paints the output's corner. */
    static class Marker extends ArneoFeature {
        /**
         * Null until processFrame runs; then the four channel values of input pixel (0, 0) of the
         * latest frame.
         */
        double[] seen;

        @Override
        public void processFrame(Mat input, Mat output) {
            seen = input.get(0, 0);
            output.submat(0, 10, 0, 10).setTo(new Scalar(0, 0, 255, 255));
        }
    }

    @Test
    public void runsAFrameAtAnAddressThroughItsFeatures() {
        ArneoCV arneo = TestFrames.arneoCV();
        Marker marker = new Marker();
        arneo.addFeature(marker);
        Mat frame = TestFrames.blank(50);
        // Corner pixel unlike the grey 50 background, so marker.seen proves the feature got this
        // frame, in this orientation.
        frame.put(0, 0, 200, 0, 0, 255);

        // The second argument is a rotation code; with 1 the corner pixel stays at (0, 0), as
        // marker.seen shows.
        Mat out = arneo.processFrame(frame.dataAddr(), 1);

        assertArrayEquals(new int[]{320, 240}, arneo.getSize());
        assertArrayEquals(new double[]{200, 0, 0, 255}, marker.seen, 0);
        // (5, 5) lies inside Marker's painted square; (100, 100) lies outside it and keeps the
        // background grey.
        assertArrayEquals(new double[]{0, 0, 255, 255}, out.get(5, 5), 0);
        assertArrayEquals(new double[]{50, 50, 50, 255}, out.get(100, 100), 0);
        // The features draw on a copy: the camera buffer keeps its pixels.
        assertArrayEquals(new double[]{200, 0, 0, 255}, frame.get(0, 0), 0);
    }

    @Test
    public void rotationTwoFlipsBothAxes() {
        ArneoCV arneo = TestFrames.arneoCV();
        Marker marker = new Marker();
        arneo.addFeature(marker);
        Mat frame = TestFrames.blank(50);
        // Bottom-right pixel; with both axes flipped it lands at (0, 0), where Marker reads it.
        frame.put(239, 319, 200, 0, 0, 255);

        Mat out = arneo.processFrame(frame.dataAddr(), 2);

        assertArrayEquals(new double[]{200, 0, 0, 255}, marker.seen, 0);
        // The half turn keeps 240 rows, so width and height are not swapped.
        assertEquals(240, out.rows());
    }
}
