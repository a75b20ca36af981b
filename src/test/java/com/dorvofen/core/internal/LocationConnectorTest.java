/*
 * Checks the three LocationConnector lookups against Robolectric's location manager.
 * getBestLocation answers with a simulated fix once the main looper runs. getCurrentLocation
 * answers null only when 30 seconds pass without a fix. getCurrentManagerLocation answers null at
 * the same timeout and leaves no update listener registered.
 */
package com.dorvofen.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationConnectorTest {

    /**
     * Collects every answer, null ones included, in the order they arrive.
     */
    static class Recorder extends LocationConnector.OnLocationReceivedListener {
        final List<Location> received = new ArrayList<Location>();

        @Override
        public void onLocationReceived(Location location) {
            received.add(location);
        }
    }

    @Test
    public void answersWithTheFixOrWithNullAfterTheTimeout() {
        Application app = RuntimeEnvironment.getApplication();
        // Both location permissions are granted so the lookups can register with the manager.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = app.getSystemService(LocationManager.class);

        Recorder withFix = new Recorder();
        LocationConnector.getBestLocation(app, withFix);
        Location fix = new Location(manager.getBestProvider(new Criteria(), true));
        fix.setLatitude(48.1);
        fix.setLongitude(11.5);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);
        // The fix reaches the listener only when the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, withFix.received.size());
        assertEquals(48.1, withFix.received.get(0).getLatitude(), 0);

        Recorder noFix = new Recorder();
        LocationConnector.getCurrentLocation(app, noFix);
        // After 29 seconds there is still no answer; one more second reaches the 30-second
        // timeout, which answers null exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
        assertTrue(noFix.received.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, noFix.received.size());
        assertNull(noFix.received.get(0));

        Recorder timedOut = new Recorder();
        LocationConnector.getCurrentManagerLocation(app, timedOut);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertNull(timedOut.received.get(0));
        // Once the timeout has passed, the manager has no update listeners left.
        assertTrue(shadowOf(manager).getLocationUpdateListeners().isEmpty());
    }
}
