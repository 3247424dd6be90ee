/*
 * Fans out pose and tracking events from frame features to listeners, calling each registered
 * listener in the order it was added.
 */
package com.cynorix.arneocv.feature.ar;

import com.cynorix.arneocv.feature.ArneoFeature;

import java.util.ArrayList;
import java.util.List;

public abstract class ARFeature extends ArneoFeature {

/**
 * A plain list, so a listener added twice gets each event twice, and remove drops one copy.
 */
private List<ARListener> mListeners = new ArrayList<ARListener>();
	
	public void onNewCameraPose(float[] pose) {
		for(ARListener listener : mListeners)
			listener.onNewCameraPose(pose);
	}
	
	public void onTrackingStarted() {
		for(ARListener listener : mListeners)
			listener.onTrackingStarted();
	}
	
	public void onTrackingLost() {
		for(ARListener listener : mListeners)
			listener.onTrackingLost();
	}
	
	public void addListener(ARListener listener) {
		mListeners.add(listener);
	}
	
	public void removeListener(ARListener listener) {
		mListeners.remove(listener);
	}
	
}
