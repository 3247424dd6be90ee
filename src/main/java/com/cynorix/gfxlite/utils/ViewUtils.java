/*
 * Converts between direction vectors, Euler angles and quaternions, and rescales 2D points between
 * a screen of size a by b and a fixed 1920 by 1080 virtual space. All methods are static and keep
 * no state. eulerFromVector returns degrees, quat2Angle returns radians, and eulerToQuat4f expects
 * radians because it passes them straight to Math.cos and Math.sin.
 */
package com.cynorix.gfxlite.utils;

import javax.vecmath.Quat4f;

public class ViewUtils {

    /**
     * Only l_position is read, and the result is {0, yaw, pitch} in degrees. The vector (0,1,0)
     * gives pitch atan2(1,0) = 90, and (1,0,0) gives yaw and pitch of 0.
     */
    public static float[] eulerFromVector(float[] l_position, float[] roted) {
        //      yaw   pitch
        float nyaw, npitch;
        nyaw = (float) Math.atan2(-l_position[Vector.Z], l_position[Vector.X]);
        // Atan(-Z/X)

        npitch = (float) Math.atan2(l_position[Vector.Y],
                Math.sqrt(Math.pow(l_position[Vector.X], 2f)
                + Math.pow(l_position[Vector.Z], 2f)));
        // Atan(Y/Sqrt(X^2+z^2))
        return new float[]{0.0f, (float) Math.toDegrees(nyaw), (float) Math.toDegrees(npitch)};

    }

    public static float[] remapToVirtualCoords(float x, float y, int a, int b) {
        float[] ret = new float[2];
        // Scales into the 1920 by 1080 virtual space: x = 540 on a 1080-wide screen gives 540 *
        // 1920 / 1080 = 960. A zero a or b gives infinite or NaN results.
        ret[0] = x * 1920f / a;
        ret[1] = y * 1080f / b;

        return ret;
    }

    public static float[] remapToScreenCoords(float x, float y, int a, int b) {
        float[] ret = new float[2];
        // Dividing a by the float 1920f keeps the ratio fractional; integer division would give 0
        // for any width below 1920.
        ret[0] = x * (a / 1920f);
        ret[1] = y * (b / 1080f);

        return ret;
    }

    public static float[] quat2Angle(float x, float y, float z, float w) {
        double test = x * y + z * w;
        // if the input is near one of the poles
        double yaw, pitch, roll;
        // test is half the sine of pitch, since pitch = asin(2 * test). Near ±0.5 the pitch nears
        // ±90 degrees, where yaw and roll cannot be told apart, so these branches fix roll at 0
        // and put all the rotation into yaw.
        if (test > 0.499) { // singularity at north pole
            yaw = 2 * Math.atan2(x, w);
            pitch = Math.PI / 2;
            roll = 0;
        } else if (test < -0.499) { // singularity at south pole
            yaw = -2 * Math.atan2(x, w);
            pitch = -Math.PI / 2;
            roll = 0;
        } else {

            double sqx = x * x;
            double sqy = y * y;
            double sqz = z * z;
            yaw = Math.atan2(2 * y * w - 2 * x * z, 1 - 2 * sqy - 2 * sqz);
            pitch = Math.asin(2 * test);
            roll = Math.atan2(2 * x * w - 2 * y * z, 1 - 2 * sqx - 2 * sqz);

        }

        // Order is pitch, roll, yaw in radians; the identity quaternion (0,0,0,1) takes the
        // general branch and gives all zeros.
        return new float[]{(float) pitch, (float) roll, (float) yaw};
    }

    public static Quat4f eulerToQuat4f(float roll, float pitch, float yaw) {
        // Abbreviations for the various angular functions

        float cy = (float) Math.cos(yaw * 0.5f);
        float sy = (float) Math.sin(yaw * 0.5f);
        float cp = (float) Math.cos(pitch * 0.5f);
        float sp = (float) Math.sin(pitch * 0.5f);
        float cr = (float) Math.cos(roll * 0.5f);
        float sr = (float) Math.sin(roll * 0.5f);

        float q0 = cy * sr * cp - sy * cr * sp;
        float q1 = cy * cr * sp + sy * sr * cp;
        float q2 = sy * cr * cp - cy * sr * sp;
        float q3 = cy * cr * cp + sy * sr * sp;
        
        // Arguments are x, y, z, w, so q3 is the scalar part; all-zero angles make every cosine 1
        // and every sine 0, giving (0,0,0,1).
        return new Quat4f(q0,q1,q2,q3);
    }

}
