/*
 * The host's side of a run of Foodpix under Robolectric, started by Launcher: the user, who opens
 * the app and grants the permissions it asks for; the camera, which shows an image file to the
 * app as preview frames; and the display, whose screens go to PNG files (Display). It prints each
 * screen the app reaches and what the scan screen shows. Settings (system properties):
 * foodpix.server (the Firebase stand-in's folder), foodpix.camera (the image file),
 * foodpix.seconds (how long to run), foodpix.screens (the folder for the PNG files).
 */
package com.cynorix.foodpix;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.cynorix.foodpix.presentation.LoadingActivity;
import com.cynorix.foodpix.presentation.ScanActivity;
import com.cynorix.host.CameraDeviceShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.PrintStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppRun {
    /** What the run reports goes here; what the app itself prints goes to standard error. */
    private final PrintStream report = System.out;
    private final File screens = new File(System.getProperty("foodpix.screens", "target/screens"));
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private Activity current;
    private String shown = "";
    private int screen;

    @Test
    public void run() throws Exception {
        System.setOut(System.err);
        String camera = System.getProperty("foodpix.camera");
        long end = System.currentTimeMillis() + 1000 * Long.getLong("foodpix.seconds", 20);
        report.println("Server: " + System.getProperty("foodpix.server") + ", camera: " + camera);
        open(Robolectric.buildActivity(LoadingActivity.class));
        while (System.currentTimeMillis() < end) {
            Intent next = shadowOf(current).getNextStartedActivity();
            ShadowActivity.PermissionsRequest asked = shadowOf(current).getLastRequestedPermission();
            if (next != null && next.getComponent() == null && asked != null) {
                // The system's permission screen: the user grants what is asked.
                report.println("Permissions asked and granted: " + String.join(", ", asked.requestedPermissions));
                shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked.requestedPermissions);
            } else if (next != null && next.getComponent() != null) {
                open(Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next));
            }
            if (current instanceof ScanActivity)
                CameraDeviceShadow.feed(camera);
            report();
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        report();
        Display.write(current, screens, String.format("%02d-end", ++screen));
        for (int i = opened.size() - 1; i >= 0; i--)
            opened.get(i).pause().stop().destroy();
        report.println("Screens written to " + screens.getAbsolutePath());
    }

    private void open(ActivityController<? extends Activity> controller) throws Exception {
        if (current != null)
            opened.get(opened.size() - 1).pause().stop();
        opened.add(controller);
        current = controller.setup().get();
        report.println("Screen: " + current.getClass().getSimpleName());
        shadowOf(Looper.getMainLooper()).idle();
        Display.write(current, screens, String.format("%02d-%s", ++screen, current.getClass().getSimpleName()));
    }

    /** Prints what the scan screen shows whenever it changes, and writes that screen. */
    private void report() throws Exception {
        if (!(current instanceof ScanActivity))
            return;
        String now = "Showing: " + text(R.id.product_name);
        if (visible(R.id.priceLabel))
            now += ", price " + text(R.id.priceLabel);
        if (!text(R.id.restaurant_name).isEmpty())
            now += ", restaurant " + text(R.id.restaurant_name);
        TextView title = ((AppCompatActivity) current).getSupportActionBar().getCustomView().findViewById(R.id.actionbar_title);
        if (title.getText().length() > 0)
            now += " (" + title.getText() + ")";
        if (!now.equals(shown)) {
            report.println(shown = now);
            Display.write(current, screens, String.format("%02d-%s", ++screen, current.getClass().getSimpleName()));
        }
    }

    private String text(int id) {
        return ((TextView) current.findViewById(id)).getText().toString();
    }

    private boolean visible(int id) {
        return current.findViewById(id).getVisibility() == View.VISIBLE;
    }
}
