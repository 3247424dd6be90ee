/*
 * Writes a two-page classifier with PageFiles into a temporary folder, builds a DBoW2Detector on
 * it and feeds whole-frame images through ArneoCV. The listener keeps only the names passed to
 * onObjectDetected. A known page must be named, an unknown page and a blank frame must give
 * nothing, and a known page must give nothing while the detector is paused and be named once it is
 * started again.
 */
package com.cynorix.arneocv.feature.detection;

import com.cynorix.arneocv.PageFiles;
import com.cynorix.arneocv.TestFrames;
import com.cynorix.arneocv.core.ArneoCV;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.opencv.core.Rect;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class DBoW2DetectorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void recognisesAPageOfItsClassifierAndNoOtherImage() throws Exception {
        ArneoCV arneo = TestFrames.arneoCV();
        File classifier = new File(tmp.getRoot(), "classifier/classifier");
        // ids[i] names pages[i] as "<path>;<page>", so page(2) is known as "r1/desserts;2".
        PageFiles.writeClassifier(classifier, new String[]{"r1/starters;0", "r1/desserts;2"},
                new Mat[]{TestFrames.page(1), TestFrames.page(2)});
        DBoW2Detector detector = new DBoW2Detector(classifier.getPath());
        final List<String> names = new ArrayList<>();
        detector.addListener(new ObjectDetectorListener() {
            public void onObjectDetected(String name) { names.add(name); }
            public void onNewDetectedBounds() { }
            public void onObjectUndetected() { }
        });
        arneo.addFeature(detector);
        // The whole 320x240 frame, so each page is stretched over it with no grey border.
        Rect whole = new Rect(0, 0, TestFrames.W, TestFrames.H);

        arneo.processFrame(TestFrames.frameWith(TestFrames.page(2), whole).dataAddr(), 1);
        // page(3) is not in the classifier: no name is expected.
        arneo.processFrame(TestFrames.frameWith(TestFrames.page(3), whole).dataAddr(), 1);
        arneo.processFrame(TestFrames.blank(90).dataAddr(), 1);
        // While paused, this page 1 frame must not be reported; start resumes recognition for the
        // next one.
        detector.pause();
        arneo.processFrame(TestFrames.frameWith(TestFrames.page(1), whole).dataAddr(), 1);
        detector.start();
        arneo.processFrame(TestFrames.frameWith(TestFrames.page(1), whole).dataAddr(), 1);

        // Names come in the order the frames were recognised: page 2 first, then page 1 after
        // restarting.
        assertEquals("[r1/desserts;2, r1/starters;0]", names.toString());
    }
}
