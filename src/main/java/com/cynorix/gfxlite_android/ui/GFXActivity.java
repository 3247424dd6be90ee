/*
 * Base activity that builds a rendering engine with an empty scene and one ambient light, then
 * attaches it as the renderer of the layout's GL view. The view gets a transparent pixel format
 * and media-overlay Z order, so it can sit above another surface such as a camera preview.
 * Subclasses use mEngine, mGFXView and mLayout after onCreate.
 */
package com.cynorix.gfxlite_android.ui;

import android.graphics.PixelFormat;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

import com.cynorix.gfxlite.color.RGBA;
import com.cynorix.gfxlite.lights.Light;
import com.cynorix.gfxlite.lights.LightSource;
import com.cynorix.gfxlite.lights.LightType;
import com.cynorix.gfxlite.shapes.Group;
import com.cynorix.gfxlite_android.R;
import com.cynorix.gfxlite_android.engine.GFXEngineAndroid;
import com.cynorix.gfxlite_android.engine.MyConfigChooser;

public abstract class GFXActivity extends AppCompatActivity {


    protected GFXEngineAndroid mEngine;
    protected GFXView mGFXView;
    protected FrameLayout mLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gfx_activity);

        mEngine = new GFXEngineAndroid(getApplicationContext(), true);

        mEngine.setScene(new Group());
        mEngine.addLight(new Light(LightType.AMBIENT, 5, 10, -5, LightSource.POSITIONAL, RGBA.white));

        mGFXView = findViewById(R.id.gfx_surface);
        assert mGFXView != null;

        mGFXView.getHolder().setFormat(PixelFormat.TRANSPARENT);
        // Must come before setRenderer, because GLSurfaceView rejects a config chooser once a
        // renderer is set.
        mGFXView.setEGLConfigChooser(new MyConfigChooser());
        mGFXView.setZOrderMediaOverlay(true);

        mGFXView.setRenderer(mEngine);


        mLayout = findViewById(R.id.gfx_activity_layout);
    }


}
