/*
 * Runs a GFXCameraActivity subclass under Robolectric with a shadow camera device that is fed
 * bitmap pages by hand. Each fed frame reaches the listener set in onCreate. Screenshots taken
 * while frames keep arriving are checked for size under display rotation and for the red-left,
 * blue-right layout. Rotation-vector sensor events must reach rotation listeners low-pass
 * filtered, and only while the activity is resumed.
 */
package com.cynorix.gfxlite_android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.Surface;

import com.cynorix.host.CameraDeviceShadow;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GFXCameraActivityTest {

    /** Hands every frame back unchanged, as the frame to show. */
    public static class CameraActivity extends GFXCameraActivity {
        final List<Long> frames = new CopyOnWriteArrayList<>();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The listener's value is recorded and returned unchanged, so the frame shown is the
            // converted frame itself.
            setFrameListener(info -> {
                frames.add(info);
                return info;
            });
        }
    }

    private ActivityController<CameraActivity> controller;

    private CameraActivity start(int rotation) {
        // Set before the activity is built, so it starts with this rotation.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        return controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    /** A page: red on the left half, blue on the right. */
    private static Bitmap page() {
        int[] pixels = new int[64 * 48];
        for (int i = 0; i < pixels.length; i++)
            pixels[i] = i % 64 < 32 ? Color.RED : Color.BLUE;
        return Bitmap.createBitmap(pixels, 64, 48, Bitmap.Config.ARGB_8888);
    }

    private static Bitmap screenshot(GFXCameraActivity activity) throws Exception {
        // takeScreenshot runs on its own thread, while this one feeds a page every 20 ms until the
        // task is done. A screenshot that waits for a frame therefore always gets one.
        FutureTask<Bitmap> screenshot = new FutureTask<>(activity::takeScreenshot);
        new Thread(screenshot).start();
        while (!screenshot.isDone()) {
            CameraDeviceShadow.feed(page());
            Thread.sleep(20);
        }
        return screenshot.get();
    }

    private static void assertColour(int expected, int actual) {
        // Each channel is rounded down to a multiple of 8, which tolerates loss in the low three
        // bits: 255 and 250 both give 248, the 0xF8 in the expected colours.
        assertArrayEquals(Integer.toHexString(actual), new int[]{Color.red(expected), Color.green(expected), Color.blue(expected)},
                new int[]{Color.red(actual) / 8 * 8, Color.green(actual) / 8 * 8, Color.blue(actual) / 8 * 8});
    }

    @Test
    public void handsEachConvertedFrameToItsListenerAndScreenshotsIt() throws Exception {
        CameraActivity activity = start(Surface.ROTATION_90);
        assertTrue(CameraDeviceShadow.feed(page()));
        assertTrue(CameraDeviceShadow.feed(page()));
        // Each feed reaches the listener before it returns, so two feeds give two entries with no
        // wait.
        assertEquals(2, activity.frames.size());
        assertTrue(activity.frames.get(0) != 0);

        Bitmap screenshot = screenshot(activity);
        assertEquals(GFXCameraActivity.WIDTH, screenshot.getWidth());
        assertEquals(GFXCameraActivity.HEIGHT, screenshot.getHeight());
        assertColour(0xFFF80000, screenshot.getPixel(10, 10));
        // Ten pixels in from opposite corners, so the left half must still be red and the right
        // half blue under a quarter-turn display.
        assertColour(0xFF0000F8, screenshot.getPixel(GFXCameraActivity.WIDTH - 10, GFXCameraActivity.HEIGHT - 10));
    }

    @Test
    public void upsideDownScreenshotHasThePortraitSize() throws Exception {
        Bitmap screenshot = screenshot(start(Surface.ROTATION_180));
        // With the display upside down, the screenshot is HEIGHT wide and WIDTH tall, the sides
        // swapped relative to the quarter-turn case.
        assertEquals(GFXCameraActivity.HEIGHT, screenshot.getWidth());
        assertEquals(GFXCameraActivity.WIDTH, screenshot.getHeight());
    }

    @Test
    public void rotationListenersHearLowPassedRotationsWhileResumed() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor rotationVector = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        // The sensor is added before the activity starts, so it exists when the activity is built.
        shadowOf(sensors).addSensor(rotationVector);
        CameraActivity activity = start(Surface.ROTATION_0);
        List<float[]> heard = new CopyOnWriteArrayList<>();
        activity.addRotationListener(matrix -> heard.add(matrix.clone()));

        // A quarter turn about z, then none: the second is low-passed 0.2 of the way from the first.
        float[] quarterTurn = {0, 0, (float) Math.sqrt(0.5), (float) Math.sqrt(0.5)};
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotationVector, quarterTurn).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotationVector, new float[]{0, 0, 0, 1}).build());
        float[] turned = new float[16];
        SensorManager.getRotationMatrixFromVector(turned, quarterTurn);
        // The first reading passes through unfiltered and equals the matrix built from the
        // quarter-turn vector.
        assertArrayEquals(turned, heard.get(0), 1e-6f);
        // Each element becomes 0.8 of the previous value plus 0.2 of the new one, and the identity
        // has 1 at element 0 and 0 at element 1. For example, turned[0] is 0 for a quarter turn
        // about z, so it filters to 0.2.
        assertEquals(0.8f * turned[0] + 0.2f, heard.get(1)[0], 1e-6f);
        assertEquals(0.8f * turned[1], heard.get(1)[1], 1e-6f);

        controller.pause();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotationVector, quarterTurn).build());
        // While paused the event is not delivered, so the count stays at two.
        assertEquals(2, heard.size());
        // Resumed again so that tearDown's pause starts from a resumed activity.
        controller.resume();
    }
}
