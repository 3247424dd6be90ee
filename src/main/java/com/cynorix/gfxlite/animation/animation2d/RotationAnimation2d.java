package com.cynorix.gfxlite.animation.animation2d;

import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.shapes.hud.HudShape;

/**
 * Animation which rotates the current object toward an specific direction. Two optional parameters
 * modify the speed of the rotation (increasing or decreasing it) and the duration of it.
 */
public class RotationAnimation2d extends AbstractAnimation2d {

    /**
     * Direction vector where the object is rotated.
     */
    private float[] mDirection;
    private float mSpeed;
    /**
     * -1 = infinite
     */
    private long mDuration;

    /**
     * Kept here because this class extends AbstractAnimation2d directly. Zero means the timer has
     * not started.
     */
    private long mStartTime;

    public RotationAnimation2d(float[] direction) {
        this(direction, 1);
    }

    public RotationAnimation2d(float[] direction, float speed) {
        this(direction, speed, -1);
    }

    /**
     * direction needs three components, one per rotation axis. A duration of -1 rotates forever.
     */
    public RotationAnimation2d(float[] direction, float speed, long duration) {
        if (direction.length != 3) {
            throw new IllegalArgumentException("Given array must be of length 3.");
        }

        mDirection = direction;
        mSpeed = speed;
        mDuration = duration;
    }

    /**
     * Copy constructor.
     *
     * @param animation the source object
     */
    public RotationAnimation2d(RotationAnimation2d animation) {
        // The direction array is shared with the source. The start time is copied, so an already
        // timed source keeps its timing.
        mDirection = animation.mDirection;
        mSpeed = animation.mSpeed;
        mDuration = animation.mDuration;
        mStartTime = animation.mStartTime;
    }

    @Override
    public void reset() {
        super.reset();
        mStartTime = 0;
    }

    @Override
    public void run(HudShape shape, GFXState state) {
        if (getState() == STATE.FINISHED || getState() == STATE.PAUSED) return;
        if (getState() == STATE.NOT_STARTED) {
            setState(STATE.RUNNING);
            mShape = shape;
        }
        if (mStartTime == 0) {
            mStartTime = System.currentTimeMillis();
        }
        // Rotation is applied per call, not per elapsed time, so its speed follows the frame rate.
        // For example, direction (0, 0, 1) with speed 2 adds 2 to Z every call.
        if (mDuration == -1 || !(System.currentTimeMillis() - mStartTime >= mDuration)) {
            shape.rotateX(mDirection[0] * mSpeed);
            shape.rotateY(mDirection[1] * mSpeed);
            shape.rotateZ(mDirection[2] * mSpeed);
        } else setState(STATE.FINISHED);
    }

}
