/*
 * Builds a flat filled disc of the given radius in the XZ plane as a triangle list that fans out
 * from one centre vertex. Rim vertices are placed every 360/points degrees, and every vertex has a
 * +Y normal.
 */
package com.cynorix.gfxlite.shapes;

import com.cynorix.gfxlite.utils.ArrayUtils;

import java.util.ArrayList;
import java.util.Arrays;

public class Circle extends Shape {

	public Circle(float radius) {
		this(radius, 100);
	}
	
	public Circle(float radius, int points) {
		generateCircle(radius, points);
	}

	private void generateCircle(float radius, int points) {

		// With points = 4 the step is 90°, which gives rim vertices (0,0,r), (r,0,0), (0,0,−r) and
		// (−r,0,0).
		float angle = 360f / points;
		
		ArrayList<Float> vertices = new ArrayList<Float>();
		ArrayList<Integer> indices = new ArrayList<Integer>();

		ArrayList<Float> normals = new ArrayList<Float>();

		vertices.addAll(Arrays.asList(0f, 0f, 0f));
		normals.addAll(Arrays.asList(0f, 1f, 0f));
		
		for (float a = 0f; a < 360f; a+=angle) {

			float x = (float) Math.sin(Math.toRadians(a)) * radius;
			float z = (float) Math.cos(Math.toRadians(a)) * radius;
			vertices.addAll(Arrays.asList(x, 0f, z));
			normals.addAll(Arrays.asList(0f, 1f, 0f));
		}

		// The last triangle wraps around to the first rim vertex
		for (int i = 0; i < points; i++) {
			// With points = 4 the triangles are (0,1,2), (0,2,3), (0,3,4) and (0,4,1).
			indices.addAll(Arrays.asList(0, i + 1, (i + 2) > points ? 1 : i + 2));
		}

		setVertices(ArrayUtils.toFloatArray(vertices));
		setNormals(ArrayUtils.toFloatArray(normals));
		setIndices(ArrayUtils.toIntArray(indices));
	}
	

}
