/*
 * Turns a referenced name, such as an MTL or image file, into a stream.
 */
package com.cynorix.gfxlite.parser;

import java.io.InputStream;

public interface FileLoader {

    InputStream load(String tag);
}
