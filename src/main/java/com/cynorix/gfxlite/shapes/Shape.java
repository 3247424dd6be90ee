/*
 * Base shape that adds position, angles, scale, normals and a set of 3D animations to
 * AbstractShape's vertices and material. Each draw copies the current transform into the last*
 * fields; once a shape has been drawn, getRealVertices and getBoundingBox use that copy, so they
 * match what was last rendered rather than later changes. All translation setters go through
 * translateX/Y/Z, which add a delta and call shapeChanged only when it is nonzero. Normals are
 * kept both as an array and as a native-order direct buffer for GL.
 */
package com.cynorix.gfxlite.shapes;

import com.cynorix.gfxlite.animation.AbstractAnimation;
import com.cynorix.gfxlite.animation.animation3d.AbstractAnimation3d;
import com.cynorix.gfxlite.animation.animation3d.AnimationSet3d;
import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.utils.MatrixUtils;
import com.cynorix.gfxlite.utils.Vector;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;

import javax.vecmath.Vector4f;

public class Shape extends AbstractShape {

    public static final String TAG = "SHAPE";

    private transient FloatBuffer mNormalBuffer;
    private float[] mNormals;
    /**
     * Current position; the absolute setters turn a target into a delta from these values.
     */
    protected float x, y, z = 0f;
    protected transient float lastX, lastY, lastZ;
    protected AnimationSet3d mAnimations = new AnimationSet3d();
    /**
     * Set by the first draw; until then transform queries use the live values, because the last*
     * fields are still zero.
     */
    private transient boolean drawed = false;
    private boolean mUsesLights = true;

    protected transient float lastXAngle, lastYAngle, lastZAngle;
    protected transient float lastXScale, lastYScale, lastZScale;

    public Shape() {
    }

    /**
     * A null source copies nothing and leaves a default shape; animations and touch listeners get
     * new containers, and the rest goes through the setters or is copied field by field.
     */
    public Shape(Shape shape) {
        if (shape != null) {
            setMaterial(shape.getMaterial());
            setVertices(shape.getVertices());
            if (shape.getNormals() != null) setNormals(shape.getNormals());
            if (shape.mIndices != null) setIndices(shape.mIndices);
            this.x = shape.x;
            this.y = shape.y;
            this.z = shape.z;
            this.xAngle = shape.xAngle;
            this.yAngle = shape.yAngle;
            this.zAngle = shape.zAngle;
            this.xScale = shape.xScale;
            this.yScale = shape.yScale;
            this.zScale = shape.zScale;
            setVisible(shape.isVisible());
            this.mAnimations = new AnimationSet3d(shape.mAnimations);
            this.mUsesLights = shape.mUsesLights;
            this.mTouchListeners = new ArrayList<>(shape.mTouchListeners);
            // An empty texture-coordinate array is skipped as well as null.
            if (shape.getTextureCoordinates() != null && shape.getTextureCoordinates().length != 0)
                setTextureCoordinates(shape.getTextureCoordinates());
        }
    }

    @Override
    public void draw(GFXState state) {
        // The buffer is transient, so after deserialization it is rebuilt here from the kept array
        // before drawing.
        if (mNormalBuffer == null && mNormals != null) setNormals(mNormals);
        // Transform used for this frame, read back later by getRealVertices and getBoundingBox.
        lastX = x;
        lastY = y;
        lastZ = z;
        lastXAngle = xAngle;
        lastYAngle = yAngle;
        lastZAngle = zAngle;
        lastXScale = xScale;
        lastYScale = yScale;
        lastZScale = zScale;
        drawed = true;
        super.draw(state);
    }

    public float[] getPosition() {
        return new float[]{x, y, z};
    }

    @Override
    public void animate(GFXState gfxState) {
        for (AbstractAnimation3d animation : mAnimations.getAnimations())
            animation.run(this, gfxState);
    }

    public float[] getRealVertices() {
        // The vertices are transformed from position, angles and scale, which would not match a
        // model matrix set by hand.
        if (mManualModelMatrix) throw new IllegalStateException("Can't do this if model matrix manually set");
        float[] verts = new float[getVertices().length];
        for (int i = 0; i < getVertices().length; i += 3) {
            Vector4f point4;
            if (!drawed) {
                // Each vertex is mapped as a point with w = 1, using the live transform before any
                // draw and the transform saved at the last draw afterwards.
                MatrixUtils.multiplyMV(getModelMatrix(new float[]{x, y, z}, new float[]{xAngle, yAngle, zAngle}, new float[]{xScale, yScale, zScale}),
                        point4 = new Vector4f(getVertices()[i], getVertices()[i + 1], getVertices()[i + 2], 1f));
            } else {
                MatrixUtils.multiplyMV(getModelMatrix(new float[]{lastX, lastY, lastZ}, new float[]{lastXAngle, lastYAngle, lastZAngle}, new float[]{lastXScale, lastYScale, lastZScale}),
                        point4 = new Vector4f(getVertices()[i], getVertices()[i + 1], getVertices()[i + 2], 1f));
            }
            verts[i] = point4.x;
            verts[i + 1] = point4.y;
            verts[i + 2] = point4.z;
        }
        return verts;
    }

