package com.cynorix.gfxlite.shapes;

import com.cynorix.gfxlite.utils.GFXImage;

/**
 * A width x height quad centred at the origin in the XY plane, facing +z. Corners, indices and
 * texture coordinates follow HudPlane's layout, so the image shows upright.
 */
public class Plane extends Shape {

    public Plane(GFXImage image, float width, float height) {
        setVertices(new float[]{
                width / 2, -height / 2, 0,
                -width / 2, -height / 2, 0,
                width / 2, height / 2, 0,
                -width / 2, height / 2, 0});
        setNormals(new float[]{0, 0, 1, 0, 0, 1, 0, 0, 1, 0, 0, 1});
        setIndices(new int[]{0, 2, 1, 1, 2, 3});
        setTextureCoordinates(new float[]{1f, 1f, 0f, 1f, 1f, 0f, 0f, 0f});
        // A plane without an image keeps the default material.
        if (image != null) loadTexture(image);
    }
}
