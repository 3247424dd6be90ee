/*
 * Runs the startup screen, which animates three loading dots, waits for a network connection, the
 * runtime permissions and the storage service, and then opens ScanActivity. A Timer calls
 * startFoodpix every 2500 ms until a connection is found. That run cancels the timer and blocks
 * its own thread while it polls the permissions and waits for the service to exist. It then hands
 * off to a listener thread that waits until the screen is on and the activity is resumed. The
 * lifecycle callbacks write each state into ActivityStatus, and the polling loops read it back to
 * stop once the activity is destroyed.
 */
package com.cynorix.foodpix.presentation;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ContextThemeWrapper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.cynorix.foodpix.R;
import com.cynorix.foodpix.services.FirebaseService;
import com.cynorix.foodpix.services.StorageService;

import java.util.Timer;
import java.util.TimerTask;

public class LoadingActivity extends AppCompatActivity {

    private String TAG = "LoadingActivity";

    /**
     * The three dots that increaseLoadCount shows one at a time on the UI thread.
     */
    private ImageView loadingCircle1;
    private ImageView loadingCircle2;
    private ImageView loadingCircle3;

    private FirebaseService fs;
    /**
     * Assigned on the UI thread from startFoodpix. The timer thread spins until it is non-null
     * before it calls syncClassifier.
     */
    private StorageService ss;

    /**
     * internetTimer drives startFoodpix and is nulled once a connection is found. timer drives the
     * dot animation. onDestroy cancels both.
     */
    Timer internetTimer;
    TimerTask checkInternetTask;
    Timer timer;

    // Set when the user denies a permission, so startFoodpix stops waiting for it.
    private volatile boolean permissionsDenied = false;

