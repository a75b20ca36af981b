/*
 * Holds the keys and per-process state of the core session and turns activity starts and stops
 * into session start and pause analytics. registerKeys must run first: it stores the application
 * context and keys, builds SessionDataImp, records the app version flags and creates the module
 * manager that install, installModules and the activity callbacks use. Each activity start or stop
 * updates mSessionStarted and mLastStopTime under the object's lock, sends its event outside the
 * lock, then tells every installed module. The session id is made lazily and is dropped only when
 * a start decides that a new session begins.
 */
package com.dorvofen.core;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.dorvofen.core.internal.CoreFactory;
import com.dorvofen.core.internal.LocationConnector;
import com.dorvofen.core.internal.Utils;

import org.json.JSONException;

import java.util.UUID;

/**
 * The working part of PwCoreSession: keys, app version flags, installed modules and the session,
 * with its start, pause and module registration events.
 */
public abstract class CoreSessionImp implements CoreSessionSenderI {
    private static final String TAG = "CoreSessionImp";
    private static final String PREFS_SESSION = "com.dorvofen.core.session";
    private static final String SP_APP_VERSION_CODE = "com.dorvofen.core.session.versionCode";

    /**
     * Application context set by registerKeys; it is null before that call, so installModules and
     * the send paths need registerKeys to have run.
     */
    private Context mContext;
    private String mSignatureKey;
    private String mEncryptionKey;
    private String mApplicationId;
    private String mAccessKey;
    private SessionData mSessionData;
    private CoreModuleManager mModuleManager;

    /**
     * Created lazily by getSessionId and set to null by activityStartSession when a new session
     * begins, so the next call makes a fresh UUID; a stop keeps it, so a pause and a quick restart
     * share the id.
     */
    private String mSessionId;
    private boolean mSessionStarted;
    /**
     * Wall-clock milliseconds of the last activity stop; it is 0 until the first stop, so the
     * first start sees a gap equal to the whole current time.
     */
    private long mLastStopTime;

    private int mInstalledVersionCode;
    private boolean mFreshInstall;
    private boolean mAppUpdated;

    CoreSessionImp() {
    }

    public String getEncryptionKey() {
        return mEncryptionKey;
    }

    public String getSignatureKey() {
        return mSignatureKey;
    }

    public String getApplicationId() {
        return mApplicationId;
    }

    public String getAccessKey() {
        return mAccessKey;
    }

    public SessionData getSessionData() {
        return mSessionData;
    }

    /** The current session's id; a new one when no session is running. */
    public synchronized String getSessionId(Context ctx) {
        if (mSessionId == null) {
            mSessionId = UUID.randomUUID().toString();
        }
        return mSessionId;
    }

    /** The app's versionCode, read at registerKeys. */
    public int getInstalledVersionCode() {
        return mInstalledVersionCode;
    }

    public boolean isAppHasUpdated() {
        return mAppUpdated;
    }

    public boolean isFreshInstall() {
        return mFreshInstall;
    }

    public boolean isSessionStarted() {
        return mSessionStarted;
    }

    public String getEnvironmentString() {
        return Config.ENVIRONMENT;
    }

    /** Starts the core with the keys it already holds. */
    void registerKeys(PwCoreSession session, Context ctx) {
        // Reuses the stored keys; before any six-argument call they are all null and are passed on
        // as null.
        registerKeys(session, ctx, mSignatureKey, mEncryptionKey, mApplicationId, mAccessKey);
    }

    /**
     * Keeps the keys, reads the app version flags and installs the core's own module. The
     * registration event goes out with installModules.
     */
    void registerKeys(PwCoreSession session, Context ctx, String signatureKey, String encryptionKey,
                      String applicationId, String accessKey) {
        // Only the application context is kept, so the session never holds an activity.
        mContext = ctx.getApplicationContext();
        mSignatureKey = signatureKey;
        mEncryptionKey = encryptionKey;
        mApplicationId = applicationId;
        mAccessKey = accessKey;
        mSessionData = new SessionDataImp(mContext, session);

        // Must come before the check below, which reads the mAppUpdated flag that this call sets.
        readAppVersion(mContext);
        if (mAppUpdated) {
            // An updated app registers its modules again.
            Analytics.clearStoredSentInstalledModulesAnalyics(mContext);
        }

        // The manager is stored only here, so install and the activity callbacks fail with a
        // NullPointerException if they run before registerKeys.
        mModuleManager = CoreFactory.createCoreModuleManager();
        install(session, PwCoreModule.getInstance());
    }

