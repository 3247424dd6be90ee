package com.cynorix.gfxlite.animation.animation2d;

import com.cynorix.gfxlite.animation.AbstractAnimation;
import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.shapes.hud.HudShape;

/**
 * An abstract class grouping all animation classes for the HUD.
 * There can only be one instance of every non AbstractTranslationAnimation2d subclass inside
 * a same AnimationSet2d.
 */
public abstract class AbstractAnimation2d extends AbstractAnimation {

    @Override
    public void reset() {
        // Goes back to PAUSED and detaches from the shape, so start() is needed before it runs
        // again.
        super.reset();
        mShape = null;
    }

    public abstract void run(HudShape shape, GFXState state);
}
