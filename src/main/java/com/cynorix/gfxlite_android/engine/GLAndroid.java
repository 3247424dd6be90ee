/*
 * Implements the engine's GLInterface by forwarding each call to the matching static GLES20
 * method, so shared engine code can issue OpenGL ES 2.0 commands without depending on Android
 * classes. Most methods pass their arguments unchanged. glTexImage2D unpacks a GFXImage, and
 * glDeleteTextures supplies a zero offset. Like GLES20 itself, the calls act on the GL context
 * that is current on the calling thread.
 */
package com.cynorix.gfxlite_android.engine;

import android.opengl.GLES20;

import com.cynorix.gfxlite.engine.GLInterface;
import com.cynorix.gfxlite.utils.GFXImage;

import java.nio.Buffer;

public class GLAndroid implements GLInterface {

	private static GLAndroid instance;
	
	/**
	 * Returns the stored instance when one is set, otherwise a new object; GLAndroid keeps no
	 * per-object state, so every instance forwards to the same GLES20 functions.
	 */
	public static GLAndroid getInstance()
	{
		if(instance != null) return instance;
		return new GLAndroid();
	}
	
	@Override
	public void glEnable(int cap) {
		GLES20.glEnable(cap);
	}

	@Override
	public void glClearColor(float red, float green, float blue, float alpha) {
		GLES20.glClearColor(red, green, blue, alpha);

	}


	/**
	 * The value is clamped to [0,1] and written into the depth buffer by a later glClear with
	 * GL_DEPTH_BUFFER_BIT.
	 */
	@Override
	public void glClearDepthf(float depth) {
		GLES20.glClearDepthf(depth);
	}

	@Override
	public void glDepthFunc(int func) {
		GLES20.glDepthFunc(func);
	}

	@Override
	public void glCullFace(int func) {
		GLES20.glCullFace(func);
	}
	
	@Override
	public int glCreateShader(int shaderType) {
		return GLES20.glCreateShader(shaderType);
	}

	@Override
	public void glShaderSource(int shader, String string) {
		GLES20.glShaderSource(shader, string);
		
	}

	@Override
	public void glCompileShader(int shader) {
		GLES20.glCompileShader(shader);
		
	}

	/**
	 * Writes the queried value into params[offset]; GFXStateAndroid passes a one-element array
	 * with offset 0.
	 */
	@Override
	public void glGetShaderiv(int shader, int pname, int[] params, int offset) {
		GLES20.glGetShaderiv(shader, pname, params, offset);
		
	}

	@Override
	public void glDeleteShader(int shader) {
		GLES20.glDeleteShader(shader);
		
	}

	@Override
	public void glAttachShader(int program, int shader) {
		GLES20.glAttachShader(program, shader);
		
	}

	@Override
	public void glLinkProgram(int program) {
		GLES20.glLinkProgram(program);
		
	}

	@Override
	public void glGetProgramiv(int program, int pname, int[] params, int offset) {
		GLES20.glGetProgramiv(program, pname, params, offset);
	}

	@Override
	public void glViewport(int x, int y, int width, int height) {
		GLES20.glViewport(x, y, width, height);
		
	}

	@Override
	public void glClear(int mask) {
		GLES20.glClear(mask);
	}

	/**
	 * The factors only affect drawing while GL_BLEND is enabled through glEnable.
	 */
	@Override
	public void glBlendFunc(int sfactor, int dfactor) {
		GLES20.glBlendFunc(sfactor, dfactor);
	}

	@Override
	public int glCreateProgram() {
		return GLES20.glCreateProgram();
	}

	@Override
	public void glDeleteProgram(int program) {
		GLES20.glDeleteProgram(program);
	}

	@Override
	public void glUseProgram(int programId) {
		GLES20.glUseProgram(programId);
	}

	@Override
	public String glGetShaderInfoLog(int shader) {
		return GLES20.glGetShaderInfoLog(shader);
	}

	@Override
	public String glGetProgramInfoLog(int program) {
		return GLES20.glGetProgramInfoLog(program);
	}

	@Override
	public int glGetError() {
		return GLES20.glGetError();
	}

	@Override
	public void glLineWidth(float width) {
		GLES20.glLineWidth(width);
	}

	/**
	 * indices is client memory read during the call, and type must match its elements, for example
	 * GL_UNSIGNED_SHORT for a ShortBuffer.
	 */
	@Override
	public void glDrawElements(int mode, int count, int type, Buffer indices) {
		GLES20.glDrawElements(mode, count, type, indices);
		
	}

