/*
 * Builds analytics events for session start, session pause and installed-module registration, and
 * hands them to AnalyticsUtils, which passes each one to CoreService. Both session events share
 * one builder. It asks the core session data for a payload tagged MAAS_CORE with the action, adds
 * the location, and targets the analytics URL. The installed-module event also adds the installed
 * modules. Sending it records a flag in SharedPreferences, so isAnalyticsSentInstalledModules
 * reports true until clearStoredSentInstalledModulesAnalyics removes the flag.
 */
package com.dorvofen.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Location;

import com.dorvofen.core.internal.Event;
import com.dorvofen.core.internal.Utils;

import org.json.JSONException;
import org.json.JSONObject;

class Analytics {
    private static final String PREFS_CORE_ANALYTICS = "com.dorvofen.core.analytics";
    private static final String PREFS_CORE_ANALYTICS_SENT_INSTALLED_MODULE = "com.dorvofen.core.analytics.sent";

    private static final String CORE_ANALYTICS_TYPE = "MAAS_CORE";
    private static final String ACTION_INSTALLED_MODULE_REGISTRATION = "INSTALLED_MODULE_REGISTRATION";
    private static final String ACTION_SESSION_START = "SESSION_START";
    private static final String ACTION_SESSION_PAUSE = "SESSION_PAUSE";

    private static final String TAG = "Analytics";

    /**
     * Returns null when the payload is null or cannot be parsed as JSON. sendAnalyticEvent then
     * drops the null, so a failed build sends nothing and raises no error.
     */
    private static Event buildAnalyticSessionEvent(Context context, String sessionId,
                                                   String analyticsEventAction, Location location,
                                                   String connectionType) {
        PwLog.p(TAG, "buildAnalyticSessionEvent");

        // Only these three arguments are checked; location and connectionType pass through
        // unchecked.
        if (sessionId == null || context == null || analyticsEventAction == null) {
            throw new IllegalArgumentException("Arguments cannot be null");
        }

        try {
            String payload = PwCoreModule.getInstance().getCoreSession().getSessionData()
                    .getAllDataPayload(CORE_ANALYTICS_TYPE, sessionId, connectionType,
                            analyticsEventAction);

            if (payload != null) {
                JSONObject json = new JSONObject(payload);
                PwCoreSession.getInstance().getSessionData().addLocationToData(json, location);

                return new Event(ServerManager.getAnalyticsUrl(), json.toString(), sessionId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static Event buildAnalyticSessionPause(Context context, String sessionId,
                                                  Location location, String connectionType) {
        return buildAnalyticSessionEvent(context, sessionId, ACTION_SESSION_PAUSE, location,
                connectionType);
    }

    public static Event buildAnalyticSessionStart(Context context, String sessionId,
                                                  Location location, String connectionType) {
        return buildAnalyticSessionEvent(context, sessionId, ACTION_SESSION_START, location,
                connectionType);
    }

    /**
     * Unlike the session builder, a JSON parse failure is thrown to the caller. A null payload
     * still yields an Event, with an empty string as its body.
     */
    public static Event buildAnalyticsInstalledModules(Context context, Location location) throws JSONException {
        PwLog.p(TAG, "www.mirror.example");

        JSONObject json = null;

        String sessionId = PwCoreModule.getInstance().getCoreSession().getSessionId(context);
        // The formatted current time goes in the position where session events pass the connection
        // type.
        final String payload = PwCoreModule.getInstance().getCoreSession().getSessionData()
                .getAllDataPayload(CORE_ANALYTICS_TYPE, sessionId,
                        Utils.getCurrentTimeFormatted(), ACTION_INSTALLED_MODULE_REGISTRATION);
        if (payload != null) {
            json = new JSONObject(payload);

            // Modules and then location are written onto the same JSON object parsed from the
            // payload, and that object becomes the event body.
            PwCoreSession.getInstance()
                    .getSessionData()
                    .addModulesToData(
                            "1.2",
                            json,
                            PwCoreModule.getInstance().getCoreModuleManager()
                                    .getInstallModules());

            PwCoreSession.getInstance().getSessionData()
                    .addLocationToData(json, location);
        }

        return new Event(ServerManager.getAnalyticsUrl(), json != null ? json.toString() : "", sessionId);
    }

    /**
     * Removing the key makes isAnalyticsSentInstalledModules fall back to its default of false.
     */
    static void clearStoredSentInstalledModulesAnalyics(Context context) {
        SharedPreferences.Editor e = Utils.getSharedPreferences(
                context, PREFS_CORE_ANALYTICS).edit();

        e.remove(PREFS_CORE_ANALYTICS_SENT_INSTALLED_MODULE);
        // commit writes synchronously, so a read made right after this sees the removal.
        e.commit();
    }

    public static boolean isAnalyticsSentInstalledModules(Context context) {
        SharedPreferences sp = Utils.getSharedPreferences(context, PREFS_CORE_ANALYTICS);

        return sp.getBoolean(PREFS_CORE_ANALYTICS_SENT_INSTALLED_MODULE, false);
    }

    /**
     * A null event, as returned by a failed session build, is skipped silently.
     */
    public static void sendAnalyticEvent(Context context, Event event) {
        PwLog.p(TAG, "sendAnalyticEvent: " + event);

        if (event != null) {
            AnalyticsUtils.addEvent(context, event);
        }
    }

    public static void sendAnalyticEventPause(Context context, String sessionId,
                                              Location location, String connectionType) {
        // Asserts only run when assertions are enabled. Without them, a null sessionId reaches
        // buildAnalyticSessionEvent and throws IllegalArgumentException there.
        assert context != null;
        assert sessionId != null;

        // The built event may be null; sendAnalyticEvent then sends nothing.
        Analytics.sendAnalyticEvent(context, Analytics.buildAnalyticSessionPause(context,
                sessionId, location, connectionType));
    }

    public static void sendAnalyticEventStart(Context context, String sessionId,
                                              Location location, String connectionType) {
        assert context != null;
        assert sessionId != null;

        Analytics.sendAnalyticEvent(context, Analytics.buildAnalyticSessionStart(context,
                sessionId, location, connectionType));
    }

    /**
     * The sent flag is stored right after startService hands the event to CoreService, not after
     * any server reply. A null event leaves the flag unchanged.
     */
    public static void sendAnalyticsInstalledModules(Context context, Event event) {
        PwLog.p(TAG, "www.mirror.example" + event);
        if (event != null) {
            AnalyticsUtils.addEvent(context, event);
            storeAnalyticsSentInstalledModules(context);
        }
    }

    static void storeAnalyticsSentInstalledModules(Context context) {
        SharedPreferences.Editor e = Utils.getSharedPreferences(
                context, PREFS_CORE_ANALYTICS).edit();

        // Paired with isAnalyticsSentInstalledModules, which reads this same key in the same
        // preferences file.
        e.putBoolean(PREFS_CORE_ANALYTICS_SENT_INSTALLED_MODULE, true);
        e.commit();
    }
}
