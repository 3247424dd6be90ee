/*
 * Checks physics-backed shapes on an engine built by RecordingGL, so no real GL context is needed.
 * Rendering a frame puts the scene's physic bodies into the engine's world and steps it, and each
 * test reads back either the body or the model matrix the engine state holds after drawing. The
 * cases are free fall, a hand move of a sleeping body, activating a body twice, and rotation with
 * non-uniform scale.
 */
package com.cynorix.gfxlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bulletphysics.collision.dispatch.CollisionObject;
import com.cynorix.gfxlite.engine.GFXEngine;
import com.cynorix.gfxlite.shapes.Cube;
import com.cynorix.gfxlite.shapes.physic.PhysicCube;
import com.cynorix.gfxlite.shapes.physic.PhysicSphere;

import org.junit.Test;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

public class PhysicsTest {

    @Test
    public void ballInTheSceneFallsAtGravityForOneSecondOfFrames() {
        RecordingGL.install();
        GFXEngine e = RecordingGL.engine(800, 600);
        PhysicSphere ball = new PhysicSphere(1, new Cube(.5f, -.5f, .5f, -.5f, .5f, -.5f), .5f);
        e.getScene().add(ball);
        // the first frame adds the body; each later one steps GFXEngine.PHYSIC_STEP (0.1 s)
        for (int i = 0; i < 11; i++) e.render();
        // After ten 0.1 s steps the velocity is g times one second and the height about half g t
        // squared, which is -4.9; the tolerances absorb the stepping.
        assertEquals(-9.8f, ball.getBody().getLinearVelocity(new Vector3f()).y, 0.2f);
        assertEquals(-4.9f, ball.getY(), 0.3f);
    }

    @Test
    public void restingShapeMovedByHandIsDrawnAtItsNewPlace() {
        RecordingGL.install();
        GFXEngine e = RecordingGL.engine(800, 600);
        PhysicCube box = new PhysicCube(1, new Cube(.5f, -.5f, .5f, -.5f, .5f, -.5f));
        e.getScene().add(box);
        e.render();
        box.getBody().setActivationState(CollisionObject.ISLAND_SLEEPING); // as once at rest
        box.translateX(2);
        // translateToX sets x outright, so the earlier move by 2 is replaced rather than added.
        // The drawn x must be 3, not 5, even though the body was marked as sleeping.
        box.translateToX(3);
        e.render();
        // In this matrix layout m30 holds the model's x translation.
        assertEquals(3, e.getState().getModelMatrix().m30, 1e-5f);
    }

    @Test
    public void activatingAShapeAlreadyInTheWorldAddsItOnce() {
        RecordingGL.install();
        GFXEngine e = RecordingGL.engine(800, 600);
        PhysicCube box = new PhysicCube(1, new Cube(.5f, -.5f, .5f, -.5f, .5f, -.5f));
        e.getScene().add(box);
        e.render();
        box.setActive(true);
        // The first render already put the box in the world, so the world must still hold exactly
        // one collision object.
        assertEquals(1, e.getWorld().getCollisionObjectArray().size());
    }

    @Test
    public void physicShapeRotatesAndDrawsScaledWithoutShear() {
        RecordingGL.install();
        GFXEngine e = RecordingGL.engine(800, 600);
        Cube source = new Cube(1, -1, 1, -1, 1, -1);
        source.setScale(2, 3, 1);
        PhysicCube box = new PhysicCube(0, source);
        box.rotateZ(90);
        box.draw(e.getState());
        // Entries m00 to m02 and m10 to m12 are the world images of local x and local y. Each must
        // be one world axis times that axis's own scale, with nothing mixed in from the other
        // axis.
        Matrix4f m = e.getState().getModelMatrix();
        // local x now runs along world y at scale 2, local y along world -x at scale 3
        assertArrayEquals(new float[]{0, 2, 0, -3, 0, 0}, new float[]{m.m00, m.m01, m.m02, m.m10, m.m11, m.m12}, 1e-5f);
    }
}
