/*
 * No-op implementation of each OnTouchListener callback; extend it and override only the touch
 * events you handle.
 */
package com.cynorix.gfxlite.engine;

public class OnTouchAdapter implements OnTouchListener {

    @Override
    public void onTouch(int x, int y, int pointerId, int action, GFXEngine engine) {

    }

    @Override
    public void onHit(int x, int y, int pointerId, int action, GFXEngine engine) {

    }

    @Override
    public void onRelease(int x, int y, int pointerId, int action, GFXEngine engine) {

    }

    /**
     * Drag deltas and time are ignored here as well.
     */
    @Override
    public void onDrag(int x, int y, int pointerId, int action, int difx, int dify, long time, GFXEngine engine) {

    }
}
