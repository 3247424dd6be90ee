/*
 * Renders a string into an ARGB_8888 bitmap sized to its measured text, scales that text's
 * width-to-height ratio to a requested height, and copies a bitmap's pixels into a byte array.
 * Both text methods get their paint from loadTextPaint, so the rendered size and the width
 * estimate come from the same metrics.
 */
package com.cynorix.gfxlite_android.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.nio.ByteBuffer;

@SuppressWarnings("unused")
public class BitmapUtils {

    /**
     * Uses background 0, which textAsBitmap treats as "no fill".
     */
    public static Bitmap textAsBitmap(String text, int textColor) {
        return textAsBitmap(text, textColor, 0);
    }

    public static Bitmap textAsBitmap(String text, int textColor, int bckColor) {
        return textAsBitmap(text, textColor, bckColor, Typeface.DEFAULT);
    }

    public static Bitmap textAsBitmap(String text, int textColor, int bckColor, Typeface font) {
        Paint paint = loadTextPaint();
        paint.setColor(textColor);
        paint.setTypeface(font);
        float baseline = -paint.ascent(); // ascent() is negative
        int width = Math.max(1, (int) (paint.measureText(text) + 0.5f)); // round
        int height = (int) (baseline + paint.descent() + 0.5f);
        // Empty text measures 0 wide, which createBitmap rejects, so the width is at least 1.
        Bitmap image = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(image);
        // With 0 the canvas is left as created, so the background stays transparent.
        if (bckColor != 0)
            canvas.drawColor(bckColor);
        canvas.drawText(text, 0, baseline, paint);
        return image;
    }

    public static float getTextWidthForHeight(String text, float height) {
        Paint paint = loadTextPaint();
        float baseline = -paint.ascent(); // ascent() is negative
        int width = (int) (paint.measureText(text) + 0.5f); // round
        int calculatedHeight = (int) (baseline + paint.descent() + 0.5f);
        // Scales the width-to-height ratio to the requested height; for example, 300 wide by 150
        // tall at a requested height of 50 gives 100.
        return ((float) width) / calculatedHeight * height;
    }

    private static Paint loadTextPaint() {
        Paint paint = new Paint();
        // The fixed size only sets the resolution; getTextWidthForHeight depends only on the
        // width-to-height ratio.
        paint.setTextSize(120);
        paint.setTextAlign(Paint.Align.LEFT);
        paint.setAntiAlias(true);
        return paint;
    }

    public static byte[] toByteArray(Bitmap bitmap){
        // The buffer holds exactly the bitmap's byte count, and the pixels keep the bitmap's own
        // layout.
        ByteBuffer raw = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(raw);
        return raw.array();
    }
}
