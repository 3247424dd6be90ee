/*
 * Abstract base whose subclasses open a location as a stream.
 */
package com.cynorix.gfxlite.parser;

import java.io.InputStream;

public abstract class Parser {

    protected abstract InputStream openFile(String location);

}