    public float[] getMaxMins() {
        // Cached in mLastMaxMins as {xMax, xMin, yMax, yMin, zMax, zMin}, each times its axis
        // scale; e.g. x values in [-1, 2] with xScale 2 give 4 and -2.
        if (mLastMaxMins == null) {
            float[] vertices = getVertices();
            float xMax = -Float.MAX_VALUE, xMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE,
                    yMin = Float.MAX_VALUE, zMax = -Float.MAX_VALUE, zMin = Float.MAX_VALUE;
            for (int i = 0; i < vertices.length; i += 3) {
                if (vertices[i] > xMax) xMax = vertices[i];
                if (vertices[i] < xMin) xMin = vertices[i];
                if (vertices[i + 1] > yMax) yMax = vertices[i + 1];
                if (vertices[i + 1] < yMin) yMin = vertices[i + 1];
                if (vertices[i + 2] > zMax) zMax = vertices[i + 2];
                if (vertices[i + 2] < zMin) zMin = vertices[i + 2];
            }
            mLastMaxMins = new float[]{xMax * xScale, xMin * xScale, yMax * yScale, yMin * yScale, zMax * zScale, zMin * zScale};
        }
        return mLastMaxMins;
    }

    public Cube getBoundingBox() {
        // Locked so the lazy build and the move-and-turn update happen as one step for concurrent
        // callers.
        synchronized (this) {
            if (mManualModelMatrix) throw new IllegalStateException("Can't do this if model matrix manually set");
            if (super.mBoundingBox == null) {
                // Fewer than 9 floats, i.e. fewer than three points, gives no box.
                if (getVertices() == null || getVertices().length < 9) {
                    return null;
                }
                // A Cube is its own box, and this early return skips the position update below.
                if (this instanceof Cube) {
                    return (Cube) this;
                }
                float[] maxMins = getMaxMins();
                // Built once from the scaled extents; later calls only move and turn it.
                super.mBoundingBox = new Cube(maxMins[0], maxMins[1], maxMins[2], maxMins[3], maxMins[4], maxMins[5]);
            }
            // Moved only when position or rotation changed; the flag is then cleared, so the next
            // call reuses the box as it is.
            if (mPositionOrRotationChanged) {
                if (!drawed) {
                    super.mBoundingBox.translateTo(x, y, z);
                    super.mBoundingBox.rotateTo(xAngle, yAngle, zAngle);
                } else {
                    super.mBoundingBox.translateTo(lastX, lastY, lastZ);
                    super.mBoundingBox.rotateTo(lastXAngle, lastYAngle, lastZAngle);
                }
                mPositionOrRotationChanged = false;
            }
            return super.mBoundingBox;
        }
    }

    public float[] getNormals() {
        return mNormals;
    }

    public void setNormals(float[] normals) {
        mNormals = normals;
        // Four bytes per float in native byte order; the position is reset so readers start at the
        // first normal.
        ByteBuffer bb = ByteBuffer.allocateDirect(normals.length * 4);
        bb.order(ByteOrder.nativeOrder());
        mNormalBuffer = bb.asFloatBuffer();
        mNormalBuffer.put(normals);
        ((Buffer) mNormalBuffer).position(0);
    }

    public void setNormals(ByteBuffer bytes) {
        // Read in native order from the buffer's current position; e.g. 48 remaining bytes give 12
        // floats, which are then turned into a new direct buffer.
        bytes.order(ByteOrder.nativeOrder());
        FloatBuffer fb = bytes.asFloatBuffer();
        ((Buffer) fb).position(0);
        mNormals = new float[fb.limit()];
        for (int i = 0; i < mNormals.length; i++) {
            mNormals[i] = fb.get();
        }
        setNormals(mNormals);
    }

    public void translateTo(float x, float y, float z) {
        translateToX(x);
        translateToY(y);
        translateToZ(z);
    }

    public void translateTo(float[] position) {
        if (position.length != 3) throw new IllegalArgumentException("Vector's length must be exactly 3");
        translateToX(position[0]);
        translateToY(position[1]);
        translateToZ(position[2]);
    }

    public void translate(float[] position) {
        translateTo(Vector.addition(position, getPosition()));
    }

    public void translateX(float dx) {
        x += dx;
        // A zero delta marks no change, so moving to the current coordinate triggers no change
        // handling.
        if (dx != 0.0f) shapeChanged(false);
    }

    public void translateToX(float x) {
        // Absolute moves become deltas, so every path goes through translateX and its change
        // notice.
        translateX(x - getX());
    }

    @Override
    public float getX() {
        return x;
    }

    public void translateY(float dy) {
        y += dy;
        if (dy != 0.0f) shapeChanged(false);
    }

    public void translateToY(float y) {
        translateY(y - getY());
    }

    @Override
    public float getY() {
        return y;
    }

    public void translateZ(float dz) {
        z += dz;
        if (dz != 0.0f) shapeChanged(false);
    }

    public void translateToZ(float z) {
        translateZ(z - getZ());
    }

    @Override
    public float getZ() {
        return z;
    }

    @Override
    public void rotateTo(float xAngle, float yAngle, float zAngle) {
        rotateToX(xAngle);
        rotateToY(yAngle);
        rotateToZ(zAngle);
    }

    public void useLights(boolean useLights) {
        mUsesLights = useLights;
    }

    public boolean usesLights() {
        return mUsesLights;
    }

    public FloatBuffer getNormalBuffer() {
        return mNormalBuffer;
    }

    @Override
    public Shape clone() {
        return new Shape(this);
    }

    @Override
    public void addAnimation(AbstractAnimation animation) {
        addAnimation(animation, false);
    }

    @Override
    public void addAnimation(AbstractAnimation animation, boolean start) {
        // Only 3D animations are accepted; any other type throws, here and on removal.
        if (!(animation instanceof AbstractAnimation3d)) throw new IllegalArgumentException();
        mAnimations.add((AbstractAnimation3d) animation);
        // With start false the animation is only added, and starting it is left to the caller.
        if (start) animation.start();
    }

    @Override
    public void removeAnimation(AbstractAnimation animation) {
        if (!(animation instanceof AbstractAnimation3d)) throw new IllegalArgumentException();
        mAnimations.remove((AbstractAnimation3d) animation);
    }
}
