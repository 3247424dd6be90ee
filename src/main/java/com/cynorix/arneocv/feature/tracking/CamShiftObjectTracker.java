/*
 * Tracks a colored region across frames with CamShift on a hue histogram. The first processFrame
 * builds the histogram from the rectangle given to setBounds, which must be set first. Each frame
 * is then converted to hue, back-projected against that histogram, masked, and searched from the
 * previous window. Results reach listeners through detected, with the box angle negated, or
 * through lost once when the box collapses to zero size.
 */
package com.cynorix.arneocv.feature.tracking;

import android.util.Log;

import java.util.Arrays;
import java.util.List;

import org.opencv.core.Core;
import org.opencv.core.CvType;
import org.opencv.core.Mat;
import org.opencv.core.MatOfFloat;
import org.opencv.core.MatOfInt;
import org.opencv.core.Rect;
import org.opencv.core.Scalar;
import org.opencv.core.TermCriteria;
import org.opencv.imgproc.Imgproc;
import org.opencv.video.Video;

@SuppressWarnings("unused")
public class CamShiftObjectTracker extends TrackingFeature{
	
	private Mat bgr;
	private int hist_bins = 30;
	/**
	 * Delays capture of the offset and scale to the second tracked frame.
	 */
	private boolean firstIteration = true;
	private Rect mLastWindow;
	private Rect mRegion;
    private TrackedObj obj;
    private Rect mBounds;
    private int[] mPostionVector;
    private float[] mSizeScalar;
    private boolean mLost;
    
    public CamShiftObjectTracker(TrackingListener listener){
    	addListener(listener);
    }
    
    public void createTrackedObject(Mat mRGBA) {
    	
    	if (mBounds == null) throw new IllegalStateException("Bounds haven't been created yet.");
    	    	
    	obj = new TrackedObj();
		obj.setHsv(new Mat(mRGBA.size(), CvType.CV_8UC3));
		obj.setMask(new Mat(mRGBA.size(), CvType.CV_8UC1));
		obj.setHue(new Mat(mRGBA.size(), CvType.CV_8UC1));
		obj.setProb(new Mat(mRGBA.size(), CvType.CV_8UC1));
		
		mRegion = new Rect();
		
		updateHueImage(mRGBA);

		Mat tempmask = obj.getMask().submat(mBounds);
		MatOfFloat ranges = new MatOfFloat(0, 180.0f);
		MatOfInt histSize = new MatOfInt(25);
		List<Mat> huePlanes = Arrays.asList(new Mat[] {obj.huearray.get(0).submat(mBounds)});	
		// Only pixels inside mBounds that also pass the saturation/value mask are counted, in 25
		// bins over the 0–180 hue range, then normalized.
		Imgproc.calcHist(huePlanes, new MatOfInt(0), tempmask, obj.getHist(), histSize, ranges);
		Core.normalize(obj.getHist(), obj.getHist());
		// Cloned so that CamShift's in-place window updates do not move the caller's bounds
		// rectangle.
		mLastWindow = mBounds.clone();
		Log.i("Normalized Histogram", "Normalized Histogram Starting" + obj.getHist());
	
    }
    
    private void updateHueImage(Mat mRGBA) 
    {
    	// Convert to HSV image
		bgr = new Mat(mRGBA.size(),CvType.CV_8UC3);
		Imgproc.cvtColor(mRGBA, bgr, Imgproc.COLOR_RGBA2BGR);
		Imgproc.cvtColor(bgr, obj.getHsv(), Imgproc.COLOR_BGR2HSV);
		bgr.release();
		
		// Keeps pixels with saturation of at least 55 and value of at least 65 (the min and max
		// yield 65 and 256); upper bounds of 256 admit every 8-bit value.
		Core.inRange(obj.getHsv(), new Scalar(0, 55, Math.min(65, 256)), new Scalar(180, 256, Math.max(65, 256)), obj.getMask());
		
		// Extract hue channel 
		obj.hsvarray.clear();
		obj.huearray.clear();
		obj.hsvarray.add(obj.getHsv()); // input array
		obj.huearray.add(obj.getHue());	 // output array
		MatOfInt from_to = new MatOfInt(0,0);
		// The pair (0,0) copies channel 0 of the HSV image, the hue, into the single-channel hue
		// Mat.
		Core.mixChannels(obj.hsvarray, obj.huearray, from_to);	
    }
    
    public void processFrame(Mat mRGBA, Mat out) {
    	    	
		if (obj == null)
			createTrackedObject(mRGBA);
		
		MatOfFloat ranges = new MatOfFloat(0, 180); 	
		updateHueImage(mRGBA);				
		
		// Each pixel gets its hue's histogram value scaled by 255, and the AND then zeroes pixels
		// the mask rejected.
		Imgproc.calcBackProject(obj.huearray, new MatOfInt(0), obj.getHist(), obj.getProb(), ranges, 255.0);					
		Core.bitwise_and(obj.getProb(), obj.getMask(), obj.getProb(), new Mat());
		
		Log.i("Tracked Rectangle", "Tracked Rectangle"+mLastWindow);							

		// The EPS criterion stops the search once the window shifts by less than 1 pixel.
		obj.setCurrBox(Video.CamShift(obj.getProb(), mLastWindow, new TermCriteria(TermCriteria.EPS, 10, 1)));
		
		Log.i("Tracked Rectangle", "New Rectangle"+obj.getCurrBox());		

		if (obj.getCurrBox().size.width ==0 || obj.getCurrBox().size.height == 0){
			// Only the first zero-size frame reports lost; mLost resets when a box reappears.
			if (!mLost){
				lost();
				mLost = true;
			}
		}
		else{
			Rect r = obj.getCurrBox().boundingRect();

			// Example: bounds (100,50,80,60) and r (90,45,40,30) give offset (10,5) and scale
			// (2.0,2.0), so later regions start at r.x+10 and are twice r's size.
			if (mPostionVector == null && firstIteration == false){
				mPostionVector = new int[2];
				mPostionVector[0] = mBounds.x - r.x;
				mPostionVector[1] = mBounds.y - r.y;
				mSizeScalar = new float[2];
				mSizeScalar[0] = (float) mBounds.width / r.width;
				mSizeScalar[1] = (float) mBounds.height / r.height;
			}
			firstIteration = false;

			mLastWindow = obj.getCurrBox().boundingRect();
			
			if (mPostionVector != null){
				mRegion.x = r.x + mPostionVector[0];
				mRegion.y = r.y + mPostionVector[1];
				mRegion.width = (int) (r.width * mSizeScalar[0]);
				mRegion.height = (int) (r.height * mSizeScalar[1]);
			}
			mLost = false;
			obj.getCurrBox().angle = -obj.getCurrBox().angle;
			detected(obj.getCurrBox());
		}	
		
    }

	public void setBounds(Rect bounds) {
		mBounds  = bounds;
	}
}
