/*
 * A HUD overlay that covers the whole virtual screen with one colored plane. Each drawn frame its
 * alpha rises, holds, then falls, and it removes itself from the scene once the alpha goes below
 * zero.
 */
package com.cynorix.gfxlite.shapes.hud;

import com.cynorix.gfxlite.color.RGBA;
import com.cynorix.gfxlite.engine.GFXEngine;
import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.utils.ArrayUtils;

public class Flash extends Hud {
	private long mFrameCounter;
	private RGBA mColor;
	private long mDuration;
	private HudPlane mPlane;

	public Flash(RGBA color, long duration) {
		this.mFrameCounter = 0;
		this.mColor = color;
		this.mDuration = duration;
	}

	@Override
	public void draw(GFXState state, GFXEngine engine) {
		if (mPlane == null) {
			mPlane = new HudPlane(HUD_WIDTH, HUD_HEIGHT);
			mPlane.translateTo(HUD_WIDTH / 2, HUD_HEIGHT / 2);
			mPlane.setColor(ArrayUtils.subarray(mColor.getArray(), 0, 3));
			add(mPlane);
		}
		float alpha;
		// The alpha starts as frame/duration, is reshaped, then scaled by 1.5. With duration 100,
		// frame 10 gives 0.525, frames 25–50 give 0.75, and frame 101 gives -0.015, which triggers
		// removal.
		if ((alpha = (float) mFrameCounter / (float) mDuration) < 0.25f) {
			alpha += 0.25f;
		} else if (alpha >= .25f && alpha <= .5f) {
			alpha = 0.5f;
		} else
			alpha = 1.0f - alpha;
		alpha *= 1.5f;
		if (alpha < 0) {
			engine.getScene().remove(this);
			return;
		}
		mPlane.setAlpha(alpha);
		super.draw(state, engine);
		mFrameCounter++;
	}
}
