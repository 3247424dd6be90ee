package com.cynorix.gfxlite.engine;

/**
 * Holds the GLInterface the engine draws through, and the GL enum values the engine names.
 */
public class GL {
    public static final int GL_TRIANGLES = 4;
    public static final int GL_UNSIGNED_INT = 5125;
    public static final int GL_FLOAT = 5126;
    public static final int GL_TEXTURE0 = 33984;
    public static final int GL_TEXTURE_2D = 3553;

    private static GLInterface mInstance;

    public static void setGL(GLInterface gl) {
        mInstance = gl;
    }

    public static GLInterface getInstance() {
        return mInstance;
    }
}
