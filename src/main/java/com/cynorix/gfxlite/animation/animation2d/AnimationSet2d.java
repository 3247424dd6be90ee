package com.cynorix.gfxlite.animation.animation2d;

import com.cynorix.gfxlite.animation.AbstractAnimation;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A set of unique animations.
 */
public class AnimationSet2d {

    /**
     * A copy-on-write list lets callers iterate it while animations are added or removed, without
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<AbstractAnimation2d> mAnimations;

    public AnimationSet2d() {
        mAnimations = new CopyOnWriteArrayList<>();
    }

    /**
     * Copy constructor.
     *
     * @param animationSet the source object
     */
    public AnimationSet2d(AnimationSet2d animationSet) {
        // New list, but the animation instances are shared with the source set.
        mAnimations = new CopyOnWriteArrayList<>(animationSet.mAnimations);
    }

    /**
     * Adds an animation verifying there will not be conflicts. Only one instance of each class is
     * allowed, except for child classes of AbstractTranslationAnimation2d, where only one can
     * belong to a same AnimationSet2d.
     * Also briefly checks AnimationQueue2d objects integrity.
     */
    public void add(AbstractAnimation2d animation) {
        // Checks run in order: translation uniqueness, then same class, then queue contents. If
        // any check throws, nothing is added.
        if (animation instanceof AbstractTranslationAnimation2d) {
            if (anyOtherAbstractTranslationAnimation()) {
                throw new IllegalArgumentException("There can only exist a unique " +
                        "AbstractTranslationAnimation3d subclass.");
            }
        }
        if (anySameClass(animation))
            throw new IllegalArgumentException("Already exists one instance of the given object's" +
                    " class");
        if (animation instanceof AnimationQueue2d) {
            checkAnimationQueue((AnimationQueue2d) animation);
        }
        mAnimations.add(animation);
    }

    /**
     * Deletes given animation.
     */
    public void remove(AbstractAnimation2d animation) {
        mAnimations.remove(animation);
    }

    public CopyOnWriteArrayList<AbstractAnimation2d> getAnimations() {
        // Returns the live list, so adding through it bypasses every check in add().
        return mAnimations;
    }

    /**
     * Returns true if the set already contains an AbstractTranslationAnimation2d, directly or inside
     * one of its queues.
     */
    public boolean anyOtherAbstractTranslationAnimation() {
        for (AbstractAnimation2d entry : mAnimations) {
            if (entry instanceof AbstractTranslationAnimation2d)
                return true;
            if (entry instanceof AnimationQueue2d)
                for (ArrayList<AbstractAnimation2d> list : ((AnimationQueue2d) entry).getQueue())
                    for (AbstractAnimation2d queued : list)
                        if (queued instanceof AbstractTranslationAnimation2d)
                            return true;
        }

        return false;
    }

    /**
     * Returns true if the given object has the same class of any existing instance in this set.
     */
    public boolean anySameClass(AbstractAnimation animation) {
        for (AbstractAnimation2d anim : mAnimations) {
            // Exact class match, so a subclass and its parent count as different classes.
            if (animation.getClass().equals(anim.getClass())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each queued animation is checked against this set's current contents only, not against the
     * other queued entries. The first conflict throws.
     */
    public void checkAnimationQueue(AnimationQueue2d queue) {
        for (ArrayList<AbstractAnimation2d> list : queue.getQueue())
            for (AbstractAnimation animation : list) {
                if (animation instanceof AbstractTranslationAnimation2d) {
                    if (anyOtherAbstractTranslationAnimation())
                        throw new IllegalArgumentException("The queue contains invalid animations"
                                + ".");
                }
                if (anySameClass(animation))
                    throw new IllegalArgumentException("The queue contains invalid animations.");
            }
    }
}
