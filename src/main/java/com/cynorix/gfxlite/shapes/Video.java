/*
 * Builds a Plane from an image at the given size, keeping the bitmap and the string parsed as a
 * URL, or null if it doesn't parse.
 */
package com.cynorix.gfxlite.shapes;

import com.cynorix.gfxlite.utils.GFXImage;

import java.net.MalformedURLException;
import java.net.URL;

public class Video extends Plane {
	private URL url;
	private GFXImage bitmap;

	public Video(GFXImage bitmap, String url, int width, int height) {
		super(bitmap, width, height);
		this.bitmap = bitmap;
		try {
			this.url = new URL(url);
		} catch (MalformedURLException e) {
		}
	}
}
