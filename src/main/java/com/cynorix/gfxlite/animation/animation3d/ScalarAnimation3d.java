/*
 * Grows or shrinks a shape's vertices over a fixed time span. The first run snapshots the shape's
 * vertices. Every later run rebuilds the vertex array from that snapshot times a factor, so
 * scaling never compounds across frames. The factor climbs linearly from 1 toward the target
 * multiplier during the span; then the target is applied once and the animation finishes.
 */
package com.cynorix.gfxlite.animation.animation3d;

import com.cynorix.gfxlite.animation.AbstractAnimation;
import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.shapes.Shape;

public class ScalarAnimation3d extends AbstractAnimation3d {
    private long mStartTime;
    private float mMultiplier;
    private float mTime;

    private float[] mStartVertices;

    /**
     * constructor with 10 ms duration
     *
     * @param multiplier scalation multiplier
     */
    public ScalarAnimation3d(final float multiplier) {
        this(multiplier, 10);
    }

    /**
     * constructor
     *
     * @param multiplier scalation multiplier
     * @param time       time in milliseconds for animation
     */
    public ScalarAnimation3d(final float multiplier, final float time) {
        mMultiplier = multiplier;
        mTime = time;
    }

    /**
     * Copy constructor
     *
     * @param animation ScalarAnimation3d
     */
    public ScalarAnimation3d(final ScalarAnimation3d animation) {
        super(animation);

        mStartTime = animation.mStartTime;
        mMultiplier = animation.mMultiplier;
        mTime = animation.mTime;

        mStartVertices = animation.mStartVertices;
    }

    @Override
    public void reset() {
        super.reset();

        mStartTime = 0;
    }

    @Override
    public AbstractAnimation3d clone() {
        return new ScalarAnimation3d(this);
    }

    @Override
    public void run(final Shape shape, GFXState gfxState) {
        if (getState() == AbstractAnimation.STATE.FINISHED || getState() == AbstractAnimation.STATE.PAUSED) {
            return;
        }

        if (getState() == AbstractAnimation.STATE.NOT_STARTED) {
            setState(AbstractAnimation.STATE.RUNNING);
            // Baseline for all later scaling; the copy constructor shares this same array
            // reference.
            mStartVertices = shape.getVertices();

            mShape = shape;
        }

        // Zero marks an untimed animation, and reset sets it back so the next run restarts the
        // clock.
        if (mStartTime == 0) {
            mStartTime = System.currentTimeMillis();
        }

        if (System.currentTimeMillis() - mStartTime < mTime) {
            float multiplier = 1;

            // With target 2 and time 10 ms, 5 ms in gives (5/10)*(2-1)+1 = 1.5. Targets of 1 or
            // less skip this branch and hold 1 until the time is up, then jump straight to the
            // target.
            if (mMultiplier > 1) {
                multiplier *= ((System.currentTimeMillis() - mStartTime) / mTime) * (mMultiplier - 1)
                        + 1;
            }
            scale(shape, multiplier);
        } else {
            scale(shape, mMultiplier);
            setState(AbstractAnimation.STATE.FINISHED);
            return;
        }
    }

    /**
     * Multiplies every coordinate of the snapshot, so the scaling is about the coordinate origin,
     * and hands the shape a fresh array on each call.
     */
    private void scale(final Shape shape, final float multiplier) {
        final float[] vertices = new float[mStartVertices.length];

        for (int i = 0; i < mStartVertices.length; i++) {
            vertices[i] = mStartVertices[i] * multiplier;
        }

        shape.setVertices(vertices);
    }
}
