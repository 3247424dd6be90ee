/*
 * Wraps a shape in a cone collision body whose axis is picked by X, Y or Z, with Y as the default.
 * The body is then built from the mass, the inertia derived from it, and the motion state set up
 * by the superclass constructor.
 */
package com.cynorix.gfxlite.shapes.physic;

import com.bulletphysics.collision.shapes.CollisionShape;
import com.bulletphysics.collision.shapes.ConeShape;
import com.bulletphysics.collision.shapes.ConeShapeX;
import com.bulletphysics.collision.shapes.ConeShapeZ;
import com.cynorix.gfxlite.shapes.Shape;

import javax.vecmath.Vector3f;

public class PhysicCone extends PhysicShape {
	
	public static final int X = 1;
	public static final int Y = 2;
	public static final int Z = 3;
	
	public PhysicCone(float mass, Shape shape, float radius, float height) {
		this(mass, shape, radius, height, Y);
	}

	public PhysicCone(float mass, Shape shape, float radius, float height, int dir) {
		super(shape);
		CollisionShape cs;
		switch (dir) {
			case X: cs = new ConeShapeX(radius, height); break;
			case Y: cs = new ConeShape(radius, height); break;
			case Z: cs = new ConeShapeZ(radius, height); break;
			// Any other axis code throws, so no body is built.
			default: throw new IllegalArgumentException();
		}
		Vector3f inertia = new Vector3f();
		cs.calculateLocalInertia(mass, inertia);
		body = new RigidBody(mass, ms, cs, inertia);
	}

}
