package com.cynorix.gfxlite.animation.animation3d;

import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.shapes.Shape;

/**
 * Moves the shape in a straight line from where it is at the first run to mFinalPoint over mTime
 * ms, then lands exactly on it.
 */
public class BasicTranslationAnimation3d extends AbstractTranslationAnimation3d {

	private long mTime, mLastTime;
	private float[] mFinalPoint, mMovementVector;

	public BasicTranslationAnimation3d(BasicTranslationAnimation3d animation3d) {
		super(animation3d);
		// The point and vector arrays are shared with the source.
		mFinalPoint = animation3d.mFinalPoint;
		mMovementVector = animation3d.mMovementVector;
		mTime = animation3d.mTime;
		mLastTime = animation3d.mLastTime;
	}

	/**
	 * Creates a new TranslationAnimation3d object with 1000ms of duration.
	 * 
	 * @param finalPoint
	 *            Array of length 3 which holds the final values wanted for the
	 *            x,y,z components of the shape's position.
	 */
	public BasicTranslationAnimation3d(float[] finalPoint) {
		this(finalPoint, 1000);
	}

	/**
	 * Creates a new TranslationAnimation3d object.
	 * 
	 * @param mFinalPoint
	 *            Array of length 3 which holds the final values wanted for the
	 *            x,y,z components of the shape's position.
	 * @param time
	 *            The time in milliseconds needed to reach the final point.
	 */
	public BasicTranslationAnimation3d(float[] mFinalPoint, long time) {
		// A time of 0 makes the first run jump straight to the final point.
		if (mFinalPoint.length != 3) {
			throw new IllegalArgumentException("Given array must be of length 3.");
		}
		this.mFinalPoint = mFinalPoint;
		mTime = time;
		setDeleteOnFinish(true);
	}

	@Override
	public void reset() {
		super.reset();
		mStartTime = 0;
	}

	@Override
	public AbstractAnimation3d clone() {
		return new BasicTranslationAnimation3d(this);
	}

	@Override
	public void run(Shape shape, GFXState state) {
		if (getState() == STATE.FINISHED)
			return;
		if (getState() == STATE.PAUSED)
			return;

		if (getState() == STATE.NOT_STARTED) {
			setState(STATE.RUNNING);
			mShape = shape;
		}

		if (mStartTime == 0) {
			mStartTime = System.currentTimeMillis();
			mLastTime = mStartTime;
			// The vector is taken at the first run, so it reflects the shape's position then, not
			// at construction.
			mMovementVector = new float[] {
					mFinalPoint[0] - shape.getX(),
					mFinalPoint[1] - shape.getY(),
					mFinalPoint[2] - shape.getZ() };
		}

		long now;
		if ((now = System.currentTimeMillis()) - mStartTime < mTime) {
			// Each frame moves by the share of mTime since the previous frame. For example, vector
			// {10,0,0}, mTime 1000 and a 16 ms frame move 0.16 in x.
			shape.translateX(mMovementVector[0] * (now - mLastTime) / mTime);
			shape.translateY(mMovementVector[1] * (now - mLastTime) / mTime);
			shape.translateZ(mMovementVector[2] * (now - mLastTime) / mTime);
			mLastTime = now;
		} else {
			// The final step sets the exact target, absorbing rounding and the share of time
			// skipped by the last frame.
			shape.translateX(mFinalPoint[0] - shape.getX());
			shape.translateY(mFinalPoint[1] - shape.getY());
			shape.translateZ(mFinalPoint[2] - shape.getZ());
			setState(STATE.FINISHED);
		}
	}
}
