package com.cynorix.gfxlite.animation.animation2d;

/**
 * An abstract class grouping all animation classes that behave like translations,
 * where there cannot be more than one instance belonging to a same AnimationSet2d.
 */
public abstract class AbstractTranslationAnimation2d extends AbstractAnimation2d {

    protected long mStartTime;

    @Override
    public void reset() {
        super.reset();
        // Zero marks the animation as not yet timed, and run() sets the start time on its next
        // call.
        mStartTime = 0;
    }
}
