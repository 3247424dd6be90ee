/*
 * Draws each 2D virtual HUD point as a separate point primitive, at a size exposed through
 * UsesPoints that defaults to 5.
 */
package com.cynorix.gfxlite.shapes.hud;

import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.engine.GL;
import com.cynorix.gfxlite.shaders.DefaultShader;
import com.cynorix.gfxlite.shapes.UsesPoints;

public class HudPointSet extends HudShape implements UsesPoints {
	public static final String TAG = "HUD_LINE_LOOP";
	private float mPointSize;

	public HudPointSet(float[] vertices, float pointSize) {
		this(vertices, pointSize, DEFAULT_ZINDEX);
	}

	public HudPointSet(float[] vertices, float pointSize, int zIndex) {
		super(zIndex);
		setPoints(vertices);
		mPointSize = pointSize;
	}

	public HudPointSet(float[] vertices) {
		this(vertices, 5);
	}

	/**
	 * Uses the same shader and texture setup as the other HUD shapes, but draws the vertex array
	 * directly without indices, one point per coordinate pair, so six floats draw three points.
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
			// 0 = points
			GL.getInstance().glDrawArrays(0, 0, getVertices().length / 2);
			shader.unbindShape();
		}
	}

	/**
	 * Rejects an odd coordinate count with an exception before storing anything.
	 */
	public void setPoints(float[] vertices) {
		if (vertices.length % 2 != 0)
			throw new IllegalArgumentException("Coordinates per point should be 2");
		setVertices(vertices);
	}

	@Override
	public float getPointSize() {
		return mPointSize;
	}
}
