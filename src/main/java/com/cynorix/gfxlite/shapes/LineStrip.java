/*
 * Draws a connected polyline through 3D points at a fixed line width. setPoints stores the
 * coordinates as vertices and builds indices 0..n-1, so points are joined in the order given; draw
 * binds the shader, loads any pending texture, then issues one indexed draw call.
 */
package com.cynorix.gfxlite.shapes;

import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.engine.GL;
import com.cynorix.gfxlite.shaders.DefaultShader;

public class LineStrip extends Shape {

    public static final String TAG = "HUD_LINE_STRIP";

    /**
     * Width passed to glLineWidth on every draw; 5 when the constructor isn't given one.
     */
    public int mLineWidth;

    public LineStrip(float[] points) {
        this(points, 5);
    }

    public LineStrip(float[] points, int lineWidth) {
        mLineWidth = lineWidth;
        setPoints(points);
    }

    public void setPoints(float[] points) {
        // Rejects arrays that aren't whole x,y,z triples; e.g. 9 floats give 3 points and indices
        // {0, 1, 2}.
        if (points.length % 3 != 0) throw new IllegalArgumentException("Coordinates per point should be 3");
        setVertices(points);
        int[] indices = new int[points.length / 3];
        for (int i = 0; i < (points.length / 3); i++) indices[i] = i;
        setIndices(indices);
    }

    @Override
    public void draw(GFXState state) {
        if (!isVisible()) return;
        if (mShapeShader == null) setShader(state.getDefaulShader());
        state.bindShader(mShapeShader);
        state.setModelMatrix(getModelMatrix());
        if (getMaterial().shouldLoadTexture()) getMaterial().loadTexture();
        DefaultShader shader;
        if ((shader = state.getBoundShader()) != null) {
            shader.bindShape(this, getMaterial());
            GL.getInstance().glLineWidth(mLineWidth);
            // GL_LINE_STRIP with GL_UNSIGNED_INT indices
            GL.getInstance().glDrawElements(3, getIndices().length, GL.GL_UNSIGNED_INT, getIndicesBuffer());
            shader.unbindShape();
        }
    }
}
