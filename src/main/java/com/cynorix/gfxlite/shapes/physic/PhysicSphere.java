/*
 * Wraps a shape in a sphere collision body of the given radius, with inertia derived from the mass
 * and the superclass motion state.
 */
package com.cynorix.gfxlite.shapes.physic;

import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.collision.shapes.SphereShape;
import com.cynorix.gfxlite.shapes.Shape;

import javax.vecmath.Vector3f;

public class PhysicSphere extends PhysicShape {

	public PhysicSphere(float mass, Shape shape, float radius) {
		super(shape);
		CollisionShape cs = new SphereShape(radius);
		Vector3f inertia = new Vector3f();
		cs.calculateLocalInertia(mass, inertia);
		body = new RigidBody(mass, ms, cs, inertia);
	}

}
