/*
 * Finds the largest four-cornered outline in a frame, sorts its corners and solves the camera pose
 * against a flat rectangle 1 unit tall. processFrame chains getMaxCurve, getCornersFromCurve and
 * sortCorners, then optionally draws and runs computePnpArrays, which stores the solvePnP vectors
 * in fields. calculateCameraPose reads those fields, averages the last five samples, remaps the
 * axes into a 4x4 matrix and sends it to listeners.
 */
package com.cynorix.arneocv.feature.ar;

import android.opengl.Matrix;

import com.cynorix.arneocv.core.CameraProjectionAdapter;

import java.util.ArrayList;
import java.util.List;

import org.opencv.calib3d.Calib3d;
import org.opencv.core.Mat;
import org.opencv.core.MatOfDouble;
import org.opencv.core.MatOfPoint;
import org.opencv.core.MatOfPoint2f;
import org.opencv.core.MatOfPoint3f;
import org.opencv.core.Point;
import org.opencv.core.Point3;
import org.opencv.core.Scalar;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class BiggestRectangleAR extends ARFeature {

	/**
	 * Minimum area of the chosen quad in square pixels, so a 30 by 30 square (900) counts as lost.
	 */
	private static final int MIN_BIGGEST_CURVE = 1000;
	/**
	 * Drawing and pose solving are off by default and are switched on only through the setters at
	 * the end of the class.
	 */
	private boolean mDrawBorders;
	private boolean mDrawCorners;
	private boolean mComputePnpArrays;
	/**
	 * Set once onTrackingLost has fired, so the event is sent once per loss rather than on every
	 * frame.
	 */
	private boolean mLost = false;
	/**
	 * The aspect ratio is the target's width against its height of 1; lastRotations and
	 * lastPositions are ring buffers of AMOUNT samples with three values each.
	 */
	private float mSubstitionAspectRatio = 1.0f, lastRotations[], lastPositions[];
	private double mRotationArray[], mTraslationArray[];
	private CameraProjectionAdapter mCameraProjectionAdapter;
	private static final int AMOUNT = 5;
	private int pos = 0;
	
	public BiggestRectangleAR(CameraProjectionAdapter cpa) {
		if(!paused) {
			mCameraProjectionAdapter = cpa;
			lastRotations = new float[3*AMOUNT];
			lastPositions = new float[3*AMOUNT];
		}
	}
	
	public void processFrame(Mat input, Mat output) {
				
		MatOfPoint2f curve = getMaxCurve(input);
		
		//
		// Extract cornerPoints
		//
		
		Point[] cornerPoints;
		// Null here covers a quad with a missing or repeated corner, or one whose corners do not
		// split two above and two below their centre.
		if((cornerPoints = getCornersFromCurve(curve)) != null && cornerPoints.length >= 4) {

			//
			// If biggest area of the curve is small, treat the target as lost
			//
			
			double area = Imgproc.contourArea(curve);
		
			if(area > MIN_BIGGEST_CURVE) {
			
				if(mDrawBorders)
					drawBorders(output, cornerPoints);
				if(mDrawCorners)
					drawCorners(output, cornerPoints);
				if(mComputePnpArrays)
					computePnpArrays(cornerPoints, mSubstitionAspectRatio);
				
				float rotation[] = new float[3];
				float position[] = new float[3];
				
				// Sends the pose to listeners once computePnpArrays has run.
				calculateCameraPose(position, rotation);
				
				mLost = false;
				
			} else if(!mLost) {
				mLost = true;
				onTrackingLost();
			}
			
		} else if(!mLost) {
			mLost = true;
			onTrackingLost();
		}
		curve.release();
		
	}
	
	private void calculateCameraPose(float position[], float rotation[]) {
		
		// These fields stay null until computePnpArrays first runs, and afterwards they keep the
		// last solved values.
		double rotArray[] = getRotationArray();
		double traArray[] = getTraslationArray();
		
		//
		// Calculate camera pose
		//
		
		if(rotArray != null && traArray != null) {

			// Each component of the Rodrigues rotation vector is converted from radians to degrees
			// on its own and used as an angle about one axis.
			float rotX = (float)Math.toDegrees(rotArray[0]);
			float rotY = (float)Math.toDegrees(rotArray[1]);
			float rotZ = (float)Math.toDegrees(rotArray[2]);		

			float tranX = (float)traArray[0];
			float tranY = (float)traArray[1];
			float tranZ = (float)traArray[2];
			
			//
			// Smoothing
			//
			
			lastRotations[pos*3] = rotX;
			lastRotations[pos*3+1] = rotY;
			lastRotations[pos*3+2] = rotZ;
			
			lastPositions[pos*3] = tranX;
			lastPositions[pos*3+1] = tranY;
			lastPositions[pos*3+2] = tranZ;
			
			// Writes, then advances the slot, wrapping from 4 to 0, so the sixth sample overwrites
			// slot 0.
			pos = ++pos % AMOUNT;
			
			// The Y rotation of the last slot. Once it is nonzero, the pose is the mean of all
			// AMOUNT slots. Before that, the raw sample is used.
			if(lastRotations[3*AMOUNT-2] != 0) {
				// Averaging example: X rotations of 10, 12, 11, 9 and 13 sum to 55 and give 11.
				rotX = rotY = rotZ = 0.0f;
				tranX = tranY = tranZ = 0.0f;
				for(int i = 0; i < AMOUNT; i++) {
					
					rotX += lastRotations[i*3];
					rotY += lastRotations[i*3+1];
					rotZ += lastRotations[i*3+2];
					
					tranX += lastPositions[i*3];
					tranY += lastPositions[i*3+1];
					tranZ += lastPositions[i*3+2];
					
				}
				
				rotX /= AMOUNT;
				rotY /= AMOUNT;
				rotZ /= AMOUNT;
				
				tranX /= AMOUNT;
				tranY /= AMOUNT;
				tranZ /= AMOUNT;
				
			}

			// X is negated, which undoes the negation in computePnpArrays, while Y and Z swap and
			// are offset by -90, so a rotZ of 0 gives a Y angle of -90.
			rotation[0] = rotX*(-1);
			rotation[1] = -90-rotZ;
			rotation[2] = -90-rotY;
			
			// Negating Y and Z turns OpenCV's Y-down, Z-forward camera axes into OpenGL's Y-up,
			// Z-backward ones.
			position[0] = tranX;
			position[1] = -tranY;
			position[2] = -tranZ;
			
			// Translation, then rotations about x, y and z in degrees; OpenGL's column-major
			// order is the engine's row-vector layout, the translation at 12, 13 and 14.
			float m[] = new float[16];
			Matrix.setIdentityM(m, 0);
			Matrix.translateM(m, 0, position[0], position[1], position[2]);
			Matrix.rotateM(m, 0, rotation[0], 1, 0, 0);
			Matrix.rotateM(m, 0, rotation[1], 0, 1, 0);
			Matrix.rotateM(m, 0, rotation[2], 0, 0, 1);
			onNewCameraPose(m);
			
		}
		
	}
		
	private MatOfPoint2f getMaxCurve(Mat input) {
		
		Mat working = input.clone();
		
		// Image pre-processing
		Imgproc.cvtColor(working, working, Imgproc.COLOR_BGR2GRAY);
		Imgproc.GaussianBlur(working, working, new Size(5,5), 5);
		// Pixels more than 4 below the mean of their 15 by 15 neighbourhood become 255, so dark
		// strokes turn into foreground before Canny traces their edges.
		Imgproc.adaptiveThreshold(working, working, 255, Imgproc.ADAPTIVE_THRESH_MEAN_C, Imgproc.THRESH_BINARY_INV, 15, 4);
		Imgproc.Canny(working, working, 10, 100);
		
		// Find contours
		List<MatOfPoint> contours = new ArrayList<MatOfPoint>();
		Mat hierarchy = new Mat();
		// RETR_LIST returns every contour without nesting, so inner and outer outlines compete
		// alike, and the hierarchy is released at once.
		Imgproc.findContours(working, contours, hierarchy, Imgproc.RETR_LIST, Imgproc.CHAIN_APPROX_SIMPLE);
		working.release();
		hierarchy.release();
		
		double maxArea = -1;
		MatOfPoint currentContour;
		MatOfPoint2f biggest = new MatOfPoint2f();
		MatOfPoint2f approx = new MatOfPoint2f();
		
		List<MatOfPoint> maxContours = new ArrayList<MatOfPoint>();
		
		// Find curve with 4 vertices and major area
		for(int idx = 0; idx < contours.size(); ++idx) {
			
			currentContour = contours.get(idx);
			
			double currentArea = Imgproc.contourArea(currentContour);
			
			// Only contours larger than the best quad so far are simplified, and maxArea rises
			// only when a quad is accepted.
			if(currentArea > maxArea) {
				
				MatOfPoint2f dest= new MatOfPoint2f(currentContour.toArray());
				
				// The tolerance is 10 percent of the contour's point count in pixels, not of its
				// length, so a 40-point contour is simplified with a 4-pixel tolerance.
				Imgproc.approxPolyDP(dest, approx, currentContour.total()*0.10, true);
				dest.release();
				
				if(approx.total() == 4) {
					
					biggest.release();
					// approx is handed over to biggest and then replaced, so the next approxPolyDP
					// cannot overwrite the kept quad.
					biggest = approx;
					approx = new MatOfPoint2f();
					maxArea = currentArea;
					
					maxContours.add(currentContour);
				}
			}
				
		}
		approx.release();
		for(MatOfPoint contour : contours)
			contour.release();
		
		return biggest;
		
	}
	
	private Point[] getCornersFromCurve(MatOfPoint2f curve) {
		
		Point[] points = new Point[4];
		
		Point tl = null, tr = null, bl = null, br = null;
		
		double curPoint[];
		if((curPoint = curve.get(0, 0)) != null)
			points[0] = tl = new Point(curPoint[0],curPoint[1]);
		if((curPoint = curve.get(1, 0)) != null)
			points[1] = tr = new Point(curPoint[0],curPoint[1]);
		if((curPoint = curve.get(2, 0)) != null)
			points[2] = br = new Point(curPoint[0],curPoint[1]);
		if((curPoint = curve.get(3, 0)) != null)
			points[3] = bl = new Point(curPoint[0],curPoint[1]);
		
		if(tl == null || tr == null || bl == null || br == null)
			return null;
		
		// Any repeated point leaves fewer than four distinct corners, so it yields null.
		if(tl.equals(tr) || tl.equals(br) || tl.equals(bl) || tr.equals(br) || tr.equals(bl) || bl.equals(br))
			return null;
		
		// The centre is the mean of the four points, so (0,0), (10,0), (10,10) and (0,10) give
		// (5,5).
		Point center = new Point(0,0);
		
		for(int i = 0; i < points.length; ++i) {
			center.x += points[i].x;
			center.y += points[i].y;
		}

		center.x *= (1/(float)points.length);
		center.y *= (1/(float)points.length);
		
		return sortCorners(points, center);
		
	}
	
	private Point[] sortCorners(Point[] corners, Point center) {
		
		Point[] top = new Point[4], bot = new Point[4];
		
		int topC = 0, botC = 0;
		
		for(int i = 0; i < corners.length; ++i) {
			
			if(corners[i].y < center.y)
				top[topC++] = corners[i];
			else 
				bot[botC++] = corners[i];
			
		}
		
		// A quad tilted near 45 degrees fails here: corners (5,0), (10,5), (5,10) and (0,5) put
		// one point above the centre (5,5) and three below.
		if(topC != 2 || botC != 2)
			return null;
		
		Point tl = top[0].x > top[1].x ? top[1] : top[0];
		Point tr = top[0].x > top[1].x ? top[0] : top[1];
		Point bl = bot[0].x > bot[1].x ? bot[1] : bot[0];
		Point br = bot[0].x > bot[1].x ? bot[0] : bot[1];
		
		// This order matches the object points in computePnpArrays, with top-left going to (-w/2,
		// -0.5) and the rest following clockwise.
		return new Point[] {
			tl, tr, br, bl
		};
		
	}
	
	private void drawCorners(Mat input, Point[] corners) {
		for(Point corner : corners)
			Imgproc.circle(input, corner, 6, new Scalar(255, 0, 0, 255), -1);
	}
	
	private void drawBorders(Mat input, Point[] corners) {
		for(int i = 0; i < corners.length; i++)
			Imgproc.line(input, corners[i], corners[(i + 1) % corners.length], new Scalar(0, 255, 0, 255), 3);
	}
	
	private void computePnpArrays(Point[] corners, float sustitionAspectRatio) {
		
		// Takes half the width, so an aspect ratio of 1.5 places the corners at x = ±0.75 around a
		// centred rectangle 1 unit tall.
		double aspectRatio = sustitionAspectRatio/2.0f;
		
		MatOfPoint3f obj = new MatOfPoint3f();
		MatOfPoint2f im  = new MatOfPoint2f();
		
		obj.fromArray(	new Point3(-aspectRatio, -0.5d, 0),
						new Point3(aspectRatio, -0.5, 0),
						new Point3(aspectRatio, 0.5, 0),
						new Point3(-aspectRatio, 0.5, 0));
		
		im.fromArray(corners[0], corners[1], corners[2], corners[3]);
		
		MatOfDouble rvec = new MatOfDouble();
		MatOfDouble tvec = new MatOfDouble();
		
		MatOfDouble distorCoeff = new MatOfDouble(0, 0, 0, 0);
		
		MatOfDouble projection = mCameraProjectionAdapter.getProjectionCV();
		// With zero distortion, solvePnP fills rvec with a Rodrigues rotation vector and tvec with
		// the rectangle's centre in camera coordinates, in the object's units.
		Calib3d.solvePnP(obj, im, projection, distorCoeff, rvec, tvec);

		mRotationArray = rvec.toArray();
		mRotationArray[0] *= (-1);
		mTraslationArray = tvec.toArray();
		obj.release();
		im.release();
		rvec.release();
		tvec.release();
		distorCoeff.release();
		
	}
	
	/**
	 * Returns the field itself, so callers share the stored array.
	 */
	public double[] getRotationArray() {
		return mRotationArray;
	}
	
	public double[] getTraslationArray() {
		return mTraslationArray;
	}
	
	//
	// Arguments
	//
	
	public void setDrawBorders(boolean b) {
		mDrawBorders = b;
	}
	
	public void setDrawCorners(boolean b) {
		mDrawCorners = b;
	}
	
	public void setComputePnpArrays(boolean b) {
		mComputePnpArrays = b;
	}
	
	public void setSubstitutionAspectRatio(float sar) {
		mSubstitionAspectRatio = sar;
	}
	
}
