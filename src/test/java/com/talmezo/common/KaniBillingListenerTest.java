/*
 * Drives KaniBillingListener's static entry points the way native code would, then checks the
 * native callbacks recorded in NativeGame.calls and the HTTP requests StandInServer saw. Each test
 * starts the host game in setUp. buy clears the record, requests a purchase, settles for 300 and
 * returns what heard collected. Static state outlives a test in one JVM, so setUp and tearDown
 * reset the server-alive flag, the paid and verification switches, the server routes and the
 * owned-item map.
 */
package com.talmezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.android.vending.billing.StandInBillingService;
import com.talmezo.common.billing.KaniGoogleBillingAdapter;
import com.talmezo.example.HostExample;

import java.lang.reflect.Field;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.BillingRoutes;
import standin.StandInServer;
import standin.nativegame.NativeGame;

/** The billing jobs as the native game calls them, on the Play Store and purchase server stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class KaniBillingListenerTest {
    /**
     * Prefix of every recorded listener callback; heard strips it so expectations read as bare
     * calls.
     */
    static final String LISTENER = "KaniBillingListener.";
    /**
     * Expected start of a purchase whose server check succeeds: the check begins and then finishes
     * with false, unlike the true that serverDownStopsThePurchase expects after a 503.
     */
    static final String CHECKED_ALIVE = "startingServerCheckNATIVE()\nserverCheckFinishedNATIVE(false)\n";
    ActivityController<HostExample.GameActivity> game;

    @Before
    public void setUp() throws Exception {
        // Reset so an earlier test's server check result cannot change whether this test's
        // purchase checks the server again.
        KaniGoogleBillingAdapter.mServerWasAliveLastTimeWhenChecked = false;
        NativeGame.calls.clear();
        game = HostExample.startGame();
    }

    @After
    public void tearDown() throws Exception {
        StandInBillingService.PAID = false;
        Common.IAP_VERIFICATION_ENABLED = false;
        // Restores the default routes, undoing overrides such as the 503 route in
        // serverDownStopsThePurchase.
        BillingRoutes.install();
        // OWNED is private, so it is cleared by reflection; otherwise an item bought in one test
        // would show as owned when the next test's game starts.
        Field owned = StandInBillingService.class.getDeclaredField("OWNED");
        owned.setAccessible(true);
        ((Map<?, ?>) owned.get(null)).clear();
    }

    /** The billing callbacks native heard since calls were cleared (its answers to questions left out), one a line. */
    static String heard() {
        StringBuilder s = new StringBuilder();
        for (String call : NativeGame.calls.toArray(new String[0])) {
            // Keeps listener calls but drops those starting with is or get, which are native
            // answering questions rather than callbacks.
            if (call.startsWith(LISTENER) && !call.startsWith(LISTENER + "is") && !call.startsWith(LISTENER + "get")) {
                s.append(call.substring(LISTENER.length())).append('\n');
            }
        }
        return s.toString();
    }

    static String buy(String sku) {
        NativeGame.calls.clear();
        assertTrue(KaniBillingListener.requestPurchase(sku, "", ""));
        HostExample.settle(300);
        return heard();
    }

    @Test
    public void startHandsPricesToNativeAndRewardsWhatTheStoreSaysIsOwned() throws Exception {
        assertTrue(KaniBillingListener.isBillingSupported());
        // Starting the game already queried prices and ownership: both products are priced and
        // nothing is owned yet.
        assertEquals("setPriceAsStringNATIVE(coins_1, $0.99)\nsetPriceAsStringNATIVE(remove_ads, $0.99)\n"
                + "setCurrentOwnedPurchasesNATIVE([])\n", heard());
        StandInBillingService.PAID = true;
        buy("remove_ads");
        // Ending the activity must unbind the billing service, leaving exactly one unbound
        // connection.
        game.pause().stop().destroy();
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());

        // The next start finds the permanent item owned at the store, and so does a restore.
        NativeGame.calls.clear();
        HostExample.startGame();
        assertTrue(heard().contains("onPurchaseStateChangeNATIVE(0, remove_ads, 1, "));
        assertTrue(heard().endsWith("setCurrentOwnedPurchasesNATIVE([remove_ads])\n"));
        NativeGame.calls.clear();
        assertTrue(KaniBillingListener.restoreTransactions());
        HostExample.settle(300);
        assertTrue(heard().endsWith("setCurrentOwnedPurchasesNATIVE([remove_ads])\n"));
    }

    @Test
    public void purchaseChecksTheServerAndUnpaidComesBackCancelled() {
        // Without PAID the purchase does not go through, so native receives a cancelled state
        // change right after the server check.
        assertEquals(CHECKED_ALIVE + "onPurchaseStateChangeNATIVE(1042, canceled, 0, 0, canceled, canceled)\n", buy("coins_1"));
    }

    @Test
    public void paidPurchaseIsRewardedAndReportedWithTheGameState() {
        StandInBillingService.PAID = true;
        // Saved game state: level must reach the purchase report and tmpscore must be left out of
        // it.
        Cocos2dxHelper.getSharedPreferences().edit().putInt("level", 7).putInt("tmpscore", 1).commit();
        String heard = buy("coins_1");
        assertTrue(heard, heard.startsWith(CHECKED_ALIVE + "onPurchaseStateChangeNATIVE(0, coins_1, 1, "));
        int report = StandInServer.seen.size();
        // Walks back from the newest request to the last end-of-purchase report for coins_1;
        // bodies shares its indexes with seen, and if no such request exists get(-1) throws and
        // the test fails.
        while (!StandInServer.seen.get(--report).startsWith("POST billing.example/iap/verify_bomber_end.php?sku=coins_1&token=")) {
        }
        String body = StandInServer.bodies.get(report);
        assertTrue(body, body.startsWith("userdata={") && body.contains("\"level\":7") && !body.contains("tmpscore"));
    }

    @Test
    public void serverDownStopsThePurchase() {
        StandInServer.route("billing.example/iap/verify_bomber.php", req -> req.send(503, ""));
        // A 503 makes the check finish with true, and no purchase callback follows.
        assertEquals("startingServerCheckNATIVE()\nserverCheckFinishedNATIVE(true)\n", buy("coins_1"));
    }

    @Test
    public void failedVerificationIsToldToNativeAndNotRewarded() {
        StandInBillingService.PAID = true;
        Common.IAP_VERIFICATION_ENABLED = true;
        assertEquals(CHECKED_ALIVE + "purchaseVerificationFailedNATIVE()\n", buy("coins_1"));
        // The failure is reported only after a verification GET carrying the product id and token
        // was sent.
        assertTrue(StandInServer.seen.toString().contains("GET billing.example/iap/verify_bomber.php?pid=coins_1&token="));
    }
}
