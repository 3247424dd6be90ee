/*
 * Names the lighting terms that a Light is tagged with.
 */
package com.cynorix.gfxlite.lights;

public enum LightType {

    AMBIENT,DIFFUSE, SPECULAR
}
