/*
 * Fuses device orientation sensors with camera frames to obtain a camera pose from native code.
 * onSensorChanged computes azimuth, pitch and roll into orientation under orientationLock.
 * processFrame reads it under the same lock, passes it with the frame to the native processFrame,
 * and turns the returned matrix into a 16-float pose for each SlamListener. It also fires started
 * and lost events when the native result switches between non-empty and empty. The constructor
 * registers the sensors and starts CameraThread; pause unregisters and interrupts both, and start
 * after a pause brings them back.
 */
package com.cynorix.arneocv.feature.slam;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.cynorix.arneocv.feature.ArneoFeature;

import java.util.ArrayList;
import java.util.List;

import org.opencv.core.CvType;
import org.opencv.core.Mat;

@SuppressWarnings("unused")
public class SlamFeature extends ArneoFeature implements SensorEventListener {
	   
	private String TAG = "SLAM-FEATURE";
	private SensorManager mSensorManager;
	private Sensor mRotationSensor;
	private Sensor mAccelerometer;    
	private Sensor mMagnetometer;
	private float[] mGravity;
    private float[] mGeomagnetic;
    private float[] mRotationMatrix;  
    private float mDeclination;
    private float[] orientation;
    /**
     * Weight of each new sample in lowPass: 0.20 moves the smoothed value a fifth of the way
     * toward the new reading.
     */
    private float ALPHA = 0.20f;
    /**
     * Guards orientation, which the sensor callback writes and processFrame reads.
     */
    private final Object orientationLock = new Object();
    private Context mContext;
    /**
     * True from a non-empty native result until the next empty one, so each started or lost
     * callback fires once per transition.
     */
    private boolean trackingStarted = false;
    // List of tracking listeners
    List<SlamListener> listeners = new ArrayList<SlamListener>();
    CameraThread mCameraThread = new CameraThread();
    
    public SlamFeature(Context c){
    	mContext = c;
        startRotation();
        mCameraThread.start();
    }
    
	@Override
	public void processFrame(Mat input, Mat output) {
		// Frames are skipped until the first sensor event has filled orientation.
		if (orientation == null) return;
		
		synchronized(orientationLock){
			// Pack azimuth, pitch and roll into a 1x3 matrix
			Mat rot = new Mat(1,3,CvType.CV_32F);
			rot.put(0,0,orientation[0]);
			rot.put(0,1,orientation[1]);
			rot.put(0,2,orientation[2]);
			
			if (mCameraThread.ready()){
				// The native call returns the address of a result Mat, wrapped here; zero columns
				// means no pose.
				Mat mv = new Mat(processFrame(input.getNativeObjAddr(), rot.getNativeObjAddr()));
				rot.release();
				if (!trackingStarted && mv.cols() > 0){
					// Tracking started callback
					trackingStarted = true;
					onTrackingStarted();
				}
				else if (trackingStarted && mv.cols() == 0){
					// Tracking lost callback
					trackingStarted = false;
					onTrackingLost();
				}
	        	// Skip empty pose
				if (mv.get(0, 0) == null || mv.get(0,0)[0] == 0){
					mv.release();
	        		return;
	        	}
				// Send camera pose when done
				float[] cameraPose = new float[16];
				// Copies the 4x4 result row by row, so i = 6 reads row 1, column 2.
				for (int i = 0; i < 16; i++){
					cameraPose[i] = (float) mv.get(i/4, i%4)[0];
				}
				onNewCameraPose(cameraPose);
				mv.release();
			}
		}
    }
	
    public void addSlamListener(SlamListener listener) {
    	listeners.add(listener);
    }

    public void removeSlamListener(SlamListener listener) {
    	listeners.remove(listener);
    }

    /**
     * Stops the sensor listeners and the camera thread; start() brings both back.
     */
    @Override
    public void pause() {
    	super.pause();
    	mSensorManager.unregisterListener(this);
    	// Interrupting ends CameraThread's loop either at its isInterrupted check or during its
    	// sleep.
    	mCameraThread.interrupt();
    }

    @Override
    public void start() {
    	if (paused) {
    		startRotation();
    		// A finished Thread cannot be started again, so a fresh CameraThread replaces the
    		// interrupted one.
    		mCameraThread = new CameraThread();
    		mCameraThread.start();
    	}
    	super.start();
    }

