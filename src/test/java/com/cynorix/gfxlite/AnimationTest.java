/*
 * Drives gfxlite animation queues by calling animate directly on a shape, one call per step, then
 * checks positions and queue state. HudPlane carries the 2d queues and Cube the 3d ones. The
 * looping cases pass 1 to the queue constructor and the others pass 0. Also covered are a 2d queue
 * refusing a second translation at one position, a cloned 3d queue keeping separate progress, and
 * a LookAtAnimation holding its queue.
 */
package com.cynorix.gfxlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.cynorix.gfxlite.animation.AbstractAnimation.STATE;
import com.cynorix.gfxlite.animation.animation2d.AnimationQueue2d;
import com.cynorix.gfxlite.animation.animation2d.BasicTranslationAnimation2d;
import com.cynorix.gfxlite.animation.animation2d.VectorTranslationAnimation2d;
import com.cynorix.gfxlite.animation.animation3d.AbstractAnimation3d;
import com.cynorix.gfxlite.animation.animation3d.AnimationQueue3d;
import com.cynorix.gfxlite.animation.animation3d.LookAtAnimation;
import com.cynorix.gfxlite.animation.animation3d.VectorTranslationAnimation3d;
import com.cynorix.gfxlite.shapes.Cube;
import com.cynorix.gfxlite.shapes.hud.HudPlane;

import org.junit.Test;

public class AnimationTest {

    @Test
    public void queue2dMovesAHudShapeThroughItsTargets() {
        HudPlane plane = new HudPlane(100, 100);
        // The plane starts at (100, 100), which the later positions are measured from.
        plane.translateTo(100, 100);
        AnimationQueue2d queue = new AnimationQueue2d(0);
        // The targets sit at positions 0 and 1. Each animate call moves the plane straight to the
        // next target.
        queue.add(new BasicTranslationAnimation2d(new float[]{200, 300}, 0), 0);
        queue.add(new BasicTranslationAnimation2d(new float[]{400, 500}, 0), 1);
        plane.addAnimation(queue, true);

        // These animations run with a null engine state.
        plane.animate(null);
        assertArrayEquals(new float[]{200, 300}, plane.getPosition(), 1e-3f);
        plane.animate(null);
        assertArrayEquals(new float[]{400, 500}, plane.getPosition(), 1e-3f);
        // Once the last target is reached the queue reports FINISHED.
        assertEquals(STATE.FINISHED, queue.getState());
    }

    @Test
    public void loopingQueue2dReplaysItsTranslation() {
        HudPlane plane = new HudPlane(100, 100);
        plane.translateTo(100, 100);
        AnimationQueue2d queue = new AnimationQueue2d(1);
        queue.add(new VectorTranslationAnimation2d(new float[]{1, 0}, 1, 2));
        plane.addAnimation(queue, true);
        // Ten calls move the plane 4 units along x, from 100 to 104, and the queue then reports
        // FINISHED.
        for (int i = 0; i < 10; i++) plane.animate(null);
        assertEquals(104, plane.getPosition()[0], 1e-3f);
        assertEquals(STATE.FINISHED, queue.getState());
    }

    @Test
    public void queue2dAllowsOneTranslationPerPosition() {
        AnimationQueue2d queue = new AnimationQueue2d();
        queue.add(new BasicTranslationAnimation2d(new float[]{1, 1}), 0);
        // Position 0 already holds a translation, so adding another translation there throws. The
        // message names AbstractTranslationAnimation2d.
        assertTrue(assertThrows(IllegalArgumentException.class,
                () -> queue.add(new VectorTranslationAnimation2d(new float[]{1, 0}), 0))
                .getMessage().contains("AbstractTranslationAnimation2d"));
    }

    @Test
    public void loopingQueue3dReplaysItsTranslation() {
        // A cube with bounds ±1 around the origin starts at x 0.
        Cube cube = new Cube(1, -1, 1, -1, 1, -1);
        AnimationQueue3d queue = new AnimationQueue3d(1);
        queue.add(new VectorTranslationAnimation3d(new float[]{1, 0, 0}, 1, 2));
        cube.addAnimation(queue, true);
        for (int i = 0; i < 10; i++) cube.animate(null);
        // Ten steps take x from 0 to 4 before the queue finishes.
        assertEquals(4, cube.getX(), 0);
        assertEquals(STATE.FINISHED, queue.getState());
    }

    @Test
    public void copiedQueue3dKeepsItsOwnProgress() {
        Cube cube = new Cube(1, -1, 1, -1, 1, -1), copied = new Cube(1, -1, 1, -1, 1, -1);
        AnimationQueue3d queue = new AnimationQueue3d(0);
        queue.add(new VectorTranslationAnimation3d(new float[]{1, 0, 0}, 1, 2));
        // The clone is taken before either queue has run, and it advances only when copied is
        // animated.
        AbstractAnimation3d copy = queue.clone();
        cube.addAnimation(queue, true);
        copied.addAnimation(copy, true);
        for (int i = 0; i < 5; i++) cube.animate(null);
        for (int i = 0; i < 5; i++) copied.animate(null);
        // Running the original first does not push the copy further. Its single non-looping
        // translation leaves x at 2.
        assertEquals(2, copied.getX(), 0);
    }

    @Test
    public void lookAtAnimationRunsAndHoldsItsQueue() {
        Cube cube = new Cube(1, -1, 1, -1, 1, -1);
        LookAtAnimation look = new LookAtAnimation(new float[]{0, 0, -10});
        AnimationQueue3d queue = new AnimationQueue3d(0);
        // The look-at sits at position 0 and the translation at position 1.
        queue.add(look, 0);
        queue.add(new VectorTranslationAnimation3d(new float[]{1, 0, 0}, 1, 1), 1);
        cube.addAnimation(queue, true);
        cube.animate(null);
        cube.animate(null);
        // The look-at is still RUNNING after two steps, so the queue never reaches the translation
        // and x stays 0.
        assertEquals(STATE.RUNNING, look.getState());
        assertEquals(0, cube.getX(), 0);
    }
}
