package com.cynorix.gfxlite;

import com.cynorix.gfxlite.color.RGBA;
import com.cynorix.gfxlite.engine.GFXEngine;
import com.cynorix.gfxlite.engine.GFXState;
import com.cynorix.gfxlite.engine.GL;
import com.cynorix.gfxlite.engine.GLInterface;
import com.cynorix.gfxlite.lights.Light;
import com.cynorix.gfxlite.lights.LightSource;
import com.cynorix.gfxlite.lights.LightType;
import com.cynorix.gfxlite.shapes.Group;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * A GLInterface handed to GL.setGL that records every call (name and arguments) and answers like
 * a working context: new names for glCreate and glGenTextures, no errors, every handle valid.
 */
public class RecordingGL {
    public final List<Object[]> calls = new ArrayList<>();
    private int names = 1;

    public static RecordingGL install() {
        RecordingGL gl = new RecordingGL();
        GL.setGL((GLInterface) Proxy.newProxyInstance(GLInterface.class.getClassLoader(),
                new Class<?>[]{GLInterface.class}, (proxy, m, args) -> {
                    gl.calls.add(new Object[]{m.getName(), args});
                    if (m.getName().equals("glGenTextures")) ((int[]) args[1])[0] = gl.names++;
                    if (m.getReturnType() == boolean.class) return true;
                    if (m.getReturnType() == int.class) return m.getName().startsWith("glCreate") ? gl.names++ : 0;
                    return null;
                }));
        return gl;
    }

    /** Arguments of each recorded call of the given name, in order. */
    public List<Object[]> args(String name) {
        List<Object[]> ret = new ArrayList<>();
        for (Object[] c : calls) if (c[0].equals(name)) ret.add((Object[]) c[1]);
        return ret;
    }

    /** An engine with an empty scene and one white light, its surface created at w x h, fovy 45. */
    public static GFXEngine engine(int w, int h) {
        GFXEngine e = new GFXEngine(true) {{
            mState = new GFXState(this) {
                @Override
                public int loadShader(String shader) {
                    return 1;
                }
            };
        }};
        e.addLight(new Light(LightType.DIFFUSE, 0, 0, 0, LightSource.POSITIONAL, RGBA.white));
        e.setScene(new Group());
        e.setMaximumFPS(0);
        e.onSurfaceCreated();
        e.onSurfaceChanged(w, h, 45);
        return e;
    }
}
