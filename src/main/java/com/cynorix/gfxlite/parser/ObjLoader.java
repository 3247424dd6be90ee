/*
 * Reads Wavefront OBJ text into a single Shape. parse gathers positions, texture coordinates and
 * normals into flat float lists. It turns each face line into a Face tied to the current material,
 * and loads any referenced MTL file and diffuse texture through the FileLoader. generateShape then
 * emits a fresh vertex for every face corner and builds triangle indices. load wraps parse and
 * always closes the reader.
 */
package com.cynorix.gfxlite.parser;

import com.cynorix.gfxlite.shapes.Material;
import com.cynorix.gfxlite.shapes.Shape;
import com.cynorix.gfxlite.utils.ArrayUtils;
import com.cynorix.gfxlite.utils.GFXImage;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public class ObjLoader {

    private static final String TAG = "LOADER";
    private static final String USE_MTL = "usemtl";
    private static final String VERTEX_TEXTURE = "vt";
    private static final String VERTEX_NORMAL = "vn";
    private static final String VERTEX = "v";
    private static final String FACE = "f";
    private static final String LOAD_MTL = "mtllib";
    private static final String SPECULAR_COEFICIENT = "Ns";
    private static final String D = "d";
    private static final String KS = "Ks";
    private static final String KE = "Ke";
    private static final String KD = "Kd";
    private static final String KA = "Ka";
    private static final String NEW_MTL = "newmtl";

    private static final String MAP_KD = "map_Kd";
    private static final String MAP_KA = "map_Ka";
    private static final String MAP_KS = "map_Ks";
    private static final String MAP = "map";


    public static Shape load(final InputStream inputStream, final FileLoader fileLoader) {

        final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        final Shape shape;
        try {
            shape = parse(reader, fileLoader);

        } catch (IOException e) {
            // Any IOException from the OBJ, the MTL or a texture stream ends as null. Runtime
            // failures such as a bad face index still propagate.
            return null;
        } finally {
            // Closing the BufferedReader also closes the caller's stream, and a close failure is
            // dropped so it cannot replace the parsed result.
            try {
                reader.close();
            } catch (final IOException ignored) {
            }
        }
        return shape;
    }

    public static Shape parse(BufferedReader reader, final FileLoader fileLoader) throws IOException {

        // Holds material name mapped to Material, filled by loadMTL, plus a "default" entry
        // created on demand.
        final ConcurrentHashMap<String, Material> materialMap = new ConcurrentHashMap<String, Material>();

        // Each list is flat, and the parser expects exactly three numbers per v line; a fourth
        // value would shift every later vertex.
        final List<Float> vertices = new ArrayList<Float>();
        final List<Float> textures = new ArrayList<Float>();
        final List<Float> normals = new ArrayList<Float>();
        final List<Face> faces = new ArrayList<Face>();

        // Name chosen by the latest usemtl line, null until one is seen.
        String material = null;

        String line;
        while ((line = reader.readLine()) != null) {
            line = line.trim();
            // The vn and vt tests must come before the v test, since both also start with "v".
            // Comments and unknown keywords fall through every branch and are ignored.
            if (line.startsWith(VERTEX_NORMAL)) {
                normals.addAll(parseFloat(line));

            } else if (line.startsWith(VERTEX_TEXTURE)) {
                textures.addAll(parseFloat(line));

            } else if (line.startsWith(VERTEX)) {
                vertices.addAll(parseFloat(line));

            } else if (line.startsWith(FACE)) {
                // A face seen before any usemtl, or naming a material the MTL did not define, gets
                // the "default" material instead.
                if (material == null) {
                    if (!materialMap.containsKey("default"))
                        materialMap.put("default", Material.def());
                    material = "default";
                }
                if (!materialMap.containsKey(material)) {
                    if (!materialMap.containsKey("default"))
                        materialMap.put("default", Material.def());
                    material = "default";
                }
                faces.add(parseFace(line, materialMap.get(material)));

            } else if (line.startsWith(LOAD_MTL)) {
                loadMTL(line, materialMap, fileLoader);

            } else if (line.startsWith(USE_MTL)) {
                // Only the second token is used, and a bare "usemtl" with no name throws an
                // out-of-bounds exception.
                material = line.split("\\s+")[1];
            }

        }

        return generateShape(vertices, textures, normals, faces, materialMap);
    }

    /**
     * De-indexes the mesh: every face corner becomes its own output vertex, so shared positions
     * are duplicated and each index names one emitted corner. Normals and texture coordinates are
     * appended in the same corner order, so they line up with the vertices.
     */
    private static Shape generateShape(List<Float> vert, List<Float> text, List<Float> normals, List<Face> faces, ConcurrentHashMap<String, Material> materials) {

        final Shape shape = new Shape();

        List<Float> newVert = new ArrayList<Float>();
        List<Float> newNorm = new ArrayList<Float>();
        List<Integer> newInd = new ArrayList<Integer>();
        List<Float> newText = new ArrayList<Float>();
        for (int f = 0; f < faces.size(); f++) {

            // Each corner stores three floats, so the array length over 3 is the corner count.
            if (faces.get(f).getArray().length / 3 != 3) {
                // polygon with other than three corners: triangulate as a fan
                int cornerCount = faces.get(f).getArray().length / 3;
                List<Integer> local = new ArrayList<Integer>();
                for (int i = 0; i < faces.get(f).getArray().length; i += 3) {
                    // OBJ indices are 1-based and positive here: index k covers floats 3k-3 to 3k,
                    // so k=2 takes floats 3, 4 and 5.
                    List<Float> vertex = vert.subList((int) faces.get(f).getArray()[i] * 3 - 3, (int) faces.get(f).getArray()[i] * 3 );
                    newVert.addAll(vertex);
                    if (faces.get(f).getArray()[i + 2] != -1)
                        newNorm.addAll(normals.subList((int) faces.get(f).getArray()[i + 2] * 3 - 3, (int) faces.get(f).getArray()[i + 2] * 3 ));
                    if (faces.get(f).getArray()[i + 1] != -1)
                        newText.addAll(text.subList((int) faces.get(f).getArray()[i + 1] * 2 - 2, (int) faces.get(f).getArray()[i + 1] * 2 ));
                    // Records where this corner landed in the output: once 5 corners are emitted,
                    // newVert has 15 floats and this gives 4.
                    local.add(newVert.size() / 3 - 1);
                }
                // Corners a, b, c, d of a quad give triangles (a,b,c) and (a,c,d). A face with
                // fewer than three corners emits vertices but no triangles.
                for (int i = 1; i < cornerCount-1; i ++) {
                    newInd.add(local.get(0));
                    newInd.add(local.get(i));
                    newInd.add(local.get(i+1));
                }
            } else {
                for (int i = 0; i < faces.get(f).getArray().length; i += 3) {
                    List<Float> vertex = vert.subList((int) faces.get(f).getArray()[i] * 3 - 3, (int) faces.get(f).getArray()[i] * 3 );
                    newVert.addAll(vertex);
                    if (faces.get(f).getArray()[i + 2] != -1)
                        newNorm.addAll(normals.subList((int) faces.get(f).getArray()[i + 2] * 3 - 3, (int) faces.get(f).getArray()[i + 2] * 3 ));
                    else if (normals != null && !normals.isEmpty())
                        newNorm.addAll(normals.subList((int) faces.get(f).getArray()[i] * 3 - 3, (int) faces.get(f).getArray()[i] * 3 ));
                    if (faces.get(f).getArray()[i + 1] != -1) {
                        newText.addAll(text.subList((int) faces.get(f).getArray()[i + 1] * 2 - 2, (int) faces.get(f).getArray()[i + 1] * 2 ));
                    }
                    // Three consecutive indices form one triangle.
                    newInd.add(newVert.size() / 3 - 1);
                }

            }
        }

        // The vertex array holds three floats for each face corner across all faces.
        shape.setVertices(ArrayUtils.toFloatArray(newVert));


        shape.setIndices(ArrayUtils.toIntArray(newInd));

        // Normals and texture coordinates are set only if some corner had them, and they match the
        // vertex count only when every corner carries one.
        if (!newNorm.isEmpty())
            shape.setNormals(ArrayUtils.toFloatArray(newNorm));

        if(!newText.isEmpty())
            shape.setTextureCoordinates(ArrayUtils.toFloatArray(newText));

        // A shape has one material: the first face's, so one that the MTL defines but no face
        // uses is not taken.
        if (!faces.isEmpty())
            shape.setMaterial(faces.get(0).getMaterial());


        return shape;
    }

    private static boolean existsVertex(List vertices, List source, List normals, List normalSource, List texCoord, List texCoordSource, Face f ) {

        List vertex = source.subList((int) f.getArray()[0] * 3  - 3, (int) f.getArray()[0] * 3  );
        if (contains(vertices, vertex, 3)) {
            if (f.getArray()[1] != -1) {
                List normal = normalSource.subList((int) f.getArray()[1] * 3  - 3, (int) f.getArray()[1] * 3 );
                if (!contains(normals, normal, 3))
                    return false;
            }
            if (f.getArray()[2] != -1) {
                List texCoord2 = texCoordSource.subList((int) f.getArray()[2] * 3  - 3, (int) f.getArray()[2] * 3 );
                if (!contains(texCoord, texCoord2, 2))
                    return false;
            }
            return true;
        }
        return false;
    }

    private static boolean contains (List list, List sub, int jump){
        boolean contains = false;
        for (int i = 0; i < list.size(); i+= jump) {
            if (sub.equals(list.subList(i,i+jump)))
                contains = true;
        }
        return contains;
    }

    private static int indexOf(List list, List sub) {

        for (int i = 0; i < list.size(); i++) {
            if (list.subList(i, i + sub.size()).equals(sub))
                return i;
        }
        return -1;
    }

    /**
     * Keeps every whitespace-separated token that parses as a float, which drops the keyword
     * itself: "vt 0.5 1" gives [0.5, 1.0].
     */
    private static List<Float> parseFloat(String line) {
        String[] tmp = line.split("\\s+");
        ArrayList<Float> floats = new ArrayList<Float>();
        for (String f : tmp) {
            try {
                floats.add(Float.parseFloat(f));
            } catch (NumberFormatException ex) {
                //ignore
            }
        }
        return floats;
    }

    /**
     * Each corner becomes vertex, texture and normal index, with -1 for any one missing. So "f
     * 1/2/3 4//6 7" yields 1,2,3, 4,-1,6, 7,-1,-1.
     */
    private static Face parseFace(String line, Material material) {

        List<Float> data = new ArrayList<Float>();
        String[] tmp = line.split("\\s+");
        for (int i = 1; i < tmp.length; i++) {
            String[] ndata = tmp[i].split("/");
            for (String f : ndata) {
                // An empty field between slashes, as in "4//6", marks a missing texture index.
                if (f.equals("")) {
                    data.add(-1f);
                } else {
                    // A non-numeric field throws NumberFormatException, which parse does not
                    // catch.
                    data.add(Float.parseFloat(f));
                }
            }
            // Pads to three entries because split drops trailing empty strings: "7//" gives just
            // ["7"] and gets two -1 values.
            for (int j = 0; j < 3 - ndata.length; j++)
                data.add(-1f);
        }
        return new Face(material, ArrayUtils.toFloatArray(data));
    }

    /**
     * Opens the file named by the second token of the mtllib line. Each material is stored only
     * once the next newmtl starts or the file ends, keyed by its tag. A later material with the
     * same name replaces the earlier one.
     */
    private static void loadMTL(String line, ConcurrentHashMap<String, Material> materialMap, FileLoader fileLoader) throws IOException {
        String requestedFile = line.split("\\s+")[1];

        final BufferedReader reader = new BufferedReader(new InputStreamReader(fileLoader.load(requestedFile)));
        Material material = null;
        String tmp = null;
        String[] vals = null;
        String mapFile = null;
        String rawLine = null;
        while ((rawLine = reader.readLine()) != null) {
            tmp = rawLine.trim();
            try {
                if (tmp.startsWith(NEW_MTL)) {

                    if (material != null)
                        materialMap.put(material.getTag(), material);
                    material = new Material(tmp.split("\\s+")[1].trim());
                }
                // Property lines before the first newmtl have no material to go to and are
                // skipped.
                if (material == null)
                    continue;

                if (tmp.startsWith(KA)) {
                    vals = tmp.split("\\s+");
                    // Each colour line needs three numbers; fewer throw an out-of-bounds exception
                    // that this catch does not cover.
                    material.setKA(new float[]{Float.parseFloat(vals[1]), Float.parseFloat(vals[2]), Float.parseFloat(vals[3])});

                } else if (tmp.startsWith(KD)) {
                    vals = tmp.split("\\s+");
                    material.setKD(new float[]{Float.parseFloat(vals[1]), Float.parseFloat(vals[2]), Float.parseFloat(vals[3])});

                } else if (tmp.startsWith(KS)) {
                    vals = tmp.split("\\s+");
                    material.setKS(new float[]{Float.parseFloat(vals[1]), Float.parseFloat(vals[2]), Float.parseFloat(vals[3])});

                } else if (tmp.startsWith(KE)) {
                    vals = tmp.split("\\s+");
                    material.setKE(new float[]{Float.parseFloat(vals[1]), Float.parseFloat(vals[2]), Float.parseFloat(vals[3])});

                } else if (tmp.startsWith(D)) {
                    // The d line is the MTL dissolve (opacity) value.
                    material.setD(Float.parseFloat(tmp.split("\\s+")[1]));

                } else if (tmp.startsWith(SPECULAR_COEFICIENT)) {
                    vals = tmp.split("\\s+");
                    // The Ns exponent is stored as the material's shininess.
                    material.setShininess(Float.parseFloat(vals[1]));
                }
                else if (tmp.startsWith(MAP_KD)) {
                    // Only the diffuse map is the texture; bump, specular and alpha maps are not.
                    mapFile = tmp.split("\\s+")[1].trim();

                    BufferedImage im;
                    // The image stream is closed on exit, and an IOException here leaves loadMTL
                    // and makes load return null.
                    try (InputStream in = fileLoader.load(mapFile)) {
                        im = ImageIO.read(in);
                    }
                    // ImageIO keeps BGR/ABGR bytes; GL is handed RGBA.
                    GFXImage img = GFXImage.fromBufferedImage(im);
                    material.loadTexture(img);
                }
            } catch (NullPointerException ex) {
                //ignore malformed line
            } catch (NumberFormatException ex) {
                //ignore malformed number
            }
        }
        if(material!=null)
            materialMap.put(material.getTag(), material);
        reader.close();
    }
}