	@Override
	public void glDrawArrays(int mode, int first, int count) {
		GLES20.glDrawArrays(mode, first, count);
	}

	/**
	 * Writes n new names into textures starting at offset, so the array needs at least offset + n
	 * slots.
	 */
	@Override
	public void glGenTextures(int n, int[] textures, int offset) {
		GLES20.glGenTextures(n, textures, offset);
	}

	@Override
	public void glBindTexture(int target, int texture) {
		GLES20.glBindTexture(target, texture);
	}

	@Override
	public void glTexParameteri(int target, int pname, int param) {
		GLES20.glTexParameteri(target, pname, param);
	}

	@Override
	public void glTexParameterf(int target, int pname, float param) {
		GLES20.glTexParameterf(target, pname, param);
	}

	@Override
	public void glUniform1i(int location, int x) {
		GLES20.glUniform1i(location, x);
	}

	/**
	 * Reads count vec4 values from v starting at offset, so a count of 2 needs 8 floats after
	 * offset.
	 */
	@Override
	public void glUniform4fv(int location, int count, float[] v, int offset) {
		GLES20.glUniform4fv(location, count, v, offset);
	}

	@Override
	public void glUniform1f(int location, float x) {
		GLES20.glUniform1f(location, x);
	}

	@Override
	public void glEnableVertexAttribArray(int index) {
		GLES20.glEnableVertexAttribArray(index);
		
	}

	/**
	 * pointer is client memory that GL reads when glDrawArrays or glDrawElements runs, so the
	 * buffer must stay valid and unchanged until then.
	 */
	@Override
	public void glVertexAttribPointer(int index, int size, int type,
			boolean normalized, int stride, Buffer pointer) {
		
		GLES20.glVertexAttribPointer(index, size, type, normalized, stride, pointer);
	}

	@Override
	public void glDisableVertexAttribArray(int index) {
		GLES20.glDisableVertexAttribArray(index);
	}

	/**
	 * OpenGL ES 2.0 requires transpose to be false; true raises GL_INVALID_VALUE.
	 */
	@Override
	public void glUniformMatrix4fv(int location, int count,
			boolean transpose, float[] value, int offset) {
		GLES20.glUniformMatrix4fv(location, count, transpose, value, offset);
	}

	@Override
	public void glUniform3fv(int location, int count, float[] v, int offset) {
		GLES20.glUniform3fv(location, count, v, offset);
		
	}

	/**
	 * Returns -1 when the name is not an active uniform of the linked program, and uniform calls
	 * given -1 are silently ignored.
	 */
	@Override
	public int glGetUniformLocation(int program, String name) {
		return GLES20.glGetUniformLocation(program, name);
	}

	@Override
	public int glGetAttribLocation(int program, String name) {
		return GLES20.glGetAttribLocation(program, name);
	}

	@Override
	public void glActiveTexture(int texture) {
		GLES20.glActiveTexture(texture);
		
	}

	/**
	 * Rows are returned starting from the bottom of the framebuffer, which is why GFXEngineAndroid
	 * flips its screenshot bitmap.
	 */
	@Override
	public void glReadPixels(int x, int y, int width, int height, int format, int type, Buffer pixels) {
		GLES20.glReadPixels(x, y, width, height, format, type, pixels);
	}

	@Override
	public boolean glIsProgram(int program) {
		return GLES20.glIsProgram(program);
	}

	@Override
	public void glFinish() {
		GLES20.glFinish();
		
	}

	/**
	 * GFXImage supplies one format that serves as both the internal and the pixel format, which
	 * OpenGL ES 2.0 requires to match. Data is read as unsigned bytes, so GL_RGBA takes 4 bytes
	 * per pixel.
	 */
	@Override
	public void glTexImage2D(int target, int level, GFXImage image, int border) {
		GLES20.glTexImage2D(target, level, image.getFormat(), image.getWidth(), image.getHeight(), border,
				 	 image.getFormat(), GLES20.GL_UNSIGNED_BYTE, image.getData());
	}

	@Override
	public void glDepthMask(boolean val) {
		GLES20.glDepthMask(val);
	}

	@Override
	public boolean glIsTexture(int texture) {
		return GLES20.glIsTexture(texture);
	}

	/**
	 * The offset is fixed at 0, so the first n names in textures are deleted; names of 0 and
	 * unknown names are ignored.
	 */
	@Override
	public void glDeleteTextures(int n, int[] textures) {
		GLES20.glDeleteTextures(n, textures, 0);
	}

	
}
