package com.cynorix.gfxlite_android.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.cynorix.gfxlite.shapes.Shape;
import com.cynorix.gfxlite_android.utils.GFXBitmap;

/**
 * VideoPlayableSource implements the PlayableSource interface and is used
 * to play the frames of a raw video resource on shapes
 *
 * @see Shape
 * @see PlayableSource
 */
public class VideoPlayableSource implements PlayableSource {
    private final static int FRAMES_SECOND = 15;

    private boolean isPaused;
    private boolean isPlayingVideo;
    private MediaMetadataRetriever mRetriever = null;
    private long mDurationUs;
    private Shape mBindedShape = null;

    /**
     * Opens the raw resource through its android.resource URI. A later bind replaces both the
     * video and the shape.
     */
    @Override
    public void bind(Shape shape, int rawId, Context context) {
        mBindedShape = shape;
        mRetriever = new MediaMetadataRetriever();
        mRetriever.setDataSource(context, Uri.parse("android.resource://" + context.getPackageName() + "/" + rawId));
        mDurationUs = Long.parseLong(mRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)) * 1000;
    }

    @Override
    public void play(final boolean loop) {

        isPaused = false;

        // Only one playback thread is started, as in GIFPlayableSource.
        if (!isPlayingVideo) {
            isPlayingVideo = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    do {
                        int i = 0;
                        // Frame i is the one shown at i / FRAMES_SECOND seconds.
                        while (i * 1000000L / FRAMES_SECOND < mDurationUs && isPlayingVideo) {
                            if (!isPaused) {
                                showFrame(i * 1000000L / FRAMES_SECOND);
                                i++;
                            }
                            try {
                                Thread.sleep(1000 / FRAMES_SECOND);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    } while (isPlayingVideo && loop);

                    // Show the first frame once playback ends.
                    showFrame(0);
                }

            }).start();
        }
    }

    private void showFrame(long timeUs) {
        Bitmap frame = mRetriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST);
        if (frame != null)
            mBindedShape.loadTexture(new GFXBitmap(frame.copy(Bitmap.Config.ARGB_8888, false)));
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
        isPaused = true;
        isPlayingVideo = false;
    }
}
