/*
 * Animates a Scanner by shrinking its radius linearly from the value read at construction, ending
 * 500 smaller.
 */
package com.cynorix.foodpix.ui;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animation for the {@link com.cynorix.foodpix.ui.Scanner}.
 */
public class ScannerAnimation extends Animation {
	private float radius;
	private Scanner scanner;

	public ScannerAnimation (Scanner scanner) {
		this.radius = scanner.getRadius();
		this.scanner = scanner;
	}

	@Override protected void applyTransformation(float time, Transformation t) {
		// A start radius of 300 at time 0.4 becomes 100.
		scanner.setRadius(radius - 500 * time);
		scanner.requestLayout();
	}

}
