/*
 * Callbacks that AbstractAnimation fires on entering RUNNING or FINISHED.
 */
package com.cynorix.gfxlite.animation;

import com.cynorix.gfxlite.shapes.AbstractShape;

public interface AnimationListener {

    void onStart(AbstractShape shape, AbstractAnimation animation);

    void onFinish(AbstractShape shape, AbstractAnimation animation);
}
