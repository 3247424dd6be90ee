/*
 * Moves a HudShape to a fixed 2D point over a set number of milliseconds. Each run steps the shape
 * by the share of the total movement matching the time since the previous run. The last run snaps
 * the shape exactly onto the target and marks the animation finished, which also removes it from
 * its shape.
 */
package com.cynorix.gfxlite.animation.animation2d;

import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.shapes.hud.HudShape;

/**
 * Animation where an object is translated from a point to another in duration of given milliseconds.
 */
public class BasicTranslationAnimation2d extends AbstractTranslationAnimation2d {

    private long mTime;
    private long mLastTime;

    /**
     * A float[] with the final point of the animation.
     */
    private float[] mFinalPoint;
    private float[] mMovementVector;


    public BasicTranslationAnimation2d(float[] finalPoint) {
        this(finalPoint, 1000);
    }

    public BasicTranslationAnimation2d(float[] finalPoint, long ms) {
        if (finalPoint.length != 2) {
            throw new IllegalArgumentException("Given array must be of length 2.");
        }

        mFinalPoint = finalPoint;
        mTime = ms;

        // Makes the animation detach itself from its shape once it reaches FINISHED.
        setDeleteOnFinish(true);
    }

    /**
     * Copy constructor.
     *
     * @param animation the source object
     */
    public BasicTranslationAnimation2d(BasicTranslationAnimation2d animation) {
        // The implicit no-argument super constructor runs, so state, shape, start time and delete
        // flag aren't copied; both point arrays are shared with the source.
        this.mFinalPoint = animation.mFinalPoint;
        this.mMovementVector = animation.mMovementVector;
        this.mTime = animation.mTime;
        this.mLastTime = animation.mLastTime;
    }

    @Override
    public void reset() {
        super.reset();
        mLastTime = 0;
    }

    @Override
    public void run(HudShape shape, GFXState state) {
        if (getState() == STATE.FINISHED || getState() == STATE.PAUSED) return;
        if (getState() == STATE.NOT_STARTED) {
            setState(STATE.RUNNING);
            mShape = shape;
        }
        // A zero start time marks the first run after construction or reset; the movement vector
        // is measured from where the shape is at that moment.
        if (mStartTime == 0) {
            mStartTime = System.currentTimeMillis();
            mLastTime = mStartTime;
            mMovementVector = new float[]{mFinalPoint[0] - shape.getVirtualX(), mFinalPoint[1] - shape.getVirtualY()};
        }
        long currentTime = System.currentTimeMillis();
        boolean ready = currentTime - mStartTime >= mTime;
        if (!ready) {
            // With a vector of (100, 0), mTime 1000 and 16 ms since the last run, the shape moves
            // 1.6 along x.
            shape.translateX(mMovementVector[0] * (currentTime - mLastTime) / mTime);
            shape.translateY(mMovementVector[1] * (currentTime - mLastTime) / mTime);

            mLastTime = currentTime;
        } else {
            // Jumping to the exact target drops any drift the per-frame steps built up.
            shape.translateX(mFinalPoint[0] - shape.getVirtualX());
            shape.translateY(mFinalPoint[1] - shape.getVirtualY());

            setState(STATE.FINISHED);
        }
    }
}
