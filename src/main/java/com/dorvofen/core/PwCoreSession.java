/*
 * Gives the app one shared session object that hands every call to the CoreSessionImp base class.
 * Callers get it through getInstance, which builds it lazily and returns the same object until
 * killSession clears the stored reference. installModules and registerKeys pass the singleton
 * itself to the base class as the session argument. The other members return or forward the base
 * class's results unchanged.
 */
package com.dorvofen.core;

import android.app.Activity;
import android.content.Context;

/**
 * PwCoreSession represents the Dorvofen Core.
 */
public final class PwCoreSession extends CoreSessionImp {

    private static final String TAG = "PwCoreSession";
    public static final int SESSION_TIMER = 120;
    private static PwCoreSession mInstance;

    /**
     * The class is final and this constructor is protected, so code outside this package can only
     * get an instance through getInstance.
     */
    protected PwCoreSession() {
    }

    /**
     * Synchronized so that two threads calling this before the first instance exists still end up
     * with a single object.
     */
    public static synchronized PwCoreSession getInstance() {
        if (mInstance == null) {
            mInstance = new PwCoreSession();
        }
        return mInstance;
    }

    /**
     * Only clears the static field: the next getInstance call builds a fresh session, while
     * references callers already hold keep pointing at the old object.
     */
    public static void killSession() {
        // This warning shows only if PwLog.setShowLog(true) was called.
        PwLog.w(TAG, "Killing Session");
        mInstance = null;
    }

    @Override
    public String getEncryptionKey() {
        return super.getEncryptionKey();
    }

    @Override
    public String getSignatureKey() {
        return super.getSignatureKey();
    }

    public void activityStartSession(Activity activity) {
        super.activityStartSession(activity);
    }

    public void activityStopSession(Activity activity) {
        super.activityStopSession(activity);
    }

    public String getApplicationId() {
        return super.getApplicationId();
    }

    public String getAccessKey() {
        return super.getAccessKey();
    }

    /** @deprecated use {@link #getSessionData()} and {@link com.dorvofen.core.SessionData#getDeviceId()}. */
    @Deprecated
    public String getDeviceId() {
        // Reads the ID through the session data object, so it needs getSessionData to return a
        // non-null value.
        return super.getSessionData().getDeviceId();
    }

    public String getSessionId(Context ctx) {
        return super.getSessionId(ctx);
    }

    public int getInstalledVersionCode() {
        return super.getInstalledVersionCode();
    }

    public boolean isAppHasUpdated() {
        return super.isAppHasUpdated();
    }

    public SessionData getSessionData() {
        return super.getSessionData();
    }

    public String getEnvironmentString() {
        return super.getEnvironmentString();
    }

    public void installModules(CoreModule... modules) {
        // Passes this so the base implementation gets the singleton as the owning session for each
        // module.
        super.installModules(this, modules);
    }

    public final void registerKeys(Context ctx) {
        super.registerKeys(this, ctx);
    }

    /**
     * Takes the four keys directly, while the overload above passes only the context along with
     * this.
     */
    public final void registerKeys(Context ctx,
                                   String signatureKey,
                                   String encryptionKey,
                                   String applicationId,
                                   String accessKey) {
        super.registerKeys(this, ctx, signatureKey, encryptionKey, applicationId, accessKey);
    }

    public boolean isFreshInstall() {
        return super.isFreshInstall();
    }

    public boolean isSessionStarted() {
        return super.isSessionStarted();
    }
}
