/*
 * Stand-in for the device's display: writes what an activity's window shows as a PNG file, as a
 * screenshot would. Robolectric lays the views out but draws no pixels, so this paints the laid-out
 * view tree itself, plainly: each visible view's background colour, the bitmap of an ImageView and
 * the text of a TextView, in their places. GL and camera surfaces have no content on this host and
 * show black.
 */
package com.cynorix.foodpix;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

class Display {
    static File write(Activity activity, File folder, String name) throws IOException {
        View screen = activity.getWindow().getDecorView();
        BufferedImage image = new BufferedImage(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setColor(Color.BLACK);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        paint(screen, 0, 0, g);
        g.dispose();
        folder.mkdirs();
        File file = new File(folder, name + ".png");
        ImageIO.write(image, "png", file);
        return file;
    }

    private static void paint(View view, int x, int y, Graphics2D g) {
        if (view.getVisibility() != View.VISIBLE || view.getAlpha() == 0)
            return;
        x += view.getLeft();
        y += view.getTop();
        int w = view.getWidth(), h = view.getHeight();
        Integer background = colour(view.getBackground(), view.getDrawableState());
        if (background != null) {
            g.setColor(new Color(background, true));
            g.fillRect(x, y, w, h);
        }
        if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            g.drawImage(awt(bitmap), x, y, w, h, null);
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            TextView text = (TextView) view;
            g.setColor(new Color(text.getCurrentTextColor(), true));
            g.setFont(new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(8, Math.round(text.getTextSize()))));
            int width = g.getFontMetrics().stringWidth(text.getText().toString());
            int left = (text.getGravity() & 0x07) == 0x01 ? x + (w - width) / 2 : x + text.getPaddingLeft();
            g.drawString(text.getText().toString(), left, y + (h + g.getFontMetrics().getAscent()) / 2);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
                paint(group.getChildAt(i), x - view.getScrollX(), y - view.getScrollY(), g);
        }
    }

    /** The colour a plain background shows in the view's state, or null for none. */
    private static Integer colour(Drawable drawable, int[] state) {
        if (drawable == null)
            return null;
        drawable.setState(state);
        drawable = drawable.getCurrent();
        if (drawable instanceof ColorDrawable)
            return ((ColorDrawable) drawable).getColor();
        if (drawable instanceof GradientDrawable) {
            ColorStateList colours = ((GradientDrawable) drawable).getColor();
            return colours == null ? null : colours.getColorForState(state, colours.getDefaultColor());
        }
        return null;
    }

    private static BufferedImage awt(Bitmap bitmap) {
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] argb = new int[w * h];
        bitmap.getPixels(argb, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        image.setRGB(0, 0, w, h, argb, 0, w);
        return image;
    }
}
