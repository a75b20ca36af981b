/*
 * Base class for MaaS modules. The constructor rejects a module whose required core version is
 * newer than Config.SDK_VERSION. On each core initialization, the module compares its version code
 * with the one stored for its package in SharedPreferences. That comparison sets the fresh-install
 * and updated flags, and the stored code is then replaced. The module manager and session come in
 * through protected setters, and the empty lifecycle hooks are for subclasses to override.
 */
package com.dorvofen.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorvofen.core.exceptions.DependencyCheckException;
import com.dorvofen.core.internal.Utils;

public abstract class CoreModule {
    /**
     * Set only by onCoreInitialized; all three stay false until it runs or setInstalled is called.
     */
    private boolean mIsFreshModuleInstall;
    private boolean mIsInstalled;
    private boolean mModuleUpdated;

    /**
     * Both constants hash the same string, so the file name and the key are equal. Each module
     * stores its version under this key followed by its package name.
     */
    private static final String PREFS_MODULE_DATA = String.valueOf("www.mirror.example".hashCode());
    private static final String SP_MODULE_VERSION = String.valueOf("www.mirror.example".hashCode());

    private int mModuleHttpCacheTtl = 0;

    private String mPackageName;
    private String mModuleVersionCode;
    private String mCoreRequiredVersion;
    private String mBuiltFor;

    /**
     * Both stay null until setCoreModuleManager and setCoreSession are called.
     */
    private CoreModuleManager mCoreModuleManager;
    private PwCoreSession mCoreSession;

    public CoreModule(String packageName, String versionCode, String coreRequiredVersion,
                      String buildEnvironment) {
        mPackageName = packageName;
        mModuleVersionCode = versionCode;
        mCoreRequiredVersion = coreRequiredVersion;
        mBuiltFor = buildEnvironment;

        // compareVersions returns 1 only when the required version is newer. For example, required
        // "2.1" against SDK "2.0.9": the first parts tie at 2, then 1 beats 0, so construction
        // throws. A null or blank requirement returns -1 or 0 and passes.
        if (compareVersions(mCoreRequiredVersion, Config.SDK_VERSION) == 1) {
            throw new DependencyCheckException("The MaaS module " + packageName
                + " requires MaaS Core version " + mCoreRequiredVersion
                + " but found version " + Config.SDK_VERSION);
        }
    }

    /**
     * Returns {fresh install, updated}. The previously stored code is read before the current one
     * is written, so the next call compares against this call's code.
     */
    static boolean[] checkForUpdateFlags(Context context, String packageName, String currentVersionCode) {
        assert context != null;

        String storedVersionCode = getStoredApplicationVersionCode(context, packageName);
        storeApplicationVersionCode(context, packageName, currentVersionCode);

        boolean[] flags = new boolean[2];

        // No stored code for this package means a first run, so both flags are true.
        if (storedVersionCode == null) {
            flags[0] = true;
            flags[1] = true;

            return flags;
        }

        // A null current code skips the comparison and returns both flags false. Because putString
        // with null removes the key, the next call reports a fresh install again.
        if (storedVersionCode != null && currentVersionCode != null) {
            String[] storedVersionParts = storedVersionCode.split("\\.");
            String[] currentVersionParts = currentVersionCode.split("\\.");
            final int partCount = Math.max(storedVersionParts.length,
                    currentVersionParts.length);

            // Walks the parts of the longer version, a missing part counting as 0. The parts must
            // be integers, or this throws. "1.2" to "1.3" or "1.2.1" sets updated; the first lower
            // part, as in "2.0" to "1.9", ends the walk with updated unset.
            for (int i = 0; i < partCount; i++) {
                int currentPart = i < currentVersionParts.length ? Integer.parseInt(currentVersionParts[i]) : 0;
                int storedPart = i < storedVersionParts.length ? Integer.parseInt(storedVersionParts[i]) : 0;

                if (currentPart > storedPart) {
                    storeApplicationVersionCode(context, packageName, currentVersionCode);
                    flags[1] = true;

                    return flags;
                }
                else if (currentPart < storedPart) {
                    return flags;
                }
            }
        }

        // Equal versions, such as "1.2" against "1.2.0", reach here with both flags false.
        return flags;
    }

