package com.cynorix.gfxlite.shapes;

import com.cynorix.gfxlite.engine.GFXState;

public class Cube extends Shape {
    public Cube(float xMax, float xMin, float yMax, float yMin, float zMax, float zMin) {
    }

    public boolean contains(Cube other, GFXState state) {
        return false;
    }
}
