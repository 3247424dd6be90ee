/*
 * Fired by onSurfaceChanged while the engine's stored width is still zero.
 */
package com.cynorix.gfxlite.engine;

public interface OnEngineStartListener {
	void onEngineStart();
}
