/*
 * Static helpers for three-component vectors held in float arrays indexed by X, Y and Z. Each
 * method reads only indices 0 to 2, so longer arrays are accepted with their extra entries
 * ignored, and shorter ones throw ArrayIndexOutOfBoundsException. All methods other than dot and
 * length return a new array and leave their inputs untouched.
 */
package com.cynorix.gfxlite.utils;

public class Vector {
    
    
    public static final int X = 0;
    public static final int Y = 1;
    public static final int Z = 2;

    public static float dot(float[] u, float[] v) {
        return u[Vector.X] * v[Vector.X] + u[Vector.Y] * v[Vector.Y] + u[Vector.Z] * v[Vector.Z];
    }

    public static float[] minus(float[] u, float[] v) {
        return new float[]{
                    u[Vector.X] - v[Vector.X],
                    u[Vector.Y] - v[Vector.Y],
                    u[Vector.Z] - v[Vector.Z]
                };
    }

    public static float[] addition(float[] u, float[] v) {
        return new float[]{
                    u[Vector.X] + v[Vector.X],
                    u[Vector.Y] + v[Vector.Y],
                    u[Vector.Z] + v[Vector.Z]
                };
    }

    public static float[] scalarProduct(float l, float[] u) {
        return new float[]{
                    u[Vector.X] * l,
                    u[Vector.Y] * l,
                    u[Vector.Z] * l
                };
    }

    /**
     * Right-handed cross product: (1,0,0) × (0,1,0) gives (0*0-0*1, 0*0-1*0, 1*1-0*0) = (0,0,1).
     */
    public static float[] crossProduct(float[] u, float[] v) {
        return new float[]{
                    u[Vector.Y] * v[Vector.Z] - u[Vector.Z] * v[Vector.Y],
                    u[Vector.Z] * v[Vector.X] - u[Vector.X] * v[Vector.Z],
                    u[Vector.X] * v[Vector.Y] - u[Vector.Y] * v[Vector.X]
                };
    }

    public static float length(float[] u) {
        return (float) Math.abs(Math.sqrt(u[Vector.X] * u[Vector.X] + u[Vector.Y] * u[Vector.Y] + u[Vector.Z] * u[Vector.Z]));
    }

    /**
     * Divides each component by the length, so (3,0,4) with length 5 becomes (0.6,0,0.8); a zero
     * vector yields NaN components from 0/0.
     */
    public static float[] normalize(float[] u) {
        return new float[]{
                    u[Vector.X] / length(u),
                    u[Vector.Y] / length(u),
                    u[Vector.Z] / length(u)
                };
    }

    /**
     * Component-wise product, not the dot product: (1,2,3) and (4,5,6) give (4,10,18).
     */
    public static float[] product(float[] u, float[] v) {
        return new float[]{
                    u[Vector.X] * v[Vector.X],
                    u[Vector.Y] * v[Vector.Y],
                    u[Vector.Z] * v[Vector.Z]
                };
    }
}
