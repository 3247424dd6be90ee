package com.cynorix.gfxlite.engine;

import com.cynorix.gfxlite.utils.GFXImage;

import java.nio.Buffer;

/**
 * Engine code calls GL.getInstance() with these methods; int arguments are raw GL enum values.
 */
public interface GLInterface {
    public void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels);

    void glEnable(int cap);

    void glBlendFunc(int sfactor, int dfactor);

    void glClear(int mask);

    void glClearColor(float red, float green, float blue, float alpha);

    void glDisableVertexAttribArray(int index);

    void glDrawArrays(int mode, int first, int count);

    void glEnableVertexAttribArray(int location);

    void glVertexAttribPointer(int vertexAttrib, int coordsPerVertex, int glFloat,
                                      boolean normalized, int vertexStride, Buffer vertexBuffer);

    int glGetAttribLocation(int handle, String name);

    int glGetUniformLocation(int handle, String name);

    void glUniformMatrix4fv(int handle, int multiple, boolean transpose, float[] matrixAsFloatBuffer, int val);

    void glUniform1i(int handle, int val);

    void glUniform1f(int handle, float f);

    void glUniform4fv(int handle, int multiple, float[] fargs, int val);

    void glUniform3fv(int handle, int multiple, float[] fargs, int target);

    void glDepthMask(boolean b);

    void glActiveTexture(int i);

    void glBindTexture(int gl_texture_2d, int textureId);

    void glCullFace(int i);

    void glDeleteTextures(int i, int[] textureArray);

    void glGenTextures(int i, int[] textureCreatedArray, int i1);

    /**
     * Takes a GFXImage rather than a raw pixel buffer.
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
     * bindShader uses this to spot programs lost from the context.
     */
    boolean glIsProgram(int glHandle);

    void glDepthFunc(int i);

    void glClearDepthf(float v);

    /**
     * GFXState.checkGlError treats any nonzero result as an error.
     */
    int glGetError();

    void glFinish();

    void glTexParameterf(int target, int pname, float param);

    void glTexParameteri(int target, int pname, int param);

    void glDrawElements(int mode, int vertexCount, int indicesType, Buffer mIndexBuffer);

    void glLineWidth(float linewidth);

    boolean glIsTexture(int currentTexture);

    void glGetProgramiv(int program, int status, int[] linkStatus, int linkStatus_offset);

    void glGetShaderiv(int mVertexShaderHandle, int status, int[] compileStatus, int compileStatus_offset);

    String glGetShaderInfoLog(int shaderHandle);

    String glGetProgramInfoLog(int program);

    void glViewport(int x, int y, int width, int height);
}
