/*
 * Lazily creates one shared Play Services location listener and passes each fix it receives to
 * LocationConnector.stopLocationListener. getInstance is synchronized, so concurrent first calls
 * get the same instance.
 */
package com.dorvofen.core.internal;

import android.location.Location;

import com.google.android.gms.location.LocationListener;

/**
 * The one Play Services location listener; a fix answers every pending location request.
 */
public class LocationServicesListener implements LocationListener {

    private static LocationServicesListener mInstance;

    private LocationServicesListener() {
    }

    public static synchronized LocationServicesListener getInstance() {
        if (mInstance == null) {
            mInstance = new LocationServicesListener();
        }
        return mInstance;
    }

    @Override
    public void onLocationChanged(Location location) {
        LocationConnector.stopLocationListener(location);
    }
}
