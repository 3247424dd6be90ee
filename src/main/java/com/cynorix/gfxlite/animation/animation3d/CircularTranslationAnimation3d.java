package com.cynorix.gfxlite.animation.animation3d;

import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.shapes.Shape;

/**
 * Circles the shape around mCenter in the x-z plane. mCenter[1] is a z coordinate, and y is never
 * changed.
 */
public class CircularTranslationAnimation3d extends AbstractTranslationAnimation3d {

	public static int CLOCKWISE_DIRECTION = 1, COUNTERCLOCKWISE_DIRECTION = -1;

	private float[] mCenter;
	private int mDirection;
	private long mDuration;
	private float mPeriod; // time in ms needed to finish a complete circle
	private double radius;

	public CircularTranslationAnimation3d(CircularTranslationAnimation3d anim) {
		super(anim);
		mCenter = anim.mCenter;
		mDirection = anim.mDirection;
		mPeriod = anim.mPeriod;
		radius = anim.radius;
		mDuration = anim.mDuration;
	}

	/**
	 * Creates a new TranslationAnimation3d object. Default direction is
	 * clockwise, default period is 10ms, indefinite time of execution.
	 * 
	 * @param mCenter
	 *            Array of length 2 which indicates the center of the circle
	 *            drawn by the animation.
	 */
	public CircularTranslationAnimation3d(float[] mCenter) {
		this(mCenter, CLOCKWISE_DIRECTION);
	}

	/**
	 * Creates a new TranslationAnimation3d object.
	 * 
	 * @param mCenter
	 *            Array of length 2 which indicates the center of the circle
	 *            drawn by the animation.
	 * @param direction
	 *            1 or -1, the direction in which we will travel the circle.
	 */
	public CircularTranslationAnimation3d(float[] mCenter, int direction) {
		this(mCenter, direction, 10f);
	}

	/**
	 * Creates a new TranslationAnimation3d object.
	 * 
	 * @param mCenter
	 *            Array of length 2 which indicates the center of the circle
	 *            drawn by the animation.
	 * @param direction
	 *            1 or -1, the direction in which we will travel the circle.
	 * @param period
	 *            The time in milliseconds needed to revolve the circle
	 *            completely.
	 */
	public CircularTranslationAnimation3d(float[] mCenter, int direction, float period) {
		this(mCenter, direction, period, -1);
	}

	/**
	 * Creates a new TranslationAnimation3d object.
	 * 
	 * @param mCenter
	 *            Array of length 2 which indicates the center of the circle
	 *            drawn by the animation.
	 * @param direction
	 *            1 or -1, the direction in which we will travel the circle.
	 * @param period
	 *            The time in milliseconds needed to revolve the circle
	 *            completely.
	 * @param duration
	 *            The time in milliseconds of execution. -1 means infinite
	 *            duration.
	 */
	public CircularTranslationAnimation3d(float[] mCenter, int direction, float period, long duration) {
		if (mCenter.length != 2) {
			throw new IllegalArgumentException("Given array must be of length 2.");
		} else if (direction != 1 && direction != -1) {
			throw new IllegalArgumentException("Direction can only be 1 or -1.");
		}
		this.mCenter = mCenter;
		mDirection = direction;
		mPeriod = period;
		mDuration = duration;
	}

	@Override
	public void reset() {
		super.reset();
	}

	@Override
	public AbstractAnimation3d clone() {
		return new CircularTranslationAnimation3d(this);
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
			// The radius is the x-z distance from the centre at the first run.
			radius = Math.sqrt(Math.pow(shape.getX() - mCenter[0], 2)
					+ Math.pow(shape.getZ() - mCenter[1], 2));
			mStartTime = System.currentTimeMillis();
		}

		// -1 runs forever. When the duration ends the shape stays where the last frame put it.
		if (mDuration == -1 || (System.currentTimeMillis() - mStartTime) < mDuration) {
			// For example, a period of 1000 ms gives 0.36 degrees per ms, so 250 ms gives 90
			// degrees, which is pi/2 radians. The default period of 10 ms gives 36 degrees per ms.
			float speed = 360f / mPeriod;
			// The angle starts at 0 for any starting position, so the first frame puts the shape
			// at centre x + radius, centre z. The direction only flips the sign of the angle.
			float angle = (float) (((System.currentTimeMillis() - mStartTime) * speed) % 360
					* mDirection * (Math.PI / 180));

			// The step is the target minus the current position, so each frame lands on the circle
			// exactly instead of adding up errors.
			float xTrans = (float) (radius * Math.cos(angle) + mCenter[0]) - shape.getX();
			float zTrans = (float) (radius * Math.sin(angle) + mCenter[1]) - shape.getZ();
			shape.translateX(xTrans);
			shape.translateZ(zTrans);
		} else {
			setState(STATE.FINISHED);
		}
	}
}
