/*
 * Draws and animates an ordered list of child shapes as one unit, and keeps a separate list of HUD
 * overlays that are animated here but not drawn. Drawing pushes the group's position, angles and
 * scale onto each child other than physics shapes, draws it, then puts the child's own transform
 * back, so children keep their stored transform between frames. Both lists are copy-on-write, so
 * the loops in draw and animate walk a snapshot and children may be added or removed during a
 * pass.
 */
package com.cynorix.gfxlite.shapes;

import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.shapes.hud.Hud;
import com.cynorix.gfxlite.shapes.physic.AbstractPhysicShape;
import com.cynorix.gfxlite.utils.MatrixUtils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.vecmath.Vector4f;

public class Group extends Shape {

    /**
     * Child shapes in insertion order; getShapes returns this live list, so edits made through it
     * change the group directly.
     */
    private final CopyOnWriteArrayList<Shape> mChildren = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<Hud> mHuds = new CopyOnWriteArrayList<>();

    @Override
    public void draw(GFXState state) {
        GFXState.checkGlError("startDrawGroup");
        // Counts children only to label each GL error check, so a failure names the 1-based child
        // position.
        int i = 0;
        for (Shape shape : mChildren) {
            i++;
            GFXState.checkGlError("iteDrawGroup " + String.valueOf(i));
            // The group's transform is applied only when it has one (a position, a turn or a
            // scale). Physics shapes are always drawn with their own transform.
            if (!getModelMatrix().equals(MatrixUtils.getIdentity()) && !(shape instanceof AbstractPhysicShape)) {
                // Locks the child on the same monitor getBoundingBox uses, so that method can't
                // run while the child holds the group-shifted transform; the set-up and restore
                // steps below must stay paired.
                synchronized (shape) {
                    float[] oldPos = shape.getPosition();
                    Vector4f res;
                    // The position is mapped as a point with w = 1, so the translation part of the
                    // group's matrix is applied as well as its rotation and scale.
                    MatrixUtils.multiplyMV(getModelMatrix(), res = new Vector4f(oldPos[0], oldPos[1], oldPos[2], 1f));
                    float[] newPos = new float[]{res.x, res.y, res.z};
                    shape.translateTo(newPos);
                    float[] oldAngle = new float[]{shape.getXAngle(), shape.getYAngle(), shape.getZAngle()};
                    shape.rotateTo(oldAngle[0] + getXAngle(), oldAngle[1] + getYAngle(), oldAngle[2] + getZAngle());
                    // Undone after drawing by scaling with the reciprocal of each axis of the
                    // group's scale.
                    shape.scale(getScale());

                    shape.draw(state);

                    // Puts back the saved angles and position so the child's stored transform is
                    // the same as before this frame.
                    shape.rotateTo(oldAngle[0], oldAngle[1], oldAngle[2]);
                    shape.translateTo(oldPos);
                    shape.scale(1f / getScale()[0], 1f / getScale()[1], 1f / getScale()[2]);
                }
            } else {
                shape.draw(state);
            }
            GFXState.checkGlError("endDrawGroup " + String.valueOf(i));
        }
        GFXState.checkGlError("endDrawGroup");
    }

    public void add(int index, Shape element) {
        mChildren.add(index, element);
    }

    public boolean add(Shape element) {
        return mChildren.add(element);
    }

    public void clear() {
        mChildren.clear();
    }

    public Shape get(int index) {
        return mChildren.get(index);
    }

    public Shape remove(int index) {
        return mChildren.remove(index);
    }

    public boolean remove(Shape element) {
        return mChildren.remove(element);
    }

    public int size() {
        return mChildren.size();
    }

    public List<Shape> getShapes() {
        return mChildren;
    }

    public List<Hud> getHuds() {
        return mHuds;
    }

    public boolean add(Hud hud) {
        return mHuds.add(hud);
    }

    public boolean remove(Hud hud) {
        return mHuds.remove(hud);
    }

    @Override
    public void animate(GFXState gfxState) {
        // Animates the group itself first, then each child and each HUD in list order.
        super.animate(gfxState);
        for (Shape shape : getShapes()) shape.animate(gfxState);
        for (Hud hud : getHuds()) hud.animate(gfxState);
    }
}
