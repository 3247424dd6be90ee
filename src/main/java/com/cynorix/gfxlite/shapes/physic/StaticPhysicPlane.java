/*
 * Builds an immovable, infinite-plane collision body for a Plane shape. The body is given mass 0
 * and is placed at the shape's position with no rotation.
 */
package com.cynorix.gfxlite.shapes.physic;

import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.collision.shapes.StaticPlaneShape;
import com.bulletphysics.linearmath.DefaultMotionState;
import com.bulletphysics.linearmath.Transform;
import com.cynorix.gfxlite.shapes.Plane;

import javax.vecmath.Vector3f;

public class StaticPhysicPlane extends StaticPhysicShape {
	public StaticPhysicPlane(Plane shape, float[] normal) {
		super(shape);
		Transform groundTransform = new Transform();
		groundTransform.setIdentity();
		groundTransform.origin.set(getPosition());
		DefaultMotionState motionState = new DefaultMotionState(groundTransform);
		// The plane constant 0 makes the plane pass through the body's own origin, so the
		// transform above places the plane at the shape's position. The normal array must hold at
		// least three values.
		CollisionShape planeShape = new StaticPlaneShape(new Vector3f(normal), 0);
		body = new RigidBody(0, motionState, planeShape);
	}

}
