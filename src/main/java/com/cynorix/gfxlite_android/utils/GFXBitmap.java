/*
 * Adapts an Android Bitmap to GFXImage by copying its pixels into a heap buffer and mapping its
 * config to a GL format. Only ARGB_8888 maps, to GL_RGBA; any other config throws.
 */
package com.cynorix.gfxlite_android.utils;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.cynorix.gfxlite.utils.GFXImage;

import java.nio.Buffer;
import java.nio.ByteBuffer;

@SuppressWarnings("unused")
public class GFXBitmap extends GFXImage {
    public GFXBitmap(Bitmap bm) {
        super(bitmapToBuffer(bm, bm.getConfig()), configToInt(bm.getConfig()), bm.getWidth(), bm.getHeight());
    }

    private static ByteBuffer bitmapToBuffer(Bitmap bm, Bitmap.Config config) {
        ByteBuffer buffer = ByteBuffer.allocate(bm.getByteCount());
        bm.copyPixelsToBuffer(buffer);
        ((Buffer) buffer).position(0);
        return buffer;
    }

    private static int configToInt(Bitmap.Config config) {
        switch (config) {
            case ARGB_8888:
                return GLES20.GL_RGBA;
            default:
                throw new IllegalArgumentException("Invalid config");
        }
    }
}
