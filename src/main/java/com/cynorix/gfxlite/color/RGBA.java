/*
 * Holds one color as four float channels set only through build, and returns them as an r, g, b, a
 * array.
 */
package com.cynorix.gfxlite.color;

/**
 * Class for build color RGBA
 */
public class RGBA {
	public static RGBA white = RGBA.build(1, 1, 1, 1);
	public static RGBA black = RGBA.build(0, 0, 0, 1);
    public static RGBA transparent = RGBA.build(0, 0, 0, 0);

	private float r;
	private float g;
	private float b;
	private float a;

	private RGBA() {
		super();
	}
	
	public static RGBA build (float r, float g, float b, float a)
	{
		RGBA rgba = new RGBA();
		rgba.r = r;
		rgba.g = g;
		rgba.b = b;
		rgba.a = a;
		return rgba;
	}

	public float[] getArray() {
		// Builds a new array on each call, so changing it leaves this color unchanged.
		return new float[] { r, g, b, a };
	}

}