    void onTrackingStarted(){
    	for (SlamListener listener: listeners){
    		listener.onTrackingStarted();
    	}
    }
    
    void onNewCameraPose(float[] pose){
    	for (SlamListener listener: listeners){
    		listener.onNewCameraPose(pose);
    	}
    }
    
    void onTrackingLost(){
    	for (SlamListener listener: listeners){
    		listener.onTrackingLost();
    	}
    }
    
    public void startRotation(){		
		mSensorManager = (SensorManager)mContext.getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
		mRotationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
		mRotationMatrix = new float[16];
		
		// Without a rotation-vector sensor, orientation is derived from accelerometer and
		// magnetometer readings instead.
		if (mRotationSensor == null){
			// The rate argument 5000 is a sampling period in microseconds, requesting about 200
			// events per second.
			mSensorManager.registerListener(this, mAccelerometer, 5000);
			mSensorManager.registerListener(this, mMagnetometer, 5000);
		}
		else{
			mSensorManager.registerListener(this, mRotationSensor, 5000);
		}
		Log.d(TAG, "Orientation started");
	}
    
	@Override
	public void onSensorChanged(SensorEvent event) {
        switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			// Cloning gives lowPass its own array; on the first reading that clone becomes
			// mGravity and is then smoothed in place.
			mGravity = lowPass(event.values.clone(), mGravity);
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			mGeomagnetic = lowPass(event.values.clone(), mGeomagnetic);
	        break;
		case Sensor.TYPE_ROTATION_VECTOR:
	        SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values);
	        break;
		}
        // && binds tighter than ||: with a rotation-vector sensor every event proceeds, otherwise
        // both filtered vectors must exist and getRotationMatrix must succeed.
        if (mRotationSensor != null || mGravity != null && mGeomagnetic != null && SensorManager.getRotationMatrix(mRotationMatrix, null, mGravity, mGeomagnetic)) {
	        // Remaps the Y and Z axes before angles are extracted, so orientation suits a device
	        // held upright rather than lying flat.
	        SensorManager.remapCoordinateSystem(mRotationMatrix,SensorManager.AXIS_X, SensorManager.AXIS_Z, mRotationMatrix);
	        // Synchronize access to the orientation
	        synchronized(orientationLock){
	        	//Convert rotation matrix into azimuth, pitch, roll
	        	if (orientation == null) orientation = new float[3];
	        	SensorManager.getOrientation(mRotationMatrix, orientation); 
	        	// Adds mDeclination, converted from degrees to radians, to azimuth; 10 degrees
	        	// would add about 0.1745 rad.
	        	orientation[0] += mDeclination * ((float) Math.PI / 180f);
	        }          
        }
	}   
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	      Log.d(TAG, "Rotation sensor accuracy changed to: " + accuracy);
	}
    /**
     * Exponential smoothing in place: with output 10, input 20 and ALPHA 0.2, output becomes 12. A
     * null output returns input, so the first reading seeds the filter.
     */
    protected float[] lowPass( float[] input, float[] output ) {
        if ( output == null ) return input;

        for ( int i=0; i<input.length; i++ ) {
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
        return output;
    }
    
    public native long processFrame(long cameraMatAddr, long rotMatAddr);
    
    /**
     * Polls every 10 ms until interrupted. When ready is true, the thread is idle and can accept a
     * frame.
     */
    private class CameraThread extends Thread{
    	/**
    	 * False from offerFrame until run has passed the stored frame and rotation to the native
    	 * call.
    	 */
    	private boolean ready = true;
    	private Mat frame;
    	private Mat rot;
    	public void run(){
    		while(!isInterrupted()){
    			if (ready == false){
    				processFrame(frame.getNativeObjAddr(), rot.getNativeObjAddr());
    				ready = true;
    			}else{
    				try {
						Thread.sleep(10);
					} catch (InterruptedException e) {
						return;
					}
    			}
    		}
    	}
    	
    	public void offerFrame (Mat f, Mat r){
    		frame = f;
    		rot = r;
    		ready = false;
    	}
    	
    	public boolean ready (){
    		return ready;
    	}
    }
    
}
