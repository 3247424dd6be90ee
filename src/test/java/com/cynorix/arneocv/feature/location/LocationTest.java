/*
 * Covers GPSManager's conversion of latitude and longitude into metres east and north of an
 * origin, RotationService and SlamFeature turning accelerometer and magnetometer readings into an
 * orientation, SlamFeature's sensor registration across pause and start, and LocationService's
 * listener across stopping and restarting GPS. Sensor events are built with Robolectric's
 * SensorEventBuilder and passed straight to onSensorChanged. Locations go through the shadow
 * LocationManager, and idling the main looper delivers them before each check. The @Before method
 * builds an ArneoCV only to load the native libraries.
 */
package com.cynorix.arneocv.feature.location;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.cynorix.arneocv.TestFrames;
import com.cynorix.arneocv.feature.slam.SlamFeature;
import com.cynorix.arneocv.feature.slam.SlamListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private final List<String> events = new ArrayList<>();

    @Before
    public void loadNatives() {
        TestFrames.arneoCV();
    }

    /**
     * Builds an event of the given sensor type and values; the timestamp is fixed at 1.
     */
    private static SensorEvent event(int type, float... values) {
        return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type)).setValues(values).setTimestamp(1).build();
    }

    @Test
    public void gpsManagerGivesMetresEastAndNorthOfTheOrigin() {
        GPSManager gps = new GPSManager();
        // Origin at latitude 40, longitude -3.
        gps.initialize(40, -3);

        // Both calls give {east, north} in metres from the origin, as the assertions read them.
        float[] north = gps.nextGPSPosition(41, -3), east = gps.getPositionInScreen(40, -2);

        assertEquals(0, north[0], 1);
        // One degree of arc on a sphere of radius 6,371 km: 6,371,000 × π / 180 ≈ 111,195 m.
        assertEquals(111195, north[1], 100);
        // A degree of longitude shrinks with the cosine of the latitude.
        assertEquals(111195 * Math.cos(Math.toRadians(40)), east[0], 100);
        assertEquals(0, east[1], 1);
    }

    @Test
    public void rotationServiceWaitsForBothAccelerometerAndMagnetometer() {
        RotationService service = new RotationService(RuntimeEnvironment.getApplication());
        service.setRotationListener(new RotationListener() {
            public void onOrientationChanged(float[] orientation) { events.add("orientation"); }
        });

        // The accelerometer alone gives no orientation.
        service.onSensorChanged(event(Sensor.TYPE_ACCELEROMETER, 0, 9.8f, 0));
        assertEquals(0, events.size());
        // The magnetometer completes the pair: exactly one orientation.
        service.onSensorChanged(event(Sensor.TYPE_MAGNETIC_FIELD, 0, 20, -40));
        assertEquals(1, events.size());
    }

    @Test
    public void slamFeatureTracksOnceItHasAnOrientation() {
        SlamFeature slam = new SlamFeature(RuntimeEnvironment.getApplication());
        final List<float[]> poses = new ArrayList<>();
        slam.addSlamListener(new SlamListener() {
            public void onNewCameraPose(float[] pose) { poses.add(pose); }
            public void onTrackingStarted() { events.add("started"); }
            public void onTrackingLost() { events.add("lost"); }
        });

        // Upright, facing north, the camera tilted up 30°: getOrientation gives a pitch of -30°.
        slam.onSensorChanged(event(Sensor.TYPE_ACCELEROMETER, 0, 8.49f, -4.9f));
        // With only the accelerometer, a frame yields neither a start nor a pose.
        slam.processFrame(TestFrames.blank(0), TestFrames.blank(0));
        assertEquals(0, events.size() + poses.size());
        slam.onSensorChanged(event(Sensor.TYPE_MAGNETIC_FIELD, 0, -44.64f, 2.68f));
        // Now both sensors have reported, so this frame starts tracking and gives one pose.
        slam.processFrame(TestFrames.blank(0), TestFrames.blank(0));

        assertEquals(Arrays.asList("started"), events);
        // A rotation only: orthonormal, no translation.
        float[] p = poses.get(0);
        // The first column has unit length, as a rotation needs.
        assertEquals(1, p[0] * p[0] + p[4] * p[4] + p[8] * p[8], 1e-4);
        assertEquals(0, Math.abs(p[3]) + Math.abs(p[7]) + Math.abs(p[11]), 0);
        assertEquals(1, p[15], 0);
        // The camera's axis, the view's second row, points 30° up.
        assertEquals(Math.sin(Math.toRadians(30)), p[6], 1e-3);
    }

    @Test
    public void slamFeatureLetsGoOfItsSensorWhilePaused() {
        SensorManager manager = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        // The rotation vector sensor is added before SlamFeature is built, and the constructor is
        // expected to register on it.
        shadowOf(manager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR));
        SlamFeature slam = new SlamFeature(RuntimeEnvironment.getApplication());
        assertTrue(shadowOf(manager).hasListener(slam));

        // Pausing must unregister the listener; start must register it again.
        slam.pause();
        assertFalse(shadowOf(manager).hasListener(slam));
        slam.start();
        assertTrue(shadowOf(manager).hasListener(slam));
    }

    @Test
    public void locationServiceHearsLocationsUntilShutdownAndStartsAgain() {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        LocationService service = new LocationService(RuntimeEnvironment.getApplication(), 1000);
        service.setLocationListener(location -> events.add("at " + location.getLatitude()));

        service.startGps();
        // Latitude 40 arrives while GPS runs, 41 after shutdown must not arrive, and 42 after
        // restarting must.
        give(manager, 40);
        service.shutdownGps();
        give(manager, 41);
        service.startGps();
        give(manager, 42);

        assertEquals(Arrays.asList("at 40.0", "at 42.0"), events);
    }

    private static void give(LocationManager manager, double latitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        shadowOf(manager).simulateLocation(location);
        // Runs the callbacks queued on the main looper, so the listener has heard the location
        // before the next step.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
