/*
 * Base for per-frame features: processFrame maps input to output, while pause and start toggle a
 * paused flag that subclasses may check.
 */
package com.cynorix.arneocv.feature;

import org.opencv.core.Mat;

public abstract class ArneoFeature {

	protected boolean paused = false;
	
	public abstract void processFrame(Mat input, Mat output);
	
	public void pause() {
		paused = true;
	}
	
	public void start() {
		paused = false;
	}
	
}
