/*
 * Draws the latest processed camera frame, which is held natively and referenced by a long handle,
 * onto this view's surface. The owning activity sets the handle with setLastFrame and then calls
 * drawFrame from its preview callback. drawFrame copies the pixels into a reusable bitmap sized
 * from GFXCameraActivity.WIDTH and HEIGHT, swapped when not in landscape, and scales it to fill
 * the view.
 */
package com.cynorix.gfxlite_android.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceView;

import com.cynorix.gfxlite_android.utils.JNIWrapper;

public class CameraSurfaceView extends SurfaceView {
    private long mLastFrame = -1;
    Bitmap frameBitmap;

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraSurfaceView(Context context) {
        super(context);
    }

    public void drawFrame(){
        Canvas canvas = getHolder().lockCanvas();
        if (canvas != null) {
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT){
                // The bitmap is created only on the first draw and is reused for every later
                // frame.
                if(frameBitmap == null)
                    frameBitmap = Bitmap.createBitmap(GFXCameraActivity.WIDTH, GFXCameraActivity.HEIGHT, Bitmap.Config.ARGB_8888);
                JNIWrapper.bitmapFromPointer(mLastFrame, GFXCameraActivity.WIDTH, GFXCameraActivity.HEIGHT, frameBitmap);
            } else {
                if(frameBitmap == null)
                    frameBitmap = Bitmap.createBitmap(GFXCameraActivity.HEIGHT, GFXCameraActivity.WIDTH, Bitmap.Config.ARGB_8888);
                JNIWrapper.bitmapFromPointer(mLastFrame, GFXCameraActivity.HEIGHT, GFXCameraActivity.WIDTH, frameBitmap);
            }
            // Stretches the whole bitmap over the full view, for example a 640x480 frame onto a
            // 1080x810 view.
            canvas.drawBitmap(frameBitmap, new Rect(0,0,frameBitmap.getWidth(),frameBitmap.getHeight()), new Rect(0,0,getWidth(),getHeight()), null);
            canvas.rotate(180);
            getHolder().unlockCanvasAndPost(canvas);
        }
    }

    public void setLastFrame(long lastFrame){
        mLastFrame = lastFrame;
    }

}
