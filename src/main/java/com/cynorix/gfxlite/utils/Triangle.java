package com.cynorix.gfxlite.utils;

/**
 * A triangle given by three xyz corners.
 */
public class Triangle {
    private final float[] v0, v1, v2;

    public Triangle(float[] v0, float[] v1, float[] v2) {
        this.v0 = v0;
        this.v1 = v1;
        this.v2 = v2;
    }

    /**
     * Returns 1 and writes the hit into point (3 entries) when the ray from P0 through P1 meets the
     * triangle at P0 or beyond; 0 when it misses or meets it behind P0, 2 when it runs inside the
     * triangle's plane and -1 for a triangle with no area. point is written only on a hit.
     */
    public static int intersectRayAndTriangle(Ray r, Triangle t, float[] point) {
        float[] u = Vector.minus(t.v1, t.v0);
        float[] v = Vector.minus(t.v2, t.v0);
        float[] n = Vector.crossProduct(u, v);
        if (Vector.length(n) == 0) return -1;
        float[] dir = Vector.minus(r.P1, r.P0);
        // Where the line meets the plane: P0 + k * dir with n . (P - v0) = 0.
        float a = -Vector.dot(n, Vector.minus(r.P0, t.v0));
        float b = Vector.dot(n, dir);
        if (b == 0) return a == 0 ? 2 : 0;
        float k = a / b;
        if (k < 0) return 0;
        float[] p = Vector.addition(r.P0, Vector.scalarProduct(k, dir));
        // Barycentric coordinates s, q of p: inside when both are >= 0 and their sum <= 1.
        float[] w = Vector.minus(p, t.v0);
        float uu = Vector.dot(u, u), uv = Vector.dot(u, v), vv = Vector.dot(v, v);
        float wu = Vector.dot(w, u), wv = Vector.dot(w, v);
        float d = uv * uv - uu * vv;
        float s = (uv * wv - vv * wu) / d;
        float q = (uv * wu - uu * wv) / d;
        if (s < 0 || q < 0 || s + q > 1) return 0;
        System.arraycopy(p, 0, point, 0, 3);
        return 1;
    }
}