    /**
     * Returns 1, -1 or 0 as versionA is newer than, older than or equal to versionB. A null or
     * blank version sorts below any non-blank one, and two blank versions are equal.
     */
    static int compareVersions(String versionA, String versionB) {
        int result = 0;

        if ((versionA == null || versionA.trim().length() == 0) && (versionB == null || versionB.trim().length() == 0)) {
            return 0;
        }
        else if (versionA == null || versionA.trim().length() == 0) {
            return -1;
        }
        else if (versionB == null || versionB.trim().length() == 0) {
            return 1;
        }

        // Non-numeric parts count as -1
        String[] versionStringsA = versionA.split("\\.");
        // The parts of the longer version are walked, a missing part counting as 0, so "1.0"
        // against "1.0.5" gives -1 and "1.0" against "1.0.0" gives 0.
        String[] versionStringsB = versionB.split("\\.");

        int partA;
        int partB;
        int cnt = Math.max(versionStringsA.length, versionStringsB.length);

        for (int i = 0; i < cnt; i++) {
            try {
                partA = i < versionStringsA.length ? Integer.parseInt(versionStringsA[i]) : 0;
            }
            catch (NumberFormatException e) {
                // For example, "1.a" against "1.0" compares -1 with 0 in the second part, so the
                // first version ranks older.
                partA = -1;
            }

            try {
                partB = i < versionStringsB.length ? Integer.parseInt(versionStringsB[i]) : 0;
            }
            catch (NumberFormatException e) {
                partB = -1;
            }

            if (partA > partB) {
                result = 1;
                break;
            }
            else if (partA < partB) {
                result = -1;
                break;
            }
            else if (partA == partB) {
                // Equal parts move the walk to the next part; the result stays 0 only if every
                // part matches.
                result = 0;

                if (i == cnt - 1) {
                    break;
                }
            }
        }

        return result;
    }

    static String getStoredApplicationVersionCode(Context context, String packageName) {
        // Returns null when nothing has been stored for the package, which checkForUpdateFlags
        // treats as a fresh install.
        return Utils.getSharedPreferences(context, PREFS_MODULE_DATA).getString(SP_MODULE_VERSION + packageName, null);
    }

    static void storeApplicationVersionCode(Context context, String packageName, String versionCode) {
        SharedPreferences.Editor e = Utils.getSharedPreferences(context, PREFS_MODULE_DATA).edit();
        e.putString(SP_MODULE_VERSION + packageName, versionCode);

        // commit writes synchronously, so the new code is stored before checkForUpdateFlags
        // returns.
        e.commit();
    }

    public String getBuildEnvironment() {
        return mBuiltFor;
    }

    public CoreModuleManager getCoreModuleManager() {
        return mCoreModuleManager;
    }

    public PwCoreSession getCoreSession() {
        return mCoreSession;
    }

    public String getCoreVersionRequirement() {
        return mCoreRequiredVersion;
    }

    public String getInstalledVersionCode() {
        return mModuleVersionCode;
    }

    public int getModuleHttpCacheTtl() {
        return mModuleHttpCacheTtl;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public boolean isFreshModuleInstall() {
        return mIsFreshModuleInstall;
    }

    public boolean isInstalled() {
        return mIsInstalled;
    }

    public boolean isModuleUpdated() {
        return mModuleUpdated;
    }

    /**
     * These hooks have empty bodies; subclasses override only the ones they need.
     */
    protected void onActivityStart(Activity activity) {
    }

    protected void onActivityStop(Activity activity) {

    }

    /**
     * Runs on every core initialization and overwrites this module's stored version with its
     * code.
     */
    protected void onCoreInitialized(Context context, boolean isReady, boolean isOnline) {
        // The flags reflect only the change since the previous initialization, so a second
        // initialization with the same code clears both.
        boolean[] flags = checkForUpdateFlags(context, mPackageName, mModuleVersionCode);
        mIsFreshModuleInstall = flags[0];
        mModuleUpdated = flags[1];
    }

    protected void onReceive(Context context, Intent intent) {}

    protected void onSessionReady() {

    }

    protected void setCoreModuleManager(CoreModuleManager coreModuleManager) {
        mCoreModuleManager = coreModuleManager;
    }

    protected void setCoreSession(PwCoreSession session) {
        mCoreSession = session;
    }

    protected void setInstalled(boolean isInstalled) {
        mIsInstalled = isInstalled;
    }

    public void setModuleHttpCacheTtl(int ttl) {
        mModuleHttpCacheTtl = ttl;
    }

    @Override
    public String toString() {
        // Example: package "pkg", version "3", built for "prod" gives "pkg: 3 - prod".
        return getPackageName() + ": " + getInstalledVersionCode() + " - " + getBuildEnvironment();
    }

}
