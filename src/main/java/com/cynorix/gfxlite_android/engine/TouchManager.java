/*
 * Turns Android motion events into calls on registered OnTouchListener objects and into touched()
 * calls on HUD shapes and ray-picked scene shapes. touch() runs on the caller's thread and fires
 * hit and release listeners at once. Each touch is handed to a TouchEventScheduler thread, which
 * fires at most one per 50 ms period and keeps only the newest. While a press is held and nothing
 * new arrives, the scheduler repeats the last position as an ACTION_MOVE. Press state, last
 * position and pointer id are shared by both threads.
 */
package com.cynorix.gfxlite_android.engine;

import android.util.Log;
import android.view.MotionEvent;

import com.cynorix.gfxlite.engine.GFXEngine;
import com.cynorix.gfxlite.engine.OnTouchListener;
import com.cynorix.gfxlite.shapes.Shape;
import com.cynorix.gfxlite.shapes.hud.Hud;
import com.cynorix.gfxlite.shapes.hud.HudShape;
import com.cynorix.gfxlite.utils.IntersectionUtils;
import com.cynorix.gfxlite.utils.Ray;
import com.cynorix.gfxlite.utils.ViewUtils;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Class that converts android {@link MotionEvent} into {@link GFXEngine} touch listeners.
 */
public class TouchManager {

    private static final String TAG = "TOUCH_MANAGER";
    /**
     * Straight-line distance, in the same units as x and y, that a press must exceed between hit
     * and release to count as a drag; exactly 300 does not.
     */
    private static final float MINIMUM_DRAG_DISTANCE = 300;
    /**
     * Minimum milliseconds between two touch callbacks fired by the scheduler thread.
     */
    private static final float TOUCH_PERIOD = 50;
    /**
     * Position of the last ACTION_DOWN, written by triggerHit and read by checkDrag as the drag
     * origin.
     */
    private int[] mFirstHit;
    private int mFingers;
    /**
     * Always replaced as a whole new array by touch(), triggerHit and triggerTouch; the scheduler
     * thread reads it as the position to repeat while pressed.
     */
    private volatile int[] mLastTouch;
    private volatile int mPointerId;
    private long mHitStartTime;
    /**
     * PRESSED from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; the scheduler only repeats
     * touches while PRESSED.
     */
    private volatile STATE mState = STATE.RELEASED;
    /**
     * Copy-on-write list, so listeners can be added while the caller and scheduler threads iterate
     * it.
     */
    protected List<OnTouchListener> mTouchListeners = new CopyOnWriteArrayList<>();
    private TouchEventScheduler touchEventScheduler;

    /**
     * Steps of one touch() call, processed in the order they are queued.
     */
    enum ACTION {HIT, TOUCH, RELEASE}

    private enum STATE {RELEASED, PRESSED}

    TouchManager(GFXEngine engine) {
        touchEventScheduler = new TouchEventScheduler(engine);
        // The scheduler thread starts polling as soon as the manager is built.
        touchEventScheduler.start();
    }

    /**
     * The order is fixed. On ACTION_DOWN, hit listeners run before the touch is queued. On
     * ACTION_UP or ACTION_CANCEL, release and drag run after it. Touch callbacks are not fired
     * here; the scheduler thread fires them later.
     */
    void touch(int x, int y, MotionEvent event, GFXEngine engine) {
        Queue<ACTION> actions = new ArrayDeque<>();

        // Only a plain ACTION_DOWN starts a hit; a further finger's pointer-down has a different
        // action value and only queues a touch.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            actions.add(ACTION.HIT);
            mState = STATE.PRESSED;
            mHitStartTime = System.currentTimeMillis();
        }

        actions.add(ACTION.TOUCH);
        // Set before the queue runs, so on ACTION_UP checkDrag measures to the release position.
        mLastTouch = new int[]{x, y};
        mPointerId = event.getPointerId(event.getActionIndex());
        int action = event.getActionMasked();

