package com.cynorix.host;

import android.app.Application;
import android.opengl.GLSurfaceView;
import android.util.DisplayMetrics;
import android.view.View;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowGLSurfaceView;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the GL thread of android.opengl.GLSurfaceView on the Robolectric host, where the
 * view never gets a surface and so never calls its Renderer. setRenderer starts a thread that
 * calls the Renderer as the GL thread would: onSurfaceCreated once; onSurfaceChanged with the
 * view's size (waiting up to WAIT_MS for the view to be laid out, then falling back to the
 * display's size) and again whenever the laid-out size changes; then onDrawFrame about every
 * FRAME_MS. The GL10 and EGLConfig arguments are null: drawing goes through GLES20 (no-ops here).
 * onPause/onResume hold and restart the frames; the thread ends when the view is detached from
 * its window (its activity destroyed), or once the next test has its own application.
 * Registered for all tests with shadows= in src/test/resources/robolectric.properties.
 */
@Implements(GLSurfaceView.class)
public class GLThreadShadow extends ShadowGLSurfaceView {

    public static final int FRAME_MS = 16;
    public static final int WAIT_MS = 1000;

    private static final Set<Thread> running = ConcurrentHashMap.newKeySet();

    @RealObject
    private GLSurfaceView view;
    private volatile boolean paused;

    @Implementation
    protected void setRenderer(final GLSurfaceView.Renderer renderer) {
        final Application application = RuntimeEnvironment.getApplication();
        final Thread thread = new Thread(() -> run(renderer, application), "GLThread");
        thread.setDaemon(true);
        running.add(thread);
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                end(thread);
            }
        });
        thread.start();
    }

    @Implementation
    protected void onPause() {
        paused = true;
    }

    @Implementation
    protected void onResume() {
        paused = false;
    }

    private boolean current(Application application) {
        return running.contains(Thread.currentThread()) && RuntimeEnvironment.getApplication() == application;
    }

    private void run(GLSurfaceView.Renderer renderer, Application application) {
        long start = System.currentTimeMillis();
        int width = 0, height = 0;
        renderer.onSurfaceCreated(null, null);
        while (current(application)) {
            try {
                int w = view.getWidth(), h = view.getHeight();
                if (w == 0 || h == 0) {
                    DisplayMetrics display = view.getResources().getDisplayMetrics();
                    boolean useDisplay = width == 0 && System.currentTimeMillis() - start > WAIT_MS;
                    w = useDisplay ? display.widthPixels : width;
                    h = useDisplay ? display.heightPixels : height;
                }
                if (w > 0 && h > 0 && (w != width || h != height))
                    renderer.onSurfaceChanged(null, width = w, height = h);
                if (width > 0 && !paused)
                    renderer.onDrawFrame(null);
                Thread.sleep(FRAME_MS);
            } catch (InterruptedException e) {
                break;
            } catch (RuntimeException e) {
                // A test that ends with its activity alive tears the host down under the renderer:
                // that ends quietly once the next test starts. Any other failure is the renderer's.
                for (int i = 0; i < 40 && current(application); i++) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException ended) {
                        break;
                    }
                }
                if (current(application)) throw e;
            }
        }
        running.remove(Thread.currentThread());
    }

    /** Ends the thread and waits for its frame to finish, as GLSurfaceView's requestExitAndWait. */
    private static void end(Thread thread) {
        if (!running.remove(thread) || thread == Thread.currentThread()) return;
        thread.interrupt();
        try {
            thread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
