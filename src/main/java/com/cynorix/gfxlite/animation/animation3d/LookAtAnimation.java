/*
 * Turns a 3D shape to face a point on every run, either a fixed point or, when built with a
 * camera, the camera's current position fetched on each call.
 */
package com.cynorix.gfxlite.animation.animation3d;

import com.cynorix.gfxlite.camera.Camera;
import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.shapes.Shape;

public class LookAtAnimation extends AbstractAnimation3d{

	private float[] mPoint;
	private Camera camera;
	
	public LookAtAnimation(float[] point) {
		mPoint = point;
	}
	
	public LookAtAnimation(Camera camera){
		this.camera = camera;
	}
	
	public LookAtAnimation(LookAtAnimation animation) {
		super(animation);
		mPoint = animation.mPoint;
		camera = animation.camera;
	}

	@Override
	public void run(Shape element, GFXState state) {
		if (getState() == STATE.FINISHED)
			return;
		if (getState() == STATE.PAUSED)
			return;

		// It stays RUNNING, turning the shape on every call, until its state is changed elsewhere.
		if (getState() == STATE.NOT_STARTED) {
			setState(STATE.RUNNING);
			mShape = element;
		}
		
		// A camera, when present, replaces the point on each run, so the shape follows a moving
		// camera; the copy constructor shares the same point array and camera.
		if(camera != null)
			mPoint = camera.getPosition();
		
		element.lookAt(mPoint);
	}

	@Override
	public void reset() {
		super.reset();
	}
	
	@Override
	public AbstractAnimation3d clone() {
		return new LookAtAnimation(this);
	}

}
