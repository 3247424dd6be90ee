/*
 * Textured plane showing an image; the height-only constructor keeps the image's aspect ratio,
 * e.g. a 200x100 image at height 1 gets width 2.
 */
package com.cynorix.gfxlite.shapes;

import com.cynorix.gfxlite.utils.GFXImage;

public class Image extends Plane {

    public Image(GFXImage image, float height) {
        super(image, ((float) image.getWidth() / image.getHeight()) * height, height);
    }

    public Image(GFXImage image, float width, float height) {
        super(image, width, height);
    }

    @Override
    public void setAlpha(float alpha) {
        getMaterial().setD(alpha);
    }

}
