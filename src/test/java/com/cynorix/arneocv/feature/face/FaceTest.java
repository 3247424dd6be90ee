/*
 * Tests FaceDetector and FaceSwapper on a face drawn with OpenCV on a grey RGBA frame, both
 * loading their models from "/models". One listener shared by both tests turns face callbacks into
 * "detected" and "lost" strings. The @Before method builds an ArneoCV only to load the native
 * libraries before any Mat is made. The swapper test gives the background face blue eyes and the
 * camera face dark ones, so the swap can be read off single pixels.
 */
package com.cynorix.arneocv.feature.face;

import android.graphics.Bitmap;

import com.cynorix.arneocv.TestFrames;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FaceTest {
    /**
     * JUnit makes a new instance for each test, so the list starts empty in each.
     */
    private final List<String> events = new ArrayList<>();
    private final FaceListener listener = new FaceListener() {
        public void onFaceDetected() { events.add("detected"); }
        public void onFaceLost() { events.add("lost"); }
    };

    @Before
    public void loadOpenCV() {
        TestFrames.arneoCV();
    }

    /** A drawn face (the Haar cascade finds it at about (94, 47), 135 px wide) with eyes of the given colour. */
    static Mat face(Scalar eyes) {
        Mat m = TestFrames.blank(60);
        Scalar dark = new Scalar(40, 40, 40, 255);
        Imgproc.ellipse(m, new Point(160, 120), new Size(50, 66), 0, 0, 360, new Scalar(190, 190, 190, 255), -1);
        Imgproc.rectangle(m, new Point(124, 86), new Point(149, 90), dark, -1);
        Imgproc.rectangle(m, new Point(170, 86), new Point(195, 90), dark, -1);
        // Eye centres at (138, 102) and (182, 102); the swapper test reads row 102, column 138,
        // the left eye's centre.
        Imgproc.ellipse(m, new Point(138, 102), new Size(11, 6), 0, 0, 360, eyes, -1);
        Imgproc.ellipse(m, new Point(182, 102), new Size(11, 6), 0, 0, 360, eyes, -1);
        Imgproc.line(m, new Point(160, 110), new Point(160, 134), new Scalar(140, 140, 140, 255), 5);
        // Mouth centred at (160, 152) in grey 60, the value the swapper test expects to keep.
        Imgproc.ellipse(m, new Point(160, 152), new Size(20, 6), 0, 0, 360, new Scalar(60, 60, 60, 255), -1);
        Imgproc.GaussianBlur(m, m, new Size(7, 7), 2);
        return m;
    }

    @Test
    public void detectorTellsOfAFaceAndOfItsLoss() {
        FaceDetector detector = new FaceDetector("/models");
        detector.addListener(listener);

        // Output is null: the detector only reads its input. Two face frames must give one
        // "detected", and the blank frame one "lost".
        detector.processFrame(face(new Scalar(30, 30, 30, 255)), null);
        detector.processFrame(face(new Scalar(30, 30, 30, 255)), null);
        detector.processFrame(TestFrames.blank(60), null);

        assertEquals(Arrays.asList("detected", "lost"), events);
    }

    @Test
    public void swapperPutsTheBackgroundEyesOnTheFaceAndGivesTheFrameBackInRgba() {
        FaceSwapper swapper = FaceSwapper.getInstance();
        swapper.addListener(listener);
        // Only the first part flag is set; the assertions below expect the eyes swapped and the
        // mouth kept.
        swapper.changeFaceParts(true, false, false, false);
        Mat blueEyes = face(new Scalar(0, 0, 255, 255));
        byte[] rgba = new byte[TestFrames.W * TestFrames.H * 4];
        blueEyes.get(0, 0, rgba);
        // Packs the RGBA bytes into ARGB ints for Bitmap.setPixels: alpha forced to 0xff, then R
        // << 16, G << 8, B, each masked with 0xff because Java bytes are signed. A blue eye pixel
        // (0, 0, 255) becomes 0xff0000ff.
        int[] argb = new int[rgba.length / 4];
        for (int i = 0; i < argb.length; i++)
            argb[i] = 0xff000000 | (rgba[4 * i] & 0xff) << 16 | (rgba[4 * i + 1] & 0xff) << 8 | (rgba[4 * i + 2] & 0xff);
        Bitmap background = Bitmap.createBitmap(TestFrames.W, TestFrames.H, Bitmap.Config.ARGB_8888);
        background.setPixels(argb, 0, TestFrames.W, 0, 0, TestFrames.W, TestFrames.H);
        swapper.setSelectedBitmap(background);
        // init must report success for these models and the 320x240 frame size.
        assertTrue(swapper.init("/models", TestFrames.W, TestFrames.H));
        Mat frame = face(new Scalar(30, 30, 30, 255)), output = frame.clone();

        swapper.processFrame(frame, output);

        // A single frame with a face gives one "detected" and no loss.
        assertEquals(Arrays.asList("detected"), events);
        // The frame comes back in four channels, RGBA.
        assertEquals(4, output.channels());
        double[] eye = output.get(102, 138), mouth = output.get(152, 160);
        // Channel 2 (blue) above 150 and channel 0 (red) below 80 show the background's blue eye
        // replaced the dark 30 one.
        assertTrue(Arrays.toString(eye), eye[2] > 150 && eye[0] < 80);
        // The mouth's red stays within 10 of its drawn 60, so the mouth was not swapped.
        assertEquals(60, mouth[0], 10);
    }
}
