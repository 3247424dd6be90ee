/*
 * Receives tracker output: a rotated box per tracked frame, or notice the target was lost.
 */
package com.cynorix.arneocv.feature.tracking;

import org.opencv.core.RotatedRect;

public interface TrackingListener {
	void onNewTrackingBounds(RotatedRect bounds);
	void onTrackingLost();
}
