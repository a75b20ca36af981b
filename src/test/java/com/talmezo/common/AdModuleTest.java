/*
 * Drives the ad module through the native-game bridge on the game activity that HostExample
 * starts. Each test sets AdRoutes for the country, network list and promo ads, restarts the game
 * with start, and calls into AdModule, KaniAds2, KaniAdsOriginal or KaniAnalytics. It then lets
 * queued work settle and checks the dialog on screen and the native calls NativeGame recorded. Ad
 * state and switches are static and outlive a test, so setUp and start reset them and tearDown
 * restores what tests change.
 */
package com.talmezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.talmezo.common.AdNetworkHelper.AdNetwork;
import com.talmezo.example.HostExample;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import standin.AdRoutes;
import standin.nativegame.NativeGame;

/** The ad jobs as the native game drives them, on the hub the host example starts. */
@RunWith(RobolectricTestRunner.class)
public class AdModuleTest {
    /**
     * The running game, used to reach its views and the activities it started.
     */
    private ActivityController<HostExample.GameActivity> game;

    /**
     * The network list in place before the test, which tearDown puts back.
     */
    private String networksBefore;

    @Before
    public void setUp() {
        networksBefore = AdRoutes.networks;
        AdRoutes.country = "US";
        AdRoutes.promoAds.clear();
        // Promo ads 1, 2 and 3 are offered unless a test changes the list.
        AdRoutes.promoAds.addAll(Arrays.asList(1, 2, 3));
        AdRoutes.missingImages.clear();
    }

    @After
    public void tearDown() {
        AdRoutes.networks = networksBefore;
        Common.KANITAPJOY_ENABLED = false;
        AdModule.REWARDED_ADS_ENABLED = false;
        // Drops the answer, added by one test, that ad 3 is already downloaded.
        NativeGame.answers.remove("KaniAds2.isAdWithIdAlreadyDownloaded:3");
    }

