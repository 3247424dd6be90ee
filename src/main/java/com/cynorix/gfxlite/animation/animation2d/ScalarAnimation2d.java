/*
 * Scales a HUD shape's vertices from their size at the first run toward a fixed multiplier over a
 * span of milliseconds, one step per run call, then finishes.
 */
package com.cynorix.gfxlite.animation.animation2d;

import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.shapes.hud.HudShape;

public class ScalarAnimation2d extends AbstractAnimation2d {

	private float[] mStartVertices;
	/**
	 * mTime is a duration in milliseconds, compared with elapsed wall-clock time; the one-argument
	 * constructor uses 10.
	 */
	private float mMultiplier, mTime;
	private long mStartTime;

	public ScalarAnimation2d(float multiplier) {
		this(multiplier, 10);
	}

	public ScalarAnimation2d(float multiplier, float time) {
		mMultiplier = multiplier;
		mTime = time;
	}

	@Override
	public void reset() {
		super.reset();
		mStartTime = 0;
	}

	@Override
	public void run(HudShape shape, GFXState state) {
		if (getState() == STATE.FINISHED)
			return;
		if (getState() == STATE.PAUSED)
			return;

		if (getState() == STATE.NOT_STARTED) {
			setState(STATE.RUNNING);
			mStartVertices = shape.getVertices();
			mShape = shape;
		}
		
		// Zero marks an unstarted clock, so the first running call stamps it.
		if(mStartTime == 0){
			mStartTime = System.currentTimeMillis();
		}
		
		if(System.currentTimeMillis() - mStartTime < mTime){
			float scalar = 1;
			// only growing scales are interpolated; shrinking ones jump at the end
			if(mMultiplier > 1){
				// Linear from 1 up to mMultiplier: with multiplier 3 and time 10, 5 ms in gives 5
				// / 10 * 2 + 1 = 2.
				scalar = (System.currentTimeMillis() - mStartTime) / mTime * (mMultiplier - 1) + 1;
			}
			scale(shape, scalar);
		}
		else{
			scale(shape, mMultiplier);
			setState(STATE.FINISHED);
		}
		
	}

	/**
	 * Scales the vertices captured at start, not the current ones, so repeated calls don't
	 * compound.
	 */
	private void scale(HudShape shape, float scalar) {
		float[] vertices = new float[mStartVertices.length];
		for (int i = 0; i < mStartVertices.length; ++i) {
			vertices[i] = mStartVertices[i] * scalar;
		}
		shape.setVertices(vertices);
	}

}
