/*
 * Stand-in for Google Play services' LocationServices and its fused location provider. There is
 * no Play services location source here: the provider keeps each client's requests until they are
 * removed, never has a fix, and answers getLastLocation with null.
 */
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class LocationServices {

    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

    private LocationServices() {
    }

    public static final class FusedLocationProviderApi {
        private final Map<GoogleApiClient, List<LocationListener>> mRequests =
                new HashMap<GoogleApiClient, List<LocationListener>>();

        private FusedLocationProviderApi() {
        }

        public synchronized void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
                                                        LocationListener listener) {
            List<LocationListener> listeners = mRequests.get(client);
            if (listeners == null) {
                listeners = new ArrayList<LocationListener>();
                mRequests.put(client, listeners);
            }
            listeners.add(listener);
        }

        public synchronized void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
            List<LocationListener> listeners = mRequests.get(client);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }

        public Location getLastLocation(GoogleApiClient client) {
            return null;
        }
    }
}
