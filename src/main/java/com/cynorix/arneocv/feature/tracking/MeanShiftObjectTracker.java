/*
 * Tracks a colored region with meanShift over a hue histogram, so the window moves but never
 * changes size. The first processFrame builds the histogram from the rectangle given to setBounds,
 * which must be set first. Each frame is converted to hue, back-projected, masked, and searched
 * from the previous window. The result always goes to listeners through detected; this tracker
 * never calls lost.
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
import org.opencv.core.Point;
import org.opencv.core.Rect;
import org.opencv.core.RotatedRect;
import org.opencv.core.Scalar;
import org.opencv.core.TermCriteria;
import org.opencv.imgproc.Imgproc;
import org.opencv.video.Video;

@SuppressWarnings("unused")
public class MeanShiftObjectTracker extends TrackingFeature{
	
	private Mat bgr;
	private int hist_bins = 30;
	private Rect mLastWindow;
	private Rect mRegion;
    private TrackedObj obj;
    private Rect mBounds;
    
    public MeanShiftObjectTracker(TrackingListener listener){
    	addListener(listener);
    }
    
    public void createTrackedObject(Mat mRGBA) {
    	
    	// setBounds must run before the first frame, or this throws.
    	if (mBounds == null) throw new IllegalStateException("Bounds haven't been created yet.");
    	    	
    	obj = new TrackedObj();
		obj.setHsv(new Mat(mRGBA.size(), CvType.CV_8UC3));
		obj.setMask(new Mat(mRGBA.size(), CvType.CV_8UC1));
		obj.setHue(new Mat(mRGBA.size(), CvType.CV_8UC1));
		obj.setProb(new Mat(mRGBA.size(), CvType.CV_8UC1));
		
		updateHueImage(mRGBA);

		Mat tempmask = obj.getMask().submat(mBounds);
		MatOfFloat ranges = new MatOfFloat(0, 180.0f);
		MatOfInt histSize = new MatOfInt(25);
		List<Mat> huePlanes = Arrays.asList(new Mat[] {obj.huearray.get(0).submat(mBounds)});	
		// Only pixels inside mBounds that also pass the mask are counted, in 25 bins over hue
		// 0–180, then normalized.
		Imgproc.calcHist(huePlanes, new MatOfInt(0), tempmask, obj.getHist(), histSize, ranges);
		Core.normalize(obj.getHist(), obj.getHist());
		// mLastWindow is the same object as mBounds, so meanShift's in-place updates also move the
		// rectangle passed to setBounds.
		mLastWindow = mBounds;
		Log.i("Normalized Histogram", "Normalized Histogram Starting" + obj.getHist());
	
    }
    
    private void updateHueImage(Mat mRGBA) 
    {
    	// Convert to HSV image
		bgr = new Mat(mRGBA.size(),CvType.CV_8UC3);
		Imgproc.cvtColor(mRGBA, bgr, Imgproc.COLOR_RGBA2BGR);
		Imgproc.cvtColor(bgr, obj.getHsv(), Imgproc.COLOR_BGR2HSV);
		bgr.release();
		
		// Keeps pixels with saturation of at least 55 and value of at least 65; the 256 upper
		// bounds admit every 8-bit value.
		Core.inRange(obj.getHsv(), new Scalar(0, 55, Math.min(65, 256)), new Scalar(180, 256, Math.max(65, 256)), obj.getMask());
		
		// Extract hue channel 
		obj.hsvarray.clear();
		obj.huearray.clear();
		obj.hsvarray.add(obj.getHsv()); // input array
		obj.huearray.add(obj.getHue());	 // output array
		MatOfInt from_to = new MatOfInt(0,0);
		Core.mixChannels(obj.hsvarray, obj.huearray, from_to);


    }
    
    public void processFrame(Mat mRGBA, Mat out) {
    	    	
		if (obj == null)
			createTrackedObject(mRGBA);
		
		MatOfFloat ranges = new MatOfFloat(0, 180); 	
		updateHueImage(mRGBA);				
		
		// Back projection scaled by 255, then the AND zeroes pixels outside the saturation/value
		// mask.
		Imgproc.calcBackProject(obj.huearray, new MatOfInt(0), obj.getHist(), obj.getProb(), ranges, 255.0);					
		Core.bitwise_and(obj.getProb(), obj.getMask(), obj.getProb(), new Mat());
		
		Log.i("Tracked Rectangle", "Tracked Rectangle"+mLastWindow);							
		
		// Writes the shifted position back into mLastWindow and stops once the shift falls below 1
		// pixel.
		Video.meanShift(obj.getProb(), mLastWindow, new TermCriteria(TermCriteria.EPS, 10, 1)); 
		
		Log.i("Tracked Rectangle", "New Rectangle"+mLastWindow);
		
		// mRegion shares the same Rect object, so it follows every later update of mLastWindow.
		mRegion = mLastWindow;
		// Wraps the window as an unrotated box: a window (10,20,40,30) gives center (30,35) and
		// size 40x30.
		obj.setCurrBox(new RotatedRect(new Point(mLastWindow.x + mLastWindow.width / 2.0, mLastWindow.y + mLastWindow.height / 2.0), mLastWindow.size(), 0));
		detected(obj.getCurrBox());
    }

	public void setBounds(Rect bounds) {
		mBounds  = bounds;
	}
}
