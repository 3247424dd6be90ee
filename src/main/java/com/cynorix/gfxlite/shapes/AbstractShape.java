/*
 * Base class for drawable meshes. It keeps vertex, index and texture-coordinate arrays together
 * with direct native-order buffers made from them, plus rotation angles, per-axis scale and a
 * material. draw binds the shape's shader, or the state's default shader, passes the cached model
 * matrix to the state, reloads the material's texture when needed, and makes one indexed triangle
 * draw between DefaultShader.bindShape and unbindShape. The model matrix is built lazily and
 * cached until shapeChanged clears it. After setModelMatrix or lookAt installs a manual matrix,
 * the cache is kept, only its translation is refreshed, and relative rotations throw.
 */
package com.cynorix.gfxlite.shapes;

import com.cynorix.gfxlite.animation.AbstractAnimation;
import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.engine.GL;
import com.cynorix.gfxlite.engine.OnShapeTouchListener;
import com.cynorix.gfxlite.shaders.DefaultShader;
import com.cynorix.gfxlite.utils.GFXImage;
import com.cynorix.gfxlite.utils.MatrixUtils;
import com.cynorix.gfxlite.utils.Vector;

import java.io.Serializable;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.List;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

/**
 * The GL buffers are transient. Vertex, index and texture coordinate buffers are rebuilt from
 * their arrays on first use.
 */
public abstract class AbstractShape implements Cloneable, Serializable {

	private static final String TAG = "ABSTRACT_SHAPE";

	/**
	 * Flat xyz triples, three floats per vertex, which matches the 12-byte stride in
	 * DefaultShader.
	 */
	protected float[] mVertices;

	protected transient FloatBuffer mVertexBuffer;

	/**
	 * A triangle list: every three entries index one triangle in mVertices, as drawn with
	 * GL_TRIANGLES.
	 */
	protected int[] mIndices;

	protected transient boolean mPositionOrRotationChanged = true;

	protected transient IntBuffer mIndicesBuffer;

	protected transient DefaultShader mShapeShader;

	protected float xAngle;

	protected float yAngle;

	protected float zAngle;

	protected float xScale = 1;

	protected float yScale = 1;

	protected float zScale = 1;

	protected Material mMaterial;

	/**
	 * Cached model matrix; null means the next getModelMatrix call rebuilds it.
	 */
	protected Matrix4f mCurrentModelMatrix;

	private String mName;

	/**
	 * Set by setModelMatrix. It makes shapeChanged keep the cached matrix and makes rotateX/Y/Z
	 * throw.
	 */
	protected boolean mManualModelMatrix = false;

	private float[] mTextureCoordinates;

	private transient FloatBuffer mTextureCoordinatesBuffer;

	private boolean mVisible = true;

	/**
	 * Both are cleared by shapeChanged(true), which vertex and scale changes trigger.
	 */
	protected transient Cube mBoundingBox;

	protected transient float[] mLastMaxMins;

	
	protected List<OnShapeTouchListener> mTouchListeners = new ArrayList<OnShapeTouchListener>();
	
	public float[] getTextureCoordinates() 
	{
		return mTextureCoordinates;
	}

	
	public int[] getIndices() {
		return mIndices;
	}


	/**
	 * The buffer is transient, so after deserialization it is null and is rebuilt here from
	 * mIndices.
	 */
	public IntBuffer getIndicesBuffer() 
	{
		if (mIndicesBuffer == null && mIndices != null)
		{
			setIndices(mIndices);
		}
		return mIndicesBuffer;
	}

	public void draw(GFXState state) 
	{

		// Hidden shapes, and shapes with no vertex array, draw nothing and change no GL state.
		if (mVisible == false || getVertexBuffer() == null) {
			return;
		}

		if (mShapeShader == null) {
			setShader(state.getDefaulShader());
		}

		
		state.bindShader(mShapeShader);
		
		// The model matrix reaches the state before bindShape, which reads it through onBind and
		// onMatrixUpdate.
		state.setModelMatrix(getModelMatrix());


		if (getMaterial().shouldLoadTexture()) {
			getMaterial().loadTexture();
		}

		// The texture is reloaded when the stored handle no longer names a texture, according to
		// glIsTexture.
		if (getMaterial().hasTexture() && !GL.getInstance().glIsTexture(getMaterial().getTextureHandler()[0])) {
			getMaterial().loadTexture();
		}

		DefaultShader s;
		if ((s = state.getBoundShader()) != null) {
			s.bindShape(this, this.getMaterial());

			// The vertex count is the full index array length, read as 32-bit unsigned ints.
			GL.getInstance().glDrawElements(GL.GL_TRIANGLES, getIndices().length,
					GL.GL_UNSIGNED_INT, getIndicesBuffer());

			s.unbindShape();
		}

	}

