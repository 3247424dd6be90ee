/*
 * Adds the wrapped shape's body to the engine's physics world the first time the shape is drawn,
 * then draws it as the parent class does.
 */
package com.cynorix.gfxlite.shapes.physic;

import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.shapes.Shape;

import javax.vecmath.Vector3f;

public class StaticPhysicShape extends AbstractPhysicShape {
	public StaticPhysicShape(Shape shape) {
		super(shape);
	}

	@Override
	public void draw(GFXState state) {
		if (!state.getEngine().getWorld().getCollisionObjectArray().contains(getBody())) {
			Vector3f oldGravity = getBody().getGravity(new Vector3f());
			state.getEngine().getWorld().addRigidBody(getBody());
			// Adding a body to the world can overwrite its gravity with the world's. A nonzero
			// gravity set earlier that differs from the world's is put back.
			if (!oldGravity.equals(new Vector3f()) && !oldGravity.equals(state.getEngine().getWorld().getGravity(new Vector3f())))
				getBody().setGravity(oldGravity);
		}
		super.draw(state);
	}
}
