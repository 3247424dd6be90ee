/*
 * Plays the frames of a GIF raw resource as textures on a bound shape. bind decodes the whole
 * resource and must run before play, because the playback thread reads the decoder and shape. That
 * thread walks the frames, waiting each frame's own delay, and starts over while loop is set. It
 * shares the volatile paused and playing flags with pause, resume and stop.
 */
package com.cynorix.gfxlite_android.player;

import android.content.Context;

import com.cynorix.gfxlite.shapes.Shape;
import com.cynorix.gfxlite_android.utils.GFXBitmap;

import java.io.InputStream;

/**
 * GIFPlayableSource implements the PlayableSource interface and is used
 * to play GIF frames on shapes
 *
 * @see Shape
 * @see PlayableSource
 */
public class GIFPlayableSource implements PlayableSource {

    private volatile boolean isPaused;
    private volatile boolean isPlayingGif;
    private GIFDecoder mGifDecoder = null;
    private Shape mBindedShape = null;

    @Override
    public void bind(Shape shape, int id, Context context) {

        InputStream gifStream = context.getResources().openRawResource(id);
        mBindedShape = shape;

        mGifDecoder = new GIFDecoder();
        mGifDecoder.read(gifStream);
    }

    @Override
    public void play(final boolean loop) {

        isPaused = false;

        // Repeated play calls while playing only clear the pause and start no second thread.
        if (!isPlayingGif) {
            isPlayingGif = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Number of frames of GIF.
                    int iNumberGifFrames = mGifDecoder.getFrameCount();

                    do {
                        int i = 0;
                        // The playing flag is checked before each frame, so stop ends playback
                        // after the current delay.
                        while (i < iNumberGifFrames && isPlayingGif) {
                            // Stay on the current frame while paused.
                            if (isPaused) {
                                try {
                                    Thread.sleep(10);
                                } catch (InterruptedException e) {
                                    e.printStackTrace();
                                }
                                // continue skips i++, so the frame index holds while paused.
                                continue;
                            }
                            mBindedShape.loadTexture(new GFXBitmap(mGifDecoder.getFrame(i)));

                            // Delay time for current frame.
                            long lDelayTime = mGifDecoder.getDelay(i);
                            try {
                                // An interrupt only cuts this delay short; the stack trace is
                                // printed and the next frame follows.
                                Thread.sleep(lDelayTime);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            i++;
                        }
                    } while (isPlayingGif && loop);

                    // Show the first frame once playback ends.
                    mBindedShape.loadTexture(new GFXBitmap(mGifDecoder.getFrame(0)));
                }

            }).start();


        }
    }

    @Override
    public void pause() {
        isPaused = true;

    }

    @Override
    public void resume() {
        isPaused = false;
    }

    @Override
    public void stop() {
        // play() clears isPaused again, so the pause set here does not block a later play.
        isPaused = true;
        isPlayingGif = false;
    }

}
