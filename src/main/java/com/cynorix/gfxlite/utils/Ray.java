/*
 * Holds a ray as two points, P0 and P1. A ray is built either from a screen pixel and the engine's
 * camera angles, or from two given points that can optionally be stretched far past both ends. The
 * intersection code treats P0 as the start and P1 as the far limit.
 */
package com.cynorix.gfxlite.utils;

import com.cynorix.gfxlite.engine.GFXEngine;

public class Ray {
	public float[] P0;
	public float[] P1;

	public Ray(int width, int height, float x, float y, GFXEngine engine) {
		float ratio = (float) (width) / (float) (height);
		float fovy = engine.getmFovy();
		// The horizontal field of view is derived from the vertical one as
		// 2·atan(ratio·tan(fovy/2)). For example, a 2:1 view with fovy 90 gives fovx ≈ 126.9
		// degrees.
		float fovx = (float) Math.toDegrees((float) (2.0f * Math.atan(ratio * Math.tan(Math.toRadians(fovy / 2.0f)))));
		float[] angle = { engine.getCamera().getBearing(), engine.getCamera().getTilt() };
		// Pixel offsets from the screen centre map linearly into the field of view and are added
		// to the camera's bearing and tilt, so the centre pixel maps to the camera's own angles.
		x = angle[0] + (x - width / 2.0f) / width * fovx;
		y = angle[1] + (y - height / 2.0f) / height * fovy;
		float[] position = new float[] { (float) Math.toRadians(x), (float) Math.toRadians(y) };

		float dis = GFXEngine.NEAR_DISTANCE;
		// Both points lie on the line through the world origin in that direction, one at the near
		// distance and one at the far distance.
		float cosY = (float) Math.cos(position[1]) * dis;
		P0 = new float[] { (float) Math.sin(position[0]) * cosY, (float) -Math.sin(position[1]) * dis, (float) -Math.cos(position[0]) * cosY };

		dis = GFXEngine.FAR_DISTANCE;
		cosY = (float) Math.cos(position[1]) * dis;
		P1 = new float[] { (float) Math.sin(position[0]) * cosY, (float) -Math.sin(position[1]) * dis, (float) -Math.cos(position[0]) * cosY };
	}

	public Ray(float[] P0, float[] P1) {
		this(P0, P1, false);
	}

	public Ray(float[] P0, float[] P1, boolean infinite) {
		if (infinite) {
			float[] direction = Vector.minus(P1, P0);
			// Each end moves outward by 50 times the P0-to-P1 span, so the segment becomes 101
			// times as long. For example, P0 (0,0,0) and P1 (1,0,0) become (-50,0,0) and (51,0,0).
			P0 = Vector.addition(P0, Vector.scalarProduct(-50.0f, direction));
			P1 = Vector.addition(P1, Vector.scalarProduct(50.0f, direction));
		}
		this.P0 = P0;
		this.P1 = P1;
	}

	@Override
	public String toString() {
		String ret = new String();
		ret += "P0: " + P0[0] + " - " + P0[1] + " - " + P0[2];
		ret += "\nP1: " + P1[0] + " - " + P1[1] + " - " + P1[2];
		return ret;
	}
}
