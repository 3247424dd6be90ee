/*
 * Chooses whether a Light's fourth position component is 1 or 0.
 */
package com.cynorix.gfxlite.lights;

public enum LightSource {
    POSITIONAL,DIRECTIONAL
}
