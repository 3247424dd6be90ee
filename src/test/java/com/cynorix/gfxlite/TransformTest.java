/*
 * Checks shape transforms without physics stepping: world vertices after move, rotate and scale,
 * lookAt, and a group's transform composed into a child at draw time. It also covers index values
 * past the short range, the Euler-angle quaternion helper, and cloning shapes that lack normals
 * and indices. Tests that draw use RecordingGL's engine and read the model matrix from its state
 * afterwards; the rest work on shapes alone.
 */
package com.cynorix.gfxlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.cynorix.gfxlite.engine.GFXEngine;
import com.cynorix.gfxlite.shapes.Cube;
import com.cynorix.gfxlite.shapes.Group;
import com.cynorix.gfxlite.shapes.LineStrip;
import com.cynorix.gfxlite.shapes.PointSet;
import com.cynorix.gfxlite.shapes.Shape;
import com.cynorix.gfxlite.shapes.physic.PhysicSphere;
import com.cynorix.gfxlite.utils.ViewUtils;

import org.junit.Test;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.vecmath.AxisAngle4f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Quat4f;

public class TransformTest {

    @Test
    public void moveRotateScaleAndWorldVertices() {
        Cube cube = new Cube(1, -1, 1, -1, 1, -1);
        cube.translateTo(5, 0, 0);
        cube.rotateZ(90);
        // The calls come in the order move, rotate, scale, yet the expected corner shows each
        // vertex is scaled, then rotated, then translated.
        cube.setScale(2);
        float[] corner = cube.getRealVertices();
        // corner 0 (1, 1, 1) turns to (-1, 1, 1), doubles and moves by x 5
        assertArrayEquals(new float[]{3, 2, 2}, new float[]{corner[0], corner[1], corner[2]}, 1e-5f);
    }

    @Test
    public void lookAtAimsLocalZAtTheTargetAndKeepsThePosition() {
        RecordingGL.install();
        GFXEngine e = RecordingGL.engine(800, 600);
        Cube cube = new Cube(1, -1, 1, -1, 1, -1);
        cube.translateTo(0, 0, 10);
        cube.setScale(2);
        // lookAt turns local z from (0, 0, 10) toward the origin. The z row of the drawn matrix is
        // then (0, 0, -1) times the scale 2, and the translation row stays (0, 0, 10).
        cube.lookAt(new float[]{0, 0, 0});
        // the scene, a group with no transform, leaves its children's matrices alone
        e.getScene().add(cube);
        e.render();
        Matrix4f m = e.getState().getModelMatrix();
        assertArrayEquals(new float[]{0, 0, 10}, new float[]{m.m30, m.m31, m.m32}, 1e-5f);
        assertArrayEquals(new float[]{0, 0, -2}, new float[]{m.m20, m.m21, m.m22}, 1e-5f);
    }

    @Test
    public void groupAtTheOriginStillRotatesAndScalesItsChildren() {
        RecordingGL.install();
        GFXEngine e = RecordingGL.engine(800, 600);
        Group group = new Group();
        group.rotateZ(90);
        group.setScale(2);
        Cube child = new Cube(1, -1, 1, -1, 1, -1);
        child.translateTo(1, 0, 0);
        group.add(child);
        // Drawing the group leaves the child's composed matrix in the state. The child's offset
        // (1, 0, 0) turned 90 degrees about z gives (0, 1, 0), and the group scale doubles it to
        // (0, 2, 0); local x maps the same way.
        group.draw(e.getState());
        Matrix4f m = e.getState().getModelMatrix();
        assertArrayEquals(new float[]{0, 2, 0}, new float[]{m.m30, m.m31, m.m32}, 1e-5f);
        assertArrayEquals(new float[]{0, 2, 0}, new float[]{m.m00, m.m01, m.m02}, 1e-5f);
        // the child gets its own transform back
        assertArrayEquals(new float[]{1, 0, 0}, child.getPosition(), 0);
    }

    @Test
    public void indicesPastTheShortRangeKeepTheirValues() {
        // 40000 vertices of three floats each get one index apiece, 0 to 39999, well past the
        // largest signed short, 32767.
        LineStrip strip = new LineStrip(new float[3 * 40000]);
        assertEquals(39999, strip.getIndices()[39999]);
        ByteBuffer b = ByteBuffer.allocate(4).order(ByteOrder.nativeOrder());
        b.putInt(0, -40000);
        // The buffer is in native order and holds one int written with putInt; the expected result
        // is a single index.
        strip.setIndices(b);
        assertArrayEquals(new int[]{39999}, strip.getIndices());
    }

    @Test
    public void eulerAnglesGiveTheYawPitchRollQuaternion() {
        Quat4f q = new Quat4f(), turn = new Quat4f();
        q.set(new AxisAngle4f(0, 0, 1, .3f));
        turn.set(new AxisAngle4f(0, 1, 0, .2f));
        // The reference multiplies the z, then y, then x turns, so a vector is turned about x
        // first. eulerToQuat4f takes the x, y and z angles in radians, in that argument order.
        q.mul(turn);
        turn.set(new AxisAngle4f(1, 0, 0, .1f));
        q.mul(turn);
        Quat4f e = ViewUtils.eulerToQuat4f(.1f, .2f, .3f);
        assertArrayEquals(new float[]{q.x, q.y, q.z, q.w}, new float[]{e.x, e.y, e.z, e.w}, 1e-6f);
    }

    @Test
    public void copiesOfShapesWithoutNormalsOrIndices() {
        Shape points = new PointSet(new float[]{1, 2, 3});
        points.translateTo(4, 5, 6);
        // A PointSet has vertices but no normals or indices, so the copy must still carry its
        // vertices and position. A physic sphere built from it starts at its x of 4.
        Shape copy = points.clone();
        assertArrayEquals(new float[]{1, 2, 3}, copy.getVertices(), 0);
        assertArrayEquals(new float[]{4, 5, 6}, copy.getPosition(), 0);
        assertEquals(4, new PhysicSphere(1, points, 1).getX(), 0);
    }
}
