/*
 * Adapts the shared GFXEngine to Android's GLSurfaceView. The view's render thread calls
 * onSurfaceCreated, onSurfaceChanged and onDrawFrame, and each forwards to the base engine. The
 * constructor installs the GLAndroid binding into GL and a state object that loads shaders from
 * assets. Each frame maps the display rotation to the engine's rotation and renders. If another
 * thread has asked through takeScreenshot, the frame is then read into a Bitmap, and the flag that
 * the waiting thread polls is cleared. Touch input is passed on to a TouchManager.
 */
package com.cynorix.gfxlite_android.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.WindowManager;

import com.cynorix.gfxlite.engine.GFXEngine;
import com.cynorix.gfxlite.engine.GL;
import com.cynorix.gfxlite.engine.OnTouchListener;

import java.nio.ByteBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GFXEngineAndroid extends GFXEngine implements GLSurfaceView.Renderer {

	private static String TAG = "GFXEngineAndroid";
	/**
	 * Static, so each new engine overwrites it for every instance; render reads it on each frame
	 * to get the display rotation from the window manager.
	 */
	public static Context mContext;

	private long mLastFrameTime;
	private TouchManager mTouchManager;
	
	// Set by takeScreenshot() and cleared by the render thread
	private volatile boolean screenshotFlag = false;
	private volatile Bitmap lastScreenshot;

	public GFXEngineAndroid(Context context, boolean buffered) {
		super(buffered);
		GL.setGL(GLAndroid.getInstance());
		mContext = context;
		mState = new GFXStateAndroid(this, context);
		mTouchManager = new TouchManager(this);
	}

	public GFXEngineAndroid(Context context) {
		this(context, false);
	}

	@Override
	public void onSurfaceCreated(GL10 unused, EGLConfig config) {
		super.onSurfaceCreated();
	}

	@Override
	public void onSurfaceChanged(GL10 unused, int width, int height) {
		// The renderer callback carries no field of view, so 45 degrees is passed as the vertical
		// default.
		onSurfaceChanged(unused, width, height, 45.0f);
	}

	public void onSurfaceChanged(GL10 unused, int width, int height, float fov) {
		Log.d(TAG, "Set vertical FOV to: " + fov);
		super.onSurfaceChanged(width, height, fov);
	}

	@Override
	public void onDrawFrame(GL10 unused) {
		render();
	}
	

	/**
	 * Display rotations other than the four Surface constants leave the previous engine rotation
	 * in place, because the switch has no default.
	 */
	@Override
	public void render() {

		//Decide the rotation to use basing on orientation settings
		switch (((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation()) {
		  case Surface.ROTATION_0:
			  setRotation(ROTATIONS.ROTATION_0);
		    break;

		  case Surface.ROTATION_90:
			  setRotation(ROTATIONS.ROTATION_90);
		    break;

		  case Surface.ROTATION_180:
			  setRotation(ROTATIONS.ROTATION_180);
		    break;

		  case Surface.ROTATION_270:
			  setRotation(ROTATIONS.ROTATION_270);
		    break;
		} 

		super.render();

		if(screenshotFlag)
		{
			final int bytesPerPixel = 4;
			// Sized at four bytes per RGBA pixel: a 1080 by 1920 surface needs 8,294,400 bytes,
			// matching what glReadPixels writes for the full surface.
			ByteBuffer buffer = ByteBuffer.allocateDirect(getWidth()*getHeight()*bytesPerPixel);
			buffer.position(0);

			GL.getInstance().glReadPixels(0, 0, getWidth(), getHeight(),
					GL10.GL_RGBA, GL10.GL_UNSIGNED_BYTE, buffer);

			Bitmap screenshotBmp = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			// copyPixelsFromBuffer reads from the buffer's current position, so the position is
			// reset to 0 before copying.
			buffer.position(0);
			screenshotBmp.copyPixelsFromBuffer(buffer);

			// Android OpenGL reads textures with flipped Y (0 is bottom)
			Matrix flip = new Matrix();
			flip.preScale(1.0f, -1.0f);
			screenshotBmp = Bitmap.createBitmap(screenshotBmp, 0,0,screenshotBmp.getWidth(),screenshotBmp.getHeight(), flip, false);
			// Fixed medium density
			screenshotBmp.setDensity(DisplayMetrics.DENSITY_MEDIUM);
			
			// The bitmap is stored before the flag is cleared. Both fields are volatile, so a
			// thread that sees the flag false in takeScreenshot also sees this bitmap.
			lastScreenshot = screenshotBmp;
			
			screenshotFlag = false;
		}

	}

	public void addOnTouchListener(OnTouchListener listener) {
		this.getTouchManager().addOnTouchListener(listener);
	}

	public TouchManager getTouchManager() {
		return mTouchManager;
	}

	public void touch(int x, int y, MotionEvent event) {
		mTouchManager.touch(x, y, event, this);
	}

	/**
	 * Blocks the caller, polling every 100 ms, until the next rendered frame clears the flag.
	 * Calling it on the render thread would never return. An interrupt ends the wait with null and
	 * the thread's interrupt status set.
	 */
	public Bitmap takeScreenshot() {
		// The next onDrawFrame on the render thread picks this up and captures the frame it has
		// just drawn.
		screenshotFlag = true;
		
		while(screenshotFlag) {
        	try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return null;
			}
		}

		return lastScreenshot;
	}


	
}
