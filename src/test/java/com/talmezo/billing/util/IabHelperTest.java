package com.talmezo.billing.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StandInBillingService;
import com.android.vending.billing.StandInPurchaseActivity;
import com.talmezo.example.HostExample;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class IabHelperTest {
    static final int RC_REQUEST = 15671;
    Activity activity;
    IabHelper helper;

    /** Waits for a listener to fill box[0], running the main looper meanwhile. */
    static <T> T await(Object[] box) throws InterruptedException {
        for (int i = 0; i < 1000 && box[0] == null; i++) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return (T) box[0];
    }

    @Before
    public void setUp() throws Exception {
        HostExample.installPlayStore();

        activity = Robolectric.buildActivity(Activity.class).setup().get();
        helper = new IabHelper(activity);
        helper.enableDebugLogging(false);
        Object[] setup = new Object[1];
        helper.startSetup(result -> setup[0] = result);
        assertTrue(IabHelperTest.<IabResult>await(setup).isSuccess());
    }

    @After
    public void tearDown() {
        StandInBillingService.PAID = false;
        helper.dispose();
    }

    Inventory queryInventory(String... skus) throws InterruptedException {
        Object[] box = new Object[2];
        helper.queryInventoryAsync((result, inv) -> { box[1] = inv; box[0] = result; }, Arrays.asList(skus));
        assertTrue(IabHelperTest.<IabResult>await(box).isSuccess());
        return (Inventory) box[1];
    }

    /** Launches the purchase flow, lets the stand-in purchase screen answer and hands its result back. */
    Object[] purchase(String sku, String payload) throws InterruptedException {
        Object[] box = new Object[2];
        helper.launchPurchaseFlow(activity, sku, RC_REQUEST, (result, info) -> { box[1] = info; box[0] = result; }, payload);
        assertTrue(helper.isAsyncInProgress());
        Intent screen = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ShadowActivity answer = shadowOf(Robolectric.buildActivity(StandInPurchaseActivity.class, screen).setup().get());
        assertFalse(helper.handleActivityResult(RC_REQUEST + 1, answer.getResultCode(), answer.getResultIntent()));
        assertTrue(helper.handleActivityResult(RC_REQUEST, answer.getResultCode(), answer.getResultIntent()));
        assertFalse(helper.isAsyncInProgress());
        return box;
    }

    @Test
    public void inventoryHasDetailsForTheAskedIdsAndNoPurchases() throws Exception {
        Inventory inv = queryInventory("coins_1", "gold_permanent");
        List<SkuDetails> details = inv.getAllSkuDetails();
        assertEquals(2, details.size());
        assertEquals("coins_1", details.get(0).getSku());
        assertEquals("gold_permanent", details.get(1).getSku());
        assertFalse(details.get(0).getPrice().isEmpty());
        assertTrue(inv.getAllPurchases().isEmpty());
    }

    @Test
    public void unpaidPurchaseComesBackCancelledByTheUser() throws Exception {
        Object[] outcome = purchase("coins_1", "payload");
        assertEquals(IabHelper.IABHELPER_USER_CANCELLED, ((IabResult) outcome[0]).getResponse());
        assertNull(outcome[1]);
        assertTrue(queryInventory("coins_1").getAllPurchases().isEmpty());
    }

    @Test
    public void paidPurchaseIsOwnedUntilConsumed() throws Exception {
        StandInBillingService.PAID = true;
        Object[] outcome = purchase("coins_1", "payload-1");
        assertTrue(((IabResult) outcome[0]).isSuccess());
        Purchase bought = (Purchase) outcome[1];
        assertEquals("coins_1", bought.getSku());
        assertEquals("payload-1", bought.getDeveloperPayload());
        assertEquals(0, bought.getPurchaseState());

        List<Purchase> owned = queryInventory("coins_1").getAllPurchases();
        assertEquals(1, owned.size());
        assertEquals(bought.getToken(), owned.get(0).getToken());

        Object[] consumed = new Object[1];
        helper.consumeAsync(owned.get(0), (purchase, result) -> consumed[0] = result);
        assertTrue(IabHelperTest.<IabResult>await(consumed).isSuccess());
        assertTrue(queryInventory("coins_1").getAllPurchases().isEmpty());
    }
}
