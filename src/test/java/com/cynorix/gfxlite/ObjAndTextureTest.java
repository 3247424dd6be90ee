/*
 * Loads an OBJ with its MTL and textures from an in-memory map, checks the geometry and material,
 * then renders the shape to read back the texture that was uploaded. The other tests cover a Plane
 * surviving Java serialization and text being rendered as RGBA images of the expected size and
 * colours. bytes copies an image's data through a duplicate buffer.
 */
package com.cynorix.gfxlite;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cynorix.gfxlite.color.RGBA;
import com.cynorix.gfxlite.engine.GFXEngine;
import com.cynorix.gfxlite.parser.ObjLoader;
import com.cynorix.gfxlite.shapes.Plane;
import com.cynorix.gfxlite.shapes.Shape;
import com.cynorix.gfxlite.shapes.Text;
import com.cynorix.gfxlite.utils.GFXImage;

import org.junit.Test;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

public class ObjAndTextureTest {

    private static byte[] bytes(GFXImage image) {
        // The duplicate shares content but has its own position, so reading does not move the
        // image's buffer.
        ByteBuffer data = image.getData().duplicate();
        byte[] ret = new byte[data.remaining()];
        data.get(ret);
        return ret;
    }

    @Test
    public void objWithMtlLoadsVerticesColoursAndAnRgbaTexture() throws Exception {
        BufferedImage png = new BufferedImage(2, 1, BufferedImage.TYPE_INT_ARGB);
        // The first pixel is opaque red and the second is blue with alpha 0x80.
        png.setRGB(0, 0, 0xFFFF0000);
        png.setRGB(1, 0, 0x800000FF);
        ByteArrayOutputStream pngBytes = new ByteArrayOutputStream();
        ImageIO.write(png, "png", pngBytes);
        Map<String, byte[]> files = new HashMap<>();
        // a bump map after the diffuse one, and a material no face uses
        files.put("m.mtl", "newmtl red\nKa 0.1 0 0\nKd 1 0 0\nmap_Kd tex.png\nmap_Bump bump.png\nnewmtl blue\nKd 0 0 1\n".getBytes());
        files.put("tex.png", pngBytes.toByteArray());
        ByteArrayOutputStream bump = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB), "png", bump);
        files.put("bump.png", bump.toByteArray());
        // There is one face with four corners, and texture coordinate 3 is used twice.
        String obj = "mtllib m.mtl\nv 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nvt 0 0\nvt 1 0\nvt 1 1\nvn 0 0 1\n"
                + "usemtl red\nf 1/1/1 2/2/1 3/3/1 4/3/1\n";

        // The lambda turns each file name that the OBJ and MTL refer to into a stream from the
        // map. The cast fixes the lambda's result type.
        Shape shape = ObjLoader.load(new ByteArrayInputStream(obj.getBytes()),
                tag -> (InputStream) new ByteArrayInputStream(files.get(tag)));

        // 4 vertices × 3 = 12 floats. The quad is split into (0, 1, 2) and (0, 2, 3), with one
        // normal per vertex.
        assertEquals(12, shape.getVertices().length);
        assertArrayEquals(new int[]{0, 1, 2, 0, 2, 3}, shape.getIndices());
        assertEquals(12, shape.getNormals().length);
        // Kd and Ka are given with three values each and come back with alpha 1 added. The unused
        // blue material does not replace red.
        assertArrayEquals(new float[]{1, 0, 0, 1}, shape.getMaterial().getKD(), 0);
        assertArrayEquals(new float[]{0.1f, 0, 0, 1}, shape.getMaterial().getKA(), 0);

        RecordingGL gl = RecordingGL.install();
        GFXEngine e = RecordingGL.engine(800, 600);
        e.getScene().add(shape);
        e.render();
        // The texture is uploaded only when the shape is rendered.
        GFXImage texture = (GFXImage) gl.args("glTexImage2D").get(0)[2];
        assertEquals(6408, texture.getFormat());
        // 2 RGBA pixels make 8 bytes: opaque red, then blue with alpha 128. The data comes from
        // the map_Kd picture, not the bump map.
        assertArrayEquals(new byte[]{(byte) 255, 0, 0, (byte) 255, 0, 0, (byte) 255, (byte) 128}, bytes(texture));
    }

    @Test
    public void planeReadBackFromBytesKeepsItsTextureMapping() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ObjectOutputStream out = new ObjectOutputStream(bytes);
        // The Plane is built with no image and a size of 2 by 1.
        out.writeObject(new Plane(null, 2, 1));
        out.flush();
        Plane copy = (Plane) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        // 8 floats are 4 corners with a (u, v) pair each, still present after reading back.
        assertEquals(8, copy.getTextureCoordinatesBuffer().remaining());
    }

    @Test
    public void textIsDrawnWithItsSizeColoursAndFontAsRgba() {
        // small is 12 px red on opaque blue in a named font; big is 48 px white on transparent
        // with no font given.
        GFXImage small = GFXImage.textToImage("Hi", 12, RGBA.build(1, 0, 0, 1), RGBA.build(0, 0, 1, 1), "DejaVu Sans");
        GFXImage big = GFXImage.textToImage("Hi", 48, RGBA.white, RGBA.transparent, null);
        assertEquals(6408, small.getFormat());
        // The size goes up four times, but only more than three times the height is required.
        assertTrue(big.getHeight() > 3 * small.getHeight());

        byte[] px = bytes(small);
        // Every pixel takes 4 bytes.
        assertEquals(4 * small.getWidth() * small.getHeight(), px.length);
        // the top-left corner is background (opaque blue); some pixel is the text's red
        assertArrayEquals(new byte[]{0, 0, (byte) 255, (byte) 255}, new byte[]{px[0], px[1], px[2], px[3]});
        boolean red = false;
        // The red channel is checked on each pixel.
        for (int i = 0; i < px.length; i += 4) red |= (px[i] & 0xFF) > 128;
        assertTrue(red);

        Text text = new Text("Hi", 12);
        // The Text plane's first vertex x is half the width of the same text's image, so the
        // plane's size follows the rendered text.
        assertEquals(small.getWidth() / 2f, text.getVertices()[0], 0);
    }
}
