/*
 * Finds which shape in a list a ray hits first, searching through nested groups and testing the
 * ray against the triangles of each shape's bounding box. getIntersection returns the distance
 * from the ray's start to the nearest triangle hit. getClosestHit keeps the shape with the
 * smallest positive distance, skips one given shape, and writes the hit point into the caller's
 * array.
 */
package com.cynorix.gfxlite.utils;

import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.shapes.Cube;
import com.cynorix.gfxlite.shapes.Group;
import com.cynorix.gfxlite.shapes.Shape;

import java.util.List;

public class IntersectionUtils {
	public static Shape getClosestHit(Ray ray, Shape intersectFrom, List<Shape> group, GFXState state) {
		// The hit point goes into a scratch array that is then dropped.
		return getClosestHit(ray, intersectFrom, group, state, new float[3]);
	}

	public static Shape getClosestHit(Ray ray, Shape intersectFrom, List<Shape> group, GFXState state, float[] point) {
		Shape closest = null;
		// -1 means nothing has been hit yet.
		double closestDis = -1;
		float[] closestPoint = new float[3];
		for (Shape s : group) {
			Cube boundingBox;
			if (!(s instanceof Group)) {
				boundingBox = s.getBoundingBox();
				if (boundingBox == null)
					continue;
			} else {
				// A group is replaced by its own closest member, whose box is then tested again
				// alongside the rest of this list. The recursion also writes to point, but the
				// final copy below overwrites it.
				if ((s = getClosestHit(ray, intersectFrom, ((Group) s).getShapes(), state, point)) != null)
					boundingBox = s.getBoundingBox();
				else
					continue;
			}
			if (s != intersectFrom) {
				float[] instersectPoint = new float[3];
				double dis = getIntersection(ray, boundingBox, state, instersectPoint);
				// A distance of 0 or -1 never wins. The first positive distance is taken, and
				// after that only a strictly smaller one replaces it.
				if ((dis > 0 && closestDis < 0) || (closestDis > 0 && dis > 0 && dis < closestDis)) {
					closestDis = dis;
					closest = s;
					closestPoint = instersectPoint;
				}
			}
		}

		// If nothing was hit, point receives zeros and null is returned.
		for (int i = 0; i < 3; i++)
			point[i] = closestPoint[i];
		return closest;
	}

	public static double getIntersection(Ray r, Cube cube, GFXState state, float[] point) {
		double intersect = -1;
		float[] nearestPoint = new float[3];
		float[] vertices = cube.getRealVertices();
		int i = 0;
		// Indices are read three at a time as triangles, and a trailing one or two indices are
		// ignored.
		while (cube.getIndices().length - i >= 3) {
			float[] v1 = { vertices[cube.getIndices()[i] * 3], vertices[cube.getIndices()[i] * 3 + 1], vertices[cube.getIndices()[i] * 3 + 2] };
			float[] v2 = { vertices[cube.getIndices()[i + 1] * 3], vertices[cube.getIndices()[i + 1] * 3 + 1], vertices[cube.getIndices()[i + 1] * 3 + 2] };
			float[] v3 = { vertices[cube.getIndices()[i + 2] * 3], vertices[cube.getIndices()[i + 2] * 3 + 1], vertices[cube.getIndices()[i + 2] * 3 + 2] };
			float[] tmp = new float[3];
			Triangle t = new Triangle(v1, v2, v3);
			if (Triangle.intersectRayAndTriangle(r, t, tmp) == 1) {
				double tmpIntersect = Vector.length(Vector.minus(r.P0, tmp));
				// Hits farther than P1 are dropped, so the segment from P0 to P1 bounds the
				// search. For example, with P0 at the origin and P1 at (0,0,-100), a hit at
				// distance 120 is ignored.
				if (tmpIntersect < Vector.length(Vector.minus(r.P0, r.P1)) && (intersect == -1 || tmpIntersect < intersect)) {
					intersect = tmpIntersect;
					nearestPoint = tmp;
				}
			}
			i += 3;
		}

		for (i = 0; i < 3; i++)
			point[i] = nearestPoint[i];
		return intersect;
	}
}
