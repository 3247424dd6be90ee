/*
 * Wraps a native tracker that follows registered images: processFrame passes native frame
 * addresses to the native overload, which fills a 4x4 modelview and returns -1 when tracking
 * fails, and the Java side turns that result into listener events.
 */
package com.cynorix.arneocv.feature.ar;

import android.graphics.Bitmap;
import android.util.Log;

import org.opencv.android.Utils;
import org.opencv.core.CvType;
import org.opencv.core.Mat;

public class NaturalFeatureTracker extends ARFeature {

	private static final String TAG = "ArneoCV";
	private boolean bootstrapping;
	
	public NaturalFeatureTracker(ARListener listener) {
		addListener(listener);
		bootstrapping = true;
	}
	
	public NaturalFeatureTracker(ARListener listener, Bitmap imageToTrack) {
		addListener(listener);
		bootstrapping = true;
		// The bitmap is converted to a Mat and handed to the native tracker by its native address.
		Mat image = new Mat(imageToTrack.getWidth(), imageToTrack.getHeight(), CvType.CV_8UC1);
		Utils.bitmapToMat(imageToTrack, image);
		addImageToTrack(image.getNativeObjAddr());
	}
		
	@Override
	public void processFrame(Mat input, Mat output) {
		long start = System.currentTimeMillis();
		int ret;
		
		if(!paused) {
			
			float[] modelview = new float[16];
			
			ret = processFrame(input.getNativeObjAddr(), output.getNativeObjAddr(), modelview);

			// bootstrapping makes start and loss each fire once per change of state, while every
			// successful frame sends a pose.
			if(ret != -1 && bootstrapping) {
				onTrackingStarted();
				bootstrapping = false;
			} else if(ret == -1 && !bootstrapping) {
				onTrackingLost();
				bootstrapping = true;
			}

			if(ret != -1)
				onNewCameraPose(modelview);
		
		}
		
		// Timing is logged on every call, paused ones included.
		Log.d(TAG, "\tNFT time: "+(System.currentTimeMillis()-start)+" ms");
		
	}
	
	public void setSubstitutionFile(String path, int page) {
		setLogo(path, page);
	}
	
	private native void setLogo(String path, int page);
	public native void addImageToTrack(long image);
	public native int processFrame(long input, long output, float[] modelview);
	public native void reinitialize();
	
}
