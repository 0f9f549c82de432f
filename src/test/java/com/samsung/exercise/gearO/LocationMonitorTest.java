/*
 * Drives LocationMonitor with simulated GPS fixes, accelerometer samples and barometer readings,
 * and records every LocationMonitorResult passed to onDataChanged. setUp grants fine location
 * permission, turns the GPS provider on and registers an accelerometer. Each simulated second then
 * takes three steps in order: gpsFix, walkOneSecond, and tick, which moves the main looper's clock
 * one second and drains the other loopers. The tests read the last result as the final totals.
 * They also check that an unknown exercise type is rejected and that cycling with GPS off throws.
 */
package com.samsung.exercise.gearO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Exercise tracking as the location server's exercise info drives it: GPS and steps in, results out. */
@RunWith(RobolectricTestRunner.class)
public class LocationMonitorTest {
    private Application app;
    private LocationManager locationManager;
    private SensorManager sensorManager;
    private Sensor accelerometer;
    /**
     * Results are kept in the order they arrive, so the final element holds the latest totals.
     */
    private final List<LocationMonitorResult> results = new ArrayList<>();

    /**
     * Only onDataChanged records anything; the other callbacks are accepted and ignored.
     */
    private final LocationMonitorCallback callback = new LocationMonitorCallback() {
        @Override
        public void onMonitoringStarted() {
        }

        @Override
        public void onMonitoringUnavailable() {
        }

        @Override
        public void onMonitoringResumed() {
        }

        @Override
        public void onDataChanged(LocationMonitorResult result) {
            results.add(result);
        }

        @Override
        public void onGpsStatusChanged(int gpsStatus) {
        }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The permission is granted so that location updates are allowed under the permission
        // check.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // GPS starts enabled for every test; cyclingNeedsGpsOn switches it off on its own.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // Registering the sensor with the shadow SensorManager lets the monitor find an
        // accelerometer to listen to.
        accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager).addSensor(accelerometer);
    }

    /** One second passes: every looper runs what is due. */
    private static void tick() {
        // Only the main looper's clock moves; other loopers are then drained of what they already
        // hold, and the main looper runs again for anything they posted back to it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // The main looper is skipped here because getAllLoopers includes it and it has just
            // been advanced.
            if (looper != Looper.getMainLooper()) {
                shadowOf(looper).idle();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Two steps a second (peaks of the acceleration magnitude), sampled every 20 ms. */
    private void walkOneSecond() {
        for (int i = 0; i < 50; i++) {
            // The z value swings 4 m/s² around 9.81 at 2 Hz across 50 samples: i = 6 gives about
            // 13.8 and i = 19 about 5.8, so one second holds two peaks, near i = 6 and i = 31.
            float z = 9.81f + (float) (4.0 * Math.sin(2 * Math.PI * 2.0 * i / 50.0));
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer)
                    .setTimestamp(SystemClock.elapsedRealtimeNanos() + i * 20_000_000L)
                    .setValues(new float[] {0f, 0f, z})
                    .build());
        }
    }

    private void gpsFix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(50);
        location.setAccuracy(5f);
        location.setSpeed(1.4f);
        // Both the wall-clock time and the elapsed-realtime stamp are set from the current clocks,
        // so each fix carries the current simulated time.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        // simulateLocation hands the fix to the listeners registered with the LocationManager.
        shadowOf(locationManager).simulateLocation(location);
    }

    @Test
    public void walkWithGpsGivesDistanceStepsAndSpeed() {
        LocationMonitor monitor = new LocationMonitor(app, callback);
        monitor.startMonitoring(LocationMonitor.TYPE_WALK, false, 175f, 70f, LocationMonitor.PSERVICE_NONE,
                0f, 0f, 0f, 0f, 0, false, LocationMonitor.GENDER_TYPE_MALE, 30);
        double latitude = 37.2636;
        // Forty seconds at about 1.4 m/s covers roughly 56 m and two steps a second gives about 80
        // steps, so the bounds asserted below leave wide margins.
        for (int second = 0; second < 40; second++) {
            latitude += 0.0000126; // about 1.4 m north every second
            gpsFix(latitude, 127.0286);
            walkOneSecond();
            tick();
        }
        // Stopping comes after the loop; the assertions read whatever results arrived up to that
        // point.
        monitor.stopMonitoring();

        assertTrue("no result reached the callback", !results.isEmpty());
        LocationMonitorResult last = results.get(results.size() - 1);
        // The distance must pass 20 m, well under the roughly 56 m walked.
        assertTrue("distance " + last.totalDistance, last.totalDistance > 20f);
        // The step count must pass 40, half of the 80 peaks sent.
        assertTrue("steps " + last.stepCount, last.stepCount > 40);
        assertTrue("speed " + last.averageSpeed, last.averageSpeed > 0f);
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownExerciseTypeIsRejected() {
        // The value 42 is not one of the exercise type constants used in the other tests.
        new LocationMonitor(app, callback).startMonitoring(42, false, 175f, 70f, LocationMonitor.PSERVICE_NONE,
                0f, 0f, 0f, 0f, 0, false, LocationMonitor.GENDER_TYPE_MALE, 30);
    }

    @Test
    public void cyclingNeedsGpsOn() {
        // Overrides setUp so that the GPS provider reads as off before cycling starts.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        try {
            new LocationMonitor(app, callback).startMonitoring(LocationMonitor.TYPE_CYCLE, false, 175f, 70f,
                    LocationMonitor.PSERVICE_NONE, 0f, 0f, 0f, 0f, 0, false, LocationMonitor.GENDER_TYPE_MALE, 30);
            // Reached only if startMonitoring returns normally; an AssertionError is not caught by
            // the catch below.
            throw new AssertionError("expected UnsupportedOperationException");
        } catch (UnsupportedOperationException expected) {
            // The exception message is compared exactly.
            assertEquals("GPS is off", expected.getMessage());
        }
    }

    @Test
    public void walkIntoShadeCountsTheGpsStretchOnce() {
        // The barometer is added only for this test, alongside the accelerometer from setUp.
        Sensor barometer = ShadowSensor.newInstance(Sensor.TYPE_PRESSURE);
        shadowOf(sensorManager).addSensor(barometer);
        LocationMonitor monitor = new LocationMonitor(app, callback);
        monitor.startMonitoring(LocationMonitor.TYPE_WALK, true, 175f, 70f, LocationMonitor.PSERVICE_NONE,
                1013.25f, 0f, 0f, 0f, 0, false, LocationMonitor.GENDER_TYPE_MALE, 30);
        double latitude = 37.2636;
        // Over 24 seconds the first 8 carry GPS fixes, about 11.2 m, and the remaining 16 carry
        // steps only.
        for (int second = 0; second < 24; second++) {
            if (second < 8) { // then GPS is lost and the steps go on
                latitude += 0.0000126;
                gpsFix(latitude, 127.0286);
            }
            walkOneSecond();
            // One pressure reading of 1000 is sent each second, alongside the steps.
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(barometer).setValues(new float[] {1000f}).build());
            tick();
        }
        monitor.stopMonitoring();

        float distance = results.get(results.size() - 1).totalDistance;
        // At 1.4 m/s the whole 24 s walk spans at most 33.6 m, so a larger total would mean some
        // stretch was counted more than once.
        assertTrue("distance " + distance + " exceeds 24 s at 1.4 m/s", distance < 24 * 1.4f);
    }
}
