package com.dorvofen.core.internal;

import android.location.Location;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.dorvofen.core.PwCoreModule;

/**
 * Utility class that allows for communication with Play Services
 */
public class LocationServicesConnector {

    // Constants
    private static final String TAG = LocationServicesConnector.class.getSimpleName();

    // Member Variables
    private static boolean mIsLocationServicesListenerInUse = false;

    /**
     * Get the current location of the device from Play Services
     *
     * @param listener        OnLocationReceivedListener that will receive the current location or an error
     * @throws NoClassDefFoundError If Google Play Services are not included in the project this will throw an error
     */
    public static void getCurrentServicesLocation(LocationConnector.OnLocationReceivedListener listener) throws NoClassDefFoundError {
        if (listener == null) {
            throw new IllegalArgumentException("OnLocationReceivedListener cannot be null");
        }

        boolean success = true;

        //If Location Services listener is not in use create listener and location request options
        if (!mIsLocationServicesListenerInUse) {
            try {
                LocationRequest locationRequest = LocationRequest.create();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // Updates every 5000 ms, accepting them as often as every 1000 ms.
                locationRequest.setInterval(5000L);
                locationRequest.setFastestInterval(1000L);

                GoogleApiClient googleApiClient = PwCoreModule.getInstance().getGoogleApiClient();
                // If the client is missing or disconnected no request is made and success stays
                // true, so the listener gets null after the 30 second timeout unless another
                // source answers.
                if (googleApiClient != null && googleApiClient.isConnected()) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, LocationServicesListener.getInstance());
                    // Set only after the request was accepted, so a failed or skipped attempt is
                    // retried on the next call.
                    mIsLocationServicesListenerInUse = true;
                }
            } catch (SecurityException e) {
                //Location permission not granted
                success = false;
            }
        }

        //Add the listener to the LocationConnector member variable list of listeners
        LocationConnector.addNewListener(listener);

        // A permission failure ends every pending request, including this one, with null.
        if (success) {
            //Start listener timer
            LocationConnector.startListenerTimer(listener);
        } else {
            // No permissions triggering  callbacks for all listeners
            LocationConnector.stopLocationListener(null);
        }
    }

    /**
     * Gets the last known location from Play Services.
     *
     * Do not call this method without making sure that the user has granted
     * the application ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission.
     *
     * @return The last known Location from Play Services
     * @throws NoClassDefFoundError If Google Play Services are not included in the project this will throw an error
     * If the location manager couldn't find a location it returns null
     */
    public static Location getLastKnownServicesLocation() throws NoClassDefFoundError {
        Location location = null;
        GoogleApiClient googleApiClient = PwCoreModule.getInstance().getGoogleApiClient();
        if (googleApiClient != null && googleApiClient.isConnected()) {
            try {
                location = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            } catch (SecurityException e) {
                // Missing permission also resolves every pending listener with null; the method
                // still returns null.
                LocationConnector.stopLocationListener(null);
            }
        }
        return location;
    }

    /**
     * Stop Location Services Listener if in use
     * @throws NoClassDefFoundError If Google Play Services are not included in the project this will throw an error
     */
    protected static void stopLocationListener() throws NoClassDefFoundError {
        GoogleApiClient googleApiClient = PwCoreModule.getInstance().getGoogleApiClient();
        if (googleApiClient != null && googleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, LocationServicesListener.getInstance());
        }

        // Reset even when the client is disconnected so the next request registers again.
        mIsLocationServicesListenerInUse = false;
    }

}
