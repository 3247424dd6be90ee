/*
 * Wraps the engine's "main" GL program. loadShader looks up its uniform and attribute locations
 * once and keeps them in int fields, and the bind methods then send values through the GL
 * singleton. onBind sends the current matrices and the first light's position and color. bindShape
 * sends the material coefficients and the texture and lighting mode flags, and enables the vertex,
 * normal and texture-coordinate arrays; unbindShape disables all three again. Every location
 * starts at 0, so loadShader must run before any bind call, or the uploads go to slot 0.
 */
package com.cynorix.gfxlite.shaders;

import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.engine.GL;
import com.cynorix.gfxlite.lights.Light;
import com.cynorix.gfxlite.lights.LightType;
import com.cynorix.gfxlite.shapes.AbstractShape;
import com.cynorix.gfxlite.shapes.Material;
import com.cynorix.gfxlite.shapes.Shape;
import com.cynorix.gfxlite.shapes.UsesPoints;
import com.cynorix.gfxlite.utils.MatrixUtils;

public class DefaultShader extends GLObject {
	public static final String TAG = "DEFAULT_SHADER";
	
	/**
	 * Attribute locations come from glGetAttribLocation; the u-prefixed fields, uPointSize
	 * included, hold uniform locations from glGetUniformLocation.
	 */
	private int vPositionHandler = 0;

	private int vNormalHandler = 0;
	private int vTexCoordHandler = 0;

	private int uMVPMatrixHandle = 0;
	private int uModelMatrixHandle = 0;

	private int uLightPositionHandler = 0;
	private int uLightColorHandler = 0;

	private int uKAHandler = 0;
	private int uKDHandler = 0;
	private int uKSHandler = 0;
	private int uShininessHandler = 0;

	private int uTextureHandler = 0;
	private int uUseTextureHandler = 0;
	private int uUseLightsHandler = 0;
	
	private int uPointSize = 0;
	/**
	 * Name passed to state.loadShader to get the program id.
	 */
	private final String mShaderName = "main";

	/**
	 * A RuntimeException is printed to stderr and swallowed. Callers never see it, and fields not
	 * yet reached keep their earlier values, which are 0 on a fresh object.
	 */
	public void loadShader(GFXState state) {
		
		try
		{
			int program = state.loadShader(mShaderName);
			// The program id is stored first, so the later lookups that call getGlHandle() query
			// the same program as those that use the local variable.
			setGlHandle(program);
			uMVPMatrixHandle = GL.getInstance().glGetUniformLocation(program, "uMVPMatrix");
			uModelMatrixHandle = GL.getInstance().glGetUniformLocation(program, "uModelMatrix");

			uLightPositionHandler = GL.getInstance().glGetUniformLocation(program, "uLightPosition");
			uLightColorHandler = GL.getInstance().glGetUniformLocation(program, "uLightColor");

			uKAHandler = GL.getInstance().glGetUniformLocation(program, "uKA");
			uKDHandler = GL.getInstance().glGetUniformLocation(program, "uKD");
			uKSHandler = GL.getInstance().glGetUniformLocation(program, "uKS");
			uShininessHandler = GL.getInstance().glGetUniformLocation(program,
					"uShininess");

			vPositionHandler = GL.getInstance().glGetAttribLocation(program, "vPosition");

			vNormalHandler = GL.getInstance().glGetAttribLocation(program,
					"vNormal");
			vTexCoordHandler = GL.getInstance().glGetAttribLocation(getGlHandle(),
					"vTexCoord");
			uTextureHandler = GL.getInstance().glGetUniformLocation(getGlHandle(),
					"uTexture");
			uUseTextureHandler = GL.getInstance().glGetUniformLocation(getGlHandle(),
					"uUseTexture");
			uUseLightsHandler = GL.getInstance().glGetUniformLocation(getGlHandle(),
					"uUseLights");
			uPointSize = GL.getInstance().glGetUniformLocation(program, "uPointSize");
		}
		catch (RuntimeException e)
		{
			System.err.println(e.getMessage());
		}
	}

	/**
	 * Sends the matrices first through onMatrixUpdate, then the light uniforms, and checks for GL
	 * errors at both ends.
	 */
	public void onBind(GFXState state) {
		GFXState.checkGlError("onBindStart");

		onMatrixUpdate(state);

		// Only the first light is used
		Light l = state.getEngine().getLights().get(0);
		// The same position and color are sent on every pass, so several types give the same
		// result as one. A light with no types sends no light uniforms at all.
		for (LightType type : l.getTypes()) {
			GL.getInstance().glUniform3fv(uLightPositionHandler, 1, l.getPosition(),
					0);

			GL.getInstance().glUniform4fv(uLightColorHandler, 1, l.getColor(), 0);
			switch (type) {
			case AMBIENT:
			case DIFFUSE:
			case SPECULAR:
			default:
				break;
			}
		}
		GFXState.checkGlError("onBindEnd");
	}

