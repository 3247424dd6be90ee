/*
 * Checks EGL state after a call and fails on any pending error.
 */
package com.cynorix.gfxlite_android.player.gl;

import android.opengl.EGL14;
import android.util.Log;

public class GLUtil {

    public static void checkEglError(String msg) {
        boolean failed = false;
        int error;
        // Keeps reading until EGL_SUCCESS, so every queued error is logged before one exception is
        // thrown.
        while ((error = EGL14.eglGetError()) != EGL14.EGL_SUCCESS) {
            Log.e("TAG", msg + ": EGL error: 0x" + Integer.toHexString(error));
            failed = true;
        }
        if (failed) {
            throw new RuntimeException("EGL error encountered (see log)");
        }
    }

}
