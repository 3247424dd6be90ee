/*
 * Holds a camera's position and its tilt, bearing and roll in degrees, and turns them into a view
 * matrix on demand. Every angle setter and translation calls viewMatrixChanged, which drops the
 * cached matrix so that getViewMatrix rebuilds it with calculateViewMatrix on the next request.
 * After setMatrix the camera switches to a manual mode. In that mode the given matrix is kept as
 * is, the angle setters throw, and translations are written straight into the matrix's translation
 * slots.
 */
package com.cynorix.gfxlite.camera;

import com.cynorix.gfxlite.engine.GFXEngine;
import com.cynorix.gfxlite.utils.MatrixUtils;

import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

public class Camera {
    private float bearing = 0f;
    private float tilt = 0f;
    private float roll = 0f;
    private float x = 0f;
    private float y = 0f;
    private float z = 0f;
    /**
     * True once setMatrix has supplied an external matrix; it decides whether mViewMatrix is a
     * lazily built cache or the caller's matrix.
     */
    private boolean mManualViewMatrix;
    /**
     * Chooses whether calculateViewMatrix applies the position after the rotations (true) or
     * before them with y negated (false).
     */
    private boolean localCoordinates = true;
    private Matrix4f mViewMatrix;

    public float getBearing() {
        return this.bearing;
    }

    public void setBearing(float bearing) {
        if (!mManualViewMatrix) {
            this.bearing = bearing;
            viewMatrixChanged();
        } else {
            throw new IllegalStateException(
                    "Can't rotate if the view matrix has been set manually");
        }
    }

    public float getTilt() {
        return this.tilt;
    }

    public void setTilt(float tilt) {
        if (!mManualViewMatrix) {
            this.tilt = tilt;
            viewMatrixChanged();
        } else {
            throw new IllegalStateException(
                    "Can't rotate if the view matrix has been set manually");
        }
    }

    public float getRoll() {
        return this.roll;
    }

    public void setRoll(float roll) {
        if (!mManualViewMatrix) {
            this.roll = roll;
            viewMatrixChanged();
        } else {
            throw new IllegalStateException(
                    "Can't rotate if the view matrix has been set manually");
        }
    }

    /**
     * Moves by the difference from the current position, so each axis triggers its own
     * viewMatrixChanged. This also works in manual mode, because the translate methods never check
     * the flag.
     */
    public void translateTo(float x, float y, float z) {
        translateX(x - getX());
        translateY(y - getY());
        translateZ(z - getZ());
    }

    /**
     * Sets the coordinates directly and invalidates only once.
     */
    public void translateTo(Vector3f position) {
        this.x = position.x;
        this.y = position.y;
        this.z = position.z;
        viewMatrixChanged();
    }

    /**
     * In manual mode setTilt throws first, so no angle is changed.
     */
    public void rotateTo(float tilt, float bearing, float roll) {
        setTilt(tilt);
        setBearing(bearing);
        setRoll(roll);
    }

    public void rotateTo(Vector3f tiltBearingRoll) {
        setTilt(tiltBearingRoll.x);
        setBearing(tiltBearingRoll.y);
        setRoll(tiltBearingRoll.z);
    }

    public void translateX(final float x) {
        this.x += x;
        viewMatrixChanged();
    }

    public void translateY(final float y) {
        this.y += y;
        viewMatrixChanged();
    }

    public void translateZ(final float z) {
        this.z += z;
        viewMatrixChanged();
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }

    /**
     * Combines a direction built from bearing and tilt, scaled by the absolute z, with offsets
     * from x and y; the sign of z is dropped. With bearing 0 and tilt 0 the direction is (0, 0, 1)
     * and the result is (-x, -y, |z|).
     */
    public float[] getRealPosition() {
        float[] pos = new float[3];

        float theta = (float) (Math.toRadians(getBearing()));
        float tilt = (float) (Math.toRadians(getTilt()));

        float bx = (float) (Math.sin(theta) * (-Math.cos(tilt)));
        float by = (float) (Math.sin(tilt));
        float bz = (float) (Math.cos(theta) * (Math.cos(tilt)));

        pos[0] = Math.abs(getZ()) * bx + getY() * (float) (Math.sin(tilt) * Math
                .sin(theta)) - getX() * (float) Math.cos(theta);
        pos[1] = Math.abs(getZ()) * by - getY() * (float) Math.cos(tilt);
        pos[2] = Math.abs(getZ()) * bz + getY() * (float) (Math.sin(tilt) * Math
                .cos(theta)) - getX() * (float) Math.sin(theta);

        return pos;
    }

