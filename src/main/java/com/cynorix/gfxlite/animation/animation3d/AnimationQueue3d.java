package com.cynorix.gfxlite.animation.animation3d;

import com.cynorix.gfxlite.animation.AbstractAnimation;
import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.shapes.Shape;

import java.util.ArrayList;
import java.util.List;

/**
 * Slots run in order. All animations in a slot run together on each call, and the queue moves on
 * once none of them is RUNNING.
 */
public class AnimationQueue3d extends AbstractAnimation3d {
	
	private ArrayList<ArrayList<AbstractAnimation3d>> mQueue;
	private int mPosition = 0, mTimesLooped = 0, mLoops;
	private boolean mLock = false;
	
	/**
	 * Creates a copy of the given queue.
	 * @param queue The queue to copy.
	 */
	public AnimationQueue3d(AnimationQueue3d queue) {
		super(queue);
		mLoops = queue.mLoops;
		// Every slot list is new and holds clones, so the copy keeps its own progress.
		mQueue = new ArrayList<ArrayList<AbstractAnimation3d>>();
		for(ArrayList<AbstractAnimation3d> in : queue.mQueue){
			ArrayList<AbstractAnimation3d> slot = new ArrayList<AbstractAnimation3d>();
			for(AbstractAnimation3d an : in)
				slot.add(an.clone());
			mQueue.add(slot);
		}
		mPosition = queue.mPosition;
		mTimesLooped = queue.mTimesLooped;
		mLock = queue.mLock;
	}

	/**
	 * Creates a new AnimationQueue object with an infinite number of loops.
	 */
	public AnimationQueue3d(){
		this(-1);
	}
	
	/**
	 * Creates a new AnimationQueue object.
	 * @param loops This queue will be looped {@param loops} times after finishing.
	 */
	public AnimationQueue3d(int loops){
		mLoops = loops;
		mQueue = new ArrayList<ArrayList<AbstractAnimation3d>>();
	}
	
	/**
	 * Adds an Animation object to the queue, at the actual position.
	 * @param animation The animation that will be added.
	 */
	public void add(AbstractAnimation3d animation){
		add(animation, mPosition);
	}
	
	/**
	 * Adds an Animation object to the queue, at the given position.
	 * @param animation The animation that will be added.
	 * @param position The position where this animation will be added.
	 */
	public void add(AbstractAnimation3d animation, int position){
		if(mLock){
			throw new IllegalStateException("Can't edit the queue after adding it");
		}
		if(getState() == STATE.RUNNING || getState() == STATE.FINISHED){
			throw new IllegalStateException("The animation has already started");
		}
		if(mQueue.size() > position){
			for(AbstractAnimation an : mQueue.get(position)){
				// A slot may hold at most one translation and one instance of each class.
				if(animation instanceof  AbstractTranslationAnimation3d && an instanceof AbstractTranslationAnimation3d){
					throw new IllegalArgumentException("Just one child of AbstractTranslationAnimation3d allowed per position");
				}
				if(an.getClass().equals(animation.getClass())){
					throw new IllegalArgumentException("An instance of this class exists in this position");
				}
			}
		}
		else{
			mQueue.add(new ArrayList<AbstractAnimation3d>());
		}

		mQueue.get(position).add(animation);
	}
	
	/**
	 * Adds 1 to the actual index.
	 */
	public void nextPosition(){
		if(mLock){
			throw new IllegalStateException("Can't edit the queue after adding it");
		}
		mPosition++;
	}
	
	/**
	 * Changes the current index with the given parameter.
	 * @param position The new index.
	 */
	public void setPosition(int position){
		if(mLock){
			throw new IllegalStateException("Can't edit the queue after adding it");
		}
		// position may equal size(); the next add then appends a new slot.
		if(position > mQueue.size()){
			throw new IllegalArgumentException("Argument is too big.");
		}
		mPosition = position;
	}
	
	@Override
	public void run(Shape shape, GFXState state) {
		if (getState() == STATE.FINISHED)
			return;
		if (getState() == STATE.PAUSED)
			return;

		if (getState() == STATE.NOT_STARTED) {
			// Playback always starts at slot 0, whatever edit position add and nextPosition left
			// behind.
			mPosition = 0;
			setState(STATE.RUNNING);
			mShape = shape;
		}
		
		// The queue must hold at least one slot before running, otherwise this get throws.
		ArrayList<AbstractAnimation3d> array = mQueue.get(mPosition);
		
		for(AbstractAnimation3d animation : array){
			// A paused child is started again here so it resumes with its slot.
			if(animation.getState() == STATE.PAUSED)
				animation.start();
			
			animation.run(shape, state);
		}
		
		if(allFinished(array)){
			// With -1 the queue repeats forever. Otherwise it plays mLoops+1 times; for example,
			// mLoops 2 restarts at mTimesLooped 0 and 1 and finishes at 2.
			if(mPosition >= mQueue.size() -1){//the current position is the last one
				if(mLoops != -1){
					if(mLoops <= mTimesLooped){
						setState(STATE.FINISHED);
					}
					else{
						mTimesLooped++;
						// resetQueue resets every child and returns to slot 0, so the next call
						// replays from the start.
						resetQueue();
					}
				}
				else{
					resetQueue();
				}
			}
			else{
				mPosition++;
			}
		}
	}	
	
	private boolean allFinished(List<AbstractAnimation3d> animList){
		for(AbstractAnimation anim : animList){
			// Only RUNNING counts as unfinished, so an empty slot is passed at once.
			if(anim.getState() == STATE.RUNNING)
				return false;
		}
		return true;
	}

	@Override
	public void reset() {
		super.reset();
		resetQueue();
		// resetQueue already sets mPosition to 0. Clearing mTimesLooped also restores the full
		// loop count.
		mPosition = 0;
		mTimesLooped = 0;
	}
	
	@Override
	public AbstractAnimation3d clone() {
		return new AnimationQueue3d(this);
	}
	
	private void resetQueue(){
		for(ArrayList<AbstractAnimation3d> in : mQueue){
			for(AbstractAnimation3d an : in)
				an.reset();
		}
		mPosition = 0;
	}
	
	public ArrayList<ArrayList<AbstractAnimation3d>> getQueue(){
		// Shallow copy: the slot lists it holds are the live ones.
		return new ArrayList<ArrayList<AbstractAnimation3d>>(mQueue);
	}

	/**
	 * After lock(), add, nextPosition and setPosition throw.
	 */
	public void lock(){
		mLock  = true;
	}
	
}
