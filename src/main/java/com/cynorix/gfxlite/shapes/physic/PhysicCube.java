/*
 * Wraps a shape in a box collision body, sized either from the shape's own bounds or from given
 * half extents, and builds the body with the inertia derived from its mass.
 */
package com.cynorix.gfxlite.shapes.physic;

import com.bulletphysics.collision.shapes.BoxShape;
import com.bulletphysics.collision.shapes.CollisionShape;
import com.cynorix.gfxlite.shapes.Shape;

import javax.vecmath.Vector3f;

public class PhysicCube extends PhysicShape {
	
	public PhysicCube(float mass, Shape shape) {
		super(shape);
		float[] maxmins = getMaxMins();
		// Each half extent is half the gap between a pair of getMaxMins entries, so 3 and -1 give
		// 2.
		CollisionShape cs = new BoxShape(new Vector3f((maxmins[0]-maxmins[1])/2f, (maxmins[2]-maxmins[3])/2f, (maxmins[4]-maxmins[5])/2f));
		Vector3f inertia = new Vector3f();
		cs.calculateLocalInertia(mass, inertia);
		body = new RigidBody(mass, ms, cs, inertia);
	}
	
	public PhysicCube(float mass, Shape shape, float[] halfExtents) {
		super(shape);
		CollisionShape cs = new BoxShape(new Vector3f(halfExtents));
		Vector3f inertia = new Vector3f();
		cs.calculateLocalInertia(mass, inertia);
		body = new RigidBody(mass, ms, cs, inertia);
	}

}
