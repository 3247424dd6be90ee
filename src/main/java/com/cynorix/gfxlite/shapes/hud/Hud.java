/*
 * Groups HUD shapes and draws them over the frame. draw first resets the viewport to the engine's
 * pixel size and resets state, then draws each shape in insertion order, and animate advances each
 * shape's animations. HUD_WIDTH by HUD_HEIGHT is the virtual coordinate space that HudShape maps
 * to clip space.
 */
package com.cynorix.gfxlite.shapes.hud;

import com.cynorix.gfxlite.engine.GFXEngine;
import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.engine.GL;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Hud {
	private List<HudShape> mHudShapes;
	public static final int HUD_WIDTH = 1920;
	public static final int HUD_HEIGHT = 1080;

	public Hud() {
		// The list is copy-on-write, so shapes can be added or removed while draw or animate
		// iterates; those loops see a snapshot.
		mHudShapes = new CopyOnWriteArrayList<HudShape>();
	}

	public Hud(HudPlane plane) {
		mHudShapes = new CopyOnWriteArrayList<HudShape>();
		add(plane);
	}

	protected void changeViewport(GFXState state, int w, int h) {
		GL.getInstance().glViewport(0, 0, w, h);
		state.resetAll();
	}

	public void draw(GFXState state, GFXEngine engine) {
		changeViewport(state, engine.getWidth(), engine.getHeight());
		for (HudShape shape : mHudShapes) {
			shape.draw(state);
		}
	}

	public void add(HudShape plane) {
		mHudShapes.add(plane);
	}

	public void remove(int index) {
		mHudShapes.remove(index);
	}

	public List<HudShape> getHudShapes() {
		return mHudShapes;
	}

	public void clear() {
		mHudShapes.clear();
	}

	public void animate(GFXState state) {
		for (HudShape shape : getHudShapes()) {
			shape.animate(state);
		}
	}
}
