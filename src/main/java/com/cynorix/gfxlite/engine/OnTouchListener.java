/*
 * Touch callbacks, each given x, y, a pointer id, an action code and the engine; onDrag adds difx,
 * dify and time.
 */
package com.cynorix.gfxlite.engine;

public interface OnTouchListener {

	void onTouch(int x, int y, int pointerId, int action, GFXEngine engine);

	void onHit(int x, int y, int pointerId, int action, GFXEngine engine);

	void onRelease(int x, int y, int pointerId, int action, GFXEngine engine);

	void onDrag(int x, int y, int pointerId, int action, int difx, int dify, long time, GFXEngine engine);
}
