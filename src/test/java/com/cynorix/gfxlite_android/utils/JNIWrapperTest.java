/*
 * Robolectric tests of JNIWrapper's frame path: an NV21 frame from CameraDeviceShadow.toNV21 goes
 * through passFrame to an RGBA buffer, which bitmapFromPointer copies into a Bitmap and rgb2yuv
 * and rgb2yuvPlanar turn into YUV. A last test checks BitmapUtils.textAsBitmap on empty text.
 */
package com.cynorix.gfxlite_android.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.cynorix.host.CameraDeviceShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class JNIWrapperTest {

    /** NV21 of 4x2 pixels: blue on the left half, red on the right. */
    private static byte[] frame() {
        int b = Color.BLUE, r = Color.RED;
        // At 4x2 the frame has 8 Y bytes, then one V,U pair for each of the two 2x2 blocks, 12
        // bytes in all.
        return CameraDeviceShadow.toNV21(Bitmap.createBitmap(new int[]{b, b, r, r, b, b, r, r}, 4, 2, Bitmap.Config.ARGB_8888), 4, 2);
    }

    @Test
    public void passFrameGivesRgbaAndMirrorsTheFrontCamera() {
        // 32 bytes is 8 pixels of 4 RGBA bytes; with last argument 0 the top-left pixel stays
        // blue.
        byte[] back = JNIWrapper.arrayFromPointer(JNIWrapper.passFrame(frame(), 4, 2, 0), 32);
        assertArrayEquals(new byte[]{0, 0, (byte) 255, (byte) 255}, java.util.Arrays.copyOf(back, 4));
        long front = JNIWrapper.passFrame(frame(), 4, 2, 2);
        // With 2 the top-left pixel reads red, so the frame comes out mirrored left to right.
        assertEquals((byte) 255, JNIWrapper.arrayFromPointer(front, 4)[0]);

        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        // Pointers 0 and -1 must leave the bitmap untouched, still green.
        JNIWrapper.bitmapFromPointer(0, 4, 2, bitmap);
        JNIWrapper.bitmapFromPointer(-1, 4, 2, bitmap);
        assertEquals(Color.GREEN, bitmap.getPixel(0, 0));
        JNIWrapper.bitmapFromPointer(front, 4, 2, bitmap);
        // The mask drops the low bits of green and blue, allowing for YUV rounding.
        assertEquals(0xFFFF0000, bitmap.getPixel(0, 1) & 0xFFFFF0F0);
        assertEquals(Color.BLUE, bitmap.getPixel(3, 1));
    }

    @Test
    public void rgbaConvertsToInterleavedAndPlanarYuv() {
        long rgba = JNIWrapper.passFrame(frame(), 4, 2, 0);
        byte[] interleaved = JNIWrapper.arrayFromPointer(JNIWrapper.rgb2yuv(rgba, 8, 0), 24);
        // Blue is Y 41, U 240, V 110.
        assertArrayEquals(new byte[]{41, (byte) 240, 110}, java.util.Arrays.copyOf(interleaved, 3));
        byte[] planar = JNIWrapper.arrayFromPointer(JNIWrapper.rgb2yuvPlanar(rgba, 8, 0), 24);
        assertArrayEquals(new byte[]{41, (byte) 240, 110}, new byte[]{planar[0], planar[8], planar[16]});
        // Index 9 of the interleaved Y,U,V triples is pixel 3's Y, which the planar layout keeps
        // at 3.
        assertEquals(interleaved[3 * 3], planar[3]);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void emptyTextIsABitmapOnePixelWide() {
        Bitmap text = BitmapUtils.textAsBitmap("", Color.BLACK);
        assertEquals(1, text.getWidth());
        assertEquals(BitmapUtils.textAsBitmap("A", Color.BLACK).getHeight(), text.getHeight());
    }
}
