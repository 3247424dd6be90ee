/*
 * Gives empty bodies for both collision callbacks, so a subclass overrides only the one it needs.
 */
package com.cynorix.gfxlite.engine;

import com.bulletphysics.collision.narrowphase.PersistentManifold;
import com.cynorix.gfxlite.shapes.Shape;
import com.cynorix.gfxlite.shapes.physic.RigidBody;

public class CollisionAdapter implements CollisionListener{

	@Override
	public void physicCollision(RigidBody body0, RigidBody body1, PersistentManifold manifold) {
		
	}

	@Override
	public void collision(Shape shape0, Shape shape1) {
				
	}

}
