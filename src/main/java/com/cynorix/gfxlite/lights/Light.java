/*
 * Describes one light: a homogeneous position plus an RGBA color whose RGB is scaled by an
 * intensity coefficient. The two shorter constructors delegate down to the array constructor with
 * a coefficient of 1 and a single type. The getters return the stored arrays themselves, not
 * copies.
 */
package com.cynorix.gfxlite.lights;

import com.cynorix.gfxlite.color.RGBA;

public class Light {

    private static String TAG = "LIGHT";
    private float[] mPosition;
    private LightType[] mLightTypes;
    private float[] mColor;

    public Light(LightType lightType, float x, float y, float z, LightSource source, RGBA color) {
        this(lightType, x, y, z, source, color, 1f);
    }

    public Light(LightType lightType, float x, float y, float z, LightSource source, RGBA color, float coeficient) {
        this(new LightType[]{lightType}, x, y, z, source, color, coeficient);
    }

    public Light(LightType lightTypes[], float x, float y, float z, LightSource source, RGBA color, float coeficient) {
        mPosition = new float[4];
        mLightTypes = lightTypes;
        mPosition[0] = x;
        mPosition[1] = y;
        mPosition[2] = z;
        // The fourth component is 1 for a positional light and 0 for a directional one, so x, y, z
        // are read as a point or as a direction.
        mPosition[3] = source.equals(LightSource.POSITIONAL) ? 1f : 0f;

        mColor = new float[4];
        for (int j = 0; j < 4; j++) {
            // Only RGB is scaled, and alpha is kept as given: (0.5, 0.4, 0.2, 1) with coefficient
            // 2 gives (1.0, 0.8, 0.4, 1).
            mColor[j] = j < 3 ? color.getArray()[j] * coeficient : color.getArray()[j];
        }

    }

    public float[] getPosition() {
        return mPosition;
    }

    public float[] getColor() {
        return mColor;
    }

    public LightType[] getTypes() {
        return mLightTypes;
    }
}
