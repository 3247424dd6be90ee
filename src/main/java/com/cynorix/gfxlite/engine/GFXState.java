package com.cynorix.gfxlite.engine;

import com.cynorix.gfxlite.shaders.DefaultShader;

import java.util.HashMap;
import java.util.Stack;

import javax.vecmath.Matrix4f;

/**
 * Abstract class for building diferents states in openGL ES
 */
public abstract class GFXState {

    protected DefaultShader mBoundShader;
    protected DefaultShader mDefaultShader;
    protected Matrix4f mViewMatrix = new Matrix4f();
    protected Matrix4f mProjMatrix = new Matrix4f();
    protected Matrix4f mModelMatrix = new Matrix4f();
    /**
     * Final and updated in place, so references returned by the getters always show the latest
     * values.
     */
    protected final Matrix4f mMvpMatrix = new Matrix4f();
    protected final Matrix4f mModelViewMatrix = new Matrix4f();
    protected final HashMap<Integer, Integer> mShaderHandles = new HashMap<Integer, Integer>();
    /**
     * Every push needs a matching pop; popping an empty stack throws EmptyStackException.
     */
    protected final Stack<Matrix4f> mViewStack = new Stack<Matrix4f>();
    protected final Stack<Matrix4f> mProjStack = new Stack<Matrix4f>();
    protected GFXEngine mEngine;

    protected GFXState() {
        super();
    }

    protected GFXState(GFXEngine engine) {
        super();
        mEngine = engine;
    }

    /**
     * Resets only the view matrix; the projection is left as it is.
     */
    public void reset() {
        mViewMatrix.setIdentity();
    }

    public GFXEngine getEngine() {
        return mEngine;
    }

    /**
     * Build method for projection matrix
     *
     * Set initial projection matrix
     */
    public void glPerspective(float fovyInDegree, float aspectRatio,
                              float near, float far) {
        // fovy is the full vertical angle in degrees, so the half-angle tangent is used. With fovy
        // 90, near .1 and aspect 1.5, ymax = .1 and xmax = .15.
        float ymax = near * (float) Math.tan(fovyInDegree * Math.PI / 360f), xmax = ymax
                * aspectRatio;
        glhFrustumf2(-xmax, xmax, -ymax, ymax, near, far);
    }

    /**
     * Cambia la proyección de frustum en base a los parametros establecidos
     **/
    private void glhFrustumf2(float left, float right, float bottom, float top, float zNear, float zFar) {
        float twoNear = 2.0f * zNear;
        float width = right - left;
        float height = top - bottom;
        float depth = zFar - zNear;
        mProjMatrix.setElement(0, 0, twoNear / width);
        mProjMatrix.setElement(0, 1, 0);
        mProjMatrix.setElement(0, 2, 0);
        mProjMatrix.setElement(0, 3, 0);
        mProjMatrix.setElement(1, 0, 0);
        mProjMatrix.setElement(1, 1, twoNear / height);
        mProjMatrix.setElement(1, 2, 0);
        mProjMatrix.setElement(1, 3, 0);
        mProjMatrix.setElement(2, 0, (right + left) / width);
        mProjMatrix.setElement(2, 1, (top + bottom) / height);
        mProjMatrix.setElement(2, 2, (-zFar - zNear) / depth);
        // Laid out as the transpose of the usual column-vector frustum matrix, which fits the
        // row-vector model * view * projection order in matrixUpdate.
        mProjMatrix.setElement(2, 3, -1);
        mProjMatrix.setElement(3, 0, 0);
        mProjMatrix.setElement(3, 1, 0);
        mProjMatrix.setElement(3, 2, -twoNear * zFar / depth);
        mProjMatrix.setElement(3, 3, 0);
    }

    /**
     * Abstact methods for load shaders
     */
    public abstract int loadShader(String shader);

    /**
     * Return view matrix
     */
    public Matrix4f getViewMatrix() {
        return mViewMatrix;
    }

    /**
     * Return projection matrix
     */
    public Matrix4f getProjMatrix() {
        return mProjMatrix;
    }

