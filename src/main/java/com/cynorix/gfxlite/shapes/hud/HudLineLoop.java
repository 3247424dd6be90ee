/*
 * Draws a closed polyline through 2D virtual HUD points with a fixed line width, joining the last
 * point back to the first.
 */
package com.cynorix.gfxlite.shapes.hud;

import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.engine.GL;
import com.cynorix.gfxlite.shaders.DefaultShader;

public class HudLineLoop extends HudShape {
	public static final String TAG = "HUD_LINE_LOOP";
	public int mLineWidth;

	public HudLineLoop(int lineWidth, float[] points) {
		this(lineWidth, points, DEFAULT_ZINDEX);
	}

	public HudLineLoop(int lineWidth, float[] points, int zIndex) {
		super(zIndex);
		this.mLineWidth = lineWidth;
		setPoints(points);
	}

	public HudLineLoop(int lineWidth, float[] points, int resizeMode, float aspect) {
		this(lineWidth, points, resizeMode, aspect, DEFAULT_ZINDEX);
	}

	public HudLineLoop(int lineWidth, float[] points, int resizeMode, float aspect, int zIndex) {
		super(resizeMode, aspect, zIndex);
		this.mLineWidth = lineWidth;
		setPoints(points);
	}

	/**
	 * On first draw this assigns the default shader and keeps it. It then binds the shader, sets
	 * the model matrix and loads a pending texture. It draws only if a shader ended up bound. The
	 * line width is set on every draw because it is shared GL state.
	 */
	@Override
	public void draw(GFXState state) {
		if (!isVisible())
			return;
		if (mShapeShader == null)
			setShader(state.getDefaulShader());
		state.bindShader(mShapeShader);
		state.setModelMatrix(getModelMatrix());
		if (getMaterial().shouldLoadTexture())
			getMaterial().loadTexture();
		DefaultShader shader;
		if ((shader = state.getBoundShader()) != null) {
			shader.bindShape(this, getMaterial());
			GL.getInstance().glLineWidth(mLineWidth);
			// 2 = line loop
			GL.getInstance().glDrawElements(2, getIndices().length, GL.GL_UNSIGNED_INT, this.getIndicesBuffer());
			shader.unbindShape();
		}
	}

	/**
	 * Requires an even coordinate count and throws before touching the vertices otherwise. Indices
	 * run 0..n-1 in order, so {0,0, 100,0, 100,100} yields {0,1,2}; an empty array yields no
	 * indices.
	 */
	public void setPoints(float[] vertices) {
		if (vertices.length % 2 != 0)
			throw new IllegalArgumentException("Coordinates per point should be 2");
		setVertices(vertices);
		int[] indices = new int[vertices.length / 2];
		for (int i = 0; i < vertices.length / 2; i++)
			indices[i] = i;
		setIndices(indices);
	}
}
