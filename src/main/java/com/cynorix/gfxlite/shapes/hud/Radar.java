/*
 * Draws a circular HUD radar in one screen corner: a white outline, a blue arrow turned by the
 * negated camera bearing, red points for scene shapes closer than the engine's far distance, and
 * an optional textured disc. Every part is placed at the same centre from getCentre. setPosition
 * moves only the parts that already exist, so the point set and the disc are placed when they are
 * first built. draw resets the viewport, then draws the outline, arrow, points and disc in that
 * order.
 */
package com.cynorix.gfxlite.shapes.hud;

import com.cynorix.gfxlite.camera.Camera;
import com.cynorix.gfxlite.engine.GFXEngine;
import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.shapes.Group;
import com.cynorix.gfxlite.shapes.Shape;
import com.cynorix.gfxlite.utils.ArrayUtils;
import com.cynorix.gfxlite.utils.GFXImage;

import java.util.ArrayList;
import java.util.List;

public class Radar extends Hud {
	
	/**
	 * Corner codes. getCentre treats any other value as top right, since it is neither a left nor
	 * a bottom code.
	 */
	public final static int TOP_LEFT = 1;
	public final static int TOP_RIGHT = 0;
	public final static int BOTTOM_RIGHT = 2;
	public final static int BOTTOM_LEFT = 3;
	
	/**
	 * Number of outline points; 90 gives a 4 degree step between neighbours.
	 */
	private final static int VERTICES = 90;

	private float[] mCircleVertices;
	/**
	 * Four x,y pairs around the centre: wings at (±14, -21), a notch at (0, -14) and the tip at
	 * (0, 21).
	 */
	private float[] mArrowVertices = new float[]{-14f, -21f, 0, -14f, 14f, -21f, 0, 21f};
	private HudShape mArrow, mCircle;
	private HudPointSet mPointSet;
	private HudCircle mTextureCircle;
	private Group mScene;
	private float mRadius;
	private int mPosition;
	
	public Radar(Group scene, int viewportWidth, int viewportHeight) {
		this(scene, viewportWidth, viewportHeight, TOP_RIGHT);
	}
	
	public Radar(Group scene, int viewportWidth, int viewportHeight, int pos) {
		this(scene, viewportWidth, viewportHeight, pos, 200);
	}
	
	public Radar(Group scene, int viewportWidth, int viewportHeight, int pos, float radius) {
		super();
		mRadius = radius;
		mPosition = pos;
		mScene = scene;
		mCircleVertices = generateCircleVertices(mRadius);
		mCircle = new HudLineLoop(5, mCircleVertices, HudShape.Y_ADJUSTMENT, (float) viewportWidth / viewportHeight);
		mCircle.setColor(new float[]{1, 1, 1});
		mArrow = new HudLineLoop(3, mArrowVertices, HudShape.Y_ADJUSTMENT, (float) viewportWidth / viewportHeight);
		mArrow.setColor(new float[] {0, 0, 1});
		// With the default radius of 200 at TOP_RIGHT the centre lands at (1695, 225).
		setPosition(pos);
	}
	
	/**
	 * Moves every part to the centre for the given corner.
	 */
	public void setPosition(int pos) {
		mPosition = pos;
		float[] c = getCentre();
		mCircle.translateTo(c[0], c[1]);
		mArrow.translateTo(c[0], c[1]);
		if (mPointSet != null) mPointSet.translateTo(c[0], c[1]);
		if (mTextureCircle != null) mTextureCircle.translateTo(c[0], c[1]);
	}
	
	/**
	 * The centre sits 25 virtual pixels in from the two edges of the corner in mPosition.
	 */
	private float[] getCentre() {
		boolean left = mPosition == TOP_LEFT || mPosition == BOTTOM_LEFT;
		boolean bottom = mPosition == BOTTOM_LEFT || mPosition == BOTTOM_RIGHT;
		return new float[]{left ? mRadius + 25f : HUD_WIDTH - mRadius - 25f, bottom ? HUD_HEIGHT - mRadius - 25f : mRadius + 25f};
	}
	
	private float[] generateCircleVertices(float radius) {
		float[] vertices = new float[VERTICES*2];
		float angle = 0f;
		for (int i = 0; i < VERTICES; i++) {
			// Scaled by 0.95 so the outline sits just inside mRadius; with radius 200 the first
			// point is (190, 0).
			vertices[i*2] = (float) (Math.cos(Math.toRadians(angle)) * radius * 0.95);
			vertices[i*2+1] = (float) (Math.sin(Math.toRadians(angle)) * radius * 0.95);
			angle += (360/(float)VERTICES);
		}
		return vertices;
	}
	
	private void drawCircle(GFXState state) {
		mCircle.draw(state);
	}
	
	private void drawArrow(GFXState state, Camera camera) {
		mArrow.rotateToZ(-camera.getBearing());
		mArrow.draw(state);
	}
	
	private void drawPoints(GFXState state) {
		List<Float> list = new ArrayList<Float>();
		
		for (Shape sh : mScene.getShapes()) {
			// Only X and Z count, so height is ignored, and a shape at exactly the far distance is
			// left out.
			if (Math.sqrt(Math.pow(sh.getX(), 2) + Math.pow(sh.getZ(), 2)) < GFXEngine.FAR_DISTANCE) {
				// Maps the far distance onto mRadius. With radius 200, a shape whose X is half the
				// far distance lands 100 to the side of the centre.
				list.add((sh.getX() / GFXEngine.FAR_DISTANCE) * mRadius);
				list.add(-(sh.getZ() / GFXEngine.FAR_DISTANCE) * mRadius);
			}
		}
		
		// With no shape in range nothing is drawn, and an existing point set keeps its last
		// points.
		if (!list.isEmpty()) {
			if (mPointSet != null) {
				mPointSet.setPoints(ArrayUtils.toFloatArray(list));
			}
			else {
				mPointSet = new HudPointSet(ArrayUtils.toFloatArray(list));
				mPointSet.setColor(new float[]{1, 0, 0});
				// Placed here because setPosition only moves a point set that already exists.
				mPointSet.translateTo(getCentre()[0], getCentre()[1]);
			}
			mPointSet.draw(state);
		}
	}
	
	@Override
	public void draw(GFXState state, GFXEngine engine) {
		changeViewport(state, engine.getWidth(), engine.getHeight());
		drawCircle(state);
		drawArrow(state, engine.getCamera());
		drawPoints(state);
		if ((mTextureCircle != null) && (mTextureCircle.getMaterial().hasTexture() || mTextureCircle.getMaterial().shouldLoadTexture()))
			mTextureCircle.draw(state);
	}
	
	public void setBackground(GFXImage image, int width, int height) {
		if (mTextureCircle == null) {
			// The aspect ratio comes from the width and height arguments, not the viewport, and
			// the disc is 5 smaller than mRadius.
			mTextureCircle = new HudCircle(mRadius - 5, 100, HudShape.Y_ADJUSTMENT, (float) width / (float) height, 10);
			mTextureCircle.translateTo(getCentre()[0], getCentre()[1]);
		}
		mTextureCircle.loadTexture(image);
	}

}
