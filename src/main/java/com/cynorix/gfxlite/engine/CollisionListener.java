/*
 * GFXEngine.checkCollision calls collision on each registered shape's listener when either shape's
 * bounding box contains the other's.
 */
package com.cynorix.gfxlite.engine;

import com.bulletphysics.collision.narrowphase.PersistentManifold;
import com.cynorix.gfxlite.shapes.Shape;
import com.cynorix.gfxlite.shapes.physic.RigidBody;

public interface CollisionListener {
	public void physicCollision(RigidBody body0, RigidBody body1, PersistentManifold manifold);
	public void collision(Shape shape0, Shape shape1);
}
