package com.cynorix.gfxlite_android.player;

import android.content.Context;
import android.os.Environment;

import com.cynorix.gfxlite.shapes.Shape;

import java.io.File;

/**
 * VideoPlayableSource implements the PlayableSource interface as a
 * placeholder for video playback on shapes
 *
 * @see Shape
 * @see PlayableSource
 */
public class VideoPlayableSource implements PlayableSource {
    private final static int FRAMES_SECOND = 15;

    @Override
    public void bind(Shape shape, int rawId, Context context) {
        // Resolves a fixed file, videos/video2.mp4, under external storage. The shape, rawId and
        // context are not read, and the other methods do nothing.
        File video = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/videos/", "video2.mp4");
    }

    @Override
    public void play(boolean loop) {

    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void stop() {

    }
}
