/*
 * Drives BiggestRectangleAR directly with a CameraProjectionAdapter over the test camera, on a
 * black frame holding one filled white rectangle. Seven identical frames must each give a pose;
 * two empty frames after them must give a single loss, all read from RecordingListener's event
 * list. Pose arrays, borders and corners are switched on before the first frame, and the drawn
 * colours are then counted in output and input.
 */
package com.cynorix.arneocv.feature.ar;

import com.cynorix.arneocv.TestFrames;
import com.cynorix.arneocv.core.CameraProjectionAdapter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Core;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;
import android.hardware.Camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class BiggestRectangleARTest {

    @Test
    public void reportsASteadyPoseForAWhiteRectangleDrawsItAndReportsItsLossOnce() {
        // The result is dropped; building an ArneoCV loads OpenCV, which the Mat calls below need.
        TestFrames.arneoCV();
        Camera.Parameters parameters = TestFrames.cameraParameters();
        BiggestRectangleAR ar = new BiggestRectangleAR(new CameraProjectionAdapter(parameters, parameters.getPreviewSize()));
        ar.setComputePnpArrays(true);
        ar.setDrawBorders(true);
        ar.setDrawCorners(true);
        RecordingListener listener = new RecordingListener();
        ar.addListener(listener);
        Mat input = TestFrames.blank(0);
        // Thickness -1 fills the rectangle, 121 by 101 pixels with both corners included.
        Imgproc.rectangle(input, new Point(100, 70), new Point(220, 170), new Scalar(255, 255, 255, 255), -1);
        // A separate buffer, so the last assertion can show that drawing leaves the input
        // untouched.
        Mat output = input.clone();

        for (int i = 0; i < 7; i++)
            ar.processFrame(input, output);
        // Two empty frames but one expected "lost": a loss already reported is not reported again.
        ar.processFrame(TestFrames.blank(0), TestFrames.blank(0));
        ar.processFrame(TestFrames.blank(0), TestFrames.blank(0));

        assertEquals(Arrays.asList("pose", "pose", "pose", "pose", "pose", "pose", "pose", "lost"), listener.events);
        // Smoothing averages the same sample: every pose is the first, with the rectangle ahead.
        for (float[] pose : listener.poses)
            assertArrayEquals(listener.poses.get(0), pose, 1e-3f);
        float[] pose = listener.poses.get(0);
        // Indices 12 to 14 hold the translation (the tracker test reads them the same way), so
        // |pose[14]| above 1 puts the rectangle in front; 3, 7 and 11 must be zero.
        assertTrue(Arrays.toString(pose), Math.abs(pose[14]) > 1 && pose[3] == 0 && pose[7] == 0 && pose[11] == 0);
        // Borders and corners are drawn on the output only.
        assertTrue(pixels(output, new Scalar(0, 255, 0, 255)) > 4 * 100 * 3);
        assertTrue(pixels(output, new Scalar(255, 0, 0, 255)) > 4 * 100);
        assertEquals(0, pixels(input, new Scalar(0, 255, 0, 255)) + pixels(input, new Scalar(255, 0, 0, 255)));
    }

    /**
     * Counts pixels equal to the colour in every channel: inRange with equal bounds marks exact
     * matches as 255, countNonZero counts them.
     */
    private static int pixels(Mat image, Scalar colour) {
        Mat mask = new Mat();
        Core.inRange(image, colour, colour, mask);
        return Core.countNonZero(mask);
    }
}