	/**
	 * Sets every per-shape input that the draw call reads. It must follow the shader being bound
	 * and come before glDrawElements.
	 */
	public void bindShape(AbstractShape shape, Material material) {
		// Texturing is switched off first, so a shape without a texture never inherits the flag
		// set by the previous textured shape; bindTexture turns it back on.
		GL.getInstance().glUniform1i(uUseTextureHandler, 0);
		if (material.hasTexture() && shape.getTextureCoordinatesBuffer() != null) {
			bindTexture(shape, material);
		}

		GL.getInstance().glUniform4fv(uKAHandler, 1, material.getKA(), 0);
		GL.getInstance().glUniform4fv(uKDHandler, 1, material.getKD(), 0);
		GL.getInstance().glUniform4fv(uKSHandler, 1, material.getKS(), 0);
		GL.getInstance().glUniform1f(uShininessHandler, material.getShininess());

		// The mode is 1 for a lit Shape, 0 for a Shape with lights off, and 2 for any other
		// AbstractShape.
		boolean useLights = shape instanceof Shape && ((Shape)shape).usesLights();

		// 2 marks an unlit HUD shape, which shows its KA (HudShape.setColor sets only KA).
		GL.getInstance().glUniform1i(uUseLightsHandler, (useLights ? 1 : shape instanceof Shape ? 0 : 2));

		GL.getInstance().glEnableVertexAttribArray(vPositionHandler);
		// The stride of 12 bytes is three 4-byte floats, so the xyz positions must be tightly
		// packed.
		GL.getInstance().glVertexAttribPointer(vPositionHandler, 3,
				GL.GL_FLOAT, false, 12, shape.getVertexBuffer());

		// Only a Shape with a normal buffer enables the normal array; other shapes leave it
		// disabled.
		if (shape instanceof Shape && ((Shape)shape).getNormalBuffer() != null) {
			GL.getInstance().glEnableVertexAttribArray(vNormalHandler);

			GL.getInstance().glVertexAttribPointer(vNormalHandler, 3,
					GL.GL_FLOAT, false, 12, ((Shape)shape).getNormalBuffer());
		}

		// Point size is sent only for UsesPoints shapes; the others leave the uniform at its last
		// value.
		if (shape instanceof UsesPoints) {
			GL.getInstance().glUniform1f(uPointSize, ((UsesPoints) shape).getPointSize());
		}

	}

	/**
	 * Disables all three arrays, even ones bindShape never enabled, so each shape starts from a
	 * clean attribute state.
	 */
	public void unbindShape() {
		GL.getInstance().glDisableVertexAttribArray(vPositionHandler);
		GL.getInstance().glDisableVertexAttribArray(vNormalHandler);
		GL.getInstance().glDisableVertexAttribArray(vTexCoordHandler);
	}
	

	/**
	 * Sends the state's MVP and model matrices without transposing. The layout is whatever
	 * MatrixUtils.matrixToArray produces.
	 */
	public void onMatrixUpdate(GFXState state) {
		GL.getInstance().glUniformMatrix4fv(uMVPMatrixHandle, 1, false,
				MatrixUtils.matrixToArray(state.getMvpMatrix()), 0);
		GL.getInstance().glUniformMatrix4fv(uModelMatrixHandle, 1, false,
				MatrixUtils.matrixToArray(state.getModelMatrix()), 0);
	}

	private void bindTexture(AbstractShape shape, Material material) {
		GL.getInstance().glEnableVertexAttribArray(vTexCoordHandler);
		
		// The stride of 8 bytes is two floats per vertex, one (u, v) pair.
		GL.getInstance().glVertexAttribPointer(vTexCoordHandler, 2,
				GL.GL_FLOAT, false, 8,
				shape.getTextureCoordinatesBuffer());

		// Texture unit 0 is activated, and the sampler is set to 0 below, so the two refer to the
		// same unit.
		GL.getInstance().glActiveTexture(GL.GL_TEXTURE0);
		GL.getInstance().glBindTexture(GL.GL_TEXTURE_2D,
				material.getTextureHandler()[0]);
		GL.getInstance().glUniform1i(uTextureHandler, 0);
		GL.getInstance().glUniform1i(uUseTextureHandler, 1);
	}

}
