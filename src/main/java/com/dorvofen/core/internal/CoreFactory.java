package com.dorvofen.core.internal;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import com.dorvofen.core.CoreModuleManager;
import com.dorvofen.core.PwLog;

import retrofit.client.ApacheClient;
import retrofit.client.Client;

/**
 * A convenience factory for getting new instances of Core objects.
 * 
 */
public final class CoreFactory {
	
	private static final String TAG = "CoreFactory";
	
	/**
	 * Created lazily on first getInstance. killInstance drops it, so the next call builds a fresh
	 * factory with every override and the cached CoreProvider cleared.
	 */
	private static CoreFactory mInstance;
	
	private boolean mEnableTest = false;
	
	private Client mClient;

	private Cryptor mCryptor; 
	
	/** Package-private constructor; use {@link #getInstance()} */
	CoreFactory() {}

	/**
	 * Creates a new {@link CoreModuleManager} object.
	 * 
	 * @return a new core module manager object
	 */
	public static CoreModuleManager createCoreModuleManager() {
		return new CoreModuleManager();
	}

	public static Cryptor createCryptor() {
		return getInstance().getCryptor();
	}
	
	/**
	 * Returns the {@link LocationListener} set on the current instance.
	 * 
	 * @return the location listener, or null if there is no instance or no listener
	 */
	public static LocationListener createLocationListener() {
	    PwLog.p("Dorvofen-Core", "AlertsFactory: createLocationListener");
        // Reads the field directly instead of calling getInstance, so asking never creates an
        // instance. The result is null when there is none.
        final CoreFactory factory = mInstance;
		if (factory == null || factory.getLocationListener() == null) {
			return null;
		} else {
			return factory.getLocationListener();
		}
	}
	
	/**
	 * Returns the {@link LocationManager} set on the current instance,
	 * or the system location service if none is set.
	 * 
	 * @param context the context used to look up the system service
	 * @return a location manager object
	 */
	public static LocationManager createLocationManager(Context context) {
		// The fallback uses the application context's location service, so context must be
		// non-null unless an override is set.
		final CoreFactory factory = mInstance;
		if (factory == null || factory.getLocationManager() == null) {
			return (LocationManager) 
					context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		} else {
			return factory.getLocationManager();
		}
	}	
	

	private CoreProvider mCoreProvider;
	
	/**
	 * One CoreProvider per factory instance, made on first use.
	 */
	static AnalyticsCache getAnalyticsCache() {
		final CoreFactory factory = getInstance();
		if (factory.mCoreProvider == null) {
			factory.mCoreProvider = new CoreProvider();
		}
		
		return factory.mCoreProvider;
	}
	
	/**
	 * Static, so unlike the instance overrides it survives killInstance.
	 */
	private static ConnectivityI connectivity;
	
	/**
	 * A view into the current connectivity state of the app.  If connectivity changes are important to your app please register for {@link CoreReceiver#getIntentFilter}
	 * @return The current connectivity state of the the device at the time of the call
	 */
	public static ConnectivityI getConnectivity() {
		// Without an override, each call returns a new Connectivity snapshot, never a cached one.
		if (connectivity == null) {
			return new com.dorvofen.core.internal.Connectivity();
		} else {
			return connectivity;
		}
	}
	
	/**
	 * Overrides the connectivity view returned by {@link #getConnectivity()}.
	 */
	public static void setConnectivity(ConnectivityI connectivity) {
		CoreFactory.connectivity = connectivity;
	}
	
	public static CoreFactory getInstance() {
		if (mInstance == null) {
			mInstance = new CoreFactory();
		}
		return mInstance;
	}	
	
	public static void killInstance() {
		mInstance = null;
	}
	
	// Nullable
	private LocationListener mLocationListener;

	// Nullable
	private LocationManager mLocationManager;

	/**
	 * @deprecated Always returns false.
	 */
	@Deprecated
	public boolean isTestEnabled() {
		return false;
	}

	/**
	 * Without setCryptor, every call returns a new Cryptor.
	 */
	public Cryptor getCryptor() {
		if (mCryptor != null) {
			return mCryptor;
		}
		return new Cryptor();
	}
	
	public LocationListener getLocationListener() {
		PwLog.p("Dorvofen-Core", "AlertsFactory: getLocationListener");
		return mLocationListener;
	}

	public LocationManager getLocationManager() {
		return mLocationManager;
	}

	public Client getTestClient() {
		return mClient;
	}

	/**
	 * @deprecated Always returns null.
	 */
	@Deprecated
	public Object getTestServerResponse() {
		return null;
	}

	/**
	 * @deprecated Always returns null.
	 */
	@Deprecated
	public Boolean getTestServerIsSuccess() {
		return null;
	}

	public void setCryptor(Cryptor cryptor) {
		this.mCryptor = cryptor;
	}
	
	public void setLocationListener(LocationListener locationListener) {
		PwLog.p("Dorvofen-Core", "AlertsFactory: setLocationListener");
		this.mLocationListener = locationListener;
	}

	public void setLocationManager(LocationManager locationManager) {
		this.mLocationManager = locationManager;
	}

	/**
	 * The no-argument form installs a fresh ApacheClient.
	 */
	public void setTestClient() {
		mClient = new ApacheClient();
	}

	public void setTestClient(Client client) {
		this.mClient = client;
	}

}
