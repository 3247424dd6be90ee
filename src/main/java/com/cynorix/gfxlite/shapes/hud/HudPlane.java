/*
 * Builds an axis-aligned rectangle centered on the shape's position from two triangles in virtual
 * HUD units, with coordinates covering the whole texture. The bitmap constructors also set a white
 * color and load the image.
 */
package com.cynorix.gfxlite.shapes.hud;

import com.cynorix.gfxlite.utils.GFXImage;

public class HudPlane extends HudShape {
	private float mWidth, mHeigh;
	float[] textureCoordinates = new float[] { 1.f, 1.f,
			0.0f, 1.f,
			1.f, 0.0f,
			0.0f, 0.0f
	};

	public HudPlane(float width, float height, int zIndex) {
		super(zIndex);
		this.mWidth = width;
		this.mHeigh = height;
		// Vertices run (+w/2,-h/2), (-w/2,-h/2), (+w/2,+h/2), (-w/2,+h/2), and the two triangles
		// share the diagonal between vertices 1 and 2.
		final int[] indices = new int[] { 0, 2, 1, 1, 2, 3 };
		final float[] verticies = new float[] {
				width / 2,
				-height / 2,
				-width / 2,
				-height / 2,
				width / 2,
				height / 2,
				-width / 2,
				height / 2 };
		setVertices(verticies);
		setIndices(indices);
		setTextureCoordinates(textureCoordinates);
	}

	public HudPlane(float width, float height) {
		this(width, height, DEFAULT_ZINDEX);

	}

	protected HudPlane(GFXImage bitmap) {
		this(bitmap, bitmap.getWidth(), bitmap.getHeight());
	}

	protected HudPlane(GFXImage bitmap, float w, float h) {
		this(bitmap, w, h, DEFAULT_ZINDEX);
	}

	protected HudPlane(GFXImage bitmap, float w, float h, int zIndex) {
		this(w, h, zIndex);
		setColor(new float[] { 1, 1, 1 });
		loadTexture(bitmap);
	}

	/**
	 * The bounds are strict: a 200-wide plane at x=960 contains 1059 but not 1060.
	 */
	@Override
	public boolean contains(float x, float y) {
		x -= getVirtualX();
		y -= getVirtualY();
		return (x > -mWidth / 2) && (x < mWidth / 2) && (y > -mHeigh / 2) && (y < mHeigh / 2);
	}

	/**
	 * Keeps the stored size in step with the scale so that contains still matches what is drawn.
	 */
	@Override
	public void scale(float factor) {
		super.scale(factor);
		mWidth *= factor;
		mHeigh *= factor;
	}
}
