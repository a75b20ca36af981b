/*
 * Exercises the core session and core modules against the routes CoreRoutes records. Each test
 * starts from a reset server, factory and session, then drives module registration, an activity
 * start and stop, or module version and dependency checks. Sends happen in CoreService, so tests
 * call runStartedServices before they read the recorded events.
 */
package com.dorvofen.core;

import static com.dorvofen.core.internal.CoreServiceTest.runStartedServices;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;

import com.dorvofen.core.exceptions.DependencyCheckException;
import com.dorvofen.core.internal.CoreServiceTest;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CoreRoutes;

@RunWith(RobolectricTestRunner.class)
public class PwCoreSessionTest {
    /**
     * The Robolectric application used by every call in a test.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Reset before each test so events and the session singleton from earlier tests do not
        // leak in.
        CoreServiceTest.useStandInServer();
    }

    @Test
    public void registeringKeysAndModulesSendsOneRegistration() throws Exception {
        PwCoreSession session = PwCoreSession.getInstance();
        session.registerKeys(app, "sig", "enc", "app-1", "key-1");
        // The second installModules call must not add a second registration event.
        session.installModules();
        session.installModules();
        // Registration is sent by the service, so the recorded events are read only after the
        // queued intents have run.
        runStartedServices();

        assertEquals(1, CoreRoutes.events.size());
        JSONObject body = new JSONObject(CoreRoutes.events.get(0));
        assertEquals("INSTALLED_MODULE_REGISTRATION", body.getString("action"));
        assertEquals("app-1", body.getString("applicationId"));
        // The first module entry begins with the core's name and version, "MaaSCore:2.0:".
        assertTrue(body.getJSONObject("modules").getJSONArray("modules").getString(0).startsWith("MaaSCore:2.0:"));
    }

    @Test
    public void activityStartAndStopSendSessionStartAndPause() throws Exception {
        PwCoreSession session = PwCoreSession.getInstance();
        session.registerKeys(app, "sig", "enc", "app-1", "key-1");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Both the start and the stop happen before any service runs, so both events are queued
        // and then sent in that order.
        session.activityStartSession(activity);
        assertTrue(session.isSessionStarted());
        session.activityStopSession(activity);
        runStartedServices();

        assertEquals(2, CoreRoutes.events.size());
        JSONObject start = new JSONObject(CoreRoutes.events.get(0));
        JSONObject pause = new JSONObject(CoreRoutes.events.get(1));
        assertEquals("SESSION_START", start.getString("action"));
        assertEquals("SESSION_PAUSE", pause.getString("action"));
        // Both events carry the same id that the session reports.
        assertEquals(session.getSessionId(app), start.getString("sessionId"));
        assertEquals(start.getString("sessionId"), pause.getString("sessionId"));
    }

    @Test
    public void eachModuleKeepsItsOwnVersionAcrossStarts() {
        CoreModule core = PwCoreModule.getInstance();
        CoreModule ads = new CoreModule("ads", "1.0", "2.0", "test") {};
        // Two rounds act as two starts. The second round finds each module's own stored version
        // unchanged, so neither module counts as updated, and the ads version does not overwrite
        // the core's.
        for (int start = 0; start < 2; start++) {
            core.onCoreInitialized(app, true, true);
            ads.onCoreInitialized(app, true, true);
        }
        assertFalse(core.isModuleUpdated());
        assertFalse(ads.isModuleUpdated());
    }

    @Test
    public void versionsWithFewerOrMorePartsCompareAsVersions() {
        // Stores 1.0.1 for "ads". Version 1.0 is older even though it has fewer parts, so it is
        // not updated. Version 1.0.2 is newer in its third part, so it is.
        new CoreModule("ads", "1.0.1", null, "test") {}.onCoreInitialized(app, true, true);
        CoreModule older = new CoreModule("ads", "1.0", null, "test") {};
        older.onCoreInitialized(app, true, true);
        assertFalse(older.isModuleUpdated());
        CoreModule newer = new CoreModule("ads", "1.0.2", null, "test") {};
        newer.onCoreInitialized(app, true, true);
        assertTrue(newer.isModuleUpdated());
    }

    @Test
    public void aModuleNeedingALongerNewerCoreVersionFailsTheDependencyCheck() {
        // Appending ".1" to the SDK version requires a newer core than the one running, so the
        // constructor throws.
        assertThrows(DependencyCheckException.class,
                () -> new CoreModule("ads", "1.0", Config.SDK_VERSION + ".1", "test") {});
    }

    @Test
    public void manifestCheckReportsAMissingInternetPermission() {
        // The check passes while INTERNET is granted and must throw once it is denied.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET);
        PwCoreModule.validateManifestCoreSetup(app);
        shadowOf(app).denyPermissions(Manifest.permission.INTERNET);
        assertThrows(IllegalStateException.class, () -> PwCoreModule.validateManifestCoreSetup(app));
    }
}
