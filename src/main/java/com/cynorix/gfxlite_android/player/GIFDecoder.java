package com.cynorix.gfxlite_android.player;

import android.graphics.Bitmap;

import java.io.InputStream;

public class GIFDecoder {
    public int read(InputStream is) {
        return 0;
    }

    public int getFrameCount() {
        return 0;
    }

    public Bitmap getFrame(int n) {
        return null;
    }

    public int getDelay(int n) {
        return 0;
    }
}
