/*
 * Base for HUD shapes placed in a 1920x1080 virtual space, where positions have their origin at
 * the top-left and y points down. Vertices are given relative to the position in virtual units and
 * are converted into a direct buffer in clip-space units. Position, z-index, x/y rotation and
 * scale go through a cached model matrix, while z rotation and aspect correction are baked into
 * the vertex buffer. Only 2D animations are accepted, and animate runs them.
 */
package com.cynorix.gfxlite.shapes.hud;

import com.cynorix.gfxlite.animation.AbstractAnimation;
import com.cynorix.gfxlite.animation.animation2d.AbstractAnimation2d;
import com.cynorix.gfxlite.animation.animation2d.AnimationSet2d;
import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.shapes.AbstractShape;
import com.cynorix.gfxlite.utils.MatrixUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.vecmath.Matrix4f;

public class HudShape extends AbstractShape {

	/**
	 * Resize modes used by squarizeShape; a mode of 0 means no correction.
	 */
	public static final int X_ADJUSTMENT = 1;
	public static final int Y_ADJUSTMENT = 1 << 1;
	/**
	 * Depth step per z-index unit, used to push farther objects behind closer objects.
	 */
	private static final float ZINDEX_UNIT = 1f / 100;
	protected AnimationSet2d mAnimations;
	public static final int DEFAULT_ZINDEX = 5;
	protected float x, y;

	private int zIndex;

	private int mResizeMode;
	private float mAspect;

	public HudShape() {
		this(DEFAULT_ZINDEX);
	}

	public HudShape(int zIndex) {
		mAnimations = new AnimationSet2d();
		this.zIndex = zIndex;
	}

	public HudShape(HudShape shape) {
		mAnimations = new AnimationSet2d();
	}

	public HudShape(int resizeMode, float aspect, int zIndex) {
		this(zIndex);
		this.mResizeMode = resizeMode;
		this.mAspect = aspect;
	}

	public void setzIndex(int zIndex) {
		this.zIndex = zIndex;
	}

	public int getzIndex() {
		return zIndex;
	}

	/**
	 * Maps virtual x to clip space: 0 becomes -1, 960 becomes 0, and 1920 becomes 1.
	 */
	public float getRealX() {
		return (x / (Hud.HUD_WIDTH / 2) - 1);
	}

	/**
	 * Flips y so that virtual 0 is the top (1) and 1080 is the bottom (-1); for example, 270 gives
	 * 0.5.
	 */
	public float getRealY() {
		return -(y / (Hud.HUD_HEIGHT / 2) - 1);
	}

	/**
	 * The default z-index of 5 gives a depth of 0.05.
	 */
	public float getRealZ() {
		return (zIndex * ZINDEX_UNIT);
	}

	public float getVirtualX() {
		return x;
	}

	public float getVirtualY() {
		return y;
	}

	/**
	 * Keeps the 2D virtual vertices in mVertices for later rotation. It then writes x/960, y/540
	 * and z=0 for each point, so (960,-540) becomes (1,-1,0), and applies aspect correction when a
	 * resize mode is set. Finally it swaps in a new native-order direct buffer under the same lock
	 * that getModelMatrix holds.
	 */
	@Override
	public void setVertices(float[] vertices) {
		mVertices = vertices;
		float[] outputVertices = new float[(vertices.length / 2) * 3];
		for (int i = 0; i < outputVertices.length; i++)
			if (i % 3 == 0)
				outputVertices[i] = vertices[(i / 3) * 2] / (Hud.HUD_WIDTH / 2);
			else if (i % 3 == 1)
				outputVertices[i] = vertices[(i / 3) * 2 + 1] / (Hud.HUD_HEIGHT / 2);
			else
				outputVertices[i] = 0;
		if (mResizeMode != 0)
			outputVertices = squarizeShape(outputVertices);
		ByteBuffer bb = ByteBuffer.allocateDirect(outputVertices.length * 4);
		bb.order(ByteOrder.nativeOrder());
		synchronized (this) {
			this.mVertexBuffer = bb.asFloatBuffer();
			mVertexBuffer.put(outputVertices);
			((Buffer) mVertexBuffer).position(0);
		}
		shapeChanged(true);
	}

	@Override
	public void animate(GFXState state) {
		for (AbstractAnimation2d ani : mAnimations.getAnimations()) {
			ani.run(this, state);
		}
	}

	/**
	 * Ratio of the 16:9 virtual space to the real aspect: 4:3 gives 1.333, and 16:9 gives 1.
	 */
	private float getVirtualRealRatio() {
		return (16f / 9) / mAspect;
	}

	public float[] getPosition() {
		return new float[] { x, y };
	}

	public void translateX(float distanceX) {
		translateToX(getVirtualX() + distanceX);
	}

