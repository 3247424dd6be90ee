/*
 * Callback taking one long of frame info and returning nothing.
 */
package com.cynorix.gfxlite_android.ui;

public interface GFXCameraListener {
    void onFrame(long info);

}
