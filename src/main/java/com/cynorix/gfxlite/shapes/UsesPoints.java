/*
 * Lets shapes that draw points report the point size to use.
 */
package com.cynorix.gfxlite.shapes;

public interface UsesPoints {
    float getPointSize();
}
