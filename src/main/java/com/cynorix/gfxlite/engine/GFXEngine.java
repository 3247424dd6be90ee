package com.cynorix.gfxlite.engine;

import com.cynorix.gfxlite.camera.Camera;
import com.cynorix.gfxlite.lights.Light;
import com.cynorix.gfxlite.shapes.Group;
import com.cynorix.gfxlite.shapes.Shape;
import com.cynorix.gfxlite.shapes.hud.Hud;
import com.cynorix.gfxlite.shapes.physic.PhysicsWorld;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

/**
 * Base class GFXEngine for drawing in OpenGL ES
 */
public abstract class GFXEngine {

    public static float NEAR_DISTANCE = .1f;
    public static float FAR_DISTANCE = 10000;
    public static float PHYSIC_STEP = 0.1f;

    protected int mWidth;
    protected int mHeight;
    protected float mFovy;
    protected boolean mFovChanged;

    protected Group mScene;
    protected EngineListener mEngineListener;
    protected Camera mCamera = new Camera();
    protected CopyOnWriteArrayList<Light> mLights = new CopyOnWriteArrayList<Light>();
    protected GFXState mState;
    /**
     * 1000 / 50 = 20 ms, which caps the frame rate at 50 fps; 0 or less disables the cap.
     */
    protected long mMaxFrameInterval = 1000 / 50;
    protected long mLastFrameTime;
    protected long mLastPhysicsTime;
    protected boolean mManualProjection;
    /**
     * Seed for the smoothed average in controlFPS.
     */
    protected float mFPS = 60;
    protected long mLastFpsOut = 0;
    private ROTATIONS rotation = ROTATIONS.ROTATION_0;

    /**
     * physic engine
     */
    private final PhysicsWorld mWorld;
    public boolean mRay;
    /**
     * A null value means the shape is still tested against others but receives no callback itself.
     */
    HashMap<Shape, CollisionListener> collisionShapes;
    private List<OnEngineStartListener> onEngineStartListeners;
    private List<OnFrameListener> onFrameListeners;

    /**
     * Gravity is -9.8 along y.
     */
    public GFXEngine(boolean ray) {
        mWorld = new PhysicsWorld();
        mWorld.setGravity(new Vector3f(0, -9.8f, 0));
        mRay = ray;

        //list for collisions shapes
        collisionShapes = new HashMap<Shape, CollisionListener>();

        onEngineStartListeners = new ArrayList<OnEngineStartListener>();
        onFrameListeners = new ArrayList<OnFrameListener>();
    }

