package com.cynorix.gfxlite.animation.animation2d;

import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.shapes.hud.HudShape;

/**
 * Moves the shape by direction*speed on every run call, counting calls in mCounter.
 */
public class VectorTranslationAnimation2d extends AbstractTranslationAnimation2d {
	private float[] mDirection;
	private float mSpeed;
	private long mCounter = 0, mTimes;
	private long mStartTime;

	
	/**
	 * Creates a copy of the given animation.
	 * @param animation The animation to copy.
	 */
	public VectorTranslationAnimation2d(VectorTranslationAnimation2d animation) {
		// The direction array is shared with the source, not copied.
		mDirection = animation.mDirection;
		mSpeed = animation.mSpeed;
		mTimes = animation.mTimes;
		mStartTime = animation.mStartTime;
		mCounter = animation.mCounter;
	}

	/**
	 * Creates a new Animation of linear class.
	 * The speed will be 1 point per frame, and the animation will be executed indefinitely.
	 * @param direction A two elements array containing the vector to be followed by the shape, perpendicular to camera (direction[0] = x and direction[1] = y).
	 */
	public VectorTranslationAnimation2d(float[] direction) {
		this(direction, 1);
	}

	/**
	 * Creates a new Animation of linear class.
	 * The animation will be executed indefinitely.
	 * @param direction A two elements array containing the Cartesian vector to be followed by the shape, perpendicular to camera (direction[0] = x and direction[1] = y).
	 * @param speed The speed of animation, as points traveled per frame.
	 */
	public VectorTranslationAnimation2d(float[] direction, float speed) {
		this(direction, speed, -1);
	}

	/**
	 * Creates a new Animation of linear class.
	 * The animation will be executed from 0 to the given duration, in frames.
	 * @param direction A two elements array containing the Cartesian vector to be followed by the shape, perpendicular to camera (direction[0] = x and direction[1] = y).
	 * @param speed The speed of animation, as points traveled per frame.
	 * @param duration The number of frames the animation runs; -1 runs it indefinitely.
	 */
	public VectorTranslationAnimation2d(float[] direction, float speed, long duration) {
		if (direction.length != 2) {
			throw new IllegalArgumentException("Given array must be of length 2.");
		}
		mDirection = direction;
		mSpeed = speed;
		mTimes = duration;
	}

	@Override
	public void reset() {
		super.reset();
		mCounter = 0;
	}

	@Override
	public void run(HudShape shape, GFXState state) {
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
		}

		// -1 runs forever. Otherwise it moves on exactly mTimes calls and finishes on the next
		// call without moving. For example, direction {1,0}, speed 2 and duration 3 move 6 points
		// in x, and the fourth call finishes. A duration of 0 or another negative value finishes
		// on the first call.
		if (mTimes == -1 || (mTimes > mCounter)) {
			shape.translateX(mDirection[0] * mSpeed);
			shape.translateY(mDirection[1] * mSpeed);
			mCounter++;
		} else {
			setState(STATE.FINISHED);
		}
	}
}