	public void setShader(DefaultShader s) {
		this.mShapeShader = s;
	}

	public DefaultShader getShader() {
		return this.mShapeShader;
	}
	
	public float[] getVertices() {
		return mVertices;
	}

	/**
	 * Created on first access, so every caller gets a non-null material.
	 */
	public Material getMaterial() {
		if (this.mMaterial == null) {
			this.mMaterial = Material.def();
		}
		return this.mMaterial;
	}

	public boolean isVisible() {
		return mVisible;
	}

	public void loadTexture(GFXImage t) {

		// White ambient and diffuse are set before loading, so these coefficients do not tint the
		// texture.
		getMaterial().setKA(new float[] { 1f, 1f, 1f });
		getMaterial().setKD(new float[] { 1f, 1f, 1f });

		getMaterial().loadTexture(t);
	}

	public FloatBuffer getTextureCoordinatesBuffer() {
		if (mTextureCoordinatesBuffer == null && mTextureCoordinates != null) {
			setTextureCoordinates(mTextureCoordinates);
		}
		return mTextureCoordinatesBuffer;
	}

	public void setTextureCoordinates(float[] coordinates) {
		mTextureCoordinates = coordinates;

		// Four bytes per float in a direct native-order buffer. Position is reset to 0 so GL reads
		// from the first float.
		ByteBuffer buf = ByteBuffer.allocateDirect(coordinates.length * 4);
		buf.order(ByteOrder.nativeOrder());

		mTextureCoordinatesBuffer = buf.asFloatBuffer();
		mTextureCoordinatesBuffer.put(coordinates);
		((Buffer) mTextureCoordinatesBuffer).position(0);

	}

	public void setVertices(float[] vertices) {

		mVertices = vertices;

		ByteBuffer buf = ByteBuffer.allocateDirect(vertices.length * 4);
		buf.order(ByteOrder.nativeOrder());

		mVertexBuffer = buf.asFloatBuffer();
		mVertexBuffer.put(vertices);
		((Buffer) mVertexBuffer).position(0);

		shapeChanged(true);
	}

	/**
	 * Reorders the caller's buffer to native order and reads from its current position. For
	 * example, 36 remaining bytes give 9 floats, which is 3 vertices. The copy then goes through
	 * setVertices(float[]).
	 */
	public void setVertices(ByteBuffer buffer) {
		buffer.order(ByteOrder.nativeOrder());

		FloatBuffer floatBuffer = buffer.asFloatBuffer();
		((Buffer) floatBuffer).position(0);

		mVertices = new float[floatBuffer.limit()];

		for (int i = 0; i < mVertices.length; i++) {
			mVertices[i] = floatBuffer.get();
		}

		setVertices(mVertices);

	}

	public Buffer getVertexBuffer() {
		if (mVertexBuffer == null && mVertices != null) {
			setVertices(mVertices);
		}
		return mVertexBuffer;
	}

	public void setIndices(int[] indices) {
		mIndices = indices;

		ByteBuffer iBuf = ByteBuffer.allocateDirect(indices.length * 4);
		iBuf.order(ByteOrder.nativeOrder());

		mIndicesBuffer = iBuf.asIntBuffer();
		mIndicesBuffer.put(indices);
		((Buffer) mIndicesBuffer).position(0);
	}

	public void setIndices(ByteBuffer buffer) {
		buffer.order(ByteOrder.nativeOrder());

		IntBuffer intBuffer = buffer.asIntBuffer();
		((Buffer) intBuffer).position(0);

		mIndices = new int[intBuffer.limit()];

		for (int i = 0; i < intBuffer.limit(); i++) {
			mIndices[i] = intBuffer.get();

			// Negative entries become (-v) - 1, so -1 maps to 0 and -5 maps to 4; non-negative
			// entries stay as they are.
			if (mIndices[i] < 0) {
				mIndices[i] = (mIndices[i] * -1) - 1;
			}
		}

		setIndices(mIndices);
	}
	
	public abstract float getX();
	
	public abstract float getY();
	
	public abstract float getZ();
	

