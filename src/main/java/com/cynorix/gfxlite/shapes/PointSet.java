/*
 * Draws a cloud of unconnected points, one per x,y,z triple, and reports its point size through
 * UsesPoints. draw follows the same bind, texture-load, draw and unbind order as the other shapes
 * but draws non-indexed over all vertices.
 */
package com.cynorix.gfxlite.shapes;

import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.engine.GL;
import com.cynorix.gfxlite.shaders.DefaultShader;

public class PointSet extends Shape implements UsesPoints {

    private float mPointSize;

    public PointSet(float[] points) {
        this(points, 5f);
    }

    public PointSet(float[] points, float pointSize) {
        setPoints(points);
        mPointSize = pointSize;
    }

    public void setPoints(float[] points) {
        if (points.length % 3 != 0) throw new IllegalArgumentException("Coordinates per point should be 3");
        setVertices(points);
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
            // GL_POINTS
            GL.getInstance().glDrawArrays(0, 0, getVertices().length / 3);
            shader.unbindShape();
        }
    }

    @Override
    public float getPointSize() {
        return mPointSize;
    }

    @Override
    public Cube getBoundingBox() {
        // Has no bounding box, so callers get null and must handle it.
        return null;
    }
}
