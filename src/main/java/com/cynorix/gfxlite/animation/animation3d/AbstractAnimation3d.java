/*
 * Base for animations that act on a 3D Shape; subclasses supply run, and a clone that copies their
 * own settings.
 */
package com.cynorix.gfxlite.animation.animation3d;

import com.cynorix.gfxlite.animation.AbstractAnimation;
import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.shapes.Shape;

public abstract class AbstractAnimation3d  extends AbstractAnimation implements Cloneable{

	public AbstractAnimation3d() {
		super();
	}
	
	public AbstractAnimation3d(AbstractAnimation3d animation3d){
		super(animation3d);
	}
	
	@Override
	public abstract AbstractAnimation3d clone();
	
	public abstract void run(Shape shape, GFXState state);
	
	@Override
	public void reset(){
		super.reset();
		// Drops the shape bound by the first run, so the next run binds afresh.
		mShape = null;
	}
	
}
