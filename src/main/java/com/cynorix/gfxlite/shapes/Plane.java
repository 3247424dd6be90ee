package com.cynorix.gfxlite.shapes;

import com.cynorix.gfxlite.utils.GFXImage;

public class Plane extends Shape {
    public Plane(GFXImage image, float width, float height) {
    }
}
