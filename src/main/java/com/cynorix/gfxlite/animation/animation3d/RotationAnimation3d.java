package com.cynorix.gfxlite.animation.animation3d;

import com.cynorix.gfxlite.animation.AbstractAnimation;
import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.shapes.Shape;

/**
 * Rotates the shape by direction times speed on every run call, so the rotation rate follows the
 * call rate rather than elapsed time. Only the stopping point is measured in milliseconds.
 */
public class RotationAnimation3d extends AbstractAnimation3d {

    /**
     * Direction of rotation
     */
    private float[] mDirection;

    /**
     * Speed multiplier of rotation
     */
    private float mSpeed;

    /**
     * duration of animation in ms (-1 runs until it gets terminated)
     */
    private long mDuration;

    /**
     * Start time of animation
     */
    private long mStartTime;

    /**
     * constructor
     *
     * @param direction axis of rotation (0, 1, 0) -> y-achse
     */
    public RotationAnimation3d(final float[] direction) {
        this(direction, 1);
    }

    /**
     * constructor
     *
     * @param direction axis of rotation (0, 1, 0) -> y-achse
     * @param speed     multiplicator of rotation
     */
    public RotationAnimation3d(final float[] direction, final float speed) {
        this(direction, speed, -1);
    }

    /**
     * constructor
     *
     * @param direction axis of rotation (0, 1, 0) -> y-achse
     * @param speed     multiplicator of rotation
     * @param duration  duration of animation in ms
     */
    public RotationAnimation3d(final float[] direction, final float speed, final long duration) {
        // The array must hold exactly x, y and z. It is kept by reference, so later changes to it
        // change the rotation.
        if (direction.length != 3) {
            throw new IllegalArgumentException("Given array must be of length 3.");
        }
        mDirection = direction;
        mSpeed = speed;
        mDuration = duration;
    }

    /**
     * copy constructor
     *
     * @param animation RotationAnimation3d
     */
    public RotationAnimation3d(final RotationAnimation3d animation) {
        super(animation);

        // The copy shares the same direction array.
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
    public AbstractAnimation3d clone() {
        return new RotationAnimation3d(this);
    }

    @Override
    public void run(final Shape shape, final GFXState gfxState) {

        if (getState() == AbstractAnimation.STATE.FINISHED || getState() == AbstractAnimation.STATE.PAUSED) {
            return;
        }

        if (getState() == AbstractAnimation.STATE.NOT_STARTED) {
            setState(AbstractAnimation.STATE.RUNNING);
            mShape = shape;
        }

        // Zero means not yet started, so the duration counts from the first run after construction
        // or reset.
        if (mStartTime == 0) {
            mStartTime = System.currentTimeMillis();
        }

        // -1 disables the time limit. A duration of 0 or below -1 finishes on the first run
        // without rotating.
        if (mDuration != -1 && System.currentTimeMillis() - mStartTime >= mDuration) {
            setState(AbstractAnimation.STATE.FINISHED);
            return;
        }

        // With direction (0, 1, 0) and speed 2, each call adds rotateY(2) and adds 0 to X and Z.
        shape.rotateX(mDirection[0] * mSpeed);
        shape.rotateY(mDirection[1] * mSpeed);
        shape.rotateZ(mDirection[2] * mSpeed);
    }

}
