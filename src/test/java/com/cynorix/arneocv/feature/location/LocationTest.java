package com.cynorix.arneocv.feature.location;

import android.content.ContextWrapper;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.location.Criteria;
import android.location.GpsStatus;
import android.location.LocationManager;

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
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {
    private final List<String> events = new ArrayList<>();

    @Before
    public void loadNatives() {
        TestFrames.arneoCV();
    }

    private static SensorEvent event(int type, float... values) {
        return SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type)).setValues(values).setTimestamp(1).build();
    }

    @Test
    public void gpsManagerGivesMetresEastAndNorthOfTheOrigin() {
        GPSManager gps = new GPSManager();
        gps.initialize(40, -3);

        float[] north = gps.nextGPSPosition(41, -3), east = gps.getPositionInScreen(40, -2);

        assertEquals(0, north[0], 1);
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

        service.onSensorChanged(event(Sensor.TYPE_ACCELEROMETER, 0, 9.8f, 0));
        assertEquals(0, events.size());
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

        slam.onSensorChanged(event(Sensor.TYPE_ACCELEROMETER, 0, 9.8f, 0));
        slam.processFrame(TestFrames.blank(0), TestFrames.blank(0));
        assertEquals(0, events.size() + poses.size());
        slam.onSensorChanged(event(Sensor.TYPE_MAGNETIC_FIELD, 0, 20, -40));
        slam.processFrame(TestFrames.blank(0), TestFrames.blank(0));

        assertEquals(Arrays.asList("started"), events);
        // A rotation only: orthonormal, no translation.
        float[] p = poses.get(0);
        assertEquals(1, p[0] * p[0] + p[4] * p[4] + p[8] * p[8], 1e-4);
        assertEquals(0, Math.abs(p[3]) + Math.abs(p[7]) + Math.abs(p[11]), 0);
        assertEquals(1, p[15], 0);
    }

    @Test
    public void locationServiceStartsAgainAfterShutdown() {
        // The GpsStatus calls throw above API 30, so the service gets a LocationManager that
        // records what it is asked.
        final LocationManager manager = new LocationManager(RuntimeEnvironment.getApplication(),
                ReflectionHelpers.getField(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class), "mService")) {
            public List<String> getProviders(Criteria criteria, boolean enabledOnly) { return Arrays.asList(GPS_PROVIDER); }
            public boolean addGpsStatusListener(GpsStatus.Listener l) { return events.add("status on"); }
            public void removeGpsStatusListener(GpsStatus.Listener l) { events.add("status off"); }
            public void requestLocationUpdates(String p, long t, float d, android.location.LocationListener l) { events.add("updates on"); }
            public void removeUpdates(android.location.LocationListener l) { events.add("updates off"); }
        };
        LocationService service = new LocationService(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            public Object getSystemService(String name) { return manager; }
        }, 1000);

        service.startGps();
        service.shutdownGps();
        service.startGps();

        assertEquals(Arrays.asList("status on", "updates on", "status off", "updates off", "updates on"), events);
    }
}
