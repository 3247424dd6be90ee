package com.cynorix.gfxlite.shapes.physic;

import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.Transform;
import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.shapes.Shape;
import com.cynorix.gfxlite.utils.MatrixUtils;

import javax.vecmath.AxisAngle4f;
import javax.vecmath.Matrix3f;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

/**
 * Drawable shape whose position and rotation come from a JBullet body's motion state. Its world
 * membership follows the active flag.
 */
public class PhysicShape extends AbstractPhysicShape {

	private boolean mActive = true;
	private GFXState mState;
	
	/**
	 * Copies scale and pose from the given shape into the initial transform. ms is set here, so
	 * subclass constructors can hand it to RigidBody after super returns.
	 */
	public PhysicShape(Shape shape) {
		super(shape);
		xScale = shape.getScale()[0];
		yScale = shape.getScale()[1];
		zScale = shape.getScale()[2];
		Transform tr = new Transform();
		tr.setIdentity();
		tr.origin.set(getPosition());
		Matrix4f modelMatrix = MatrixUtils.getIdentity();
		MatrixUtils.rotateM(modelMatrix, shape.getXAngle(), 1, 0, 0);
		MatrixUtils.rotateM(modelMatrix, shape.getYAngle(), 0, 1, 0);
		MatrixUtils.rotateM(modelMatrix, shape.getZAngle(), 0, 0, 1);
		Matrix3f matrix = new Matrix3f(modelMatrix.getElement(0, 0), modelMatrix.getElement(0, 1), modelMatrix.getElement(0, 2),
									   modelMatrix.getElement(1, 0), modelMatrix.getElement(1, 1), modelMatrix.getElement(1, 2),
									   modelMatrix.getElement(2, 0), modelMatrix.getElement(2, 1), modelMatrix.getElement(2, 2));
		// Transposing a pure rotation inverts it, so without this step the body would start turned
		// the opposite way.
		matrix.transpose();
		tr.basis.set(matrix);
		ms = new DefaultMotionState(tr);
	}
	
	@Override
	protected Matrix4f getModelMatrix() {
		float[] matrix = new float[16];
		synchronized(this) {
			getBody().getMotionState().getWorldTransform(new Transform()).getOpenGLMatrix(matrix);
			// Rows 0 to 2 hold the rotated local axes; scaling each keeps the rotation.
			for (int i = 0; i < 3; i++) {
				matrix[i] *= xScale;
				matrix[4 + i] *= yScale;
				matrix[8 + i] *= zScale;
			}
			return new Matrix4f(matrix);
		}
	}
	
	/**
	 * Before the first draw there is no state, so only the flag changes and draw applies it later.
	 * A body already in, or already out of, the world is left as it is.
	 */
	public void setActive(boolean active) {
		mActive = active;
		if (mState != null && mState.getEngine().getWorld().getCollisionObjectArray().contains(getBody()) != isActive()) {
			if (!isActive()) {
				mState.getEngine().getWorld().removeRigidBody(getBody());
			} else {
				// Gravity is read before adding because adding resets a body's gravity to the
				// world's. A custom nonzero gravity is put back afterwards, but a zero one is not.
				Vector3f gravity = getBody().getGravity(new Vector3f());
				mState.getEngine().getWorld().addRigidBody(getBody());
				if (!gravity.equals(new Vector3f()) && !gravity.equals(mState.getEngine().getWorld().getGravity(new Vector3f())))
					getBody().setGravity(gravity);
			}
		}
	}
	
	public boolean isActive() {
		return mActive;
	}
	
	/**
	 * Each call reads the motion state afresh, so getXAngle, getYAngle and getZAngle each
	 * recompute all three angles.
	 */
	public Vector3f getAngles() {
		return MatrixUtils.anglesFromMatrix(getBody().getMotionState().getWorldTransform(new Transform()).basis);
	}
	
	public float getXAngle() {
		return getAngles().x;
	}
	
	public float getYAngle() {
		return getAngles().y;
	}
	
	public float getZAngle() {
		return getAngles().z;
	}
	
	public float getX() {
		return getBody().getMotionState().getWorldTransform(new Transform()).origin.x;
	}
	
	public float getY() {
		return getBody().getMotionState().getWorldTransform(new Transform()).origin.y;
	}
	
	public float getZ() {
		return getBody().getMotionState().getWorldTransform(new Transform()).origin.z;
	}
	
	public void translateZ(float z) {
		translate(new Vector3f(0, 0, z));
	}
	
	public void translateY(float y) {
		translate(new Vector3f(0, y, 0));
	}
	
	public void translateX(float x) {
		translate(new Vector3f(x, 0, 0));
	}
	
	/**
	 * Moves the body and wakes it; the motion state follows at once, as in rotate, so the next
	 * draw and getX, getY and getZ see the move even if the body was asleep.
	 */
	private void translate(Vector3f v) {
		getBody().translate(v);
		getBody().getMotionState().setWorldTransform(getBody().getJBulletRigidBody().getWorldTransform(new Transform()));
		getBody().activate();
	}
	
	/**
	 * Turns an absolute target into a delta from the current motion-state position.
	 */
	public void translateToX(float x) {
		translateX(x - getX());
	}
	
	public void translateToY(float y) {
		translateY(y - getY());
	}
	
	public void translateToZ(float z) {
		translateZ(z - getZ());
	}
	
	public void rotateX(float x) {
		rotate(x, 1, 0, 0);
	}
	
	public void rotateY(float y) {
		rotate(y, 0, 1, 0);
	}
	
	public void rotateZ(float z) {
		rotate(z, 0, 0, 1);
	}
	
	/**
	 * Turns the body about one of its own axes, by degrees, and wakes it; the motion state follows
	 * at once so the next draw shows the turn.
	 */
	private void rotate(float degrees, float x, float y, float z) {
		Transform tr = getBody().getJBulletRigidBody().getWorldTransform(new Transform());
		Matrix3f rotation = new Matrix3f();
		rotation.set(new AxisAngle4f(x, y, z, (float) Math.toRadians(degrees)));
		tr.basis.mul(rotation);
		getBody().getJBulletRigidBody().setCenterOfMassTransform(tr);
		getBody().getMotionState().setWorldTransform(tr);
		getBody().activate();
	}
	
	/**
	 * Brings world membership in line with the active flag every frame, and keeps the first state
	 * seen for setActive. The contains check relies on RigidBody.equals matching the wrapped
	 * JBullet body.
	 */
	public void draw(GFXState state) {
		if (mState == null)
			mState = state;
		if (state.getEngine().getWorld().getCollisionObjectArray().contains(getBody()) != isActive()) {
			if (!isActive()) {
				state.getEngine().getWorld().removeRigidBody(getBody());
			} else {
				Vector3f gravity = getBody().getGravity(new Vector3f());
				state.getEngine().getWorld().addRigidBody(getBody());
				if (!gravity.equals(new Vector3f()) && !gravity.equals(state.getEngine().getWorld().getGravity(new Vector3f())))
					getBody().setGravity(gravity);
			}
		}
		super.draw(state);
	}
	
}