	// Model matrix --------------------------------------------
	protected void shapeChanged(boolean vertexChanged) {

		if (vertexChanged) {
			mBoundingBox = null;
			mLastMaxMins = null;
		}

		mPositionOrRotationChanged = true;

		if (mManualModelMatrix) {
			if (mCurrentModelMatrix != null) {

				// Writes the current position into m30, m31 and m32 of the manual matrix.
				mCurrentModelMatrix.m30 = getX();
				mCurrentModelMatrix.m31 = getY();
				mCurrentModelMatrix.m32 = getZ();

			}
		} else {
			mCurrentModelMatrix = null;
		}
	}

	protected Matrix4f getModelMatrix() {

		// Synchronizes on the shape, so a rebuild does not interleave with another thread's read
		// of the cache.
		synchronized (this) {

			return this.getModelMatrix(new float[] { getX(), getY(), getZ() },
					new float[] { getXAngle(), getYAngle(), getZAngle() },
					getScale());

		}

	}

	protected Matrix4f getModelMatrix(float[] t, float[] r, float[] s) {
		synchronized (this) {

			if (mCurrentModelMatrix == null) {
				Matrix4f m = MatrixUtils.getIdentity();

				// The calls run Y, then X, then Z rotation, then scale, then translation;
				// reordering them changes the resulting matrix.
				MatrixUtils.rotateM(m, r[1], 0f, 1f, 0f);
				MatrixUtils.rotateM(m, r[0], 1f, 0f, 0f);
				MatrixUtils.rotateM(m, r[2], 0f, 0f, 1f);

				MatrixUtils.scaleM(m, s[0], s[1], s[2]);

				MatrixUtils.translateM(m, t[0], t[1], t[2]);

				mCurrentModelMatrix = m;
			}

			return mCurrentModelMatrix;
		}
	}

	public float getXAngle() {
		return xAngle;
	}

	public float getYAngle() {
		return yAngle;
	}

	public float getZAngle() {
		return zAngle;
	}

	/**
	 * Returns a new array each time, so changing it does not change the shape.
	 */
	public float[] getScale() {
		return new float[] { xScale, yScale, zScale };
	}

	// Rotation
	/**
	 * Rotates absolute.
	 * 
	 */
	public void rotateTo(float x, float y, float z) {
		rotateToX(x);
		rotateToY(y);
		rotateToZ(z);
	}

	/**
	 * Rotates absolute.
	 * 
	 */
	public void rotateTo(Vector3f degrees) {
		rotateTo(degrees.x, degrees.y, degrees.z);
	}

	/**
	 * Rotates relative.
	 * 
	 */
	public void rotate(Vector3f degrees) {
		rotateX(degrees.x);
		rotateY(degrees.y);
		rotateZ(degrees.z);
	}

	/**
	 * Rotates relative.
	 * 
	 */
	public void rotateX(float degrees) {
		// Throws even for a zero rotation once the matrix is manual.
		if (mManualModelMatrix) {
			throw new IllegalStateException(
					"Can't rotate if the matrix has been set manually");
		}
		xAngle += degrees;
		// A zero delta leaves the cached matrix valid.
		if (degrees != 0f) {
			shapeChanged(false);
		}
	}

	/**
	 * Rotates relative.
	 * 
	 */
	public void rotateY(float degrees) {
		if (mManualModelMatrix) {
			throw new IllegalStateException(
					"Can't rotate if the matrix has been set manually");
		}
		yAngle += degrees;
		if (degrees != 0f) {
			shapeChanged(false);
		}
	}

	/**
	 * Rotates relative.
	 * 
	 */
	public void rotateZ(float degrees) {
		if (mManualModelMatrix) {
			throw new IllegalStateException(
					"Can't rotate if the matrix has been set manually");
		}
		zAngle += degrees;
		if (degrees != 0f) {
			shapeChanged(false);
		}
	}

	public Vector3f getAngles() {
		return new Vector3f(xAngle, yAngle, zAngle);
	}

	public void lookAt(float[] target) {
		lookAt(target, new float[] { 0, 1, 0 });
	}