    public GFXEngine() {
        this(false);
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    public List<Light> getLights() {
        return mLights;
    }

    public float getmFovy() {
        return mFovy;
    }

    /**
     * Add shape to be checking for collisions
     */
    public void addCollisionable(Shape s) {
        // The shape still takes part as the other side of collisions for shapes that have
        // listeners.
        collisionShapes.put(s, null);
    }

    public void addCollisionable(Shape s, CollisionListener collisionListener) {
        collisionShapes.put(s, collisionListener);
    }

    /**
     * Set engine listener
     */
    public void setEngineListener(EngineListener engineListener) {
        this.mEngineListener = engineListener;
    }

    /**
     * Return scene (Group of shapes)
     */
    public Group getScene() {
        return mScene;
    }

    /**
     * Return Camera
     */
    public Camera getCamera() {
        return mCamera;
    }

    /**
     * Return current state
     */
    public GFXState getState() {
        return mState;
    }


    /**
     * Set scene of type Group
     */
    public void setScene(Group scene) {
        synchronized (this) {
            mScene = scene;
        }
    }

    public void addOnStartListener(OnEngineStartListener listener) {
        onEngineStartListeners.add(listener);
    }

    public void addLight(Light l) {
        mLights.add(l);
    }

    public void removeLight(Light l) {
        mLights.remove(l);
    }

    /**
     * Get actual FPS
     */
    public float getFPS() {
        return mFPS;
    }

    /**
     * Set the maximum frames per second for the renderer.
     */
    public void setMaximumFPS(float fps) {
        // A value of 0 removes the cap. For example, 60 fps gives round(16.67) = 17 ms. Negative
        // values also disable waiting, because controlFPS only sleeps when the interval is
        // positive.
        if (fps == 0) {
            mMaxFrameInterval = 0;
        } else {
            mMaxFrameInterval = Math.round(1000.0f / fps);
        }
    }

    /**
     * Manually set the projection matrix for the <code>GFX</code>
     */
    public void setProjection(Matrix4f m) {
        // mState must already exist. The manual flag is never cleared, so onSurfaceChanged will
        // not overwrite this matrix afterwards.
        mState.setProjMatrix(m);
        mManualProjection = true;
    }

    /**
     * Method to control the fps
     */
    protected void controlFPS() {
        long now = System.currentTimeMillis();
        long delta;
        long tLast = mLastFrameTime;
        if (mMaxFrameInterval > 0) {
            delta = now - mLastFrameTime;
            long wait = mMaxFrameInterval - delta;
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                }
                // Advancing by exactly one interval, rather than to now, keeps the frame cadence
                // steady even when sleep overshoots.
                mLastFrameTime += mMaxFrameInterval;
            } else {
                mLastFrameTime = now;
            }
        } else {
            mLastFrameTime = now;
        }
        float deltaT = (mLastFrameTime - tLast) / 1000f;
        if (deltaT > 0.0f) {
            // Exponential average weighted 85% old and 15% new. For example, 60 * .85 + (1 / 0.02)
            // * .15 = 58.5.
            mFPS = mFPS * .85f + (1f / deltaT) * .15f;
        }
    }

    public void onSurfaceChanged(int width, int height, float fovy) {
        // Start listeners fire only while mWidth is still 0, which is normally the first call.
        boolean engineStarted = mWidth == 0;
        mWidth = width;
        mHeight = height;
        mFovy = fovy;
        if (engineStarted) {
            for (OnEngineStartListener listener : onEngineStartListeners) {
                listener.onEngineStart();
            }
        }

        // Adjust the viewport based on geometry changes,
        GL.getInstance().glViewport(0, 0, width, height);
        // Set perspective projection unless it was set manually
        if (!mManualProjection) {
            // Height must be nonzero for the aspect ratio.
            mState.glPerspective(fovy, (float) width / (float) height, NEAR_DISTANCE, FAR_DISTANCE);
        }
    }

    /**
     * Prepara el GLES para dibujar
     */
    public void onSurfaceCreated() {
        // Set the background clear color to black and clear the depth buffer.
        GL.getInstance().glClearColor(0f, 0f, 0f, 0f);
        GL.getInstance().glClearDepthf(1f);
        // Enable depth testing (GL_DEPTH_TEST)
        GL.getInstance().glEnable(2929);
        // The type of depth testing to do (GL_LEQUAL)
        GL.getInstance().glDepthFunc(515);

        // Initialize
        if (mEngineListener != null) {
            // Runs after the clear color and depth test are configured, so scene loading sees that
            // GL state.
            mEngineListener.onLoadScene(this);
        }
    }

    public void setFovy(float fovy) {
        mFovy = fovy;
        mFovChanged = true;

    }

    protected void calculateCollisions() {
        // Visits each unordered pair once per frame. The cost grows with the square of the count.
        List<Shape> shapes = new ArrayList<Shape>(collisionShapes.keySet());
        for (int i = 0; i < shapes.size(); i++) {
            for (int j = i + 1; j < shapes.size(); j++) {
                checkCollision(shapes.get(i), shapes.get(j));
            }
        }
    }

    protected void checkCollision(Shape s0, Shape s1) {
        // Containment is tried in both directions. Each side's listener receives the pair in the
        // same order.
        if (s1.getBoundingBox().contains(s0.getBoundingBox(), mState) || s0.getBoundingBox().contains(s1.getBoundingBox(), mState)) {
            if (collisionShapes.get(s0) != null)
                collisionShapes.get(s0).collision(s0, s1);
            if (collisionShapes.get(s1) != null)
                collisionShapes.get(s1).collision(s0, s1);
        }
    }

    public PhysicsWorld getWorld() {
        return mWorld;
    }


    public void render() {

        controlFPS();
        // Throws if a GL error is still pending from before this frame.
        GFXState.checkGlError("DRAW");

        // With no scene, there is no physics step, no collision check and no frame listener call.
        if (mScene == null) return;

        // A field-of-view change is deferred until the size is known, then applied through the
        // normal resize path.
        if (mFovChanged && mWidth > 0 && mHeight > 0) {
            mFovChanged = false;
            onSurfaceChanged(mWidth, mHeight, mFovy);
        }
        mState.reset();
        // Clear the rendering surface (GL_COLOR_BUFFER_BIT | GL_DEPTH_BUFFER_BIT)
        GL.getInstance().glClear(16640);

        //Enable a blend mode for transparency (GL_BLEND, GL_SRC_ALPHA, GL_ONE_MINUS_SRC_ALPHA)
        GL.getInstance().glEnable(3042);
        GL.getInstance().glBlendFunc(770, 771);


        long currentTime = System.nanoTime();
        long last = mLastPhysicsTime;

        mLastPhysicsTime = currentTime;

        // The first frame only records the time. Later frames advance physics by the fixed
        // PHYSIC_STEP, whatever time has elapsed.
        if (last != 0) {
            getWorld().stepSimulation(PHYSIC_STEP);
        }

        //Create an lopper listener to update Camera, Vectors or any values
        // before it render
        if (mEngineListener != null) {
            // Changes made here apply to this same frame.
            mEngineListener.onRenderFrame(this);
        }
        // Calculate scene
        getScene().animate(getState());
        // Actualizamos la matriz de vista
        mState.setViewMatrix(mCamera.getViewMatrix(rotation));
        // Render the scene.
        if (mScene != null) {
            mScene.draw(mState);
        }
        // Mayoría de elementos HUD dibujados en pantalla
        mState.pushViewMatrix();
        // Saving both matrices lets HUDs replace them. Popping restores them and recomputes the
        // MVP.
        mState.pushProjMatrix();

        if (mScene != null) {
            for (Hud h : mScene.getHuds()) {
                h.draw(mState, this);
            }
        }


        mState.popProjMatrix();
        mState.popViewMatrix();
        // Update the last one-second checkpoint
        long now = System.currentTimeMillis();

        if (now > mLastFpsOut + 1000) {
            mLastFpsOut = now;
        }

        // Collisions are tested after drawing, so listeners affect the next frame.
        calculateCollisions();

        for (OnFrameListener listener : this.onFrameListeners) {
            listener.onFrame();
        }

    }

    /**
     * Passed to the camera when the view matrix is built.
     */
    protected void setRotation(ROTATIONS rotation) {
        this.rotation = rotation;
    }


    public enum ENGINE {
        GFXLITE, UNITY
    }

    public enum ROTATIONS {
        ROTATION_0, ROTATION_90, ROTATION_180, ROTATION_270
    }

    public void addOnFrameListener(OnFrameListener listener) {
        onFrameListeners.add(listener);
    }
}