	/**
	 * Position changes pass false to shapeChanged, whereas vertex changes in setVertices pass
	 * true.
	 */
	public void translateToX(float pointX) {
		this.x = pointX;
		shapeChanged(false);
	}

	public void translateY(float distanceY) {
		translateToY(getVirtualY() + distanceY);
	}

	public void translateToY(float pointY) {
		this.y = pointY;
		shapeChanged(false);
	}

	public void translateTo(float pointX, float pointY) {
		translateToX(pointX);
		translateToY(pointY);
	}

	public boolean contains(float x, float y) {
		return false;
	}

	@Override
	public float getX() {
		return getRealX();
	}

	@Override
	public float getY() {
		return getRealY();
	}

	@Override
	public float getZ() {
		return getRealZ();
	}

	@Override
	public void rotateZ(float degrees) {
		// A zero angle is skipped. super.rotateZ runs first so that squarizeShape, reached through
		// setVertices, reads the new angle.
		if (degrees != 0) {
			super.rotateZ(degrees);
			// The rotation is baked into the virtual vertices rather than the model matrix, whose
			// units differ in x and y. Only the change in angle is applied, and the result becomes
			// the new mVertices, so rotations accumulate.
			setVertices(rotateVertices(mVertices, degrees));
		}
	}

	/**
	 * Converts each pair to polar form and adds the angle. For example, (10,0) rotated by 90
	 * becomes about (0,10), and a point at the origin stays put because r is 0.
	 */
	private float[] rotateVertices(float[] vertices, float zAngle) {
		float[] rotatedVertices = new float[vertices.length];
		for (int i = 0; i < vertices.length; i += 2) {
			float r = (float) Math.sqrt(Math.pow(vertices[i], 2) + Math.pow(vertices[i + 1], 2));
			float secondZAngle = zAngle + (float) Math.toDegrees(Math.atan2(vertices[i + 1], vertices[i]));
			rotatedVertices[i] = r * (float) Math.cos(Math.toRadians(secondZAngle));
			rotatedVertices[i + 1] = r * (float) Math.sin(Math.toRadians(secondZAngle));

		}
		return rotatedVertices;
	}

	/**
	 * Modifies the array in place. Y_ADJUSTMENT divides y by the ratio, so aspect 4:3 scales y by
	 * 0.75. X_ADJUSTMENT blends by the z angle: at 0° y is divided by the ratio and x is
	 * unchanged, and at 90° x is divided and y is unchanged.
	 */
	private float[] squarizeShape(float[] vertices) {
		for (int i = 0; i < vertices.length; i += 3) {
			if (mResizeMode == X_ADJUSTMENT) {
				vertices[i] = vertices[i]
						/ (1 + (getVirtualRealRatio() - 1) * (float) Math.sin(Math.toRadians(getZAngle())));
				vertices[i + 1] = vertices[i + 1]
						/ (1 + (getVirtualRealRatio() - 1) * (float) Math.cos(Math.toRadians(getZAngle())));
			}
			else if (mResizeMode == Y_ADJUSTMENT)
				vertices[i + 1] = vertices[i + 1] / getVirtualRealRatio();
		}
		return vertices;
	}

	/**
	 * Stores the color as the material's KA.
	 */
	@Override
	public void setColor(float[] color) {
		getMaterial().setKA(color);
	}

	@Override
	public void addAnimation(AbstractAnimation ani) {
		addAnimation(ani, false);
	}

	/**
	 * Anything other than a 2D animation throws IllegalArgumentException. With autoStart, the
	 * animation is added before start is called.
	 */
	@Override
	public void addAnimation(AbstractAnimation ani, boolean autoStart) {
		if (!(ani instanceof AbstractAnimation2d))
			throw new IllegalArgumentException();
		mAnimations.add((AbstractAnimation2d) ani);
		if (autoStart)
			ani.start();
	}

	@Override
	public void removeAnimation(AbstractAnimation ani) {
		if (!(ani instanceof AbstractAnimation2d))
			throw new IllegalArgumentException();
		mAnimations.remove((AbstractAnimation2d) ani);
	}

	/**
	 * The matrix is built only while mCurrentModelMatrix is null and is then reused, under the
	 * same lock that setVertices holds.
	 */
	@Override
	protected Matrix4f getModelMatrix() {
		synchronized (this) {
			if (this.mCurrentModelMatrix == null) {
				Matrix4f temp = MatrixUtils.getIdentity();
				MatrixUtils.rotateM(temp, getXAngle(), 1, 0, 0);
				MatrixUtils.rotateM(temp, getYAngle(), 0, 1, 0);
				// No Z rotation here: rotateZ bakes it into the vertices.
				MatrixUtils.scaleM(temp, xScale, yScale, zScale);
				MatrixUtils.translateM(temp, getX(), getY(), getZ());
				this.mCurrentModelMatrix = temp;
			}
			return mCurrentModelMatrix;
		}
	}
}
