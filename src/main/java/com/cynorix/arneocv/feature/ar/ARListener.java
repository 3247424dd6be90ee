/*
 * Callbacks for camera pose updates and for the start and loss of tracking.
 */
package com.cynorix.arneocv.feature.ar;

public interface ARListener {

	public void onNewCameraPose(float[] pose);
	public void onTrackingStarted();
	public void onTrackingLost();
	
}
