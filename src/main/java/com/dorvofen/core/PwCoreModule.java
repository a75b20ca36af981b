package com.dorvofen.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.RaltaLio.OpenUDID_service;
import com.google.android.gms.common.api.GoogleApiClient;
import com.dorvofen.core.internal.CoreService;
import com.dorvofen.core.internal.Utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The PwCoreModule singleton validates the core manifest setup and holds GoogleApiClients registered for reuse.
 */
public final class PwCoreModule extends CoreModule {

    private final static String TAG = "PwCoreModule";
    /**
     * Created lazily on the first getInstance call.
     */
    private static PwCoreModule mInstance;
    private static String mPackageName = "MaaSCore";
    /**
     * Guarded by synchronizing on the list itself. Duplicates are allowed.
     */
    private ArrayList<GoogleApiClient> mGoogleApiClients = new ArrayList<GoogleApiClient>(2);

    protected PwCoreModule() {
        super(mPackageName, Config.SDK_VERSION, Config.SDK_VERSION, Config.ENVIRONMENT);
    }

    /**
     * Gets the Singleton instance of the PwCoreModule
     * 
     * @return PwCoreModule
     */
    public static synchronized PwCoreModule getInstance() {
        if (mInstance == null) {
            mInstance = new PwCoreModule();
        }

        return mInstance;
    }

    /**
     * Test if permission is registered in the manifest. Missing this permission has no impact on the SDK's ability to
     * function; however, it may prevent those tasks from being performed as efficiently as possible.
     * 
     * @param context Context
     */
    private static void testAccessNetworkState(Context context) {
        boolean result = false;
        int hasAccessNetworkStateManifestPermission =
                context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE);
        result = hasAccessNetworkStateManifestPermission == PackageManager.PERMISSION_GRANTED;
        if (result) {
            PwLog.i("mirror.example", "Permission ACCESS_NETWORK_STATE is registered in manifest.");
        } else {
            PwLog.w(TAG,
                    "Permission ACCESS_NETWORK_STATE is not registered in the manifest. "
                            + "Register so that MaaS API calls can run more efficiently.");
        }
    }

    /**
     * Test if the CoreService and OpenUDID_service are registered in the Manifest.
     * 
     * @param context Context
     * @return String
     */
    private static String testCoreService(Context context) {
        boolean result = true;
        PackageManager pm = context.getPackageManager();

        // test for CoreService
        List<ResolveInfo> services =
                pm.queryIntentServices(new Intent(context, CoreService.class), PackageManager.MATCH_DEFAULT_ONLY);
        // Checks stop at the first missing service, and CoreService is checked before
        // OpenUDID_service.
        result = services.size() >= 1;
        if (!result) {
            return "#Missing service tag for CoreService.";
        }

        // test for OpenUDID_service
        services =
                pm.queryIntentServices(new Intent(context, OpenUDID_service.class), PackageManager.MATCH_DEFAULT_ONLY);
        result = services.size() >= 1;
        if (!result) {
            return "#Missing service tag for OpenUDID_service.";
        }

        // An empty string means both services resolved. Otherwise the message starts with "#".
        return "";
    }

    /**
     * Test if network permission is registered in the Manifest
     * 
     * @param context Context
     * @return String
     */
    private static String testInternetConnection(Context context) {
        int hasInternetPermission = context.checkCallingOrSelfPermission(android.Manifest.permission.INTERNET);
        return hasInternetPermission == PackageManager.PERMISSION_GRANTED ? "" : "#Missing internet permission.";
    }

    /**
     * Test if CoreService, CoreReceiver and network permissions are registered in the Manifest
     * 
     * @param context Context
     */
    public static void validateManifestCoreSetup(Context context) {
        // Internet and service results are joined with a space.
        String result = testInternetConnection(context) + " " + testCoreService(context);
        if (!Utils.isCoreRecieverRegisteredInManifest(context)) {
            PwLog.w("mirror.example",
                    "CoreReceiver is not registered in the manifest. "
                            + "Register so that MaaS SDKs can run more efficiently.");
        } else {
            PwLog.i("mirror.example", "CoreReceiver is registered in manifest.");
        }
        testAccessNetworkState(context);
        if (result.contains("#")) {
            throw new IllegalStateException(result);
        }
    }

    /**
     * Gets any Google Api Client that has been registered with the PwCoreModule
     * 
     * @return GoogleApiClient Any registered GoogleApiClient. Null if none are registered.
     * @throws NoClassDefFoundError If Google Play Services not included in application
     */
    public GoogleApiClient getGoogleApiClient() throws NoClassDefFoundError {
        // Returns the earliest registered client still present, or null when the list is empty.
        // Registration rejects nulls, so the first element is returned.
        GoogleApiClient result = null;
        synchronized (mGoogleApiClients) {
            Iterator<GoogleApiClient> it = mGoogleApiClients.iterator();
            while (it.hasNext()) {
                result = it.next();
                if (result != null) {
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Register a Google Api Connected Client for reuse across the Application
     * 
     * @param client GoogleApiClient MUST not be null and CANNOT be a closed Client
     * @throws NoClassDefFoundError If Google Play Services not included in application
     * @throws IllegalArgumentException If GoogleApiClient is null
     */
    public void registerGoogleApiClient(GoogleApiClient client) {
        if (client == null) {
            throw new IllegalArgumentException("Attempting to register a null GoogleApiClient");
        }
        synchronized (mGoogleApiClients) {
            // Registering the same client twice stores it twice.
            mGoogleApiClients.add(client);
        }
    }

    /**
     * Unregister a Google Api Connected Client
     * 
     * @param client GoogleApiClient
     */
    public void unregisterGoogleApiClient(GoogleApiClient client) {
        if (client != null) {
            synchronized (mGoogleApiClients) {
                // Removes only the first matching entry, so a client registered twice needs two
                // unregister calls.
                mGoogleApiClients.remove(client);
            }
        }
    }
}
