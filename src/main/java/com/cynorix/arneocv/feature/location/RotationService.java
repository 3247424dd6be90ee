package com.cynorix.arneocv.feature.location;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import java.util.ArrayList;

/**
 * Shared orientation source. Uses the rotation-vector sensor when the device has one, and
 * otherwise combines accelerometer and magnetometer readings.
 */
public class RotationService implements SensorEventListener {

    private static final String TAG = "ROTATION_SERVICE";

    // For "normal" detection
    private float[] mGravity;       // Accelerometer
    private float[] mGeomagnetic;   // Magnetometer
    private float[] resultingAngles = new float[3];

    private float mDeclination; // degrees

    static final float rad2deg = (float) (180.0f/Math.PI);

    private float[] mRotationMatrix;

    private ArrayList<RotationListener> mRotationListeners = new ArrayList<RotationListener>();


    private SensorManager mSensorManager;
    private Sensor mRotationSensor;
    private Sensor mAccelerometer;
    private Sensor mMagnetometer;


    private static RotationService sInstance = null;

    private boolean mStarted;

    // Sensor jitter smoothing parameter
    private static float ALPHA = 0.2f;

    /**
     * Only the first call builds the instance; later calls ignore the context.
     */
    public static RotationService get(Context context){
        if (sInstance == null) sInstance = new RotationService(context);
        return sInstance;
    }

    public RotationService(Context context) {
        mSensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        mMagnetometer = mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        mRotationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        // A 4x4 matrix, a size that getRotationMatrix, remapCoordinateSystem and getOrientation
        // all accept.
        mRotationMatrix = new float[16];
    }

    public void start(){
        if (!mStarted) {
            // Sampling period in microseconds
            if(mRotationSensor == null) {
                // 5000 µs asks for about 200 samples per second; the framework treats this as a
                // hint.
                mSensorManager.registerListener(this, mAccelerometer, 5000);
                mSensorManager.registerListener(this, mMagnetometer, 5000);
            } else {
                mSensorManager.registerListener(this, mRotationSensor, 5000);
            }
            mStarted = true;
            Log.d(TAG, "Orientacion started");
        }
    }

    public void stop(){
        if(mStarted) {
            mSensorManager.unregisterListener(this);
            mStarted = false;
            Log.d(TAG, "Orientation stopped");
        }
    }

    public void setRotationListener(RotationListener listener) {
        mRotationListeners.add(listener);
    }

    public void unsetRotationListener(RotationListener listener) {
        mRotationListeners.remove(listener);
    }

    /**
     * In degrees. Each event converts it to radians and adds it to the azimuth.
     */
    public void setMagneticDeclination(float declination) {
        this.mDeclination = declination;
    }

    /**
     * <p>Updates the rotation matrix either from the low-pass filtered accelerometer and
     * magnetometer values or, when available, from the <i>TYPE_ROTATION_VECTOR</i> sensor.</p>
     * <p>The matrix is remapped, the orientation is calculated, the azimuth is corrected with the
     * magnetic declination and the result is sent to all listeners.</p>
     * @param event The received sensor event with the rotations values
     * */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // Values are cloned because the framework may reuse the event array. The first clone is
        // kept as the filter's starting value.
        switch (event.sensor.getType()) {
            case Sensor.TYPE_MAGNETIC_FIELD:
                mGeomagnetic = lowPass(event.values.clone(), mGeomagnetic);
                break;
            case Sensor.TYPE_ACCELEROMETER:
                mGravity = lowPass(event.values.clone(), mGravity);
                break;
            case Sensor.TYPE_ROTATION_VECTOR:
                SensorManager.getRotationMatrixFromVector(mRotationMatrix, event.values);
                break;
        }

        // Listeners are notified on every event when a rotation-vector sensor exists. Otherwise
        // they wait for both readings, and getRotationMatrix can still block the update.
        float[] orientation = new float[3];

        // Normal with sensors
        if(
                mRotationSensor != null ||
                mGravity != null &&
                mGeomagnetic != null &&
                SensorManager.getRotationMatrix(mRotationMatrix, null, mGravity, mGeomagnetic)
        ) {
            SensorManager.remapCoordinateSystem(mRotationMatrix, SensorManager.AXIS_X, SensorManager.AXIS_Z, mRotationMatrix);
            // Gives azimuth, pitch and roll in radians. The factor below is pi/180, so a 2 degree
            // declination adds about 0.035 rad.
            SensorManager.getOrientation(mRotationMatrix, orientation); // measured data


            // Magnetic declination correction
            orientation[0] += (mDeclination * 0.017453292F);

            // Every listener gets the same array, so a listener that changes it alters what later
            // listeners see.
            for(RotationListener listener : mRotationListeners) {
                listener.onOrientationChanged(orientation);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        Log.d(TAG, "Rotation sensor accuracy changed to: " + accuracy);
    }

    /**
     * <p>Low-pass filtering for the raw data:
     * OUTPUT[i] = OUTPUT[i] + ALPHA * (INPUT[i] - OUTPUT[i])</p>
     *
     * @param input is the raw sensor vector
     * @param output is the previous filtered vector, updated in place; may be null
     * @return the filtered vector, or input when output is null
     */
    protected float[] lowPass(float[] input, float[] output) {
        // Each step moves 20% toward the new sample: a previous value of 10 and an input of 20
        // give 12.
        if (output != null) {
            for (int i=0; i<input.length; i++) {
                output[i] = output[i] + ALPHA * (input[i] - output[i]);
            }
            return output;
        }
        return input;
    }

}
