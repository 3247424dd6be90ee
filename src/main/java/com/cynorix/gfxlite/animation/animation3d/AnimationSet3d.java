/*
 * Keeps a list of 3D animations under two rules that add enforces: no two members share a concrete
 * class, and there is at most one translation animation, counting those nested in member queues.
 * Checks run against the current members before insertion, and the copy constructor gives the copy
 * a clone of each member instead of sharing them.
 */
package com.cynorix.gfxlite.animation.animation3d;

import com.cynorix.gfxlite.animation.AbstractAnimation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

public class AnimationSet3d implements Serializable {
	/**
	 * A CopyOnWriteArrayList lets callers iterate while animations are added or removed; each
	 * iterator sees the list as it was when it began.
	 */
	private CopyOnWriteArrayList<AbstractAnimation3d> mAnimations;

	public AnimationSet3d(){
		mAnimations = new CopyOnWriteArrayList<AbstractAnimation3d>();
	}
	
	public AnimationSet3d(AnimationSet3d set){
		mAnimations = set.cloneList();
	}
	
	public void add(AbstractAnimation3d animation){
		if(animation instanceof AbstractTranslationAnimation3d && anyOtherAbstractTranslationAnimation()){
			throw new IllegalArgumentException("There can only exist a unique AbstractTranslationAnimation3d subclass.");
		}
		
		if(anySameClass(animation)){
			throw new IllegalArgumentException("Already exists one instance of the given object's class");
		}
		
		// Nested animations are checked too, so a queue can't bring in a second translation or a
		// class already in the set.
		if(animation instanceof AnimationQueue3d){
			AnimationQueue3d queue = (AnimationQueue3d) animation;
			checkAnimationQueue(queue);
		}
		mAnimations.add(animation);
	}
	
	public void remove(AbstractAnimation3d animation){
		mAnimations.remove(animation);
	}
	
	/**
	 * Returns the backing list itself, so changes made through it reach this set directly, without
	 * add's checks.
	 */
	public CopyOnWriteArrayList<AbstractAnimation3d> getAnimations(){
		return mAnimations;
	}
	
	public boolean anyOtherAbstractTranslationAnimation(){
		for(AbstractAnimation3d anim : mAnimations){
			if(anim instanceof AbstractTranslationAnimation3d)
				return true;
			// A translation inside a queue of this set counts too.
			if(anim instanceof AnimationQueue3d)
				for(ArrayList<AbstractAnimation3d> array : ((AnimationQueue3d) anim).getQueue())
					for(AbstractAnimation3d queued : array)
						if(queued instanceof AbstractTranslationAnimation3d)
							return true;
		}
		return false;
	}
	
	public boolean anySameClass(AbstractAnimation animation){
		for(AbstractAnimation anim : mAnimations){
			// Compares exact runtime classes, so two different subclasses of a shared parent both
			// pass.
			if(animation.getClass().equals(anim.getClass()))
				return true;
		}
		return false;
	}
	
	public void checkAnimationQueue(AnimationQueue3d animation3d){
		for(ArrayList<AbstractAnimation3d> array: animation3d.getQueue()){
			for(AbstractAnimation anim : array){
				// Each nested animation is tested only against the set's current members, not
				// against others in the same queue; the queue's own add enforces its per-slot
				// rules.
				if(anim instanceof  AbstractTranslationAnimation3d && anyOtherAbstractTranslationAnimation()){
					throw new IllegalArgumentException("The queue contains invalid animations.");
				}
				if(anySameClass(anim)){
					throw new IllegalArgumentException("The queue contains invalid animations.");
				}
			}
		}
	}
	
	private CopyOnWriteArrayList<AbstractAnimation3d> cloneList(){
		CopyOnWriteArrayList<AbstractAnimation3d> ret = new CopyOnWriteArrayList<AbstractAnimation3d>();
		for(AbstractAnimation3d anim : mAnimations){
			ret.add(anim.clone());
		}
		return ret;
	}
	
}
