/*
 * Base for shapes driven by a physics body: subclasses set the shared motion state ms and then
 * body, which getBody returns.
 */
package com.cynorix.gfxlite.shapes.physic;

import com.bulletphysics.linearmath.DefaultMotionState;
import com.cynorix.gfxlite.shapes.Shape;

public abstract class AbstractPhysicShape extends Shape {
	protected RigidBody body;
	protected DefaultMotionState ms;
	
	public AbstractPhysicShape(Shape shape) {
		super(shape);
	}
	
	public RigidBody getBody() {
		return body;
	}
}
