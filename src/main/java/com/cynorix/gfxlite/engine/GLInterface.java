/*
 * Mirrors the OpenGL ES calls the engine makes, with the same names and raw integer GL codes, so
 * the rendering code does not depend on one GL binding. Vertex, index and pixel data travel as
 * java.nio Buffers, and array arguments come with an offset into the array.
 */
package com.cynorix.gfxlite.engine;

import com.cynorix.gfxlite.utils.GFXImage;

import java.nio.Buffer;

public interface GLInterface {
    /**
     * Writes the read pixels into the given buffer, which must be large enough for width times
     * height in the requested format.
     */
    public void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels);

    void glEnable(int cap);

    void glBlendFunc(int sfactor, int dfactor);

    void glClear(int mask);

    void glClearColor(float red, float green, float blue, float alpha);

    void glDisableVertexAttribArray(int index);

    void glDrawArrays(int mode, int first, int count);

    void glEnableVertexAttribArray(int location);

    /**
     * Takes the vertex data itself as a Buffer rather than an offset into a bound buffer object.
     */
    void glVertexAttribPointer(int vertexAttrib, int coordsPerVertex, int type,
                                      boolean normalized, int vertexStride, Buffer vertexBuffer);

    int glGetAttribLocation(int handle, String name);

    int glGetUniformLocation(int handle, String name);

    void glUniformMatrix4fv(int handle, int multiple, boolean transpose, float[] matrix, int offset);

    void glUniform1i(int handle, int val);

    void glUniform1f(int handle, float f);

    void glUniform4fv(int handle, int multiple, float[] fargs, int offset);

    void glUniform3fv(int handle, int multiple, float[] fargs, int offset);

    void glDepthMask(boolean flag);

    void glActiveTexture(int texture);

    void glBindTexture(int target, int textureId);

    void glCullFace(int mode);

    void glDeleteTextures(int n, int[] textureArray);

    void glGenTextures(int n, int[] textureCreatedArray, int offset);

    /**
     * Takes a GFXImage in place of the separate size, format, type and pixel arguments.
     */
    void glTexImage2D(int target, int level, GFXImage texture, int border);

    int glCreateShader(int type);

    void glShaderSource(int shader, String vertexShaderSource);

    void glCompileShader(int shader);

    int glCreateProgram();

    void glAttachShader(int glHandle, int shader);

    void glLinkProgram(int glHandle);

    void glDeleteProgram(int glHandle);

    void glDeleteShader(int glHandle);

    void glUseProgram(int glHandle);

    /**
     * GFXState.bindShader reloads a shader when this reports that its handle no longer names a
     * program.
     */
    boolean glIsProgram(int glHandle);

    void glDepthFunc(int func);

    void glClearDepthf(float depth);

    /**
     * GFXState.checkGlError reads this and throws on the first non-zero code.
     */
    int glGetError();

    void glFinish();

    void glTexParameterf(int target, int pname, float param);

    void glTexParameteri(int target, int pname, int param);

    void glDrawElements(int mode, int vertexCount, int indicesType, Buffer indexBuffer);

    void glLineWidth(float linewidth);

    boolean glIsTexture(int currentTexture);

    /**
     * The result is written into linkStatus at the given offset.
     */
    void glGetProgramiv(int program, int status, int[] linkStatus, int linkStatus_offset);

    void glGetShaderiv(int shaderHandle, int status, int[] compileStatus, int compileStatus_offset);

    String glGetShaderInfoLog(int shaderHandle);

    String glGetProgramInfoLog(int program);

    /**
     * GFXEngine.onSurfaceChanged sets the viewport to the whole new surface.
     */
    void glViewport(int x, int y, int width, int height);
}
