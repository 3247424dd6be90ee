/*
 * Tests GIF playback under Robolectric with hand-built GIF files. gif() writes a small GIF89a
 * stream, rawContext() serves it as every raw resource, and GIFPlayableSource, bound to a Recorder
 * plane, hands each decoded frame to loadTexture. Recorder keeps the first pixel of each texture,
 * so the tests can check frame order through play, pause, resume and stop. GIFDecoder is also
 * checked on its own for compositing, delays and a bad header. The colour list is a
 * CopyOnWriteArrayList and the thread field is volatile because frames arrive on the player thread
 * while the test thread polls.
 */
package com.cynorix.gfxlite_android.player;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Bitmap;

import com.cynorix.gfxlite.shapes.Plane;
import com.cynorix.gfxlite.utils.GFXImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GIFPlayableSourceTest {

    /**
     * These opaque ARGB colours are also the palette order, so colour index 0 is red, 1 green, 2
     * blue and 3 white.
     */
    static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF, WHITE = 0xFFFFFFFF;

    /** A plane that records the colour of the first pixel of every texture it is given. */
    static class Recorder extends Plane {
        final List<Integer> colours = new CopyOnWriteArrayList<>();
        volatile Thread player;

        Recorder() {
            super(null, 1, 1);
        }

        @Override
        public void loadTexture(GFXImage image) {
            Bitmap texture = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            // duplicate shares the pixels but keeps its own position, so copyPixelsFromBuffer
            // advancing it leaves the image's buffer unmoved for super.loadTexture.
            texture.copyPixelsFromBuffer(image.getData().duplicate());
            colours.add(texture.getPixel(0, 0));
            // Stored so a test can wait for the playback thread to end after stop.
            player = Thread.currentThread();
            super.loadTexture(image);
        }
    }

    /** A context whose raw resources all hold the given bytes. */
    static Context rawContext(final byte[] raw) {
        final Context app = RuntimeEnvironment.getApplication();
        final Resources res = app.getResources();
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override
                    public InputStream openRawResource(int id) {
                        // A fresh stream on each call means any resource id, opened any number of
                        // times, reads the same bytes from the start.
                        return new ByteArrayInputStream(raw);
                    }
                };
            }
        };
    }

    /**
     * A GIF89a of 4x2 pixels with the palette red, green, blue, white; each frame is
     * {left, top, width, height, colour index, delay in 1/100 s}. The LZW data sends a clear code
     * before every pixel, so every code stays 3 bits wide.
     */
    static byte[] gif(int[]... frames) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write('G'); out.write('I'); out.write('F'); out.write('8'); out.write('9'); out.write('a');
        writeShort(out, 4); writeShort(out, 2);
        // Logical screen flags 0xF1 give a global colour table of 2^(1+1) = 4 entries. The next
        // two bytes are background index 0 and aspect ratio 0.
        out.write(0xF1); out.write(0); out.write(0);
        for (int colour : new int[]{RED, GREEN, BLUE, WHITE}) {
            out.write(colour >> 16 & 0xFF); out.write(colour >> 8 & 0xFF); out.write(colour & 0xFF);
        }
        for (int[] f : frames) {
            // Graphic control extension with no disposal or transparency flags, the frame's delay,
            // and transparent index 0.
            out.write(0x21); out.write(0xF9); out.write(4); out.write(0); writeShort(out, f[5]); out.write(0); out.write(0);
            out.write(0x2C); writeShort(out, f[0]); writeShort(out, f[1]); writeShort(out, f[2]); writeShort(out, f[3]);
            // Image descriptor flags 0 mean no local colour table and no interlacing, so the
            // global palette applies.
            out.write(0);
            // LZW minimum code size 2 makes the clear code 4 and the end code 5, all fitting in 3
            // bits.
            out.write(2);
            List<Integer> codes = new ArrayList<>();
            for (int i = 0; i < f[2] * f[3]; i++) {
                codes.add(4);
                codes.add(f[4]);
            }
            codes.add(5);
            // Codes are packed least significant bit first. A 4x2 frame gives 8 x 2 + 1 = 17
            // codes, or 51 bits, rounded up to (51 + 7) / 8 = 7 bytes, which fits in one sub-block
            // of at most 255 bytes.
            byte[] data = new byte[(codes.size() * 3 + 7) / 8];
            for (int i = 0; i < codes.size(); i++)
                for (int bit = 0; bit < 3; bit++)
                    if ((codes.get(i) >> bit & 1) != 0) data[(i * 3 + bit) / 8] |= 1 << ((i * 3 + bit) % 8);
            // One data sub-block with its length byte, then a zero-length block to end the image
            // data.
            out.write(data.length); out.write(data, 0, data.length); out.write(0);
        }
        out.write(0x3B);
        return out.toByteArray();
    }

    private static void writeShort(ByteArrayOutputStream out, int value) {
        out.write(value & 0xFF);
        // Little-endian, as GIF stores its 16-bit fields.
        out.write(value >> 8);
    }

    @Test
    public void playsEachFrameOnTheBoundShapeThenShowsTheFirst() throws InterruptedException {
        Recorder shape = new Recorder();
        GIFPlayableSource gif = new GIFPlayableSource();
        gif.bind(shape, 1, rawContext(gif(new int[]{0, 0, 4, 2, 0, 2}, new int[]{0, 0, 4, 2, 1, 2}, new int[]{0, 0, 4, 2, 2, 2})));
        gif.play(false);
        // Three frames of 20 ms each, played with play(false). The test waits up to a second for a
        // fourth texture: the first frame shown again after one pass.
        for (int i = 0; i < 100 && shape.colours.size() < 4; i++) Thread.sleep(10);
        assertEquals(java.util.Arrays.asList(RED, GREEN, BLUE, RED), shape.colours);
    }

    @Test
    public void pauseHoldsTheFrameResumeGoesOnFromItAndStopEndsPlayback() throws InterruptedException {
        Recorder shape = new Recorder();
        GIFPlayableSource gif = new GIFPlayableSource();
        gif.bind(shape, 1, rawContext(gif(new int[]{0, 0, 4, 2, 0, 5}, new int[]{0, 0, 4, 2, 1, 5},
                new int[]{0, 0, 4, 2, 2, 5}, new int[]{0, 0, 4, 2, 3, 5})));
        // Four 50 ms frames played with play(true); the wrap-around order check below expects
        // playback to loop.
        gif.play(true);
        waitFor(shape, 2);
        gif.pause();
        int paused = shape.colours.size();
        // Half a second is ten frame delays, ample for playback to move on if pause did not hold
        // it.
        Thread.sleep(500);
        // At most the frame under way when pause() was called comes after it.
        assertTrue(shape.colours.toString(), shape.colours.size() <= paused + 1);
        gif.resume();
        waitFor(shape, shape.colours.size() + 5);
        gif.stop();
        for (int i = 0; i < 1000 && shape.player.isAlive(); i++) Thread.sleep(10);
        assertFalse("playback ends", shape.player.isAlive());
        // Each frame follows the one before in the GIF's order, through pause and resume; the
        // first frame is shown last.
        List<Integer> order = Arrays.asList(RED, GREEN, BLUE, WHITE), shown = shape.colours;
        // Each inner entry must be its predecessor's palette successor, with white wrapping back
        // to red. The last entry is left out because stop shows the first frame wherever playback
        // was.
        for (int i = 1; i < shown.size() - 1; i++)
            assertEquals(shown.toString(), order.get((order.indexOf(shown.get(i - 1)) + 1) % 4), shown.get(i));
        assertEquals(RED, (int) shown.get(shown.size() - 1));
    }

    private static void waitFor(Recorder shape, int frames) throws InterruptedException {
        // Polls for up to 10 s, then fails with the recorded colours in the message.
        for (int i = 0; i < 1000 && shape.colours.size() < frames; i++) Thread.sleep(10);
        assertTrue(shape.colours.toString(), shape.colours.size() >= frames);
    }

    @Test
    public void framesAreWholePicturesInTheirDelays() {
        GIFDecoder decoder = new GIFDecoder();
        // The second frame covers the right half only; the rest stays from the first.
        assertEquals(GIFDecoder.STATUS_OK, decoder.read(new ByteArrayInputStream(
                gif(new int[]{0, 0, 4, 2, 3, 5}, new int[]{2, 0, 2, 2, 2, 7}))));
        assertEquals(2, decoder.getFrameCount());
        Bitmap second = decoder.getFrame(1);
        assertEquals(Bitmap.Config.ARGB_8888, second.getConfig());
        assertEquals(4, second.getWidth());
        // The second frame is drawn over the first: column 1 keeps the first frame's white, column
        // 2 shows the second's blue, and the bitmap keeps the full width of 4.
        assertEquals(WHITE, second.getPixel(1, 1));
        assertEquals(BLUE, second.getPixel(2, 1));
        // The delay is written in hundredths of a second and reported in milliseconds, so 7
        // becomes 70.
        assertEquals(70, decoder.getDelay(1));
        // Input that does not start with the GIF signature is rejected with a format error.
        assertEquals(GIFDecoder.STATUS_FORMAT_ERROR, new GIFDecoder().read(new ByteArrayInputStream("PNG, not a GIF".getBytes())));
    }
}
