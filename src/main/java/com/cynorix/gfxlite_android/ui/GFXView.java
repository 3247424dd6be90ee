/*
 * GL view that requests an OpenGL ES 2.0 context and forwards every touch, with coordinates
 * truncated to int plus the raw event, to the engine set as its renderer.
 */
package com.cynorix.gfxlite_android.ui;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.cynorix.gfxlite_android.engine.GFXEngineAndroid;

public class GFXView extends GLSurfaceView{

    private GFXEngineAndroid mEngine;

    public GFXView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        setEGLContextClientVersion(2);
    }
    public GFXView(Context context) {
        super(context);
        setEGLContextClientVersion(2);

    }

    @Override
    public void setRenderer(Renderer renderer) {
        super.setRenderer(renderer);
        // Any renderer that is not a GFXEngineAndroid throws ClassCastException here, after the
        // superclass has already accepted it.
        mEngine = (GFXEngineAndroid) renderer;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX();
        int y = (int) event.getY();
        mEngine.touch(x, y, event);
        // Returns true, so the view consumes every touch event.
        return true;
    }
}
