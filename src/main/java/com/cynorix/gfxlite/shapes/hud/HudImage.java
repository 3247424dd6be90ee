/*
 * A HudPlane that shows a bitmap over a white base color, sized by the bitmap or by an explicit
 * width and height.
 */
package com.cynorix.gfxlite.shapes.hud;

import com.cynorix.gfxlite.utils.GFXImage;

public class HudImage extends HudPlane {

	public HudImage(GFXImage bitmap) {
		super(bitmap);
	}

	public HudImage(GFXImage bitmap, float w, float h) {
		super(bitmap, w, h);
	}

	public HudImage(GFXImage bitmap, float w, float h, int zIndex) {
		super(bitmap, w, h, zIndex);
	}

}
