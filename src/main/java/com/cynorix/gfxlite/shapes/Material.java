/*
 * Describes a surface's ambient, diffuse, specular and emissive colours, shininess, opacity and an
 * optional texture. Each colour is stored as an RGBA array whose fourth entry mirrors the dissolve
 * value, so setD rewrites that entry in all four arrays and colour setters copy the current
 * dissolve. A texture is set up in two steps: loadTexture(image) only records the image and raises
 * a flag, and the parameterless loadTexture later creates the GL texture, which the shapes call
 * from draw when shouldLoadTexture is true. def hands out fresh copies of a shared default.
 */
package com.cynorix.gfxlite.shapes;

import com.cynorix.gfxlite.engine.GL;
import com.cynorix.gfxlite.utils.GFXImage;

import java.io.Serializable;
import java.util.Arrays;

public class Material implements Cloneable, Serializable {

    /**
     * Shared template for def(); built on first use unless setDef has replaced it.
     */
    private static Material instance;
    private String tag;
    private float[] ka, kd, ks, ke;
    private float dissolve, shininess;
    private boolean mHasTexture;
    private int[] mTextureHandler;
    private GFXImage mImage;
    protected boolean mShouldLoadTexture;

    public Material(String tag) {
        this.tag = tag;
        setKA(new float[]{0.3f, 0.3f, 0.3f});
        setKD(new float[]{0.6f, 0.6f, 0.6f});
        setKS(new float[]{0.1f, 0.1f, 0.1f});
        setShininess(2.0f);
        // setD comes last so it overwrites the alpha of the three arrays just created, which took
        // the field's initial dissolve of 0.
        setD(1.0f);
    }

    public Material(Material material) {
        // the getters return RGBA arrays, the setters take RGB
        setKA(Arrays.copyOf(material.getKA(), 3));
        setKD(Arrays.copyOf(material.getKD(), 3));
        setKS(Arrays.copyOf(material.getKS(), 3));
        // Dissolve is set after the three colours so their alpha matches the source, and before KE
        // so KE picks it up; texture state is not copied, so a copy starts without a texture.
        setD(material.dissolve);
        if (material.getKE() != null) setKE(Arrays.copyOf(material.getKE(), 3));
        this.tag = material.tag;
        setShininess(material.getShininess());
    }

    public void setKA(float[] ka) {
        if (ka.length != 3) throw new IllegalArgumentException("Array's length must be exactly 3.");
        // The fourth entry takes the current dissolve, so the alpha stays in step with setD.
        this.ka = new float[]{ka[0], ka[1], ka[2], dissolve};
    }

    public void setKA(float ka0, float ka1, float ka2) {
        this.ka = new float[]{ka0, ka1, ka2, dissolve};
    }

    public float[] getKA() {
        return this.ka;
    }

    public void setKD(float[] kd) {
        if (kd.length != 3) throw new IllegalArgumentException("Array's length must be exactly 3.");
        this.kd = new float[]{kd[0], kd[1], kd[2], dissolve};
    }

    public void setKD(float kd0, float kd1, float kd2) {
        this.kd = new float[]{kd0, kd1, kd2, dissolve};
    }

    public float[] getKD() {
        return this.kd;
    }

    public void setKS(float[] ks) {
        if (ks.length != 3) throw new IllegalArgumentException("Array's length must be exactly 3.");
        this.ks = new float[]{ks[0], ks[1], ks[2], dissolve};
    }

    public void setKS(float ks0, float ks1, float ks2) {
        this.ks = new float[]{ks0, ks1, ks2, dissolve};
    }

    public float[] getKS() {
        return this.ks;
    }

    public void setD(float d) {
        this.dissolve = d;
        // The null checks let this run before every colour exists, as in the copy constructor,
        // where KE may stay null.
        if (ka != null) this.ka[3] = d;
        if (kd != null) this.kd[3] = d;
        if (ks != null) this.ks[3] = d;
        if (ke != null) this.ke[3] = d;
    }