    /** Starts the game as a new process: the last game's list watchdog ends and the ad statics start over. */
    private void start(String networks) throws Exception {
        // Any thread still running the anonymous AdNetworkHelper class from an earlier start is
        // interrupted and joined before the new game starts; break leaves that thread's stack scan
        // after the first match.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement e : t.getStackTrace()) {
                if (e.getClassName().equals(AdNetworkHelper.class.getName() + "$1")) {
                    t.interrupt();
                    t.join();
                    break;
                }
            }
        }
        // Resets the statics kept from the last start: no network solved, no ad shown yet, a
        // 5-minute interval and zero ads shown.
        AdNetworkHelper.mAdNetworkSolved = false;
        AdModule.lastTimeShownFullScreenAd = -1;
        AdModule.MINUTES_BETWEEN_ADS = 5;
        AdModule.adsShown = 0;
        AdRoutes.networks = networks;
        game = HostExample.startGame();
        // Calls made while starting are dropped, so counts cover only what the test itself does.
        NativeGame.calls.clear();
    }

    private static void show(boolean force) {
        AdModule.showFullScreenAd(force);
        HostExample.settle(300);
    }

    private static int count(String method) {
        return NativeGame.count("AdModule." + method);
    }

    /** The text of the ad on screen, or null. */
    private static String adOnScreen() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Null when no dialog has been shown or the latest one is closed.
        return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
    }

    private static void closeAd(boolean back) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (back) {
            // Cancel acts as the back key; otherwise the positive button closes the ad.
            dialog.cancel();
        } else {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        HostExample.settle(300);
    }

    /** The native calls to one class, without its name, a picture and its length as "image". */
    private static String calls(String prefix) {
        synchronized (NativeGame.calls) {
            // Keeps the calls that start with the prefix, strips it, and joins them into one
            // string. An image is recorded as a byte array followed by its length, and the
            // backreference replaces only a matching pair, so "adDataAcquired(1, Promo ad 1,
            // byte[512], 512)" becomes "adDataAcquired(1, Promo ad 1, image)".
            return NativeGame.calls.stream().filter(c -> c.startsWith(prefix)).map(c -> c.substring(prefix.length()))
                    .collect(Collectors.toList()).toString().replaceAll("byte\\[(\\d+)], \\1\\)", "image)");
        }
    }

    @Test
    public void countryAndListChooseTheNetworkWhoseAdIsShownAndClosed() throws Exception {
        AdRoutes.country = "FI";
        // Country FI picks the FI entry, so AdMob comes first with AppLovin after it; the US and
        // OTHER entries are not used.
        start("US=applovin;FI=admob,applovin;OTHER=adcolony");
        assertEquals("FI", AdModule.getCountryCodeOrEmptyIfNotReceived());
        assertEquals(Arrays.asList(AdNetwork.ADMOB, AdNetwork.APPLOVIN), AdModule.mNetworkHelper.mAdNetworkList);

        show(false);
        // The first network in the list shows its interstitial.
        assertEquals("AdMob interstitial example-interstitial-unit", adOnScreen());
        assertEquals(1, count("onAdDisplayedNATIVE"));
        closeAd(false);
        assertEquals(1, count("onAdClosedNATIVE"));
    }

    @Test
    public void eachNetworkPartShowsItsAd() throws Exception {
        Common.KANITAPJOY_ENABLED = true;
        // Each network gets a fresh start with only itself in the OTHER list; tapjoy relies on the
        // switch set above.
        for (String network : new String[] {"applovin", "adcolony", "tapjoy", "tapit"}) {
            start("OTHER=" + network);
            show(true);
            assertEquals(network, AdModule.getActiveKaniPart().getAdName());
            assertTrue(network, adOnScreen() != null);
            closeAd(false);
            // Showing and closing an ad makes exactly these two native calls, in this order.
            assertEquals(network, "[AdModule.onAdDisplayedNATIVE(), AdModule.onAdClosedNATIVE()]", NativeGame.calls.toString());
        }
    }

    @Test
    public void rewardedVideoRewardsOnlyAWatchedAd() throws Exception {
        AdModule.REWARDED_ADS_ENABLED = true;
        start("OTHER=applovin");
        assertTrue(AdModule.isRewardedAdAvailable());
        AdModule.playRewardedAd();
        HostExample.settle(300);
        // With AppLovin as the listed network, the rewarded video shown is AdColony's.
        assertEquals("AdColony video example-adcolony-reward-zone", adOnScreen());
        closeAd(false);
        // Closing with the button counts as watched and gives one reward.
        assertEquals(1, count("rewardedAdWatchedSuccessfully"));

        AdModule.playRewardedAd();
        HostExample.settle(300);
        // Closing with back reports failure code 2 and gives no second reward.
        closeAd(true);
        assertTrue(NativeGame.calls.contains("AdModule.onRewardedAdFailedToShow(2)"));
        assertEquals(1, count("rewardedAdWatchedSuccessfully"));
    }

    @Test
    public void bannerIsPlacedLoadedAndHidden() throws Exception {
        start("OTHER=admob");
        RelativeLayout layout = (RelativeLayout) ((ViewGroup) game.get().findViewById(android.R.id.content)).getChildAt(0);
        // With these arguments the banner is placed at the top right of the game's layout.
        AdModule.showBannerAd(-2, 2, 0);
        HostExample.settle(300);
        // The banner is the last child added to the layout.
        View banner = layout.getChildAt(layout.getChildCount() - 1);
        int[] rules = ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules();
        assertTrue(rules[RelativeLayout.ALIGN_PARENT_TOP] != 0 && rules[RelativeLayout.ALIGN_PARENT_RIGHT] != 0);
        TextView ad = (TextView) ((ViewGroup) ((ViewGroup) banner).getChildAt(0)).getChildAt(0);
        assertEquals("Ad: example-banner-unit", ad.getText().toString());

        AdModule.hideBannerAd();
        HostExample.settle(300);
        // Hiding the banner detaches it from its parent.
        assertNull(banner.getParent());
    }

    @Test
    public void promoAdsReachTheGameAndALostImageSkipsOnlyItsAd() throws Exception {
        start("OTHER=admob");
        // Ad 2's image will fail to load, and ad 3 counts as already downloaded.
        AdRoutes.missingImages.add(2);
        NativeGame.answers.put("KaniAds2.isAdWithIdAlreadyDownloaded:3", true);
        KaniAds2.refreshAndDownloadNewAds();
        HostExample.settle(500);
        // Ad 1 is downloaded and shown. Ad 2 is checked and then skipped because its image is
        // lost. Ad 3 is shown without its data being fetched again.
        assertEquals("[clearCurrentlyVisibleAdList(), isAdWithIdAlreadyDownloaded(1), adDataAcquired(1, Promo ad 1, image), "
                + "showAdWithId(1), isAdWithIdAlreadyDownloaded(2), isAdWithIdAlreadyDownloaded(3), showAdWithId(3)]", calls("KaniAds2."));

        // Ad 2's lost image adds no call here. Once the promo list is emptied, refreshing ad 3 is
        // expected to give its data followed by doNotShowAds.
        KaniAdsOriginal.refreshOwnAdState("2");
        HostExample.settle(500);
        AdRoutes.promoAds.clear();
        KaniAdsOriginal.refreshOwnAdState("3");
        HostExample.settle(500);
        assertEquals("[adDataAcquired(3, Promo ad 3, image), doNotShowAds()]", calls("KaniAdsOriginal."));

        KaniAds2.openUrl("http://promo.example/game");
        HostExample.settle(300);
        // The URL opens as a VIEW intent started from the game activity.
        Intent opened = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " http://promo.example/game", opened.getAction() + " " + opened.getData());
    }

    @Test
    public void analyticsHitsReachTheTracker() throws Exception {
        // The tracker keeps started activities statically, so entries from earlier tests are
        // cleared first.
        GoogleAnalytics.getInstance(null).startedActivities.clear();
        start("OTHER=admob");
        assertEquals(Arrays.asList(HostExample.GameActivity.class.getName()), GoogleAnalytics.getInstance(null).startedActivities);
        KaniAnalytics.setCustomDimension(KaniAnalytics.CustomDimensionGender, "female");
        KaniAnalytics.setCustomMetric(3, 7);
        KaniAnalytics.sendGoogleAnalyticsEventNew("shop", "buy", "coins", 2);
        KaniAnalytics.sendGoogleAnalyticsViewNew("menu");
        // The event and the view are the last two hits, sent in that order.
        int n = KaniAnalytics.mGoogleTracker.hits.size();
        Map<String, String> event = KaniAnalytics.mGoogleTracker.hits.get(n - 2);
        Map<String, String> view = KaniAnalytics.mGoogleTracker.hits.get(n - 1);
        // Custom dimension 1, set through the gender constant, and metric 3 with value 7 ride on
        // the event; the view carries dimension 1 as well.
        assertEquals(Arrays.asList("event", "shop", "buy", "coins", "2", "female", "7"), Arrays.asList(event.get("&t"),
                event.get("&ec"), event.get("&ea"), event.get("&el"), event.get("&ev"), event.get("&cd1"), event.get("&cm3")));
        assertEquals(Arrays.asList("screenview", "menu", "female"), Arrays.asList(view.get("&t"), view.get("&cd"), view.get("&cd1")));
    }

    @Test
    public void aShowPendingTooLongHandsOnToTheNextNetwork() throws Exception {
        Common.KANITAPJOY_ENABLED = true;
        start("OTHER=tapjoy,tapit");
        show(true);
        show(true); // Tapjoy's content is used up: this show waits for more
        assertEquals(1, count("onAdDisplayedNATIVE"));

        // Moving the time of the last call back 61 seconds makes the pending show count as waiting
        // too long.
        AdModule.mAdModuleInstance.timeOfLastFullScreenCall -= 61 * AdModule.SECOND;
        show(true);
        // TapIt shows its ad as it arrives; back on Tapjoy, new content waits to be asked for.
        assertEquals("Video ad for zone example-video-zone", adOnScreen());
        assertEquals(2, count("onAdDisplayedNATIVE"));
        assertEquals("tapjoy", AdModule.getActiveKaniPart().getAdName());
    }

    @Test
    public void intervalHoldsBetweenAdsUnlessForcedAndGrows() throws Exception {
        start("OTHER=applovin");
        // Without force, the first show displays and the second falls inside the 5-minute
        // interval, so it is held.
        show(false);
        closeAd(false);
        show(false);
        assertEquals(1, count("onAdDisplayedNATIVE"));
        // Force skips the interval; after this second ad is shown, the interval grows from 5 to 6
        // minutes.
        show(true);
        closeAd(false);
        assertEquals(2, count("onAdDisplayedNATIVE"));
        assertEquals(6, AdModule.MINUTES_BETWEEN_ADS);

        // One unit past the 6-minute interval, an unforced show displays again.
        AdModule.lastTimeShownFullScreenAd -= 6 * AdModule.MINUTE + 1;
        show(false);
        assertEquals(3, count("onAdDisplayedNATIVE"));
    }

    @Test
    public void cancelStopsAPendingAdFromShowing() throws Exception {
        start("OTHER=admob");
        show(true); // the loaded ad is used up; it stays on screen
        AdModule.showFullScreenAd(true);
        // Only one queued task runs, not a full settle, so the cancel arrives before the ad does.
        shadowOf(Looper.getMainLooper()).runOneTask(); // the show is pending while the next ad loads
        AdModule.cancelFullScreenAd();
        HostExample.settle(300);
        assertEquals(1, count("onAdDisplayedNATIVE"));

        // A later forced show still works after the cancel.
        show(true);
        assertEquals(2, count("onAdDisplayedNATIVE"));
    }
}
