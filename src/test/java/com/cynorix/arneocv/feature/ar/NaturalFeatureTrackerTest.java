package com.cynorix.arneocv.feature.ar;

import com.cynorix.arneocv.PageFiles;
import com.cynorix.arneocv.TestFrames;
import com.cynorix.arneocv.core.ArneoCV;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.opencv.core.Rect;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NaturalFeatureTrackerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void tellsEveryListenerOfStartPosesAndLossOfThePage() throws Exception {
        ArneoCV arneo = TestFrames.arneoCV();
        File logo = new File(tmp.getRoot(), "logos/r1/starters/logo.bin");
        PageFiles.writeLogo(logo, 2, TestFrames.page(1));
        RecordingListener first = new RecordingListener(), added = new RecordingListener();
        NaturalFeatureTracker nft = new NaturalFeatureTracker(first);
        nft.addListener(added);
        nft.setSubstitutionFile(logo.getPath(), 2);
        arneo.addFeature(nft);
        long page = TestFrames.frameWith(TestFrames.page(1), new Rect(120, 80, 160, 120)).dataAddr();
        long none = TestFrames.blank(90).dataAddr();

        arneo.processFrame(none, 1);
        arneo.processFrame(page, 1);
        arneo.processFrame(page, 1);
        arneo.processFrame(none, 1);
        nft.reinitialize();
        arneo.processFrame(page, 1);

        assertEquals(Arrays.asList("started", "pose", "pose", "lost"), first.events);
        assertEquals(first.events, added.events);
        // The page, one unit wide, is 160 px of 320; the engine's camera sees the 240 rows under
        // 45 degrees, a focal length of 120 / tan 22.5 = 290 px: 1.81 units away, a quarter of its
        // width right of the centre and an eighth of it below, in the engine's layout.
        float[] pose = first.poses.get(0);
        assertEquals(0.25, pose[12], 0.05);
        assertEquals(-0.125, pose[13], 0.05);
        assertEquals(-1.81, pose[14], 0.1);
        assertEquals(0, pose[3] * pose[3] + pose[7] * pose[7] + pose[11] * pose[11], 0);
    }
}
