/*
 * Checks HUD shapes: their virtual coordinates map to GL units when drawn after the scene,
 * rotations and scale reach the drawn vertices or model matrix, and Radar draws in its chosen
 * corner. The expected numbers treat virtual space as centred on (960, 540), with x mapping to x /
 * 960 - 1 and y to 1 - y / 540. Each test reads the recorded GL calls or the engine state's model
 * matrix.
 */
package com.cynorix.gfxlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynorix.gfxlite.animation.animation2d.RotationAnimation2d;
import com.cynorix.gfxlite.engine.GFXEngine;
import com.cynorix.gfxlite.shapes.hud.Hud;
import com.cynorix.gfxlite.shapes.hud.HudLineLoop;
import com.cynorix.gfxlite.shapes.hud.HudPlane;
import com.cynorix.gfxlite.shapes.hud.HudShape;
import com.cynorix.gfxlite.shapes.hud.Radar;

import org.junit.Test;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4f;

public class HudTest {

    @Test
    public void hudShapesDrawAtTheirVirtualPositionAfterTheScene() {
        RecordingGL gl = RecordingGL.install();
        GFXEngine e = RecordingGL.engine(800, 600);
        // A 200×100 plane is moved to (960, 270).
        HudPlane plane = new HudPlane(200, 100);
        plane.translateTo(960, 270);
        e.getScene().add(new Hud(plane));
        e.render();
        // 6 indices are the plane's two triangles.
        assertEquals(6, gl.args("glDrawElements").get(0)[1]);
        Matrix4f m = e.getState().getModelMatrix();
        // x: 960 / 960 - 1 = 0, y: 1 - 270 / 540 = 0.5, and z 0.05 puts the HUD in front of the
        // scene.
        assertArrayEquals(new float[]{0, 0.5f, 0.05f}, new float[]{m.m30, m.m31, m.m32}, 1e-6f);
        // (1000, 300) lies within 100 and 50 of the centre, so it is inside the plane.
        assertTrue(plane.contains(1000, 300));
        // an unlit HUD shape is flagged 2, for the shader to draw it with its KA (setColor's colour)
        List<Object[]> flags = gl.args("glUniform1i");
        assertEquals(2, flags.get(flags.size() - 1)[1]);
    }

    @Test
    public void zRotationAndScaleReachTheDrawnHudShape() {
        RecordingGL gl = RecordingGL.install();
        GFXEngine e = RecordingGL.engine(800, 600);
        HudPlane plane = new HudPlane(300, 60);
        plane.addAnimation(new RotationAnimation2d(new float[]{0, 0, 1}, 90), true);
        plane.animate(e.getState());
        plane.scale(2);
        // The plane is drawn directly after being animated, without a full render.
        plane.draw(e.getState());
        // turned in virtual units, so 300x60 becomes 60x300: corner (150, -30) goes to (30, 150)
        FloatBuffer v = (FloatBuffer) gl.args("glVertexAttribPointer").get(0)[5];
        // Vertices are divided by the half extents: 30 / 960 and 150 / 540.
        assertArrayEquals(new float[]{30 / 960f, 150 / 540f}, new float[]{v.get(0), v.get(1)}, 1e-6f);
        Matrix4f m = e.getState().getModelMatrix();
        // The scale of 2 shows in m00 and m01 stays 0, so the turn sits in the vertices, not in
        // the model matrix.
        assertArrayEquals(new float[]{2, 0}, new float[]{m.m00, m.m01}, 1e-6f);

        // with a resize mode too the turn goes into the vertices
        HudLineLoop line = new HudLineLoop(1, new float[]{100, 0, 0, 0}, HudShape.Y_ADJUSTMENT, 16f / 9);
        line.addAnimation(new RotationAnimation2d(new float[]{0, 0, 1}, 90), true);
        line.animate(e.getState());
        // (100, 0) turns to (0, 100), and (0, 0) stays where it is.
        assertArrayEquals(new float[]{0, 100, 0, 0}, line.getVertices(), 1e-4f);
    }

    @Test
    public void radarDrawsItsRingAndArrowInTheChosenCorner() {
        RecordingGL gl = RecordingGL.install();
        GFXEngine e = RecordingGL.engine(1920, 1080);
        e.getScene().add(new Radar(e.getScene(), 1920, 1080, Radar.BOTTOM_LEFT));
        e.render();
        // line loops (2), each uploaded with a model matrix at the corner centre (225, 855) in front
        assertEquals(2, gl.args("glDrawElements").size());
        List<String> places = new ArrayList<>();
        for (Object[] a : gl.args("glUniformMatrix4fv")) {
            float[] m = (float[]) a[3];
            places.add(String.format("%.3f %.3f %.2f", m[12], m[13], m[14]));
        }
        // The corner centre is (225, 855): 225 / 960 - 1 and 1 - 855 / 540. Formatting to three
        // decimals absorbs float noise.
        assertTrue(places.contains(String.format("%.3f %.3f %.2f", 225 / 960f - 1, 1 - 855 / 540f, 0.05f)));
    }
}
