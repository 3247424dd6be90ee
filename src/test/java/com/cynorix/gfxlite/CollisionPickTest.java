/*
 * Tests collision reporting, oriented box overlap, picking by a ray through a screen pixel, and
 * ray-triangle hits. The engine-based tests install RecordingGL and build an engine with a
 * viewport size, then either render frames or cast rays through it. The overlap and triangle tests
 * use shapes on their own.
 */
package com.cynorix.gfxlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cynorix.gfxlite.engine.CollisionAdapter;
import com.cynorix.gfxlite.engine.GFXEngine;
import com.cynorix.gfxlite.shapes.Cube;
import com.cynorix.gfxlite.shapes.Shape;
import com.cynorix.gfxlite.utils.IntersectionUtils;
import com.cynorix.gfxlite.utils.Ray;
import com.cynorix.gfxlite.utils.Triangle;
import com.cynorix.gfxlite.utils.Vector;

import org.junit.Test;

public class CollisionPickTest {

    /**
     * Builds a unit cube centred on its origin and moves it to (x, y, z).
     */
    private static Cube cube(float x, float y, float z) {
        Cube c = new Cube(.5f, -.5f, .5f, -.5f, .5f, -.5f);
        c.translateTo(x, y, z);
        return c;
    }

    @Test
    public void overlappingCubesReportOneCollisionPerFrame() {
        RecordingGL.install();
        GFXEngine e = RecordingGL.engine(800, 600);
        int[] hits = new int[2];
        // a spans x -0.5..0.5 and b spans 0.1..1.1, so they overlap. far, at 5, touches neither.
        Cube a = cube(0, 0, 0), b = cube(.6f, 0, 0), far = cube(5, 0, 0);
        e.addCollisionable(a, new CollisionAdapter() {
            @Override
            public void collision(Shape s0, Shape s1) {
                hits[0]++;
            }
        });
        // b is registered without an adapter, so only a's adapter counts the pair.
        e.addCollisionable(b);
        // far's adapter must stay at zero, because it meets nothing.
        e.addCollisionable(far, new CollisionAdapter() {
            @Override
            public void collision(Shape s0, Shape s1) {
                hits[1]++;
            }
        });
        for (int i = 0; i < 3; i++) e.render();
        // Three frames give three hits on a: one per frame, with no repeats inside a frame.
        assertArrayEquals(new int[]{3, 0}, hits);
    }

    @Test
    public void turnedBoxesOverlapOnlyWhereTheyReallyMeet() {
        Cube a = cube(0, 0, 0);
        Cube turned = cube(1.2f, 0, 0);
        turned.rotateZ(45);
        // its corner reaches x 1.2 - 0.707 = 0.493, inside a
        assertTrue(a.contains(turned, null));
        turned.translateTo(1.25f, 0, 0);
        // now 0.543: the boxes of the corners' extents would still meet, the boxes do not
        assertFalse(a.contains(turned, null));
        // The check fails from the turned box's side too.
        assertFalse(turned.contains(a, null));
    }

    @Test
    public void rayThroughAShapesPixelPicksIt() {
        RecordingGL.install();
        GFXEngine e = RecordingGL.engine(800, 800);
        // The 45° vertical field of view is what the pixel figures below depend on.
        assertEquals(45, e.getmFovy(), 0);
        Cube left = cube(-1.5f, 0, -5), right = cube(1.5f, 0, -5), up = cube(0, 1.5f, -5);
        e.getScene().add(left);
        e.getScene().add(right);
        e.getScene().add(up);
        // x 1.5 at depth 5 projects to 400 + 400 * 0.3 / tan(22.5 deg) = 690; y grows downwards
        assertSame(right, IntersectionUtils.getClosestHit(new Ray(800, 800, 690, 400, e), null, e.getScene().getShapes(), e.getState()));
        // With y growing downwards, y 1.5 projects to 400 - 290 = 110.
        assertSame(up, IntersectionUtils.getClosestHit(new Ray(800, 800, 400, 110, e), null, e.getScene().getShapes(), e.getState()));

        Ray ray = new Ray(800, 800, 690, 110, e);
        // Both ends of the ray through pixel (690, 110) lie on one line through the origin, so
        // their directions agree.
        assertArrayEquals(Vector.normalize(ray.P1), Vector.normalize(ray.P0), 1e-4f);
        // With true, the segment from the origin to (0, 0, -1) is stretched 50 units each way: P0
        // goes to z 50 and P1 to z -51.
        Ray extended = new Ray(new float[]{0, 0, 0}, new float[]{0, 0, -1}, true);
        assertArrayEquals(new float[]{0, 0, 50}, extended.P0, 0);
        assertArrayEquals(new float[]{0, 0, -51}, extended.P1, 0);
    }

    @Test
    public void triangleHitGivesOneAndThePoint() {
        Triangle t = new Triangle(new float[]{-1, -1, -5}, new float[]{1, -1, -5}, new float[]{0, 1, -5});
        float[] point = new float[3];
        // A hit returns 1 and writes the crossing point, here on the triangle's plane at z -5.
        assertEquals(1, Triangle.intersectRayAndTriangle(new Ray(new float[]{0, 0, 0}, new float[]{0, 0, -1}), t, point));
        assertArrayEquals(new float[]{0, 0, -5}, point, 1e-6f);
        // A ray pointing along +z, away from the triangle, is not a hit.
        assertNotEquals(1, Triangle.intersectRayAndTriangle(new Ray(new float[]{0, 0, 0}, new float[]{0, 0, 1}), t, point));
        // A ray at x 5 misses the triangle, which only spans x -1..1.
        assertNotEquals(1, Triangle.intersectRayAndTriangle(new Ray(new float[]{5, 0, 0}, new float[]{5, 0, -1}), t, point));
    }
}
