/*
 * Wraps a shape in a cylinder collision body sized by half extents, with its axis picked by X, Y
 * or Z and Y as the default. The body uses the inertia derived from the mass and the superclass
 * motion state.
 */
package com.cynorix.gfxlite.shapes.physic;

import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.collision.shapes.CylinderShape;
import com.bulletphysics.collision.shapes.CylinderShapeX;
import com.bulletphysics.collision.shapes.CylinderShapeZ;
import com.cynorix.gfxlite.shapes.Shape;

import javax.vecmath.Vector3f;

public class PhysicCylinder extends PhysicShape {
	
	public static final int X = 1;
	public static final int Y = 2;
	public static final int Z = 3;

	public PhysicCylinder(float mass, Shape shape, float[] halfExtents) {
		this(mass, shape, halfExtents, Y);
	}
	
	public PhysicCylinder(float mass, Shape shape, float[] halfExtents, int dir) {
		super(shape);
		CollisionShape cs;
		switch (dir) {
			case X: cs = new CylinderShapeX(new Vector3f(halfExtents)); break;
			case Y: cs = new CylinderShape(new Vector3f(halfExtents)); break;
			case Z: cs = new CylinderShapeZ(new Vector3f(halfExtents)); break;
			// Any other axis code throws before a body is built.
			default: throw new IllegalArgumentException();
		}
		Vector3f inertia = new Vector3f();
		cs.calculateLocalInertia(mass, inertia);
		body = new RigidBody(mass, ms, cs, inertia);
	}
	
}