	/**
	 * forward = position − target, normalized. right = forward × up. up is then recomputed as
	 * right × forward. If the target equals the position, or up is parallel to forward, a zero
	 * vector is normalized and the components become NaN.
	 */
	public void lookAt(float[] target, float[] up) {
		Vector3f forward = new Vector3f(target);
		forward.negate();
		forward.add(new Vector3f(getX(), getY(), getZ()));
		forward.normalize();

		Vector3f up_vec = new Vector3f(up);
		up_vec.normalize();

		Vector3f right = new Vector3f();
		right.cross(forward, up_vec);
		right.normalize();

		up_vec.cross(right, forward);
		up_vec.normalize();

		// initialize matrix

		Matrix4f m = new Matrix4f();
		m.setIdentity();

		m.setElement(0, 0, right.x);
		m.setElement(0, 1, right.y);
		m.setElement(0, 2, right.z);

		m.setElement(1, 0, up_vec.x);
		m.setElement(1, 1, up_vec.y);
		m.setElement(1, 2, up_vec.z);

		m.setElement(2, 0, -forward.x);
		m.setElement(2, 1, -forward.y);
		m.setElement(2, 2, -forward.z);

		// Scale and translation are applied after the basis rows, in the same order as
		// getModelMatrix.
		MatrixUtils.scaleM(m, xScale, yScale, zScale);

		MatrixUtils.translateM(m, getX(), getY(), getZ());

		// Marks the matrix as manual, so later rotateX/Y/Z calls throw.
		setModelMatrix(m);
	}

	public abstract void animate(GFXState state);

	public void setModelMatrix(Matrix4f modelMatrix) {
		this.mCurrentModelMatrix = modelMatrix;
		this.mManualModelMatrix = true;
	}

	/**
	 * Rotates absolute.
	 * 
	 */
	public void rotateToX(float degrees) {
		// Turns an absolute angle into a delta: a current angle of 30 with a target of 90 calls
		// rotateX(60).
		rotateX(degrees - getXAngle());
	}

	/**
	 * Rotates absolute.
	 * 
	 */
	public void rotateToY(float degrees) {
		rotateY(degrees - getYAngle());
	}

	/**
	 * Rotates absolute.
	 * 
	 */
	public void rotateToZ(float degrees) {
		rotateZ(degrees - getZAngle());
	}

	// Material
	public void setColor(float[] color) {

		// Combines color with the default material's KA, KD and KS through Vector.product, so the
		// result depends on the defaults, not on the current coefficients.
		Material def = Material.def();

		getMaterial().setKA(Vector.product(color, def.getKA()));
		getMaterial().setKD(Vector.product(color, def.getKD()));
		getMaterial().setKS(Vector.product(color, def.getKS()));
	}

	public void setAlpha(float alpha) {
		getMaterial().setD(alpha);
	}

	public void addTouchListener(OnShapeTouchListener l) {
		mTouchListeners.add(l);
	}

	public void removeTouchListener(OnShapeTouchListener l) {
		mTouchListeners.remove(l);
	}

	public void removeTouchListeners() {
		mTouchListeners.clear();
	}

	/**
	 * Scales all axis equally
	 */
	public void scale(float scale) {
		scale(scale, scale, scale);
	}

	/**
	 * Scales each axis relative
	 */
	public void scale(float[] scale) {
		scale(scale[0], scale[1], scale[2]);
	}

	/**
	 * Multiplies into the current scale: a scale of 2 followed by scale(3) gives 6.
	 */
	public void scale(float x, float y, float z) {
		xScale *= x;
		yScale *= y;
		zScale *= z;

		shapeChanged(true);
	}

	/**
	 * Absolute all axis equally
	 */
	public void setScale(float scale) {
		setScale(scale, scale, scale);
	}

	/**
	 * Absolute per axis
	 */
	public void setScale(float[] scale) {
		setScale(scale[0], scale[1], scale[2]);
	}

	/**
	 * Absolute per axis
	 */
	public void setScale(Vector3f scale) {
		setScale(scale.x, scale.y, scale.z);
	}

	/**
	 * Replaces the scale outright, unlike scale(), and invalidates the bounding data like a vertex
	 * change does.
	 */
	public void setScale(float xScale, float yScale, float zScale) {
		this.xScale = xScale;
		this.yScale = yScale;
		this.zScale = zScale;

		shapeChanged(true);
	}

	public void reset() {
		if (getMaterial().hasTexture()) {
			// Makes the next draw reload the texture, because draw checks shouldLoadTexture.
			getMaterial().mShouldLoadTexture = true;
		}
	}

	public void touched() {
		for (OnShapeTouchListener l: mTouchListeners)
		{
			l.onTouch();
		}
	}

	public void setVisible(boolean visible) {
		mVisible = visible;
	}

	public void setMaterial(Material m) {
		this.mMaterial = m;
	}

	public abstract void addAnimation(AbstractAnimation a, boolean start);

	public abstract void addAnimation(AbstractAnimation a);

	public abstract void removeAnimation(AbstractAnimation a);

	public String getName() {
		return mName;
	}

	public void setName(String mName) {
		this.mName = mName;
	}

	@Override
	public String toString() {
		if (mName == null) {
			return this.getClass().getSimpleName();
		} else {
			return mName;
		}
	}

}
