/*
 * Fragment counterpart of GFXActivity. It inflates a layout holding a GFXView, creates the engine
 * with itself as EngineListener, and installs it as the renderer after the config chooser. When
 * the view is destroyed it detaches the GL view from the layout and resets every shape in the
 * engine's scene. Subclasses supply the EngineListener methods.
 */
package com.cynorix.gfxlite_android.ui;

import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.cynorix.gfxlite.engine.EngineListener;
import com.cynorix.gfxlite.engine.OnTouchListener;
import com.cynorix.gfxlite.shapes.Shape;
import com.cynorix.gfxlite_android.R;
import com.cynorix.gfxlite_android.engine.GFXEngineAndroid;
import com.cynorix.gfxlite_android.engine.MyConfigChooser;

public abstract class GFXFragment extends Fragment implements EngineListener{

    protected GFXEngineAndroid mEngine;
    protected GFXView mGFXView;
    protected FrameLayout mLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        super.onCreateView(inflater, parent, savedInstanceState);
        // attachToRoot is false because the fragment's container adds the returned view itself.
        mLayout = (FrameLayout) inflater.inflate(R.layout.gfx_fragment, parent, false);
        mGFXView = mLayout.findViewById(R.id.gfx_surface);
        mEngine = new GFXEngineAndroid(getActivity().getApplicationContext(), true);
        mEngine.setEngineListener(this);
        // The chooser must be set before setRenderer, as GLSurfaceView requires.
        mGFXView.setEGLConfigChooser(new MyConfigChooser());
        mGFXView.setRenderer(mEngine);
        return mLayout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mLayout != null)
            mLayout.removeView(mGFXView);
        // Skipped when no scene was set; otherwise each shape is reset once per view teardown.
        if (mEngine.getScene() != null) {
            for(Shape shape: mEngine.getScene().getShapes())
                shape.reset();
        }
    }

    public GLSurfaceView getGFXView(){
        return mGFXView;
    }

    public void addTouchListener(OnTouchListener listener){
        mEngine.addOnTouchListener(listener);
    }
}