    @Override
    public String toString() {
        return "Camera{" +
                "bearing=" + bearing +
                ", tilt=" + tilt +
                ", roll=" + roll +
                ", x=" + x +
                ", y=" + y +
                ", z=" + z +
                '}';
    }

    public void viewMatrixChanged() {
        if (!mManualViewMatrix) {
            // new ViewMatrix will be calculated when needed
            mViewMatrix = null;
        } else {
            // In manual mode the position overwrites m30, m31 and m32 of the stored matrix in
            // place.
            mViewMatrix.m30 = getX();
            mViewMatrix.m31 = getY();
            mViewMatrix.m32 = getZ();
        }
    }

    /**
     * Keeps the caller's matrix reference, so later translations change that same object.
     */
    public void setMatrix(Matrix4f matrix) {
        System.out.println("Manual camera matrix");
        mViewMatrix = matrix;
        mManualViewMatrix = true;
    }

    /**
     * Turning this off does not clear the stored matrix; getViewMatrix keeps returning it until
     * the next change invalidates it.
     */
    public void setManualViewMatrix(boolean mViewMatrixSet) {
        this.mManualViewMatrix = mViewMatrixSet;
    }

    /**
     * Matrix4f reads the array as 16 values in row-major order.
     */
    public void setMatrix(float[] viewMatrix) {
        setMatrix(new Matrix4f(viewMatrix));
    }

    public boolean isLocalCoordinates() {
        return localCoordinates;
    }

    public void setLocalCoordinates(boolean localCoordinates) {
        this.localCoordinates = localCoordinates;
    }

    public float[] getPosition() {
        return new float[]{x, y, z};
    }

    /**
     * The rotation argument is used only when the cache is empty, so a matrix cached for another
     * rotation is returned until something invalidates it.
     */
    public Matrix4f getViewMatrix(GFXEngine.ROTATIONS rotation) {
        if (!mManualViewMatrix) {
            if (mViewMatrix == null) {
                //Recalculate view matrix
                mViewMatrix = calculateViewMatrix(rotation);
            }
        }
        return mViewMatrix;
    }

    public Matrix4f calculateViewMatrix(GFXEngine.ROTATIONS rotation) {
        Matrix4f viewMatrix = new Matrix4f();
        viewMatrix.setIdentity();
        // Global mode translates before the rotations with y negated, while local mode translates
        // after them with y unchanged.
        if (!isLocalCoordinates()) {
            MatrixUtils.translateM(viewMatrix, getX(), -getY(), getZ());
        }

        // ROTATION_90 applies roll last, offset by +90; ROTATION_180 offsets roll by 180.
        switch (rotation) {
            case ROTATION_0: {
                MatrixUtils.rotateM(viewMatrix, getRoll(), 0f, 0f, 1f);
                MatrixUtils.rotateM(viewMatrix, getBearing(), 0, 1f, 0f);
                MatrixUtils.rotateM(viewMatrix, getTilt(), 1f, 0, 0f);
                break;
            }
            case ROTATION_90: {
                MatrixUtils.rotateM(viewMatrix, getBearing(), 0, 1f, 0f);
                MatrixUtils.rotateM(viewMatrix, getTilt(), 1f, 0, 0f);
                MatrixUtils.rotateM(viewMatrix, getRoll() + 90, 0, 0, 1f);
                break;
            }
            case ROTATION_180: {
                MatrixUtils.rotateM(viewMatrix, getRoll() + 180, 0f, 0f, 1f);
                MatrixUtils.rotateM(viewMatrix, getBearing(), 0, 1f, 0f);
                MatrixUtils.rotateM(viewMatrix, getTilt(), 1f, 0, 0f);
                break;
            }
            // ROTATION_270 offsets roll by -90 and keeps the ROTATION_0 order.
            case ROTATION_270: {
                MatrixUtils.rotateM(viewMatrix, getRoll() - 90, 0f, 0f, 1f);
                MatrixUtils.rotateM(viewMatrix, getBearing(), 0, 1f, 0f);
                MatrixUtils.rotateM(viewMatrix, getTilt(), 1f, 0, 0f);
                break;
            }
        }


        if (isLocalCoordinates()) {
            MatrixUtils.translateM(viewMatrix, getX(), getY(), getZ());
        }


        return viewMatrix;
    }

}
