/*
 * Renders small scenes through GFXEngine with RecordingGL installed, then reads back the arguments
 * of recorded GL calls by name through gl.args. Each test installs the recorder before building an
 * engine with a viewport size. The checks cover draw calls per shape kind, hidden shapes, light
 * and material uniforms, camera and projection matrices, and frame pacing under setMaximumFPS.
 */
package com.cynorix.gfxlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.cynorix.gfxlite.camera.Camera;
import com.cynorix.gfxlite.color.RGBA;
import com.cynorix.gfxlite.engine.GFXEngine;
import com.cynorix.gfxlite.lights.Light;
import com.cynorix.gfxlite.lights.LightSource;
import com.cynorix.gfxlite.lights.LightType;
import com.cynorix.gfxlite.shapes.AbstractShape;
import com.cynorix.gfxlite.shapes.Circle;
import com.cynorix.gfxlite.shapes.Cube;
import com.cynorix.gfxlite.shapes.Group;
import com.cynorix.gfxlite.shapes.Image;
import com.cynorix.gfxlite.shapes.LineStrip;
import com.cynorix.gfxlite.shapes.PointSet;
import com.cynorix.gfxlite.shapes.hud.Hud;
import com.cynorix.gfxlite.shapes.hud.HudLineLoop;
import com.cynorix.gfxlite.shapes.hud.HudLineStrip;
import com.cynorix.gfxlite.shapes.hud.HudPointSet;
import com.cynorix.gfxlite.utils.GFXImage;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4f;

public class EngineTest {

    @Test
    public void rendersEveryKindOfShapeInAGroup() {
        RecordingGL gl = RecordingGL.install();
        GFXEngine e = RecordingGL.engine(800, 600);
        // The 16 bytes are 2×2 pixels at 4 bytes each for format 6408 (GL_RGBA).
        GFXImage image = new GFXImage(new byte[16], 6408, 2, 2);
        Group group = new Group();
        group.add(new Cube(1, -1, 1, -1, 1, -1));
        group.add(new Image(image, 1));
        group.add(new Circle(1, 8));
        group.add(new LineStrip(new float[]{0, 0, 0, 1, 1, 1}));
        group.add(new PointSet(new float[]{0, 0, 0, 1, 0, 0}));
        e.getScene().add(group);
        e.render();

        List<Object> counts = new ArrayList<>();
        // Each entry is the draw mode and index count. Cube 36 = 12 triangles × 3, image plane 6 =
        // 2 triangles, circle 24 = 8 segments × 3, and the line strip has 2 vertices.
        for (Object[] a : gl.args("glDrawElements")) counts.add(a[0] + ":" + a[1]);
        // triangles (4) for the cube, the image plane and the circle fan; a line strip (3)
        assertEquals(List.of("4:36", "4:6", "4:24", "3:2"), counts);
        // The point set goes through glDrawArrays with a count of 2: its 6 floats make 2 points.
        assertEquals(2, gl.args("glDrawArrays").get(0)[2]);
        // The texture upload receives the GFXImage object itself as its third argument.
        assertSame(image, gl.args("glTexImage2D").get(0)[2]);
    }

    @Test
    public void hiddenLinesAndPointsDrawNothing() {
        RecordingGL gl = RecordingGL.install();
        GFXEngine e = RecordingGL.engine(800, 600);
        Hud hud = new Hud();
        hud.add(new HudLineStrip(1, new float[]{0, 0, 1, 1}));
        hud.add(new HudLineLoop(1, new float[]{0, 0, 1, 1}));
        hud.add(new HudPointSet(new float[]{0, 0}));
        e.getScene().add(new LineStrip(new float[]{0, 0, 0, 1, 1, 1}));
        e.getScene().add(new PointSet(new float[]{0, 0, 0}));
        // The scene shapes are hidden before the Hud is added, and the HUD's own shapes are hidden
        // through getHudShapes. So the Hud container is visible but everything inside it is
        // hidden.
        for (AbstractShape s : e.getScene().getShapes()) s.setVisible(false);
        for (AbstractShape s : hud.getHudShapes()) s.setVisible(false);
        e.getScene().add(hud);
        e.render();
        assertEquals(0, gl.args("glDrawElements").size() + gl.args("glDrawArrays").size());
    }

