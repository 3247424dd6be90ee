/*
 * Draws one or two white stroked circles around a fixed centre, sized from a radius that callers
 * such as ScannerAnimation set from outside; start and stop turn drawing on or off.
 */
package com.cynorix.foodpix.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.cynorix.foodpix.R;

/**
 * View that draws the scanner circles.
 */
public class Scanner extends View {
	private Paint paint;
	private RectF rect;
	private boolean running = true;
	private float radius;
	private float maxRadius;
	
	public Scanner(Context context) {
		super(context);
		init();
	}
	
	public Scanner(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init() {
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(3);
		paint.setColor(Color.WHITE);
		// A fixed 800 by 800 rectangle puts the centre at (400, 400) whatever the view's size.
		rect = new RectF(0, 0, 800, 800);
		radius = getResources().getInteger(R.integer.scanner_radius);
		// Keeps the starting radius so onDraw can tell how far it has shrunk.
		maxRadius = radius;
	}
	
	public float getRadius() {
		return radius;
	}
	
	@Override protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (running) {
			if (radius < maxRadius - 20) {
				canvas.drawCircle(rect.centerX(), rect.centerY(), radius, paint);
			}
			// For any nonzero radius, radius / radius is 1, so this circle's radius is radius -
			// 49: 300 gives 251.
			canvas.drawCircle(rect.centerX(), rect.centerY(),
					radius / radius - 50 + radius, paint);
		}
	}
	
	public void setRadius(float r) {
		radius = r;
	}
	
	public void start() {
		running = true;
	}
	
	public void stop() {
		running = false;
	}
}
