/*
 * Renders a string as a textured plane: GFXImage.textToImage draws the text into an image, and the
 * plane takes that image's width and height as its size. The shorter constructors default to black
 * text on a transparent background with no font path.
 */
package com.cynorix.gfxlite.shapes;

import com.cynorix.gfxlite.color.RGBA;
import com.cynorix.gfxlite.utils.GFXImage;

public class Text extends Plane {

    private String text;

    public Text(String text, int size) {
        this(text, size, RGBA.black);
    }

    public Text(String text, int size, RGBA color) {
        this(text, size, color, RGBA.transparent);
    }

    public Text(String text, int size, RGBA color, RGBA background) {
        this(text, size, color, background, null);
    }

    public Text(String text, int size, RGBA color, RGBA background, String fontPath) {
        this(text, GFXImage.textToImage(text, size, color, background, fontPath));
    }

    private Text(String text, GFXImage image) {
        super(image, image.getWidth(), image.getHeight());
        this.text = text;
    }

}