        // Unmasked comparison: a pointer-up of a finger that is not the last leaves the state
        // PRESSED.
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            actions.add(ACTION.RELEASE);
            mState = STATE.RELEASED;
        }

        while (actions.size() > 0) {
            switch (actions.remove()) {
                case HIT:
                    triggerHit(mPointerId, action, x, y, engine);
                    break;
                case TOUCH:
                    // Overwrites any touch the scheduler has not fired yet.
                    touchEventScheduler.addTouch(new TouchEvent(mPointerId, action, x, y, engine));
                    break;
                case RELEASE:
                    triggerRelease(mPointerId, action, x, y, engine);
                    break;
            }

        }


    }

    private void triggerHit(int pointerId, int action, int x, int y, GFXEngine engine) {

        for (OnTouchListener listener : mTouchListeners) {
            listener.onHit(x, y, pointerId, action, engine);
        }

        Log.d(TAG, "hit");

        // mLastTouch is reset to the hit point too, so a press with no movement measures zero
        // distance.
        mFirstHit = new int[]{x, y};
        mLastTouch = new int[]{x, y};
    }

    private void triggerTouch(int pointerId, int action, int x, int y, GFXEngine engine) {

        for (OnTouchListener listener : mTouchListeners) {
            listener.onTouch(x, y, pointerId, action, engine);
        }


        Log.d(TAG, "touch");
        mLastTouch = new int[]{x, y};


        // HUD
        float[] virtualXY = ViewUtils.remapToVirtualCoords(x
                , y,
                engine.getWidth(), engine.getHeight());
        // Every HUD shape containing the remapped point is touched, so overlapping shapes all
        // react.
        for (Hud hud : engine.getScene().getHuds()) {
            for (HudShape hudShape : hud.getHudShapes()) {
                if (hudShape.contains(virtualXY[0], virtualXY[1])) {
                    hudShape.touched();
                }
            }
        }

        Shape shape;
        // Ray picking only runs when the engine's mRay flag is set, and only the closest hit shape
        // is touched.
        if (engine.mRay) {
            shape = IntersectionUtils.getClosestHit(new Ray(engine.getWidth(), engine.getHeight(), x, y, engine), null,
                    engine.getScene().getShapes(), engine.getState());

            if (shape != null) {
                shapeTouched(shape);
            }


        }


    }

    private void triggerRelease(int pointerId, int action, int x, int y, GFXEngine engine) {
        //send touch listeners event
        for (OnTouchListener listener : mTouchListeners) {
            listener.onRelease(x, y, pointerId, action, engine);
        }

        Log.d(TAG, "release");

        // Runs after the onRelease listeners, so drag callbacks come last in a gesture.
        checkDrag(pointerId, action, engine);
    }


    private void checkDrag(int pointerId, int action, GFXEngine engine) {
        // Example: hit at (100,100) and release at (400,500) give dx 300, dy 400 and distance 500,
        // so onDrag gets origin (100,100), deltas 300 and 400 and the press duration in ms.
        if (Math.sqrt(Math.pow(mLastTouch[0] - mFirstHit[0], 2) + Math.pow(mLastTouch[1] - mFirstHit[1], 2)) > MINIMUM_DRAG_DISTANCE) {
            for (OnTouchListener listener : mTouchListeners) {
                listener.onDrag(mFirstHit[0], mFirstHit[1], pointerId, action,
                        mLastTouch[0] - mFirstHit[0], mLastTouch[1] - mFirstHit[1],
                        System.currentTimeMillis() - mHitStartTime, engine);
            }

            Log.d(TAG, "drag done");
        }
    }


    private void shapeTouched(Shape shape) {
        shape.touched();
    }

    public void addOnTouchListener(OnTouchListener listener) {
        mTouchListeners.add(listener);
    }


    /**
     * Snapshot of one touch, fired later on the scheduler thread through trigger().
     */
    private class TouchEvent {
        private int mPointerId;
        private int mAction;
        private int x;
        private int y;
        private GFXEngine mEngine;

        public TouchEvent(int pointerId, int action, int x, int y, GFXEngine engine) {
            this.mPointerId = pointerId;
            this.mAction = action;
            this.x = x;
            this.y = y;
            mEngine = engine;
        }

        public void trigger() {
            triggerTouch(mPointerId, mAction, x, y, mEngine);
        }
    }

    /**
     * Polls every 10 ms. Once more than TOUCH_PERIOD ms have passed since the last fire, it fires
     * the newest queued touch or, while pressed with nothing queued, repeats the last position.
     */
    private class TouchEventScheduler extends Thread {

        private long mLastTime;
        private final AtomicReference<TouchEvent> mLastEvent = new AtomicReference<>();
        private GFXEngine mEngine;

        public TouchEventScheduler(GFXEngine engine) {
            mEngine = engine;
        }

        @Override
        public void run() {

            try {
                mLastTime = System.currentTimeMillis();
                while (true) {
                    if (System.currentTimeMillis() - mLastTime > TOUCH_PERIOD) {
                        // getAndSet clears the slot, so each queued touch fires once.
                        TouchEvent event = mLastEvent.getAndSet(null);
                        if (event != null) {
                            event.trigger();
                            mLastTime = System.currentTimeMillis();
                        } else if (mState.equals(STATE.PRESSED)) {
                            // A synthesized ACTION_MOVE with the latest pointer id keeps callbacks
                            // coming while the finger rests.
                            new TouchEvent(mPointerId, MotionEvent.ACTION_MOVE, mLastTouch[0], mLastTouch[1], mEngine).trigger();
                            mLastTime = System.currentTimeMillis();
                        }
                    }
                    Thread.sleep(10);
                }
            } catch (InterruptedException e) {
                // An interrupt ends the loop and, with it, the thread.
                Log.e("TouchManager", e.toString());
            }

        }

        public void addTouch(TouchEvent touchEvent) {
            // Replaces rather than queues: touches arriving within one period collapse to the
            // newest.
            mLastEvent.set(touchEvent);
        }
    }
}
