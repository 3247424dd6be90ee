package com.cynorix.gfxlite_android.player;

import android.content.Context;

import com.cynorix.gfxlite.shapes.Shape;

/**
 * PlayableSources represent the media elements that provides
 * playable support to the Shape object
 *
 * @see GIFPlayableSource
 * @see VideoPlayableSource
 * @see Shape
 */
public interface PlayableSource {

    /**
     * rawId is a raw resource id, opened through the context's resources.
     */
    void bind(Shape shape, int rawId, Context context);

    void play(boolean loop);

    void pause();

    void resume();

    void stop();

}