    /** Installs the modules, then sends the module registration once (again after an app update). */
    void installModules(PwCoreSession session, CoreModule... modules) {
        install(session, modules);
        // Sent only while Analytics reports the registration as not yet sent; registerKeys clears
        // that record after an app update, so an update sends it again.
        if (!Analytics.isAnalyticsSentInstalledModules(mContext)) {
            sendInstalledModules(mContext);
        }
    }

    private void install(PwCoreSession session, CoreModule... modules) {
        // Read once, so every module installed in this call sees the same online value.
        boolean online = CoreFactory.getConnectivity().isConnected(mContext);
        for (CoreModule module : modules) {
            // Only modules that addModule accepts are wired up and initialized; a rejected module
            // gets none of the calls below.
            if (mModuleManager.addModule(module)) {
                module.setCoreModuleManager(mModuleManager);
                module.setCoreSession(session);
                module.setInstalled(true);
                // Runs last, after the manager, session and installed flag are set, so the module
                // can use them while it initializes.
                module.onCoreInitialized(mContext, true, online);
            }
        }
    }

    private void readAppVersion(Context ctx) {
        try {
            mInstalledVersionCode = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // The version falls to 0 when the package can't be found, and that 0 is then stored
            // like a real version.
            mInstalledVersionCode = 0;
        }
        SharedPreferences sp = Utils.getSharedPreferences(ctx, PREFS_SESSION);
        int stored = sp.getInt(SP_APP_VERSION_CODE, -1);
        // Worked cases: stored -1 (nothing saved) gives a fresh install; stored 5 with installed 7
        // gives updated; stored 7 with 7, or 8 with 7, gives neither.
        mFreshInstall = stored == -1;
        mAppUpdated = stored != -1 && stored < mInstalledVersionCode;
        // commit writes synchronously, so the next process start reads this version, and each flag
        // above is true only on the first start after an install or update.
        sp.edit().putInt(SP_APP_VERSION_CODE, mInstalledVersionCode).commit();
    }

    /**
     * Sends a session start. A new session begins when none is running and the last one stopped
     * more than SESSION_TIMER seconds ago.
     */
    void activityStartSession(Activity activity) {
        Context ctx = activity.getApplicationContext();
        boolean newSession;
        synchronized (this) {
            // Needs both no running session and a stop older than SESSION_TIMER seconds; the 1000L
            // keeps the product in long arithmetic. A stop and start within the timer continue the
            // old session and its id.
            newSession = !mSessionStarted
                    && System.currentTimeMillis() - mLastStopTime > PwCoreSession.SESSION_TIMER * 1000L;
            if (newSession) {
                mSessionId = null;
            }
            mSessionStarted = true;
        }
        // Sent after the reset, so getSessionId hands out the new id when a new session begins.
        sendSessionStart(ctx);
        for (CoreModule module : mModuleManager.getModules()) {
            // onSessionReady reaches a module only on a new session, and always before that
            // module's onActivityStart.
            if (newSession) {
                module.onSessionReady();
            }
            module.onActivityStart(activity);
        }
    }

    /** Sends a session pause; the session goes on if an activity starts again in time. */
    void activityStopSession(Activity activity) {
        synchronized (this) {
            mSessionStarted = false;
            // Recorded under the same lock that the start check reads it with.
            mLastStopTime = System.currentTimeMillis();
        }
        // The id is not cleared here, so the pause carries the same id as its start.
        sendSessionPause(activity.getApplicationContext());
        for (CoreModule module : mModuleManager.getModules()) {
            module.onActivityStop(activity);
        }
    }

    @Override
    public void sendSessionStart(Context context) {
        // Location and connection type are read at send time; the connection type is null when
        // offline.
        Analytics.sendAnalyticEventStart(context, getSessionId(context),
                LocationConnector.getLastKnownLocation(context),
                CoreFactory.getConnectivity().getConnectionType(context));
    }

    @Override
    public void sendSessionPause(Context context) {
        Analytics.sendAnalyticEventPause(context, getSessionId(context),
                LocationConnector.getLastKnownLocation(context),
                CoreFactory.getConnectivity().getConnectionType(context));
    }

    @Override
    public void sendInstalledModules(Context context) {
        try {
            Analytics.sendAnalyticsInstalledModules(context, Analytics.buildAnalyticsInstalledModules(
                    context, LocationConnector.getLastKnownLocation(context)));
        } catch (JSONException e) {
            // A JSONException while building drops this registration: nothing is sent and nothing
            // is thrown.
            PwLog.e(TAG, "Could not build the module registration", e);
        }
    }
}
