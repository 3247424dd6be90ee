/*
 * Plays a fake raw video through VideoPlayableSource onto the GIF test's Recorder plane.
 * Robolectric's media retriever shadow is given a 200 ms duration and three solid 2x2 frames for
 * one resource URI. The test then checks the looping frame order, that pause freezes output, that
 * resume restarts it, and that stop ends on the first frame.
 */
package com.cynorix.gfxlite_android.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.util.Arrays;

import static com.cynorix.gfxlite_android.player.GIFPlayableSourceTest.BLUE;
import static com.cynorix.gfxlite_android.player.GIFPlayableSourceTest.GREEN;
import static com.cynorix.gfxlite_android.player.GIFPlayableSourceTest.RED;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayableSourceTest {

    @Test
    public void playsTheRawVideosFramesInALoopWithPauseAndStop() throws InterruptedException {
        Context context = RuntimeEnvironment.getApplication();
        // The shadow data is registered under this URI for raw id 42, the same id passed to bind
        // below.
        Uri video = Uri.parse("android.resource://" + context.getPackageName() + "/" + 42);
        // 200 ms at 15 frames a second: frames at 0, 66666 and 133333 us.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(context, video),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "200");
        int[] colours = {RED, GREEN, BLUE};
        for (int i = 0; i < 3; i++) {
            Bitmap frame = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
            frame.eraseColor(colours[i]);
            ShadowMediaMetadataRetriever.addFrame(context, video, i * 1000000L / 15, frame);
        }
        GIFPlayableSourceTest.Recorder shape = new GIFPlayableSourceTest.Recorder();
        VideoPlayableSource source = new VideoPlayableSource();
        source.bind(shape, 42, context);
        source.play(true);
        // Waits up to 2 s for five frames, enough for the three-frame loop to wrap once.
        for (int i = 0; i < 200 && shape.colours.size() < 5; i++) Thread.sleep(10);
        source.pause();
        // The first 100 ms lets a frame already under way arrive before the count is taken; the
        // next 200 ms must add none.
        Thread.sleep(100);
        int shown = shape.colours.size();
        Thread.sleep(200);
        assertEquals(shown, shape.colours.size());
        source.resume();
        for (int i = 0; i < 200 && shape.colours.size() == shown; i++) Thread.sleep(10);
        source.stop();
        // Gives playback time to finish after stop and to hand over its final frame.
        Thread.sleep(300);
        assertEquals(Arrays.asList(RED, GREEN, BLUE, RED, GREEN), shape.colours.subList(0, 5));
        // Stopped, it shows the first frame.
        assertEquals(RED, (int) shape.colours.get(shape.colours.size() - 1));
    }
}
