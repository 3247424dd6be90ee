/*
 * Base state holder for animations attached to a shape, where setState is the one place
 * transitions fire callbacks. Entering RUNNING notifies every listener's onStart. Entering
 * FINISHED first removes the animation from mShape if the delete flag is set, then notifies
 * onFinish. start picks RUNNING only when a shape is attached.
 */
package com.cynorix.gfxlite.animation;

import com.cynorix.gfxlite.shapes.AbstractShape;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractAnimation implements Serializable {

    /**
     * A new animation begins PAUSED, not NOT_STARTED.
     */
    private STATE mState = STATE.PAUSED;

    /**
     * If true, the Animation removes itself from its shape after end.
     */
    protected boolean mDeleteOnFinish = false;

    private List<AnimationListener> mListeners;

    public AbstractShape mShape;

    public AbstractAnimation() {
        mListeners = new ArrayList<>();
    }

    /**
     * Copy constructor.
     *
     * @param animation the source object.
     */
    public AbstractAnimation(AbstractAnimation animation) {
        // The source's listeners are not carried over; the copy begins with none.
        mListeners = new ArrayList<>();

        mState = animation.mState;
        mShape = animation.mShape;
    }

    public STATE getState() {
        return mState;
    }

    /**
     * There is no check against the current state, so setting RUNNING twice calls onStart twice.
     */
    public void setState(STATE state) {
        mState = state;
        if (mState == STATE.RUNNING) {
            onStart();
        }
        if (mState == STATE.FINISHED) {
            if (mDeleteOnFinish) {
                deleteOnFinish(mShape);
            }
            onFinish();
        }
    }

    public void reset() {
        setState(STATE.PAUSED);
    }

    private void deleteOnFinish(AbstractShape shape) {
        shape.removeAnimation(this);
    }

    public void setDeleteOnFinish(boolean delete) {
        mDeleteOnFinish = delete;
    }

    private void onStart() {
        for (AnimationListener listener : mListeners) {
            listener.onStart(mShape, this);
        }
    }

    private void onFinish() {
        for (AnimationListener listener : mListeners) {
            listener.onFinish(mShape, this);
        }
    }

    public void addListener(AnimationListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(AnimationListener listener) {
        mListeners.remove(listener);
    }

    public void start() {
        // Without a shape the state becomes NOT_STARTED, which the shown run methods treat as the
        // cue to attach the shape and switch to RUNNING.
        if (mShape != null) {
            setState(STATE.RUNNING);
        } else {
            setState(STATE.NOT_STARTED);
        }
    }

    public void pause() {
        setState(STATE.PAUSED);
    }

    public enum STATE {
        NOT_STARTED,
        RUNNING,
        PAUSED,
        FINISHED
    }

}
