package com.cynorix.gfxlite.animation.animation2d;

import com.cynorix.gfxlite.animation.AbstractAnimation;
import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.shapes.hud.HudShape;

import java.util.ArrayList;
import java.util.List;

/**
 * Ordered list of positions. The animations in one position run together, and the queue moves to
 * the next position once none of them is RUNNING.
 */
public class AnimationQueue2d extends AbstractAnimation2d {

    /**
     * Current index position on the queue.
     */
    private int mPosition = 0;
    /**
     * -1 if infinite loops.
     */
    private int mLoops;
    /**
     * Indicates how many times the queue looped until now.
     */
    private int mTimesLooped = 0;
    private ArrayList<ArrayList<AbstractAnimation2d>> mQueue;
    private boolean mLock = false;

    /**
     * loops is the number of replays after the first pass, or -1 for endless. For example, 2 plays
     * the queue three times and 0 plays it once.
     */
    public AnimationQueue2d(int loops) {
        mLoops = loops;
        mQueue = new ArrayList<>();
    }

    public AnimationQueue2d() {
        this(-1);
    }

    public void add(AbstractAnimation2d animation) {
        add(animation, mPosition);
    }

    /**
     * Adds given animation to given position of the queue. Each position can store any amount of
     * animations, as long as there is only one instance of every class running in that position.
     * An IllegalArgumentException would be thrown if adding two animations of the same class to
     * one position.
     */
    public void add(AbstractAnimation2d animation, int position) {
        if (mLock)
            throw new IllegalStateException("Can't edit the queue after adding it");
        if (getState() == STATE.RUNNING || getState() == STATE.FINISHED)
            throw new IllegalStateException("The animation has already started");
        // Conflicts are checked against the list at the given position. A new empty list is
        // appended when that position is past the end of the queue.
        if (mQueue.size() > position)
            for (AbstractAnimation entry : mQueue.get(position)) {
                if ((animation instanceof AbstractTranslationAnimation2d
                        && entry instanceof AbstractTranslationAnimation2d))
                    throw new IllegalArgumentException("Just one child of " +
                            "AbstractTranslationAnimation2d allowed per position");
                if (entry.getClass().equals(animation.getClass()))
                    throw new IllegalArgumentException("An instance of this class exists in this" +
                            " position");
            }
        else
            mQueue.add(new ArrayList<AbstractAnimation2d>());
        // A position more than one past the end throws IndexOutOfBoundsException.
        mQueue.get(position).add(animation);
    }

    /**
     * Moves down the "position" of the queue, so next added animations are executed sequentially
     * respect to the previous added ones.
     */
    public void nextPosition() {
        if (mLock)
            throw new IllegalStateException("Can't edit the queue after adding it");
        // No list is created here; the next add() appends one when needed.
        mPosition++;
    }

    /**
     * Resets current position of the queue to given position.
     */
    public void setPosition(int position) {
        if (mLock)
            throw new IllegalStateException("Can't edit the queue after adding it");
        // position may equal the size, meaning the next add() appends a new list.
        if (position > mQueue.size())
            throw new IllegalArgumentException("Argument is too big.");
        mPosition = position;
    }

    @Override
    public void run(HudShape shape, GFXState state) {
        if (getState() == STATE.FINISHED || getState() == STATE.PAUSED) return;
        // First run: rewinds to position 0 and attaches the shape. setState fires onStart before
        // mShape is assigned.
        if (getState() == STATE.NOT_STARTED) {
            mPosition = 0;
            setState(STATE.RUNNING);
            mShape = shape;
        }
        // At least one position must exist, or this throws IndexOutOfBoundsException.
        ArrayList<AbstractAnimation2d> list = mQueue.get(mPosition);
        for (AbstractAnimation2d animation : list) {
            // A paused child is started here so it runs with its position.
            if (animation.getState() == STATE.PAUSED)
                animation.start();
            animation.run(shape, state);
        }
        // At most one position is advanced per call, so the next position first runs on the
        // following call.
        if (allFinished(list))
            if (mPosition >= mQueue.size() - 1) {
                if (mLoops != -1) {
                    if (mLoops <= mTimesLooped) {
                        setState(STATE.FINISHED);
                    } else {
                        mTimesLooped++;
                        resetQueue();
                    }
                } else resetQueue();
            } else
                mPosition++;
    }

    /**
     * Returns {@code true} if none of the given animations is running.
     */
    private boolean allFinished(List<AbstractAnimation2d> animations) {
        for (AbstractAnimation animation : animations)
            if (animation.getState() == STATE.RUNNING)
                return false;

        return true;
    }

    @Override
    public void reset() {
        super.reset();
        resetQueue();
        mPosition = 0;
        mTimesLooped = 0;
    }

    /**
     * Rewinds to position 0 and resets every child, but keeps mTimesLooped so the loop count
     * survives each replay.
     */
    private void resetQueue() {
        for (ArrayList<AbstractAnimation2d> list : mQueue)
            for (AbstractAnimation2d animation : list)
                animation.reset();
        mPosition = 0;
    }

    public ArrayList<ArrayList<AbstractAnimation2d>> getQueue() {
        // Only the outer list is copied; the inner lists and the animations are shared with this
        // queue.
        return new ArrayList<>(mQueue);
    }

    /**
     * Locks the queue, the animations can't be edited after that.
     */
    public void lock() {
        // One-way: nothing clears the lock, so add, nextPosition and setPosition throw from now
        // on.
        mLock = true;
    }
}
