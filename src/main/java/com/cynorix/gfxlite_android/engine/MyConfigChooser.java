/*
 * Picks the EGL config GLSurfaceView will use, taking the first match for a fixed attribute list.
 */
package com.cynorix.gfxlite_android.engine;

import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;

/**
 * Chooses an OpenGL ES 2.0 config with 8-bit RGBA, as the surface is translucent, and a depth
 * buffer.
 */
public class MyConfigChooser implements GLSurfaceView.EGLConfigChooser {
    /**
     * EGL 1.4's value for the ES 2 renderable bit, which EGL10 does not define.
     */
    private static final int EGL_OPENGL_ES2_BIT = 4;

    @Override
    public EGLConfig chooseConfig(EGL10 egl, EGLDisplay display) {
        int[] attributes = {
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,
                EGL10.EGL_DEPTH_SIZE, 16,
                EGL10.EGL_RENDERABLE_TYPE, EGL_OPENGL_ES2_BIT,
                EGL10.EGL_NONE
        };
        int[] count = new int[1];
        EGLConfig[] configs = new EGLConfig[1];
        // Only one config is requested. A false return or zero matches throws, so the surface
        // cannot be created with a weaker config.
        if (!egl.eglChooseConfig(display, attributes, configs, 1, count) || count[0] == 0)
            throw new IllegalArgumentException("No OpenGL ES 2.0 config with 8-bit RGBA and depth");
        return configs[0];
    }
}
