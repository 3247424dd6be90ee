/*
 * Drives the legacy camera API beside the GL view inherited from GFXActivity. Each NV21 preview
 * frame is copied to native code and handed to a FrameListener, whose returned handle
 * CameraSurfaceView draws; the same frame can also be captured as a screenshot. The camera opens
 * in onStart and is released in onStop, while onPause sets a flag that makes the preview callback
 * skip frames; cameraLock guards both flags against the callback. A rotation-vector sensor
 * registered in onResume feeds a low-passed 4x4 matrix to RotationListeners.
 */
package com.cynorix.gfxlite_android.ui;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.Window;

import com.cynorix.gfxlite_android.R;
import com.cynorix.gfxlite_android.utils.JNIWrapper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GFXCameraActivity extends GFXActivity {

    private static final String TAG = "GFXCamera";

    /**
     * Upper bound for the preview size; setPreviewSize overwrites both with the chosen size, and
     * being static they are shared with CameraSurfaceView and later instances.
     */
    protected static int WIDTH = 640;
    protected static int HEIGHT = 480;

    public static final short BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    public static final short FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    private SensorManager mSensorManager;
    private Sensor mAccelerometer;
    private Sensor mMagnetometer;
    private float[] mGravity;
    private float[] mGeomagnetic;

    private long mLastFrame = -1;
    /**
     * Smoothing factor for lowPass: each step moves 20% of the way toward the new reading.
     */
    private final float ALPHA = 0.2f;
    private ArrayList<RotationListener> mRotationListeners = new ArrayList<RotationListener>();

    protected Camera mCamera;

    /**
     * The preview callback holds this for a whole frame, so onPause and onStop only set their
     * flags between frames.
     */
    private final Object cameraLock = new Object();
    private boolean release = false;
    private boolean paused = false;
    private float[] mRotationMatrix;
    private Sensor mRotationSensor;
    private float mDeclination;
    /**
     * Set by takeScreenshot and cleared by the preview callback after lastScreenshot is filled;
     * volatile so the polling thread sees the callback's writes.
     */
    private volatile boolean screenshotFlag = false;
    private volatile Bitmap lastScreenshot;
    private CameraSurfaceView cameraView;
    private SurfaceTexture surfaceTexture;
    private short cameraID = BACK;

    private FrameListener mFrameListener;
    /**
     * True while the camera view's surface exists; the surface callback sets and clears it.
     */
    private boolean created = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Must precede super.onCreate, which calls setContentView; window features cannot be
        // requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }

    private void startCamera() {
        mCamera = Camera.open(cameraID);
        // Gives the preview an offscreen target, since frames are shown through cameraView rather than
        // directly.
        surfaceTexture = new SurfaceTexture(0);
        try {
            mCamera.setPreviewTexture(surfaceTexture);
        } catch (IOException e) {
            Log.e(TAG, e.getMessage(), e);
        }
        cameraView = findViewById(R.id.gfx_camera);
        assert cameraView != null;
        SurfaceHolder holder = cameraView.getHolder();
        // A fresh callback is stored on each call, so swapCamera and onStop can remove exactly the
        // one they registered.
        currentCallback = new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                mCamera.startPreview();
                created = true;
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                if (mCamera != null)
                    mCamera.stopPreview();
                created = false;
            }
        };
        holder.addCallback(currentCallback);

        // Settings go into this copy and are applied together by setParameters below.
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setPreviewFormat(ImageFormat.NV21);
        setPreviewSize(parameters);
        mCamera.setPreviewCallbackWithBuffer(null);
        mCamera.setPreviewCallback(new Camera.PreviewCallback() {
            @Override
            public void onPreviewFrame(byte[] data, Camera camera) {
                synchronized (cameraLock) {
                    // Frames arriving after onPause or onStop, or before a FrameListener is set,
                    // are dropped.
                    if (!release && !paused && mFrameListener != null) {

                        long info;
                        synchronized (GFXCameraActivity.this) {
                            // frame format code passed to the native side
                            int format;
                            // The front camera gives code 2 in any orientation; the back camera
                            // gives 3 when not landscape and 0 in landscape.
                            if (cameraID == FRONT)
                                format = 2;
                            else if (!isLandscape())
                                format = 3;
                            else
                                format = 0;
                            info = JNIWrapper.passFrame(data, WIDTH, HEIGHT, format);
                        }
                        // The listener turns the native frame info into the handle of the frame to
                        // show, which the view and the screenshot both read.
                        mLastFrame = mFrameListener.onFrame(info);
                        cameraView.setLastFrame(mLastFrame);
                        cameraView.drawFrame();

                        if (screenshotFlag) {
                            Bitmap bmp;
                            // Landscape gives WIDTH x HEIGHT, and portrait the swapped size, as
                            // CameraSurfaceView draws it.
                            if (isLandscape()) {
                                bmp = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
                                JNIWrapper.bitmapFromPointer(mLastFrame, WIDTH, HEIGHT, bmp);
                            } else {
                                bmp = Bitmap.createBitmap(HEIGHT, WIDTH, Bitmap.Config.ARGB_8888);
                                JNIWrapper.bitmapFromPointer(mLastFrame, HEIGHT, WIDTH, bmp);
                            }
                            lastScreenshot = bmp;
                            // Clearing the flag only after lastScreenshot is set ends the
                            // takeScreenshot wait with a filled bitmap.
                            screenshotFlag = false;
                        }
                    }
                }
            }
        });
        mCamera.setParameters(parameters);
        // When the surface already exists, as after swapCamera, the new callback gets no
        // surfaceCreated, so the preview starts here instead.
        if (created) {
            mCamera.startPreview();
        }
    }

    private SurfaceHolder.Callback currentCallback;

    /**
     * Stops the preview and detaches the frame callback before releasing the camera, so no frame
     * reaches a released camera. It then frees the texture and the old surface callback, flips
     * between FRONT and BACK, and reopens.
     */
    protected void swapCamera() {
        mCamera.stopPreview();
        mCamera.setPreviewCallback(null);
        mCamera.release();
        surfaceTexture.release();
        cameraView.getHolder().removeCallback(currentCallback);
        if (getCameraID() != FRONT) {
            setCameraID(FRONT);
        } else {
            setCameraID(BACK);
        }
        startCamera();
        mCamera.startPreview();
    }

    /**
     * Sorts the supported sizes widest first, taller first on equal widths, and takes the first
     * that fits within WIDTH x HEIGHT. From 1280x720, 640x480, 640x360 and 320x240 with a 640x480
     * bound, it picks 640x480. If none fits, the parameters and fields stay unchanged.
     */
    private void setPreviewSize(Camera.Parameters parameters) {
        List<Camera.Size> sizes = new ArrayList<Camera.Size>(parameters.getSupportedPreviewSizes());
        Collections.sort(sizes, new Comparator<Camera.Size>() {
            @Override
            public int compare(Camera.Size size, Camera.Size size2) {
                if (size.width == size2.width) {
                    return size2.height - size.height;
                }
                return size2.width - size.width;
            }
        });
        for (Camera.Size size : sizes) {
            if (size.width <= WIDTH && size.height <= HEIGHT) {
                parameters.setPreviewSize(size.width, size.height);
                WIDTH = size.width;
                HEIGHT = size.height;
                Log.d(TAG, "Camera size set to: " + WIDTH + "x" + HEIGHT);
                break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        startCamera();
        paused = false;
        release = false;

    }

    @Override
    protected void onPause() {
        synchronized (cameraLock) {
            paused = true;
        }
        mSensorManager.unregisterListener(mSensorListener);
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        mRotationSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        mSensorManager.registerListener(mSensorListener, mRotationSensor, SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Hands each rotation matrix (4x4), low-passed, to the rotation listeners.
     */
    private final SensorEventListener mSensorListener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            // Length 16 makes getRotationMatrixFromVector fill a 4x4 matrix rather than a 3x3.
            float[] rotationMatrix = new float[16];
            SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
            // The first reading becomes the filter state itself; later readings are blended into
            // that array in place, so listeners get the same array each time.
            mRotationMatrix = lowPass(rotationMatrix, mRotationMatrix);
            for (RotationListener listener : mRotationListeners)
                listener.update(mRotationMatrix);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    @Override
    protected void onStop() {
        synchronized (cameraLock) {
            // Because the flag is set under the lock, any frame in progress finishes before the
            // camera is released.
            release = true;
        }
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.release();
            mCamera = null;
        }
        if(surfaceTexture != null)
            surfaceTexture.release();
        if (currentCallback != null) {
            cameraView.getHolder().removeCallback(currentCallback);
            currentCallback = null;
        }
        super.onStop();
    }

    public void setCameraID(short cam) {
        cameraID = cam;
    }

    public short getCameraID() {
        return cameraID;
    }

    public void setFrameListener(FrameListener listener) {
        mFrameListener = listener;
    }

    /**
     * Exponential smoothing: each element moves ALPHA of its gap toward the input, so an output of
     * 0.0 with an input of 1.0 gives 0.2, then 0.36. A null output returns input as is, and
     * otherwise output is changed in place.
     */
    protected float[] lowPass(float[] input, float[] output) {
        if (output == null) return input;
        for (int i = 0; i < input.length; i++) {
            output[i] = output[i] + ALPHA * (input[i] - output[i]);
        }
        return output;
    }

    /**
     * Add a rotation listener.
     *
     * @param listener rotation listener
     */
    public void addRotationListener(RotationListener listener) {
        mRotationListeners.add(listener);
    }

    public void removeRotationListener(RotationListener listener) {
        mRotationListeners.remove(listener);
    }

    /**
     * Blocks the caller, polling every 100 ms, until the preview callback captures a frame. It
     * waits indefinitely while frames are paused or released; an interrupt ends the wait with null
     * and the thread's interrupt status set.
     */
    public Bitmap takeScreenshot() {
        screenshotFlag = true;
        while (screenshotFlag) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return null;
            }
        }
        return lastScreenshot;
    }

    public interface RotationListener {
        void update(float[] rotationMatrix);
    }

    public interface FrameListener {
        /**
         * Receives the value from JNIWrapper.passFrame and returns the handle of the frame to
         * draw.
         */
        long onFrame(long frameInfo);
    }

    private int getRotation() {
        return getWindowManager().getDefaultDisplay().getRotation();
    }

    private boolean isLandscape() {
        // Landscape means the display is turned 90 or 270 degrees from its natural orientation.
        return (getRotation() == Surface.ROTATION_90 || getRotation() == Surface.ROTATION_270);
    }
}
