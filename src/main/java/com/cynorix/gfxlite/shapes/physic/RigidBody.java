/*
 * Wraps a JBullet rigid body and forwards each call to it, keeping the raw body reachable only
 * inside this package. equals and hashCode follow the wrapped body, and equals also accepts the
 * raw body itself. This lets PhysicsWorld find the wrapper from bodies read out of contact
 * manifolds.
 */
package com.cynorix.gfxlite.shapes.physic;

import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.linearmath.MotionState;
import com.bulletphysics.linearmath.Transform;

import javax.vecmath.Quat4f;
import javax.vecmath.Vector3f;

public class RigidBody {
	private com.bulletphysics.dynamics.RigidBody body;
	
	public RigidBody(float mass, MotionState ms, CollisionShape cs) {
		// Defaults the inertia to zero instead of deriving it from the shape, unlike the physic
		// shape subclasses.
		this(mass, ms, cs, new Vector3f(0, 0, 0));
	}
	
	public RigidBody(float mass, MotionState ms, CollisionShape cs, Vector3f inertia) {
		body = new com.bulletphysics.dynamics.RigidBody(mass, ms, cs, inertia);
	}
	
	com.bulletphysics.dynamics.RigidBody getJBulletRigidBody() {
		return body;
	}
	
	public void activate() {
		body.activate();
	}
	
	public void activate(boolean forceActivation) {
		body.activate(forceActivation);
	}
	
	public void applyCentralImpulse(Vector3f f) {
		body.applyCentralImpulse(f);
	}
	
	public void applyImpulse(Vector3f f1, Vector3f f2) {
		body.applyImpulse(f1, f2);
	}
	
	public float getMass() {
		// Inverts the stored inverse mass; a body with inverse mass 0 gives Infinity by float
		// division, not an exception.
		return 1f / body.getInvMass();
	}
	
	public void applyTorqueImpulse(Vector3f f) {
		body.applyTorqueImpulse(f);
	}

	public Vector3f getAngularVelocity(Vector3f angularVelocity) {
		return body.getAngularVelocity(angularVelocity);
	}
	
	public float getFriction() {
		return body.getFriction();
	}
	
	public float getRestitution() {
		return body.getRestitution();
	}
	
	public void setFriction(float f) {
		body.setFriction(f);
	}
	
	public Vector3f getGravity(Vector3f g) {
		return body.getGravity(g);
	}
	
	public Vector3f getLinearVelocity(Vector3f v) {
		return body.getLinearVelocity(v);
	}
	
	public boolean isActive() {
		return body.isActive();
	}
	
	public void setAngularVelocity(Vector3f v) {
		body.setAngularVelocity(v);
	}
	
	public void setLinearVelocity(Vector3f v) {
		body.setLinearVelocity(v);
	}
	
	public void translate(Vector3f v) {
		body.translate(v);
	}
	
	public void setGravity(Vector3f v) {
		body.setGravity(v);
	}
	
	public MotionState getMotionState() {
		return body.getMotionState();
	}
	
	public void setRestitution(float r) {
		body.setRestitution(r);
	}
	
	public void setActivationState(int newState) {
		body.setActivationState(newState);
	}
	
	public void forceActivationState(int newState) {
		body.forceActivationState(newState);
	}
	
	public float getAngularDamping() {
		return body.getAngularDamping();
	}
	
	public float getLinearDamping() {
		return body.getLinearDamping();
	}
	
	public void setDamping(float lin_damping, float ang_damping) {
		body.setDamping(lin_damping, ang_damping);
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An object of a different class is equal only when it has the wrapped body's class, and
		// then the wrapped body's own equals decides.
		if (getClass() != obj.getClass()) {
			// also equal to the wrapped JBullet body itself
			if (body.getClass() != obj.getClass())
				return false;
			else if (body == null) {
				return obj == null;
			} else
				return body.equals(obj);
		}
		// Two wrappers are equal when their wrapped bodies are equal.
		RigidBody other = (RigidBody) obj;
		if (body == null) {
			if (other.body != null)
				return false;
		} else if (!body.equals(other.body))
			return false;
		return true;
	}
	
	@Override
	public int hashCode() {
		// Uses the wrapped body's hash, so wrappers that are equal under equals hash alike.
		return body == null ? 0 : body.hashCode();
	}
	
	public Quat4f getRotationQuaternion() {
		// Reads the rotation from the motion state rather than from the body's own world
		// transform.
		return getMotionState().getWorldTransform(new Transform()).getRotation(new Quat4f());
	}
	
}
