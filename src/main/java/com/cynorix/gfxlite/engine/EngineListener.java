/*
 * GFXEngine calls onLoadScene on surface creation and onRenderFrame before each frame's animation.
 */
package com.cynorix.gfxlite.engine;

public interface EngineListener {
    void onLoadScene(GFXEngine engine);

    void onRenderFrame(GFXEngine engine);
}
