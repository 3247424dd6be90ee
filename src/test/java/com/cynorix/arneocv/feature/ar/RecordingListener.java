/*
 * Implements ARListener by appending one string per callback, plus each pose array, so tests check
 * order and values.
 */
package com.cynorix.arneocv.feature.ar;

import java.util.ArrayList;
import java.util.List;

/** Records the events it hears: "started", "lost", and each pose. */
class RecordingListener implements ARListener {
    final List<String> events = new ArrayList<>();
    final List<float[]> poses = new ArrayList<>();

    public void onNewCameraPose(float[] pose) {
        events.add("pose");
        // Keeps the array reference itself, not a copy.
        poses.add(pose);
    }

    public void onTrackingStarted() {
        events.add("started");
    }

    public void onTrackingLost() {
        events.add("lost");
    }
}
