package com.cynorix.gfxlite.shapes;

import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.utils.Vector;

import javax.vecmath.Matrix4f;

/**
 * A box between the given bounds: 8 corners, 12 triangles. Corner i takes the min x when bit 0 of
 * i is set, the min y for bit 1 and the min z for bit 2. Each corner's normal points away from the
 * box centre along the diagonal.
 */
public class Cube extends Shape {

    public Cube(float xMax, float xMin, float yMax, float yMin, float zMax, float zMin) {
        float[] vertices = new float[24];
        float[] normals = new float[24];
        float d = (float) (1 / Math.sqrt(3));
        for (int i = 0; i < 8; i++) {
            vertices[i * 3] = (i & 1) == 0 ? xMax : xMin;
            vertices[i * 3 + 1] = (i & 2) == 0 ? yMax : yMin;
            vertices[i * 3 + 2] = (i & 4) == 0 ? zMax : zMin;
            normals[i * 3] = (i & 1) == 0 ? d : -d;
            normals[i * 3 + 1] = (i & 2) == 0 ? d : -d;
            normals[i * 3 + 2] = (i & 4) == 0 ? d : -d;
        }
        setVertices(vertices);
        setNormals(normals);
        // Two counter-clockwise triangles per face, seen from outside: +x, -x, +y, -y, +z, -z.
        setIndices(new int[]{
                0, 2, 6, 0, 6, 4,
                1, 5, 7, 1, 7, 3,
                0, 4, 5, 0, 5, 1,
                2, 3, 7, 2, 7, 6,
                0, 1, 3, 0, 3, 2,
                4, 6, 7, 4, 7, 5});
    }

    /**
     * True when the two boxes overlap in world space, touching included. Both are taken as placed
     * by their position, angles and scale (getRealVertices); no axis of either box, nor any cross
     * product of one axis of each, may separate them.
     */
    public boolean contains(Cube other, GFXState state) {
        float[] mine = getRealVertices(), others = other.getRealVertices();
        Matrix4f a = getModelMatrix(), b = other.getModelMatrix();
        for (int i = 0; i < 3; i++) {
            if (separates(row(a, i), mine, others) || separates(row(b, i), mine, others)) return false;
            for (int j = 0; j < 3; j++)
                if (separates(Vector.crossProduct(row(a, i), row(b, j)), mine, others)) return false;
        }
        return true;
    }

    private static float[] row(Matrix4f m, int i) {
        return new float[]{m.getElement(i, 0), m.getElement(i, 1), m.getElement(i, 2)};
    }

    private static boolean separates(float[] axis, float[] a, float[] b) {
        // Axes from parallel edges have no length and separate nothing.
        if (Vector.length(axis) < 1e-6f) return false;
        float[] rangeA = project(axis, a), rangeB = project(axis, b);
        return rangeA[1] < rangeB[0] || rangeB[1] < rangeA[0];
    }

    private static float[] project(float[] axis, float[] vertices) {
        float[] range = {Float.MAX_VALUE, -Float.MAX_VALUE};
        for (int i = 0; i < vertices.length; i += 3) {
            float d = Vector.dot(axis, new float[]{vertices[i], vertices[i + 1], vertices[i + 2]});
            range[0] = Math.min(range[0], d);
            range[1] = Math.max(range[1], d);
        }
        return range;
    }
}
