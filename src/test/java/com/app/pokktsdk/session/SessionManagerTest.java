/*
 * Checks how the session manager reports to the server across a restarted process, reading back
 * the requests and form bodies StandInServer recorded. One test records an IAP, starts the next
 * process, and expects the previous session's statistics and network-event counts to be posted.
 * The other holds a session start in the middle of reading the saved file while an event is logged
 * on a second thread, and expects that event to be in the file afterwards.
 */
package com.app.pokktsdk.session;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.PokktHarness;
import com.app.pokktsdk.PokktManager;
import com.app.pokktsdk.model.InAppPurchaseDetail;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import standin.StandInServer;

/** The lifecycle ping, IAP reports, and the last process's session statistics and network tracking sent by the next one. */
@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest extends PokktHarness {

    @Test
    public void theLastSessionIsSentWithItsNetworkTrackingWhenTheNextStarts() throws Exception {
        cache();
        // The harness setup alone is expected to produce exactly one user-tracker request before
        // the test does anything.
        assertEquals(1, requests("api/userTracker/track").size());
        PokktConfig config = new PokktConfig();
        config.setApplicationId("example-pokkt-app");
        config.setSecurityKey("example-pokkt-key");
        InAppPurchaseDetail purchase = new InAppPurchaseDetail();
        purchase.setProductId("coins_1");
        purchase.setPrice(99);
        PokktManager.trackIAP(host, config, purchase);
        // The key in the IAP request is built around the application id, as
        // "ak-example-pokkt-app-"; waitFor polls until exactly one such request has arrived.
        waitFor(() -> requests("api/iapTracker/track?key=ak-example-pokkt-app-").size() == 1);
        // The price of 99 is sent unchanged, and the store field reads 0 because none was set.
        assertTrue(requests("iapTracker").get(0).contains("&productId=coins_1&productPrice=99&productStore=0&"));

        // After this, the purchase above belongs to the previous session, which the next
        // startSession must report.
        newProcess();
        SessionManager.startSession(host, config);
        waitFor(() -> requests("api/sessionTracker/track").size() == 1 && requests("api/NetworkEventTracker").size() == 1);
        JSONObject stat = new JSONObject(body("stat"));
        // s_pc counts the previous session's purchases (one) and s_pp sums their prices (99), both
        // from the single coins_1 purchase.
        assertEquals(1, stat.getInt("s_pc"));
        assertEquals(99, stat.getInt("s_pp"));
        // The earlier process recorded one network event of type 0 on network 1, which is reported
        // as a JSON array.
        assertEquals("[{\"network_id\":1,\"event\":0,\"count\":1}]", body("network_event_count"));
        // Sent, the last session leaves the record; the new one stays.
        drain();
        // The single entry read back is the session started in this process.
        try (ObjectInputStream in = new ObjectInputStream(host.openFileInput("savedPokktSession"))) {
            assertEquals(1, ((SessionDetails) in.readObject()).getSessions().size());
        }
    }

    @Test
    public void anEventRecordedWhileTheSessionStartsIsKept() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PokktConfig config = new PokktConfig();
        config.setApplicationId("example-pokkt-app");
        config.setSecurityKey("example-pokkt-key");
        // One thread starts the session and is still reading the saved one when another records an event.
        CountDownLatch reading = new CountDownLatch(1);
        CountDownLatch read = new CountDownLatch(1);
        // This context blocks inside openFileInput until the test releases it, which holds the
        // session start in the middle of reading the saved file.
        Context slow = new ContextWrapper(app) {
            @Override
            public FileInputStream openFileInput(String name) throws FileNotFoundException {
                reading.countDown();
                try {
                    read.await();
                } catch (InterruptedException e) {
                    throw new FileNotFoundException(name);
                }
                return super.openFileInput(name);
            }
        };
        newProcess();
        Thread first = new Thread(() -> SessionManager.startSession(slow, config));
        first.start();
        // Returns once the first thread has entered openFileInput, so the event below is logged
        // while that read is still in progress.
        reading.await();
        Throwable[] failed = {null};
        Thread second = new Thread(() -> {
            try {
                SessionManager.logEventCount(app, config, 0);
            } catch (Throwable t) {
                failed[0] = t;
            }
        });
        second.start();
        // Polls until the second thread is blocked, waiting or finished, which shows it has gone
        // as far as it can while the read is held.
        while (second.getState() == Thread.State.NEW || second.getState() == Thread.State.RUNNABLE) {
            Thread.sleep(5);
        }
        // Releasing the read lets the session start finish; the logged event must then survive
        // rather than be replaced by the session read from disk.
        read.countDown();
        first.join();
        second.join();
        assertNull(failed[0]);
        try (ObjectInputStream in = new ObjectInputStream(app.openFileInput("savedPokktSession"))) {
            List<SessionData> sessions = ((SessionDetails) in.readObject()).getSessions();
            // The newest session in the file must hold the one type-0 event logged while the start
            // was blocked.
            assertEquals(1, sessions.get(sessions.size() - 1).getAllEventsCount()[0]);
        }
    }

    /** A form field of the first request body that has it. */
    private static String body(String field) {
        // The server adds bodies from its own threads, so the list is locked while it is scanned.
        synchronized (StandInServer.bodies) {
            for (String body : StandInServer.bodies) {
                if (StandInServer.parse(body).containsKey(field)) {
                    return StandInServer.parse(body).get(field);
                }
            }
        }
        // Null when no recorded body has the field.
        return null;
    }
}
