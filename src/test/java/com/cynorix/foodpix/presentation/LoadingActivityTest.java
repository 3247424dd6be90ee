/*
 * Drives LoadingActivity through Robolectric from its loading animation to what follows the
 * permission request. With permissions granted and a server folder written, the classifier syncs
 * and the scan screen opens, while a failed sync, denied permissions or no network each end in a
 * dialog. The controller is kept in a field so the cleanup can close a screen the test left open.
 * ScanScreen writes the server folder, turns the main looper and reads private fields.
 */
package com.cynorix.foodpix.presentation;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.cynorix.foodpix.R;
import com.cynorix.foodpix.services.StorageService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    /**
     * Compared as a set with what the activity requests, so their order does not matter.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA, Manifest.permission.INTERNET};

    @Rule
    public TemporaryFolder server = new TemporaryFolder();

    private ActivityController<LoadingActivity> controller;

    @After
    public void stop() {
        // Some tests already destroy the activity themselves, so only a live one is closed here.
        if (!controller.get().isDestroyed())
            controller.pause().stop().destroy();
    }

    private LoadingActivity open() {
        controller = Robolectric.buildActivity(LoadingActivity.class).setup();
        return controller.get();
    }

    /** The user answers the permission request with yes. */
    private void grant(LoadingActivity activity) {
        assertEquals(new HashSet<>(Arrays.asList(PERMISSIONS)),
                new HashSet<>(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)));
        // No result callback is invoked here; the grants are only recorded on the application's
        // shadow.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    @Test
    public void opensAndAnimatesItsThreeLoadingDots() throws Exception {
        LoadingActivity activity = open();
        Set<Integer> shown = new HashSet<>();
        // Polls every 50 ms, at most 30 times, and stops once all four counts from 0 to 3 have
        // been seen; each poll records how many of the three dots are visible.
        for (int i = 0; i < 30 && shown.size() < 4; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            int visible = 0;
            for (int id : new int[]{R.id.loading_circle_1, R.id.loading_circle_2, R.id.loading_circle_3})
                if (activity.findViewById(id).getVisibility() == View.VISIBLE)
                    visible++;
            shown.add(visible);
        }
        // The dots appear one by one, then all hide again.
        assertTrue(shown.toString(), shown.contains(0) && shown.contains(3));

        // A closed screen's animation stops.
        controller.pause().stop().destroy();
        // The first wait lets a tick that is already pending run out before the counter is read; a
        // counter unchanged after a further 600 ms shows that the animation stopped.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        int count = ScanScreen.field(activity, "loadCount");
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(count, (int) ScanScreen.<Integer>field(activity, "loadCount"));
    }

    @Test
    public void grantedAndOnlineItSyncsTheClassifierAndOpensTheScanScreen() throws Exception {
        ScanScreen.write(server.getRoot());
        LoadingActivity activity = open();
        grant(activity);
        ScanScreen.idleUntil(() -> started(activity) != null);
        assertEquals(ScanActivity.class.getName(), started(activity));
        // The synced classifier lands in the app's own storage directory.
        assertTrue(new File(StorageService.getPathFromFoodpixDirectoryForFile("classifier/classifier")).isFile());
    }

    @Test
    public void aFailedSyncShowsTheLoadingError() throws Exception {
        ScanScreen.write(server.getRoot());
        // Removing the classifier that write placed in the folder makes the sync fail; the assert
        // confirms that the file was there.
        assertTrue(new File(server.getRoot(), "storage/classifier/classifier").delete());
        LoadingActivity activity = open();
        grant(activity);
        ScanScreen.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.loading_error_body), message(ShadowDialog.getLatestDialog()));
    }

    @Test
    public void deniedPermissionsShowAnAlertThatOffersToRetry() throws Exception {
        LoadingActivity activity = open();
        int denied = PackageManager.PERMISSION_DENIED;
        // Answers the request directly with all three refused, instead of granting them through
        // the shadow.
        activity.onRequestPermissionsResult(1, PERMISSIONS, new int[]{denied, denied, denied});
        ScanScreen.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(activity.getString(R.string.permission_msg), message(ShadowDialog.getLatestDialog()));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button starts LoadingActivity again, which is the retry.
        assertEquals(LoadingActivity.class.getName(), started(activity));
    }

    @Test
    public void withoutNetworkAnAlertOffersToRetry() throws Exception {
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Set before the activity opens, so its network check finds none; the dialog already
        // exists right after setup, with no looper turn.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        LoadingActivity activity = open();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.network_msg), message(dialog));
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(LoadingActivity.class.getName(), started(activity));
    }

    /**
     * The class name of the first opened screen, cached so that later calls return it without
     * reading more intents.
     */
    private String opened;

    /** The screen the activity has opened, leaving out the system's permission request. */
    private String started(LoadingActivity activity) {
        // Each call consumes started intents until one has a component; each new test instance
        // starts with nothing cached.
        for (Intent intent; opened == null && (intent = shadowOf(activity).getNextStartedActivity()) != null; )
            if (intent.getComponent() != null)
                opened = intent.getComponent().getClassName();
        return opened;
    }

    /**
     * The body text of an alert dialog sits in the platform's message view.
     */
    private static String message(Dialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
