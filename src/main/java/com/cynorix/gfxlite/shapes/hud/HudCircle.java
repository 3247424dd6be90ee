/*
 * Builds a filled circle in virtual HUD units as a fan of triangles around a center vertex. Its
 * texture coordinates map the circle onto the unit square, and hit-testing uses the radius.
 */
package com.cynorix.gfxlite.shapes.hud;

public class HudCircle extends HudShape {
	private float mRadius;

	public HudCircle(float radius) {
		this(radius, 100);
	}

	public HudCircle(float radius, int segmentCount) {
		this(radius, segmentCount, DEFAULT_ZINDEX);
	}

	public HudCircle(float radius, int segmentCount, int zIndex) {
		super(zIndex);
		setVertices(generateVertices(radius, segmentCount));
		setIndices(generateIndices(segmentCount));
		setTextureCoordinates(generateTextureCoordinates(segmentCount));
	}

	public HudCircle(float radius, int segmentCount, int resizeMode, float aspect) {
		this(radius, segmentCount, resizeMode, aspect, DEFAULT_ZINDEX);
	}

	public HudCircle(float radius, int segmentCount, int resizeMode, float aspect, int zIndex) {
		super(resizeMode, aspect, zIndex);
		setVertices(generateVertices(radius, segmentCount));
		setIndices(generateIndices(segmentCount));
		setTextureCoordinates(generateTextureCoordinates(segmentCount));
	}

	/**
	 * Slots 0–1 stay 0 as the center, and rim points start at index 2. With radius 10 and 4
	 * segments this gives the center (0,0), then (10,0), (0,10), (-10,0), (0,-10), up to float
	 * rounding. The method also records mRadius for contains.
	 */
	private float[] generateVertices(float radius, int segmentCount) {
		mRadius = radius;
		float[] vertices = new float[segmentCount * 2 + 2];
		double theta = 0;
		double dTheta = 2 * Math.PI / segmentCount;
		for (int i = 0; i < segmentCount; i++) {
			vertices[2 * i + 2] = radius * (float) Math.cos(theta);
			vertices[2 * i + 3] = radius * (float) Math.sin(theta);
			theta += dTheta;
		}
		return vertices;
	}

	/**
	 * Each segment is a triangle (0, i+1, i+2), and the last one wraps to rim vertex 1 to close
	 * the circle. With 4 segments: 0,1,2 0,2,3 0,3,4 0,4,1.
	 */
	private int[] generateIndices(int segmentCount) {
		int[] indices = new int[segmentCount * 3];
		for (int i = 0; i < segmentCount - 1; i++) {
			indices[3 * i] = 0;
			indices[3 * i + 1] = (short) (i + 1);
			indices[3 * i + 2] = (short) (i + 2);

		}
		indices[3 * (segmentCount - 1)] = 0;
		indices[3 * (segmentCount - 1) + 1] = (short) (segmentCount);
		indices[3 * (segmentCount - 1) + 2] = (short) 1;
		return indices;
	}

	/**
	 * Uses the same angles as the vertices, halved and shifted by 0.5, so the rim touches the
	 * texture edges and the center samples (0.5, 0.5).
	 */
	private float[] generateTextureCoordinates(int segmentCount) {
		float[] textureCoordinates = new float[segmentCount * 2 + 2];
		textureCoordinates[0] = .5f;
		textureCoordinates[1] = .5f;
		double theta = 0;
		double dTheta = 2 * Math.PI / segmentCount;
		for (int i = 0; i < segmentCount; i++) {
			textureCoordinates[2 * i + 2] = (float) Math.cos(theta) / 2 + 0.5f;
			textureCoordinates[2 * i + 3] = (float) Math.sin(theta) / 2 + 0.5f;
			theta += dTheta;
		}
		return textureCoordinates;
	}

	/**
	 * Tests the distance from the virtual position in HUD pixels; points exactly on the rim count
	 * as outside.
	 */
	@Override
	public boolean contains(float x, float y) {
		return (Math.sqrt(Math.pow(x - getVirtualX(), 2) + Math.pow(y - getVirtualY(), 2)) < mRadius);
	}
}
