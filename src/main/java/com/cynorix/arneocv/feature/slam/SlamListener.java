/*
 * Callbacks that SlamFeature fires with each camera pose and on tracking start or loss.
 */
package com.cynorix.arneocv.feature.slam;

public interface SlamListener {
	void onNewCameraPose(float[] pose);
	void onTrackingStarted();
	void onTrackingLost();
}
