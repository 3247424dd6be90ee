package com.cynorix.arneocv.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads images off the calling thread.
 */
public class Utils {
    public interface LoadImageListener {
        /**
         * Called on the loading thread with the decoded image, or null when the file cannot be
         * decoded.
         */
        void imageLoaded(Bitmap bitmap);
    }

    public static void loadImageAsync(final String path, final LoadImageListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                listener.imageLoaded(BitmapFactory.decodeFile(path));
            }
        }).start();
    }
}
