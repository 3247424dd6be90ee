package com.cynorix.gfxlite.animation.animation3d;

import com.cynorix.gfxlite.animation.AbstractAnimation;
import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.shapes.Shape;

/**
 * Moves {@link Shape} with given speed by given vector
 */

public class VectorTranslationAnimation3d extends AbstractTranslationAnimation3d {

    /**
     * Direction of movement
     */
    private float[] mDirection;
    /**
     * Speed multiplier of movement
     */
    private float mSpeed;
    /**
     * counter times
     */
    private long mCounter;
    /**
     * Start time of animation
     */
    private long mStartTime;
    /**
     * Times until animation will stop (-1 is until it gets terminated)
     */
    private long mTimes;

    /**
     * Copy Constructor
     *
     * @param animation VectorTranslationAnimation3d
     */
    public VectorTranslationAnimation3d(final VectorTranslationAnimation3d animation) {
        super(animation);
        mCounter = 0;
        mDirection = animation.mDirection;
        mSpeed = animation.mSpeed;
        mTimes = animation.mTimes;

        mStartTime = animation.mStartTime;
        // The copy keeps the count, so it performs only the steps left on the original.
        mCounter = animation.mCounter;
    }

    /**
     * Constructor
     *
     * @param direction Direction of Movement
     * @param speed     Speed on each Axis
     * @param times     How much times should animation occur
     */
    public VectorTranslationAnimation3d(final float[] direction, final float speed, final long times) {
        // Exactly three components are required: x, y and z. The array is kept by reference.
        if (direction.length != 3) {
            throw new IllegalArgumentException("Given array must be of length 3.");
        }
        mDirection = direction;
        mSpeed = speed;
        mTimes = times;
    }

    /**
     * constructor
     *
     * @param direction Direction of Movement
     */
    public VectorTranslationAnimation3d(final float[] direction) {
        this(direction, 1);
    }

    /**
     * constructor
     *
     * @param direction Direction of Movement
     * @param speed     multiplicator of movement
     */
    public VectorTranslationAnimation3d(final float[] direction, final float speed) {
        this(direction, speed, -1);
    }

    @Override
    public void reset() {
        super.reset();
        mCounter = 0;
    }

    @Override
    public AbstractAnimation3d clone() {
        return new VectorTranslationAnimation3d(this);
    }

    @Override
    public void run(Shape object, GFXState state) {
        if (getState() == AbstractAnimation.STATE.FINISHED || getState() == AbstractAnimation.STATE.PAUSED) {
            return;
        }

        if (getState() == AbstractAnimation.STATE.NOT_STARTED) {
            setState(AbstractAnimation.STATE.RUNNING);
            mShape = object;
        }

        if (mStartTime == 0) {
            mStartTime = System.currentTimeMillis();
        }

        // -1 means unlimited. With times 3, calls one to three move the shape and the fourth sets
        // FINISHED without moving. A value of 0, or below -1, finishes on the first call.
        if (mTimes == -1 || mTimes > mCounter) {
            // The offset is per call, not per millisecond. For example, direction (1, 0, 0) at
            // speed 0.5 adds 0.5 to x on each run.
            object.translateX(mDirection[0] * mSpeed);
            object.translateY(mDirection[1] * mSpeed);
            object.translateZ(mDirection[2] * mSpeed);
            mCounter++;
        } else {
            setState(AbstractAnimation.STATE.FINISHED);
        }
    }
}
