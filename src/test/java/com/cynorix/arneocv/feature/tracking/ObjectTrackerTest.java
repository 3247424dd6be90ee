/*
 * Tests CamShiftObjectTracker and MeanShiftObjectTracker following a red 40x40 square across grey
 * RGBA frames, starting from a window set with setBounds. The listener stores each reported bounds
 * centre as a Point, or "lost", in one list, and assertCenter reads those Points by index.
 * CamShift must also report the loss once the square disappears; the mean-shift test stops at the
 * moved window. The @Before method builds an ArneoCV only to load OpenCV.
 */
package com.cynorix.arneocv.feature.tracking;

import com.cynorix.arneocv.TestFrames;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.opencv.core.Mat;
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.RotatedRect;
import org.opencv.core.Scalar;
import org.opencv.imgproc.Imgproc;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ObjectTrackerTest {
    private final List<Object> events = new ArrayList<>();
    private final TrackingListener listener = new TrackingListener() {
        // Only the centre of the rotated bounds is kept.
        public void onNewTrackingBounds(RotatedRect bounds) { events.add(bounds.center); }
        public void onTrackingLost() { events.add("lost"); }
    };

    @Before
    public void loadOpenCV() {
        TestFrames.arneoCV();
    }

    /** A red 40x40 square at (x, y) on grey. */
    private static Mat square(int x, int y) {
        Mat frame = TestFrames.blank(90);
        // Both corner points are filled, so x to x + 39 is 40 pixels, centred at x + 19.5: (60,
        // 60) gives (79.5, 79.5).
        Imgproc.rectangle(frame, new Point(x, y), new Point(x + 39, y + 39), new Scalar(220, 30, 30, 255), -1);
        return frame;
    }

    /**
     * Casts event i to a Point, so it fails if that event is "lost"; each coordinate may be off by
     * 2 pixels.
     */
    private void assertCenter(int i, double x, double y) {
        Point center = (Point) events.get(i);
        assertEquals(x, center.x, 2);
        assertEquals(y, center.y, 2);
    }

    @Test
    public void camShiftFollowsTheSquareUntilItIsGone() {
        CamShiftObjectTracker tracker = new CamShiftObjectTracker(listener);
        // The starting window covers the first square exactly.
        tracker.setBounds(new Rect(60, 60, 40, 40));

        tracker.processFrame(square(60, 60), null);
        // The square moved by (25, 15): centre (104.5, 94.5), within 2 of (105, 95).
        tracker.processFrame(square(85, 75), null);
        // With no red left in the frame, the tracker reports a loss instead of bounds.
        tracker.processFrame(TestFrames.blank(90), null);

        assertEquals(3, events.size());
        assertCenter(0, 80, 80);
        assertCenter(1, 105, 95);
        assertEquals("lost", events.get(2));
    }

    @Test
    public void meanShiftHandsOnTheMovedWindow() {
        MeanShiftObjectTracker tracker = new MeanShiftObjectTracker(listener);
        tracker.setBounds(new Rect(60, 60, 40, 40));

        tracker.processFrame(square(60, 60), null);
        tracker.processFrame(square(85, 75), null);

        // Two frames, two centres; no loss is asked of this tracker.
        assertEquals(2, events.size());
        assertCenter(0, 80, 80);
        assertCenter(1, 105, 95);
    }
}
