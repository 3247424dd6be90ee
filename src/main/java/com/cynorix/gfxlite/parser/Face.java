/*
 * Holds one parsed face: its material and flat index data, three floats per corner.
 */
package com.cynorix.gfxlite.parser;

import com.cynorix.gfxlite.shapes.Material;

public class Face {

    private Material material;
    private float[] array;

    public Face(Material material, float[] data) {
        this.material = material;
        this.array = data;
    }

    public float[] getArray() {
        return array;
    }

    public Material getMaterial() {
        return material;
    }
}
