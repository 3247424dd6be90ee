/*
 * Marks translation animations, which the set and queue classes limit to one per set or slot, and
 * holds their start time, zeroed on reset.
 */
package com.cynorix.gfxlite.animation.animation3d;

public abstract class AbstractTranslationAnimation3d extends AbstractAnimation3d{
	protected long mStartTime;
	
	public AbstractTranslationAnimation3d() {
		super();
	}

	public AbstractTranslationAnimation3d(AbstractTranslationAnimation3d animation3d) {
		super(animation3d);
		mStartTime = animation3d.mStartTime;
	}

	@Override
	public void reset(){
		super.reset();
		mStartTime = 0;
	}
}