    /**
     * Requested together in onCreate with request code 1, and polled one by one in startFoodpix.
     */
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.INTERNET
    };

    // the loadCount is used for animating the 3 loading circles
    private int loadCount = 0;

    /**
     * Each 250 ms tick moves one step through a four-step cycle, so a full cycle takes one second.
     * At 0 ms all dots are hidden and loadCount becomes 1. At 250, 500 and 750 ms dots 1, 2 and 3
     * appear. At 1000 ms loadCount has wrapped back to 0 and all are hidden again.
     */
    private void increaseLoadCount() {
        switch (loadCount) {
            case 0:
                loadingCircle1.setVisibility(View.INVISIBLE);
                loadingCircle2.setVisibility(View.INVISIBLE);
                loadingCircle3.setVisibility(View.INVISIBLE);
                break;
            case 1:
                loadingCircle1.setVisibility(View.VISIBLE);
                break;
            case 2:
                loadingCircle2.setVisibility(View.VISIBLE);
                break;
            case 3:
                loadingCircle3.setVisibility(View.VISIBLE);
                break;
        }

        loadCount = loadCount == 3 ? 0 : loadCount + 1;
    }

    // Checks if a connection is available
    private boolean networkConnectionOK() {
        // False when there is no active network at all, which getActiveNetworkInfo reports as
        // null.
        boolean ok = false;

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();

        if (networkInfo != null) {
            ok = networkInfo.isConnectedOrConnecting();
        }

        return ok;
    }

    /**
     * Used for network, permission and loading errors. Its only button, Retry, restarts this
     * activity in a fresh task, so the whole startup runs again from onCreate.
     */
    private void showAlertDialog(String title, String body) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppTheme));

        builder.setTitle(title)
                .setMessage(body)
                .setPositiveButton(R.string.retry,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Intent intent = new Intent(LoadingActivity.this, LoadingActivity.class);
                                // CLEAR_TASK drops the current instance, whose onDestroy then
                                // stops its timers and pending loops.
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(intent);
                            }
                        })
                .show();
    }

    /**
     * Runs on internetTimer's thread. With no connection it returns at once and waits for the next
     * tick 2500 ms later. With one, it does all the loading on that thread.
     */
    private synchronized void startFoodpix() {
        if (networkConnectionOK()) {
            // If there is an internet connection we should stop the internetTimer
            Log.i(TAG, "Starting loading");
            // Timer.cancel does not interrupt the task that is already running, so this run goes
            // on while no later run is scheduled.
            checkInternetTask.cancel();
            internetTimer.cancel();
            internetTimer = null;


            // The services are created on the main thread. The loop below waits for this post to
            // finish.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    fs = FirebaseService.get(LoadingActivity.this);
                    ss = StorageService.getInstance(LoadingActivity.this);
                }
            });

            // We must make sure that all permissions are granted by the user, including the fact that
            // services are initialized...

            for (String s : permissions) {
                // Polls every 100 ms until each permission has been granted through the request
                // made in onCreate, or stops when the user has denied one or the activity is gone.
                while (ActivityCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
                    if (permissionsDenied || ActivityStatus.getState(this) == ActivityStatus.STATES.DESTROYED)
                        return;
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        Log.w(TAG, e.getMessage(), e);
                    }
                }
            }

            // Waits for the runnable posted above to assign ss.
            while (ss == null) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    Log.w(TAG, e.getMessage(), e);
                }
            }

            // The result is only acted on once onFinish reports, whatever the outcome.
            ss.syncClassifier(new StorageService.BooleanStatusListener() {
                @Override
                public void onFinish(final boolean success) {
                    // A new thread keeps the 100 ms wait loop off whichever thread delivers
                    // onFinish.
                    new Thread() {
                        @Override
                        public void run() {
                            PowerManager powerManager = (PowerManager) getSystemService(
                                    Context.POWER_SERVICE);

                            // The next screen is launched only while the screen is on and this
                            // activity is resumed. RUNNING is set in onResume. A destroyed
                            // activity stops waiting.
                            while (!powerManager.isScreenOn() || ActivityStatus.getState(LoadingActivity.this) != ActivityStatus.STATES.RUNNING) {
                                if (ActivityStatus.getState(LoadingActivity.this) == ActivityStatus.STATES.DESTROYED)
                                    return;
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    Log.w(TAG, e.getMessage(), e);
                                }
                            }


                            // Starting an activity or showing a dialog has to happen on the UI
                            // thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // On success the task is cleared, so Back cannot return to
                                    // this screen. On failure the dialog's Retry reruns the whole
                                    // load.
                                    if (success) {
                                        Log.i(TAG, "Loading finished, launching next activity");
                                        Intent intent = new Intent(LoadingActivity.this, ScanActivity.class);
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                        startActivity(intent);
                                    } else {
                                        showAlertDialog(getString(R.string.loading_error), getString(R.string.loading_error_body));
                                    }
                                }
                            });
                        }
                    }.start();


                }
            });
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // hide the navigation bar and status bar
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.activity_loading);

        // Request code 1 is the one passed to requestPermissions below.
        validateRequestPermissionsRequestCode(1);

        loadingCircle1 = findViewById(R.id.loading_circle_1);
        loadingCircle2 = findViewById(R.id.loading_circle_2);
        loadingCircle3 = findViewById(R.id.loading_circle_3);

        timer = new Timer();
        TimerTask increaseLoadCountTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        increaseLoadCount();
                    }
                });
            }
        };

        // Runs with no initial delay, then every 250 ms, posting each tick to the UI thread.
        timer.scheduleAtFixedRate(increaseLoadCountTask, 0, 250);

        // Only warns the user; the timer below keeps retrying, and a later successful check still
        // proceeds.
        if (!networkConnectionOK()) {
            showAlertDialog(getString(R.string.loading_error), getString(R.string.network_msg));
        }

        internetTimer = new Timer();
        checkInternetTask = new TimerTask() {
            @Override
            public void run() {
                startFoodpix();
            }
        };

        // Checks for a connection immediately, then every 2500 ms, until startFoodpix or onDestroy
        // cancels the timer.
        internetTimer.scheduleAtFixedRate(checkInternetTask, 0, 2500);

        // One request covers the whole array, so the loop stops at the first permission that is
        // missing.
        for (String s : permissions) {
            if (ActivityCompat.checkSelfPermission(this, s) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, permissions, 1);
                break;
            }
        }


        // Set after both timers start. Until then, getState returns null, which the loops treat as
        // neither RUNNING nor DESTROYED.
        ActivityStatus.setState(this, ActivityStatus.STATES.CREATED);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first denial sets the flag and shows the dialog. An empty grantResults sets
        // nothing, and startFoodpix keeps polling.
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                // Loading cannot go on without them; Retry asks for them again.
                permissionsDenied = true;
                showAlertDialog(getString(R.string.loading_error), getString(R.string.permission_msg));
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both timers hold this activity; startFoodpix may have cancelled and cleared
        // internetTimer already.
        timer.cancel();
        // Read once into a local, because startFoodpix may null the field on the timer thread
        // between the check and the call.
        Timer t = internetTimer;
        if (t != null)
            t.cancel();
        ActivityStatus.setState(this, ActivityStatus.STATES.DESTROYED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ActivityStatus.setState(this, ActivityStatus.STATES.PAUSED);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // RUNNING is the state the launch thread in startFoodpix waits for before opening the next
        // screen.
        ActivityStatus.setState(this, ActivityStatus.STATES.RUNNING);
    }

    @Override
    protected void onStop() {
        super.onStop();
        ActivityStatus.setState(this, ActivityStatus.STATES.STOPPED);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Reapplies the flags from onCreate whenever the window regains focus, so the bars hide
        // again after a dialog or another window had focus.
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }
}
