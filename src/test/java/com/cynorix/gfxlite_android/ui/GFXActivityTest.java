/*
 * Runs a GFXActivity subclass under Robolectric with a scene holding one animated triangle. It
 * checks that frames render and animate, that the engine takes the view's size, and that
 * screenshots match that size. It also checks that touch events reach engine listeners and shape
 * picking. Results arrive asynchronously, so tests poll with waitFor, which also idles the main
 * looper; shared lists are CopyOnWriteArrayList for the same reason.
 */
package com.cynorix.gfxlite_android.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.cynorix.gfxlite.animation.animation3d.RotationAnimation3d;
import com.cynorix.gfxlite.engine.GFXEngine;
import com.cynorix.gfxlite.engine.OnTouchAdapter;
import com.cynorix.gfxlite.shapes.Shape;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GFXActivityTest {

    /** A GFXActivity whose scene holds one spinning triangle. */
    public static class SceneActivity extends GFXActivity {
        final Shape triangle = new Shape();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // One triangle in the z = 0 plane with its three normals facing +z, drawn through
            // indices 0, 1, 2.
            triangle.setVertices(new float[]{0, 1, 0, -1, -1, 0, 1, -1, 0});
            triangle.setNormals(new float[]{0, 0, 1, 0, 0, 1, 0, 0, 1});
            triangle.setIndices(new int[]{0, 1, 2});
            // Centred on x = 0, y = 0, which the picking test relies on when it touches the view's
            // centre.
            triangle.translateTo(0, 0, -5);
            triangle.addAnimation(new RotationAnimation3d(new float[]{0, 1, 0}), true);
            // Added after super.onCreate, since mEngine and its scene are used here.
            mEngine.getScene().add(triangle);
        }
    }

    private ActivityController<SceneActivity> controller;
    private SceneActivity activity;

    @Before
    public void setUp() {
        // setup runs create, start and resume, so the view and engine are live when each test
        // begins.
        controller = Robolectric.buildActivity(SceneActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void tearDown() {
        // Takes the activity back through pause, stop and destroy so none is left running between
        // tests.
        controller.pause().stop().destroy();
    }

    static void waitFor(String what, Condition condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.met(); i++) {
            Thread.sleep(10);
            // Robolectric's main looper runs queued tasks only when idled, so each poll lets
            // main-thread work such as layout go ahead.
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Polls for up to 10 s before failing with the given description.
        assertTrue(what, condition.met());
    }

    interface Condition {
        boolean met();
    }

    @Test
    public void rendersTheSceneAndAnimatesItsShape() throws InterruptedException {
        float start = activity.triangle.getYAngle();
        // Only growth of the angle by more than 2 is checked, not a speed.
        waitFor("the triangle turns", () -> activity.triangle.getYAngle() > start + 2);
        assertEquals(activity.mGFXView.getWidth(), activity.mEngine.getWidth());
        assertEquals(activity.mGFXView.getHeight(), activity.mEngine.getHeight());
    }

    @Test
    public void screenshotHasTheViewsSize() {
        Bitmap screenshot = activity.mEngine.takeScreenshot();
        assertTrue(activity.mGFXView.getWidth() > 0);
        assertEquals(activity.mGFXView.getWidth(), screenshot.getWidth());
        assertEquals(activity.mGFXView.getHeight(), screenshot.getHeight());
    }

    @Test
    public void touchesReachListenersWithTheirCoordinates() throws InterruptedException {
        final List<String> heard = new CopyOnWriteArrayList<>();
        activity.mEngine.addOnTouchListener(new OnTouchAdapter() {
            @Override
            public void onHit(int x, int y, int pointerId, int action, GFXEngine engine) {
                heard.add("hit " + x + "," + y + " " + pointerId + " " + action);
            }

            @Override
            public void onTouch(int x, int y, int pointerId, int action, GFXEngine engine) {
                heard.add("touch " + x + "," + y);
            }

            @Override
            public void onRelease(int x, int y, int pointerId, int action, GFXEngine engine) {
                heard.add("release " + x + "," + y + " " + pointerId + " " + action);
            }

            @Override
            public void onDrag(int x, int y, int pointerId, int action, int difx, int dify, long time, GFXEngine engine) {
                heard.add("drag " + x + "," + y + " by " + difx + "," + dify);
            }
        });
        touch(MotionEvent.ACTION_DOWN, 30, 40);
        // The hit comes with pointer 0 and the down action, and the held finger also produces
        // touch reports at its coordinates.
        waitFor("the touch", () -> heard.contains("touch 30,40"));
        // Lifted 360 px lower. The release and drag are checked with no wait after dispatch.
        touch(MotionEvent.ACTION_UP, 30, 400);
        assertTrue(heard.toString(), heard.contains("hit 30,40 0 " + MotionEvent.ACTION_DOWN));
        assertTrue(heard.toString(), heard.contains("release 30,400 0 " + MotionEvent.ACTION_UP));
        // Released 360 away from where it was hit: a drag from the hit by that much.
        assertTrue(heard.toString(), heard.contains("drag 30,40 by 0,360"));

        // A gesture the system cancels is released too, and the held finger stops repeating.
        touch(MotionEvent.ACTION_DOWN, 50, 60);
        waitFor("the second touch", () -> heard.contains("touch 50,60"));
        touch(MotionEvent.ACTION_CANCEL, 50, 60);
        assertTrue(heard.toString(), heard.contains("release 50,60 0 " + MotionEvent.ACTION_CANCEL));
        // After the cancel, two samples 200 ms apart must show the same count, so no more touch
        // reports come for that finger.
        Thread.sleep(200);
        int count = heard.size();
        Thread.sleep(200);
        assertEquals(count, heard.size());
    }

    @Test
    public void aViewAwayFromTheCornerPicksTheShapeUnderTheFinger() throws InterruptedException {
        final List<String> heard = new CopyOnWriteArrayList<>();
        activity.triangle.addTouchListener(() -> heard.add("triangle"));
        FrameLayout.LayoutParams place = new FrameLayout.LayoutParams(200, 300);
        place.leftMargin = 100;
        place.topMargin = 80;
        activity.mGFXView.setLayoutParams(place);
        // The new layout reaches the engine only after a layout pass, so this waits for both the
        // engine width of 200 and the view's x of 100.
        waitFor("the view is placed", () -> activity.mEngine.getWidth() == 200 && activity.mGFXView.getX() == 100);
        // The finger on the view's centre, where the triangle is; event coordinates are the view's.
        touch(MotionEvent.ACTION_DOWN, 100, 150);
        waitFor("the triangle is touched", () -> !heard.isEmpty());
        // Lifts the finger so the gesture is finished before tearDown.
        touch(MotionEvent.ACTION_UP, 100, 150);
    }

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now, with no meta state; the event goes straight to
        // the view.
        activity.mGFXView.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void activityEngineDoesRayPicking() {
        assertTrue(activity.mEngine.mRay);
    }
}