    /**
     * Método para almacenar la matriz de vista.
     */
    public void pushViewMatrix() {
        // The clone keeps the saved copy separate from later edits.
        mViewStack.push((Matrix4f) mViewMatrix.clone());
    } // pushViewMatrix

    public void popViewMatrix() {
        // Reinstates the saved object itself, then rebuilds the MVP.
        mViewMatrix = mViewStack.pop();
        matrixUpdate();
    } // popViewMatrix

    public void pushProjMatrix() {
        mProjStack.push((Matrix4f) mProjMatrix.clone());
    } // pushProjMatrix

    /**
     * Método para recuperar la matriz de proyección
     */
    public void popProjMatrix() {
        mProjMatrix = mProjStack.pop();
        matrixUpdate();
    }

    /**
     * Metodo para asignar la matriz de vista
     */
    public void setViewMatrix(Matrix4f matrix) {
        // Stores a copy without recomputing, so resets of the view leave the caller's matrix alone;
        // the MVP follows at the next setModelMatrix or pop.
        mViewMatrix = new Matrix4f(matrix);
    }

    /**
     * Return default shader of state
     */
    public DefaultShader getDefaulShader() {
        if (mDefaultShader == null) {
            mDefaultShader = new DefaultShader();
        }
        return mDefaultShader;
    }

    /**
     * Bind a shader, loading it first if needed; null unbinds
     */
    public void bindShader(DefaultShader shader) {
        if (shader == null) {
            GL.getInstance().glUseProgram(0);
            mBoundShader = null;
        } else {
            // Reloads when the shader was never loaded or GL no longer knows the program, as after
            // pause.
            if (!shader.isValid() || !GL.getInstance().glIsProgram(shader.getGlHandle())) {
                shader.loadShader(this);
            }
            // onBind runs only when the bound shader actually changes.
            if (shader != mBoundShader) {
                GL.getInstance().glUseProgram(shader.getGlHandle());
                mBoundShader = shader;
                shader.onBind(this);
            }
        }
    }

    /**
     * Return the bound shader
     */
    public DefaultShader getBoundShader() {
        return mBoundShader;
    }

    /**
     * Set model matrix
     */
    public void setModelMatrix(Matrix4f m) {
        mModelMatrix = m;
        matrixUpdate();
    }

    /**
     * Return modelviewmatrix
     */
    public Matrix4f getModelViewMatrix() {
        return mModelViewMatrix;
    }

    /**
     * Return modelmatrix
     */
    public Matrix4f getModelMatrix() {
        return mModelMatrix;
    }

    /**
     * Return model,view,projection matrix
     */
    public Matrix4f getMvpMatrix() {
        return mMvpMatrix;
    }

    /**
     * Reset matrix for start state
     */
    public void resetAll() {
        // Writes identity into whichever matrix object is currently held, including one passed to
        // setProjMatrix.
        mProjMatrix.setIdentity();
        reset();
    }

    /**
     * Set projection matrix
     */
    public void setProjMatrix(Matrix4f mProjMatrix) {
        this.mProjMatrix = mProjMatrix;
    }


    public void matrixUpdate() {
        synchronized (this) {
            if (mModelMatrix != null) {
                // A null model matrix leaves the MVP unchanged. The product order is model, then
                // view, then projection.
                mMvpMatrix.set(mModelMatrix);
                // Añadimos la matriz de vista
                mMvpMatrix.mul(mViewMatrix);
                // Añadimos la matriz de proyección
                mMvpMatrix.mul(mProjMatrix);
                // Si hay shader actualizamos la matriz de cada uniform
                DefaultShader shader = getBoundShader();
                if (shader != null) {
                    shader.onMatrixUpdate(this);
                }
            }
        }
    }

    /**
     * Check error for gl* functions
     */
    public static void checkGlError(String op) {
        int error;
        // Throws on the first error, so the loop never runs twice.
        while ((error = GL.getInstance().glGetError()) != 0) {
            throw new RuntimeException(op + ": glError " + error);

        }
    }

    public void pause() {
        bindShader(null);
        // Zeroing the default shader's handle makes bindShader reload it on next use.
        mShaderHandles.clear();
        if (mDefaultShader != null) {
            mDefaultShader.setGlHandle(0);
        }

    }

    public void resume() {
    }
}
