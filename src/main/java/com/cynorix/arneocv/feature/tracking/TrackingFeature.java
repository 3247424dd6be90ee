/*
 * Base for trackers: it holds listeners in a list, and detected and lost forward to each of them
 * in the order they were added.
 */
package com.cynorix.arneocv.feature.tracking;

import com.cynorix.arneocv.feature.ArneoFeature;

import java.util.ArrayList;

import org.opencv.core.RotatedRect;

public abstract class TrackingFeature extends ArneoFeature {
	
	private ArrayList<TrackingListener> mListeners = new ArrayList<TrackingListener>(); 
	
	public void detected(RotatedRect rect){
		for (TrackingListener listener: mListeners){
			listener.onNewTrackingBounds(rect);
		}
	}
	public void lost(){
		for (TrackingListener listener: mListeners){
			listener.onTrackingLost();
		}		
	}
		
	public void addListener(TrackingListener listener){
		mListeners.add(listener);
	}
	public void removeListener(TrackingListener listener){
		mListeners.remove(listener);
	}
}
