package com.cynorix.gfxlite.utils;

public class Triangle {
    public Triangle(float[] v0, float[] v1, float[] v2) {
    }

    public static int intersectRayAndTriangle(Ray r, Triangle t, float[] point) {
        return 0;
    }
}
