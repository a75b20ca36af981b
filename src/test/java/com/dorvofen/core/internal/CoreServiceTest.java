/*
 * Tests CoreService and the analytics cache together. AnalyticsUtils stores events, and they are
 * sent when the test runs the queued service intents. runStartedServices feeds each queued intent
 * to a single service instance and waits until the service reports no running work, so the
 * recorded events are complete when a test reads them. useStandInServer resets the server routes,
 * the factory with its HTTP client, and the session. Other test classes call both helpers.
 */
package com.dorvofen.core.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Parcel;

import com.dorvofen.core.AnalyticsUtils;
import com.dorvofen.core.PwCoreSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;

import retrofit.client.UrlConnectionClient;
import standin.CoreRoutes;
import standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {
    /**
     * The events use this URL, and the server reached through the test client records their
     * bodies.
     */
    private static final String URL = "https://analytics-api.example/v1.0/api";
    private final Application app = RuntimeEnvironment.getApplication();

    /** Points the core at the stand-in server: a URL-connection client, whose hosts it redirects. */
    public static void useStandInServer() {
        StandInServer.start();
        CoreRoutes.events.clear();
        // The factory is dropped first so that the next getInstance builds a new one, which
        // receives the test client.
        CoreFactory.killInstance();
        CoreFactory.getInstance().setTestClient(new UrlConnectionClient());
        PwCoreSession.killSession();
    }

    /** Runs each intent started for CoreService, as Android would, and waits for its worker. */
    public static void runStartedServices() throws InterruptedException {
        ServiceController<CoreService> service = null;
        // Drains the queue of started-service intents; intents queued while the service runs are
        // picked up on later passes.
        for (Intent intent; (intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
            if (service == null) {
                // A single service instance is created on the first intent and reused for the
                // rest.
                service = Robolectric.buildService(CoreService.class).create();
            }
            service.withIntent(intent).startCommand(0, 1);
            // Waits up to 1000 polls of 10 ms, about ten seconds, for the worker count to reach
            // zero; on timeout it moves on without failing.
            for (int i = 0; i < 1000 && CoreService.getExecutionCount() > 0; i++) {
                Thread.sleep(10);
            }
        }
        if (service != null) {
            service.destroy();
        }
    }

    private static String action(JSONArray events, int i) throws Exception {
        return events.getJSONObject(i).getString("action");
    }

    @Before
    public void setUp() {
        useStandInServer();
    }

    @Test
    public void postsSingleAndBatchedEventsAndDeletesThemWhenSent() throws Exception {
        // A single event is posted as its own body, while the two added together go out as one
        // body whose aggregateEvents array keeps their order.
        AnalyticsUtils.addEvent(app, new Event(URL, "{\"action\":\"ONE\"}", "s1"));
        AnalyticsUtils.addEvents(app, new ArrayList<Event>(Arrays.asList(
                new Event(URL, "{\"action\":\"TWO\"}", "s1"), new Event(URL, "{\"action\":\"THREE\"}", "s1"))));
        runStartedServices();

        assertEquals("{\"action\":\"ONE\"}", CoreRoutes.events.get(0));
        JSONArray batch = new JSONObject(CoreRoutes.events.get(1)).getJSONArray("aggregateEvents");
        assertEquals(Arrays.asList("TWO", "THREE"), Arrays.asList(action(batch, 0), action(batch, 1)));

        // Everything was sent and deleted, so a flush posts nothing more and leaves the cache
        // empty.
        AnalyticsUtils.flushEvents(app);
        runStartedServices();
        assertEquals(2, CoreRoutes.events.size());
        assertEquals(0, CoreFactory.getAnalyticsCache().getEventsSize(app));
    }

    @Test
    public void keepsAnEventTheServerRefusedAndSendsItOnTheNextFlush() throws Exception {
        // The events route answers 503, and the finally block restores the normal routes even if
        // sending throws.
        StandInServer.route(CoreRoutes.EVENTS, req -> req.send(503, "down"));
        try {
            AnalyticsUtils.addEvent(app, new Event(URL, "{\"action\":\"RETRY\"}", "s1"));
            runStartedServices();
        } finally {
            CoreRoutes.install();
        }
        // The refused event is still in the cache.
        assertEquals(1, CoreFactory.getAnalyticsCache().getEventsSize(app));

        AnalyticsUtils.flushEvents(app);
        runStartedServices();
        // On the flush, the retried event goes out inside an aggregateEvents batch.
        assertEquals("RETRY", action(new JSONObject(CoreRoutes.events.get(0)).getJSONArray("aggregateEvents"), 0));
        assertEquals(0, CoreFactory.getAnalyticsCache().getEventsSize(app));
    }

    /**
     * Records that the service ran a CoreRunnable handed to it in an intent; ran is volatile
     * because the service worker sets it from another thread.
     */
    static class Marker implements CoreRunnable {
        static volatile boolean ran;

        @Override
        public void run() {
            ran = true;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }
    }

    @Test
    public void connectingFlushesTheQueueAndTheServiceRunsHandedRunnables() throws Exception {
        PwCoreSession.getInstance().registerKeys(app, "sig", "enc", "app-1", "key-1");
        NetworkInfo connected = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // A connectivity broadcast for a connected Wi-Fi network; idling the main looper delivers
        // it.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, connected));
        shadowOf(Looper.getMainLooper()).idle();
        // peek leaves the flush intent queued, so runStartedServices below runs it before the
        // marker's intent.
        assertTrue(shadowOf(app).peekNextStartedService().getBooleanExtra(CoreService.ARG_FLUSH_EVENTS, false));

        Marker.ran = false;
        app.startService(new Intent(app, CoreService.class).putExtra(CoreService.ARG_CORE_RUNNABLE, new Marker()));
        runStartedServices();
        assertTrue(Marker.ran);
    }

    @Test
    public void anIdWithNoRowGivesNoEvent() {
        // No row was inserted with id 42, so the lookup returns null.
        assertNull(CoreFactory.getAnalyticsCache().getEventById(app, 42));
    }

    @Test
    public void sendsAnEventWhenTheCacheHoldsFewerEventsThanItsKnownSize() throws Exception {
        ArrayList<Event> old = new ArrayList<Event>();
        // 105 events are stored before the service is created.
        for (int i = 0; i < 105; i++) {
            old.add(new Event(URL, "{\"action\":\"OLD\"}", "s1"));
        }
        CoreFactory.getAnalyticsCache().insertEvents(app, old);
        ServiceController<CoreService> service = Robolectric.buildService(CoreService.class).create();
        // Deleting every row after the service exists leaves it with a known size larger than the
        // rows it will find.
        CoreFactory.getAnalyticsCache().deleteAll(app); // as another worker's deletes would
        AnalyticsUtils.addEvent(app, new Event(URL, "{\"action\":\"NEW\"}", "s1"));
        // The next queued start is run by hand on the service built above.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 1);
        for (int i = 0; i < 1000 && CoreService.getExecutionCount() > 0; i++) {
            Thread.sleep(10);
        }
        service.destroy();
        // Only the new event reaches the server; none of the deleted ones are sent.
        assertEquals(Arrays.asList("{\"action\":\"NEW\"}"), CoreRoutes.events);
    }
}