    public void setKE(float[] ke) {
        if (ke.length != 3) throw new IllegalArgumentException("Array's length must be exactly 3.");
        this.ke = new float[]{ke[0], ke[1], ke[2], dissolve};
    }

    public float[] getKE() {
        return this.ke;
    }

    public String getTag() {
        return this.tag;
    }

    public boolean isValid() {
        return kd != null && (ka != null & ks != null);
    }

    public void setShininess(float shininess) {
        this.shininess = shininess;
    }

    public float getShininess() {
        return this.shininess;
    }

    @Override
    public String toString() {
        return tag;
    }

    public static Material def() {
        if (instance == null) {
            instance = new Material("default");
            instance.setKA(new float[]{0.3f, 0.3f, 0.3f});
            instance.setKD(new float[]{0.6f, 0.6f, 0.6f});
            instance.setKS(new float[]{0.1f, 0.1f, 0.1f});
            instance.setShininess(2.0f);
            instance.setD(1.0f);
        }
        // Returns a new Material built from the template's RGB values rather than the template
        // itself, so callers may change it freely; shininess and dissolve are set to 2 and 1
        // whatever the template holds.
        Material ret = new Material(instance.getTag());
        ret.setKA(new float[]{instance.getKA()[0], instance.getKA()[1], instance.getKA()[2]});
        ret.setKD(new float[]{instance.getKD()[0], instance.getKD()[1], instance.getKD()[2]});
        ret.setKS(new float[]{instance.getKS()[0], instance.getKS()[1], instance.getKS()[2]});
        ret.setShininess(2.0f);
        ret.setD(1.0f);
        return ret;
    }

    public static void setDef(Material instance) {
        Material.instance = instance;
    }

    public boolean shouldLoadTexture() {
        return mShouldLoadTexture;
    }

    /**
     * No GL work happens here: a non-null image only raises the pending flag, while null clears
     * both flags and leaves any existing texture handle as it is.
     */
    public void loadTexture(GFXImage image) {
        if (image != null) {
            mShouldLoadTexture = true;
        } else {
            mHasTexture = false;
            mShouldLoadTexture = false;
        }
        mImage = image;
    }

    public void loadTexture() {
        // Reloading deletes the previous texture name first, so repeated loads don't pile up GL
        // textures.
        if (mTextureHandler != null) GL.getInstance().glDeleteTextures(1, mTextureHandler);

        mTextureHandler = new int[1];

        GL.getInstance().glGenTextures(1, mTextureHandler, 0);

        GL.getInstance().glBindTexture(GL.GL_TEXTURE_2D, mTextureHandler[0]);

        // min/mag filter: GL_NEAREST
        GL.getInstance().glTexParameteri(GL.GL_TEXTURE_2D, 10241, 9728);
        GL.getInstance().glTexParameteri(GL.GL_TEXTURE_2D, 10240, 9728);

        // wrap S/T: GL_CLAMP_TO_EDGE
        GL.getInstance().glTexParameterf(GL.GL_TEXTURE_2D, 10242, 33071.0f);
        GL.getInstance().glTexParameterf(GL.GL_TEXTURE_2D, 10243, 33071.0f);

        // Uploads the image recorded by loadTexture(image) as level 0 of the bound texture.
        GL.getInstance().glTexImage2D(GL.GL_TEXTURE_2D, 0, mImage, 0);

        mHasTexture = true;
        mShouldLoadTexture = false;

        // A texture name of 0 means glGenTextures produced no texture.
        if (mTextureHandler[0] == 0) {
            throw new RuntimeException("Error loading texture.");
        }
    }

    public int[] getTextureHandler() {
        return mTextureHandler;
    }

    public boolean hasTexture() {
        return mHasTexture;
    }

    @Override
    @SuppressWarnings("MethodDoesntCallSuperMethod")
    public Material clone() {
        // Goes through the copy constructor, so colours are copied and texture state is not.
        return new Material(this);
    }
}
