/*
 * Stand-in for the device's display: draws what an activity's window shows (its decor view) into a
 * PNG file, as a screenshot of the screen would. Needs Robolectric's native graphics, which the
 * start command turns on; GL and camera surfaces have no content under Robolectric and show empty.
 */
package com.cynorix.foodpix;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

class Display {
    static File write(Activity activity, File folder, String name) throws IOException {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
                Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        folder.mkdirs();
        File file = new File(folder, name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
