package com.dorvofen.core.internal;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility class that holds a list of OnLocationReceivedListeners added
 */
public class LocationConnector {

    // Constants
    private static final String TAG = LocationConnector.class.getSimpleName();
    /**
     * 120000 ms, the age beyond which a cached fix is treated as stale by
     * isLocationSignificantlyOlder.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;   // Two minutes in milliseconds
    /**
     * 30000 ms timeout after which a listener's run() delivers null if no location arrived first.
     */
    private static final int THIRTY_SECONDS = 1000 * 30;   // Thirty seconds in milliseconds

    // Member Variables
    private static Handler mTimerHandler = new Handler();
    private static List<OnLocationReceivedListener> mListeners;
    /**
     * Set only by getCurrentManagerLocation; stopLocationListener uses it to unregister the shared
     * listener.
     */
    private static LocationManager mLocationManager;
    /**
     * One shared listener for all requests, so a single fix or provider change resolves every
     * pending OnLocationReceivedListener at once.
     */
    private static LocationListener mLocationManagerListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // The first fix is handed to all pending listeners and updates are then removed, so
            // each request is one-shot.
            stopLocationListener(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
            // Losing the provider ends every pending request with a null location.
            stopLocationListener(null);
        }
    };

    /**
     * Abstract Public OnLocationReceivedListener class
     */
    public static abstract class OnLocationReceivedListener implements Runnable {
        /**
         * Called once per registration: with a fix, or with null on timeout, disabled provider or
         * missing permission.
         */
        public abstract void onLocationReceived(Location location);

        /**
         * Runnable called after Handler.postDelayed()
         * Remove listener reference from LocationConnectors list of OnLocationReceivedListeners
         * Call onLocationReceived(null) to signal that no Location could be found
         */
        @Override
        public void run() {
            // Removing itself first keeps a later fix from calling this listener a second time
            // after its timeout.
            if (mListeners != null) {
                synchronized (mListeners) {
                    mListeners.remove(this);
                    // With no request left waiting, the location updates are removed as well.
                    if (mListeners.isEmpty()) {
                        stopLocationListener(null);
                    }
                }
            }
            onLocationReceived(null);
        }
    }

    /**
     * Add a new OnLocationReceivedListener to the list of listeners
     *
     * @param listener   OnLocationReceivedListener to be added
     */
    protected static void addNewListener(OnLocationReceivedListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("OnLocationReceivedListener cannot be null");
        }
        //Ensure the reference to the list of listeners is not null if this is the first call to this method
        if (mListeners == null) {
            mListeners = new ArrayList<OnLocationReceivedListener>();
        }
        // Duplicates are skipped, so a listener registered twice is still notified once per fix.
        synchronized (mListeners) {
            //Add to mListener if it is a unique listener
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    /**
     * Get the best location of the device
     *
     * @param context         Context Object
     * @param listener        OnLocationReceivedListener that will receive the best location that could be found
     */
    public static void getBestLocation(Context context, OnLocationReceivedListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null when getting the best location");
        }

        //Add the listener to the LocationConnector member variable list of listeners
        addNewListener(listener);

        // A cached fix no older than two minutes resolves every pending listener immediately, not
        // just this one; otherwise a live request starts.
        Location lastKnownLocation = getLastKnownLocation(context);
        if (lastKnownLocation != null) {
            stopLocationListener(lastKnownLocation);
        } else {
            getCurrentManagerLocation(context, listener);
        }
    }

    /**
     * Get the current location  of the device
     *
     * @param context         Context Object
     * @param listener        OnLocationReceivedListener that will receive the current location or an error
     */
    public static void getCurrentLocation(Context context, OnLocationReceivedListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null when getting the current location");
        }

        // NoClassDefFoundError signals that Play Services classes are absent at runtime, which
        // triggers the fallback.
        try {
            //Update location with Play Services
            LocationServicesConnector.getCurrentServicesLocation(listener);
        } catch (NoClassDefFoundError e) {
            //Play Services not included, fall back to the Location Manager
            getCurrentManagerLocation(context, listener);
        }
    }

    /**
     * Gets the current location from Android Location Manager
     *
     * Do not call this method without making sure that the user has granted
     * the application ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission.
     *
     * @param context Context Object
     * @param listener Location Manager listener
     */
    public static void getCurrentManagerLocation(Context context, OnLocationReceivedListener listener) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null when getting the current location");
        }

        //Add the listener to the LocationConnector member variable list of listeners
        addNewListener(listener);

        //Create a location provider criteria
        Criteria criteria = new Criteria();

        //get the LocationManager system service
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        //Use the best enabled provider, falling back to the passive provider
        String provider = mLocationManager.getBestProvider(criteria, true);
        // getBestProvider with enabledOnly true returns null when no provider is enabled; the
        // passive provider then only relays fixes other apps request.
        if (provider == null) {
            provider = LocationManager.PASSIVE_PROVIDER;
        }

        try {
            //Register a location provider to listen to location updates
            mLocationManager.requestLocationUpdates(provider, 0, 0, mLocationManagerListener);
            //Start listener timer
            mTimerHandler.postDelayed(listener, THIRTY_SECONDS);
        } catch (SecurityException e) {
            // Without permission every pending listener gets null right away.
            stopLocationListener(null);
        }
    }

    /**
     * Gets the last know location. It first checks if google services is available, and if it is, will
     * retrieve the location from the services otherwise it will retrieve it from location manager
     *
     * Do not call this method without making sure that the user has granted
     * the application ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission.
     *
     * @param context Context Object
     * @return The last known location
     */
     public static Location getLastKnownLocation(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null when getting the last known location");
        }

        Location location = null;
        try {
            //Retrieve last know location using Play Services if available
            location = LocationServicesConnector.getLastKnownServicesLocation();
        } catch (NoClassDefFoundError e) {
            //Don't worry about catching this error this is to prevent the process from crashing if Play Services are not included
        }

        // A null from Play Services, including a disconnected client or no fix, also falls back to
        // the LocationManager.
        if (location == null) {
            location = getLastKnownManagerLocation(context);
        }

        return location;
    }

    /**
     * Gets the last known location from Androids LocationManager.
     *
     * Do not call this method without making sure that the user has granted
     * the application ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission.
     *
     * @param context The application context
     * @return The last known Location from Androids LocationManager
     * If the location manager couldn't find a location it returns null
     */
    protected static Location getLastKnownManagerLocation(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context cannot be null when getting the last location");
        }

        //Create a location provider criteria
        Criteria criteria = new Criteria();

        //get the LocationManager system service
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

        String provider = locationManager.getBestProvider(criteria, true);
        Location location = null;
        // A null provider means none is enabled, and the result stays null.
        if (provider != null) {
            try {
                location = locationManager.getLastKnownLocation(provider);
            } catch (SecurityException e) {
                return null;
            }
            if (location != null) {
                // A fix older than two minutes is discarded so callers request a fresh one.
                if (isLocationSignificantlyOlder(location)) {
                    location = null;
                }
            }
        }
        return location;
    }

    /**
     * Helper method to check if location is older than two minutes
     * @param location current location
     * @return true if the location is older than two minutes
     */
    public static boolean isLocationSignificantlyOlder(Location location) {
        // Past fixes give a negative delta, e.g. 150000 ms ago gives -150000 < -120000, which is
        // stale, while 60000 ms ago is not. location must not be null.
        long timeDelta = location.getTime() - System.currentTimeMillis();

        // If location is older than two minutes
        return timeDelta < -TWO_MINUTES;
    }

    /**
     * Start Timer to ensure that if no location is available after a pre-determined time frame that
     * all the OnLocationReceiverListeners are sent a null location
     *
     * @param listener OnLocationReceivedListener that will receive the current location or an error
     */
    protected static void startListenerTimer(OnLocationReceivedListener listener) {
        mTimerHandler.postDelayed(listener, THIRTY_SECONDS);
    }

    /**
     * Call onLocationReceived on every OnLocationReceivedListener stored in LocationConnectors list
     *
     * @param location - A new location or null depending on if there was a valid result
     */
    protected static void stopLocationListener(Location location) {
        if (mListeners != null) {
            synchronized (mListeners) {
                // Callbacks run inside this iteration and lock, so one must not add a listener to
                // this list from the same thread.
                for (OnLocationReceivedListener listener : mListeners) {
                    listener.onLocationReceived(location);
                    //Remove listener callback
                    mTimerHandler.removeCallbacks(listener);
                }
                //Clear list
                mListeners.clear();

                //Stop Location Manager listener if in use
                if (mLocationManager != null && mLocationManagerListener != null) {
                    mLocationManager.removeUpdates(mLocationManagerListener);
                }
                // Play Services may be absent at runtime; in that case only the LocationManager
                // listener needed stopping.
                try {
                    //Stop Location Services Listener if in use
                    LocationServicesConnector.stopLocationListener();
                } catch (NoClassDefFoundError e) {
                    //Don't worry about catching this error this is to prevent the process from crashing if Play Services are not included
                }
            }
        }
    }
}