    @Test
    public void lightAndShapeColourReachTheShader() {
        RecordingGL gl = RecordingGL.install();
        GFXEngine e = RecordingGL.engine(800, 600);
        // Clearing the default lights means the first uniforms recorded belong to this light
        // alone.
        e.getLights().clear();
        e.addLight(new Light(LightType.DIFFUSE, 1, 2, 3, LightSource.POSITIONAL, RGBA.build(1, 0.5f, 0.2f, 0.8f), 0.5f));
        Cube cube = new Cube(1, -1, 1, -1, 1, -1);
        cube.setColor(new float[]{1, 0, 0});
        e.getScene().add(cube);
        e.render();

        // The position (1, 2, 3) is sent with w = 1 for a positional light.
        assertArrayEquals(new float[]{1, 2, 3, 1}, (float[]) gl.args("glUniform3fv").get(0)[2], 0);
        // The colour (1, 0.5, 0.2) is scaled by the 0.5 intensity, while alpha 0.8 is kept.
        assertArrayEquals(new float[]{0.5f, 0.25f, 0.1f, 0.8f}, (float[]) gl.args("glUniform4fv").get(0)[2], 1e-6f);
        // the shape's ambient: the default 0.3 times its red
        assertArrayEquals(new float[]{0.3f, 0, 0, 1}, (float[]) gl.args("glUniform4fv").get(1)[2], 1e-6f);
    }

    @Test
    public void cameraAndProjection() {
        RecordingGL.install();
        GFXEngine e = RecordingGL.engine(800, 600);
        e.getCamera().translateZ(-5);
        e.getScene().add(new Cube(1, -1, 1, -1, 1, -1));
        e.getScene().add(new Hud());
        e.render();
        // After two frames, both the camera's view matrix and the engine state carry the -5 in
        // m32.
        e.render();
        assertEquals(-5, e.getCamera().getViewMatrix(GFXEngine.ROTATIONS.ROTATION_0).m32, 0);
        assertEquals(-5, e.getState().getViewMatrix().m32, 0);

        Matrix4f upsideDown = new Camera().calculateViewMatrix(GFXEngine.ROTATIONS.ROTATION_180);
        // A 180° rotation negates both the x and y axes.
        assertEquals(-1, upsideDown.m00, 1e-6);
        assertEquals(-1, upsideDown.m11, 1e-6);

        // The default projection has -1 in m23, as a perspective matrix does.
        assertEquals(-1, e.getState().getProjMatrix().m23, 0);
        Matrix4f ortho = new Matrix4f();
        ortho.setIdentity();
        // Once a projection is set, a surface change keeps that very matrix instead of rebuilding
        // one.
        e.setProjection(ortho);
        e.onSurfaceChanged(400, 300, 60);
        assertSame(ortho, e.getState().getProjMatrix());
    }

    @Test
    public void maximumFpsPacesFramesAndGetFpsReadsTheRate() {
        RecordingGL.install();
        GFXEngine e = RecordingGL.engine(800, 600);
        // At 50 fps each frame lasts 20 ms, so 19 paced frames take at least 380 ms. The 370 bound
        // leaves room for timer slack.
        e.setMaximumFPS(50);
        long start = System.nanoTime();
        for (int i = 0; i < 20; i++) e.render();
        // the first frame only stamps the time; the other 19 wait 20 ms each
        assertTrue((System.nanoTime() - start) / 1e6 >= 370);
        // the rate falls from its seed of 60 to 50 on time, lower when frames run late
        assertTrue(e.getFPS() <= 50.1f);
    }
}
