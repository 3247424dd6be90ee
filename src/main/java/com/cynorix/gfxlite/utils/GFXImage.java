/*
 * Holds pixel bytes in a buffer together with a width, a height and a format code limited to
 * GL_RGB or GL_RGBA. Images can come from raw bytes, from any BufferedImage, or from text rendered
 * with Java2D. Text is drawn into a BufferedImage and then goes through the same byte conversion,
 * so the result is always RGBA.
 */
package com.cynorix.gfxlite.utils;

import com.cynorix.gfxlite.color.RGBA;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.nio.ByteBuffer;

public class GFXImage {
	private ByteBuffer data;
	private int width;
	private int height;
	private int format;

	public int getFormat() {
		return format;
	}

	/**
	 * The bytes are copied into a new direct buffer. The caller must supply width × height × 3
	 * bytes for RGB or × 4 for RGBA, because the count is not checked.
	 */
	public GFXImage(byte[] data, int format, int width, int height) {
		this(arrayToBuffer(data), format, width, height);
	}

	/**
	 * The buffer is stored as given, not copied, so any later change the caller makes to it shows
	 * up in this image.
	 */
	public GFXImage(ByteBuffer data, int format, int width, int height) {
		// 6407 = GL_RGB, 6408 = GL_RGBA
		if (format != 6407 && format != 6408)
			throw new IllegalArgumentException("Invalid format");
		this.data = data;
		this.width = width;
		this.height = height;
		this.format = format;
	}

	public ByteBuffer getData() {
		return data;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	/**
	 * The position is reset after put so that readers start at byte 0.
	 */
	private static ByteBuffer arrayToBuffer(byte[] data) {
		ByteBuffer bb = ByteBuffer.allocateDirect(data.length);
		bb.put(data);
		bb.position(0);
		return bb;
	}

	public static GFXImage textToImage(String text, int fontSize, RGBA color, RGBA backGroundColor, String fontType) {
		// This 1×1 image exists only to get a Graphics2D that can measure the text before the real
		// size is known.
		BufferedImage img = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = img.createGraphics();
		// The same Font object is set again on the second graphics, so the measured size matches
		// the drawn text. Without a font type, Arial is asked for.
		Font font = new Font(fontType != null ? fontType : "Arial", Font.PLAIN, fontSize);
		g2d.setFont(font);
		FontMetrics fm = g2d.getFontMetrics();
		int width = fm.stringWidth(text);
		// The width is the string's full advance, and the height is ascent plus descent plus
		// leading. An empty string gives width 0, and the BufferedImage constructor below then
		// throws.
		int height = fm.getHeight();
		g2d.dispose();

		img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		g2d = img.createGraphics();
		g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
		g2d.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
		g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
		g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
		g2d.setFont(font);
		fm = g2d.getFontMetrics();
		// The RGBA components are floats, which the Color float constructor requires to be in the
		// range 0..1.
		float[] c = backGroundColor.getArray();
		g2d.setColor(new Color(c[0], c[1], c[2], c[3]));
		g2d.fillRect(0, 0, width, height);
		c = color.getArray();
		g2d.setColor(new Color(c[0], c[1], c[2], c[3]));
		// Drawing the baseline at the ascent puts the tops of the glyphs at the image's top edge.
		g2d.drawString(text, 0, fm.getAscent());
		g2d.dispose();
		return fromBufferedImage(img);
	}

	/**
	 * Copies any image's pixels, row by row from the top, as R, G, B, A bytes: the order GL_RGBA
	 * (6408) reads.
	 */
	public static GFXImage fromBufferedImage(BufferedImage img) {
		int[] argb = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
		byte[] rgba = new byte[argb.length * 4];
		for (int i = 0; i < argb.length; i++) {
			// getRGB returns packed ARGB ints, and the shifts pull out R, G and B while >>> 24
			// gives alpha. For example, 0x80FF2010 becomes the bytes FF, 20, 10, 80.
			rgba[i * 4] = (byte) (argb[i] >> 16);
			rgba[i * 4 + 1] = (byte) (argb[i] >> 8);
			rgba[i * 4 + 2] = (byte) argb[i];
			rgba[i * 4 + 3] = (byte) (argb[i] >>> 24);
		}
		// 6408 = GL_RGBA
		return new GFXImage(rgba, 6408, img.getWidth(), img.getHeight());
	}

	@Override
	protected void finalize() throws Throwable {
		// clear only resets the buffer's position and limit; it neither zeroes nor frees the
		// bytes.
		if (this.data != null)
			this.data.clear();
		super.finalize();
	}

}
