/*
 * Supplies the base GFXState with shader programs built from GLSL text in the app's assets.
 * loadShader(name) reads a vertex and a fragment source by name. The private overload then
 * compiles both, links them and caches the program handle in the inherited mShaderHandles map, so
 * repeated requests for the same sources reuse one program. Any read, compile or link failure is
 * raised as a RuntimeException, and GL failures carry the info log.
 */
package com.cynorix.gfxlite_android.engine;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.cynorix.gfxlite.engine.GFXEngine;
import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.engine.GL;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GFXStateAndroid extends GFXState {

	private static final String TAG = "GFXSTATE";
	private Context mContext;

	protected GFXStateAndroid(GFXEngine engine, Context context) {
		super(engine);
		mContext = context;
	}

	@Override
	public int loadShader(String shader) {
		int handle;
		try {
			// Paths follow a fixed pattern, so the name basic loads shaders/basic_vert.glsl and
			// shaders/basic_frag.glsl.
			String vertSource = loadSource("shaders/" + shader + "_vert.glsl", mContext);
			String fragSource = loadSource("shaders/" + shader + "_frag.glsl", mContext);

			handle = loadShader(vertSource, fragSource);
		} catch (IOException ioe) {
			throw new RuntimeException("Failed loading shader source", ioe);
		}

		return handle;
	}

	private int loadShader(String vertexShaderSrc, String fragmentShaderSrc) {
		int program;

		// The cache key is the String hash of both sources joined, so loading the same pair again,
		// even under another asset name, returns the cached program.
		int hashcode = (vertexShaderSrc + fragmentShaderSrc).hashCode();
		Integer handle = mShaderHandles.get(hashcode);
		// A stored 0 would be treated as a missing entry; that works because glCreateProgram
		// returns 0 only on failure.
		program = handle != null ? handle : 0;

		if (program == 0) {

			int vertexShader = 0;
			int fragmentShader = 0;

			int[] status = new int[1];
			String log;

			vertexShader = GL.getInstance().glCreateShader(GLES20.GL_VERTEX_SHADER);
			GL.getInstance().glShaderSource(vertexShader, vertexShaderSrc);
			GL.getInstance().glCompileShader(vertexShader);

			GL.getInstance().glGetShaderiv(vertexShader, GLES20.GL_COMPILE_STATUS, status, 0);
			if (status[0] != GLES20.GL_TRUE) {
				log = GL.getInstance().glGetShaderInfoLog(vertexShader);
				GL.getInstance().glDeleteShader(vertexShader);
				throw new RuntimeException("Vertex shader compilation failed: " + log);
			}

			fragmentShader = GL.getInstance().glCreateShader(GLES20.GL_FRAGMENT_SHADER);
			GL.getInstance().glShaderSource(fragmentShader, fragmentShaderSrc);
			GL.getInstance().glCompileShader(fragmentShader);

			GL.getInstance().glGetShaderiv(fragmentShader, GLES20.GL_COMPILE_STATUS, status, 0);
			if (status[0] != GLES20.GL_TRUE) {
				log = GL.getInstance().glGetShaderInfoLog(fragmentShader);
				// The vertex shader has already compiled, so it is deleted here as well.
				GL.getInstance().glDeleteShader(vertexShader);
				GL.getInstance().glDeleteShader(fragmentShader);
				throw new RuntimeException("Fragment shader compilation failed: " + log);
			}

			program = GL.getInstance().glCreateProgram();
			GL.getInstance().glAttachShader(program, vertexShader);
			GL.getInstance().glAttachShader(program, fragmentShader);

			GL.getInstance().glLinkProgram(program);
			// Deleting after linking only marks the shaders; GL keeps them while they are attached
			// to the program and frees them along with it.
			GL.getInstance().glDeleteShader(vertexShader);
			GL.getInstance().glDeleteShader(fragmentShader);

			GL.getInstance().glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0);
			if (status[0] != GLES20.GL_TRUE) {

				log = GL.getInstance().glGetProgramInfoLog(program);
				GL.getInstance().glDeleteProgram(program);
				throw new RuntimeException("Shader linkage failed failed: " + log);
			}

			// Keeps a 0 handle from a failed glCreateProgram out of the cache.
			if (program != 0) {
				mShaderHandles.put(hashcode, program);
			}
			return program;
		} else {
			return program;
		}
	}

	/**
	 * Reads the given file from the assets with the given file and return the loaded string
	 * 
	 * @param sourceFile
	 *            input file name (full path name)
	 * @return loaded file
	 * 
	 * @throws IOException
	 */
	private static String loadSource(String sourceFile, Context context) throws IOException {

		StringBuilder sBuf = new StringBuilder();
		InputStream stream = context.getAssets().open(sourceFile);
		BufferedReader bufReader;
		String line;

		bufReader = new BufferedReader(new InputStreamReader(stream));
		try {
			line = bufReader.readLine();

			while (line != null) {
				sBuf.append(line);
				// readLine strips line endings, so each one is restored; without this the lines
				// would join, and a // comment would swallow the next line.
				sBuf.append('\n');
				line = bufReader.readLine();
			}
		} finally {
			// Closing the reader closes the asset stream too.
			bufReader.close();
		}

		return sBuf.toString();
	}

	/**
	 * Throws on the first pending error, so any later queued errors stay for the next glGetError
	 * call.
	 */
	public static void checkGlError(String op) {
		int error;
		while ((error = GL.getInstance().glGetError()) != GLES20.GL_NO_ERROR) {
			Log.e("OpenGL", op + ": glError " + error);
			throw new RuntimeException(op + ": glError " + error);
		}
	}
}
