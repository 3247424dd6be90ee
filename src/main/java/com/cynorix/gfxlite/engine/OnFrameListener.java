/*
 * GFXEngine calls onFrame at the end of render, after drawing and collision checks.
 */
package com.cynorix.gfxlite.engine;

public interface OnFrameListener {
    void onFrame();
}
