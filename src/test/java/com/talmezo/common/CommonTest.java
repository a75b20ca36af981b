/*
 * Drives the Common hub the way the native game does. HostExample starts the game activity and
 * invokes Common, L and other entry points by name, then lets the posted work settle. Tests check
 * what reaches the device: started intents, dialogs, toasts, window flags, a shared file, and the
 * calls made back into the native side, which NativeGame records. One test swaps in a failing Play
 * services constructor and checks that the other modules still start and the lifecycle still runs.
 */
package com.talmezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.Settings;
import android.text.InputType;
import android.view.WindowManager;
import android.widget.EditText;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.talmezo.example.HostExample;
import com.talmezo.example.HostExample.GameActivity;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxRenderer;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.HashSet;
import java.util.Set;

import standin.nativegame.NativeGame;

/** The hub's jobs, each started as the host example starts the game and the native side calls it. */
@RunWith(RobolectricTestRunner.class)
public class CommonTest {
    /**
     * Controller of the running game, used to drive its lifecycle and read the intents it started.
     */
    private ActivityController<GameActivity> game;

    @Before
    public void setUp() {
        // Native calls from earlier tests are cleared so counts and contains checks see only this
        // test.
        NativeGame.calls.clear();
    }

    private GameActivity start() throws Exception {
        game = HostExample.startGame();
        return game.get();
    }

    private static Object call(String target, String... args) throws Exception {
        // Invokes the named method with string arguments and waits for the work it posts before
        // returning its result.
        Object result = HostExample.invoke(target, args);
        HostExample.settle(300);
        return result;
    }

    private Intent nextStarted() {
        return shadowOf(game.get()).getNextStartedActivity();
    }

    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static EditText field(AlertDialog dialog) {
        // The dialog's custom view is the text field.
        return (EditText) shadowOf(dialog).getView();
    }

    @Test
    public void startBuildsEachSwitchedModuleAndForwardsTheLifecycle() throws Exception {
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(RuntimeEnvironment.getApplication());
        // Started activities are kept statically across tests, so the list is cleared before the
        // start is checked.
        analytics.startedActivities.clear();
        Common common = start().common;
        // Each module that is switched on is built during start; Tapjoy and the game controller
        // stay null here.
        assertNotNull(common.mAdModule);
        assertNotNull(common.mFacebook);
        assertNotNull(common.mKaniGps);
        assertNotNull(common.mKaniAds);
        assertNotNull(common.mKaniAdsOriginal);
        assertNotNull(common.mKaniAnalytics);
        assertNotNull(common.mBillingListener);
        assertNull(common.mKaniTapjoy);
        assertNull(Common.mGameController);
        // Billing asks the native side for its product IDs while starting.
        assertTrue(NativeGame.count("KaniBillingListener.getBillingIDsNATIVE") > 0);
        assertTrue(analytics.startedActivities.contains(GameActivity.class.getName()));

        // Stopping the activity removes it from the tracker's started list.
        game.pause().stop();
        assertFalse(analytics.startedActivities.contains(GameActivity.class.getName()));
        game.destroy();
        // By the time destroy returns, at least one service connection has been unbound.
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
    }

    /** Play services that fail to start, as on a device without them. */
    @Implements(className = "com.talmezo.common.KaniGooglePlayServices", isInAndroidSdk = false)
    public static class ShadowFailingPlayServices {
        @Implementation
        protected void __constructor__(Activity activity, Common common) {
            throw new IllegalStateException("no Play services");
        }
    }

    @Test
    @Config(shadows = ShadowFailingPlayServices.class)
    public void aModuleThatFailsToStartLeavesTheRestRunning() throws Exception {
        Common common = start().common;
        // Only the failing module is null; the rest still started and billing still asked for its
        // IDs.
        assertNull(common.mKaniGps);
        assertNotNull(common.mKaniAds);
        assertNotNull(common.mKaniAnalytics);
        assertNotNull(common.mBillingListener);
        assertTrue(NativeGame.count("KaniBillingListener.getBillingIDsNATIVE") > 0);

        // A full lifecycle runs without Play services, and an activity result that nothing handles
        // returns false.
        game.pause().stop().start().resume();
        assertFalse(common.onActivityResult(1, Activity.RESULT_OK, null));
        call("Common.openURL", "http://site.example/");
        assertEquals("http://site.example/", nextStarted().getDataString());
        game.pause().stop().destroy();
    }

    @Test
    public void deviceFacts() throws Exception {
        // Clearing the cached ad id makes getAdId go through its first lookup again.
        Common.adId = null; // a fresh process
        // AsyncTask work waits on this paused executor until runAll, so the answers both before
        // and after the lookup can be checked.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_TOUCHSCREEN, true);
        start();

        assertEquals("1.0", call("Common.getProperty", "version"));
        assertEquals("1", call("Common.getProperty", "versioncode"));
        assertEquals(android.os.Build.MODEL, call("Common.getProperty", "model"));
        assertEquals("", call("Common.getProperty", "isdebugversion"));
        assertEquals("-1", call("Common.getProperty", "screensize"));
        assertEquals("a1b2c3", call("Common.getDeviceId"));
        // Before the background lookup has run, getAdId answers "#0".
        assertEquals("#0", call("Common.getAdId"));
        background.runAll();
        HostExample.settle(100);
        // After the lookup runs, the id from the advertising client is returned.
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(game.get()).getId(), call("Common.getAdId"));
        assertEquals(true, call("Common.isNetworkAvailable"));
        assertEquals(false, call("Common.isTV"));
        assertEquals(true, call("Common.hasTouchscreen", "activity"));
        call("Common.setTargetFPS", "30");
        // A target of 30 frames per second gives an animation interval of 1,000,000,000 / 30 =
        // 33,333,333 ns.
        assertEquals(1000000000L / 30, Cocos2dxRenderer.animationIntervalNanos);
    }

    @Test
    public void linksAndMailStartTheirIntents() throws Exception {
        start();
        call("Common.openURL", "http://site.example/news");
        Intent view = nextStarted();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://site.example/news", view.getDataString());

        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        facebook.versionCode = 3002850;
        shadowOf(game.get().getPackageManager()).installPackage(facebook);
        call("Common.openURL_Fb", "http://fb.example/page", "");
        assertEquals("fb://facewebmodal/f?href=http://fb.example/page", nextStarted().getDataString());

        call("Common.launchEmail", "help@game.example", "Crash");
        // Mail is started as a chooser that wraps the send intent in EXTRA_INTENT.
        Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("help@game.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Crash", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // The body opens with the ad id and version code 1.
        assertEquals("(#Issue id: " + Common.getAdId() + ", version: 1 )\n\n", mail.getStringExtra(Intent.EXTRA_TEXT));

        call("Common.launchEmailContent", "help@game.example", "Idea", ", level 3");
        mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Idea", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // launchEmailContent places the given content after the version and leaves out the ad id.
        assertEquals("( version: 1, level 3 )\n\n", mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareWritesThePictureAndOpensTheChooser() throws Exception {
        start();
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8 by 6 bitmap compressed to JPEG gives real image bytes to share.
        Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        Common.shareImageWithTopic("My score", "Look", jpeg.toByteArray());
        HostExample.settle(300);

        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertEquals("My score", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Look", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The picture is written to the file named in the stream URI, and decoding it gives back
        // the 8-pixel width.
        File picture = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertTrue(picture.length() > 0);
        assertEquals(8, BitmapFactory.decodeFile(picture.getPath()).getWidth());
    }

    @Test
    public void htmlPageReachesTheGame() throws Exception {
        start();
        call("Common.getHtmlPage", "http://pages.example/scores?top=3", "7");
        // The page served for this URL, built from its last path part and its query, reaches the
        // game together with request id 7.
        assertTrue(NativeGame.calls.contains(
                "Common.htmlPageReceived(<html><body><h1>scores</h1><p>{top=3}</p></body></html>, 7)"));
    }

    @Test
    public void aPageThatFailsTellsTheGameItsId() throws Exception {
        start();
        call("Common.getHtmlPage", "http://pages.example/missing/scores", "8");
        // A missing page and an unparsable URL each report failure with their own id, and no page
        // is delivered.
        call("Common.getHtmlPage", "not a url", "9");
        assertTrue(NativeGame.calls.contains("Common.failedToGetHtmlPage(8)"));
        assertTrue(NativeGame.calls.contains("Common.failedToGetHtmlPage(9)"));
        assertEquals(0, NativeGame.count("Common.htmlPageReceived"));
    }

    @Test
    public void inputDialogAnswersOkAndCancel() throws Exception {
        start();
        // The arguments are the title, the default text, a length limit of 5, and whether illegal
        // characters are replaced.
        call("Common.askForUserInput", "Your name", "Bob", "5", "true");
        AlertDialog dialog = dialog();
        assertTrue(dialog.isShowing());
        assertEquals("Your name", shadowOf(dialog).getTitle().toString());
        EditText input = field(dialog);
        assertEquals("Bob", input.getText().toString());
        assertEquals(InputType.TYPE_CLASS_TEXT, input.getInputType() & InputType.TYPE_MASK_CLASS);
        input.setText("ab#cdefg");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HostExample.settle(100);
        // "ab#cdefg" comes back as "abxcd": the '#' is replaced by 'x' and the text is cut to five
        // characters.
        assertTrue(NativeGame.calls.contains("Common.inputChanged(true, abxcd)"));

        call("Common.askForUserInput", "Your name", "Bob", "5", "true");
        // Cancelling reports false with empty text.
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        HostExample.settle(100);
        assertTrue(NativeGame.calls.contains("Common.inputChanged(false, )"));
    }

    @Test
    public void inputKeepsIllegalCharactersUnlessAskedAndCutsToTheLimit() throws Exception {
        start();
        // With replacement off, "a#b#cdef" keeps its '#' characters and is cut to the limit of 4,
        // giving "a#b#".
        call("Common.askForUserInput", "Tag", "", "4", "false");
        field(dialog()).setText("a#b#cdef");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HostExample.settle(100);
        // The default "Roberto" is sent unedited and cut to 3 characters, giving "Rob".
        call("Common.askForUserInput", "Tag", "Roberto", "3", "true");
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        HostExample.settle(100);
        assertTrue(NativeGame.calls.contains("Common.inputChanged(true, a#b#)"));
        assertTrue(NativeGame.calls.contains("Common.inputChanged(true, Rob)"));
    }

    @Test
    public void urlCodingScreenAlertAndToast() throws Exception {
        GameActivity activity = start();
        // Encoding turns the space into '+' and '&' into "%26"; decoding accepts both "%20" and
        // '+' as a space.
        assertEquals("a+b%26c", call("Common.htmlEncode", "a b&c"));
        assertEquals("a b c", call("Common.htmlDecode", "a%20b+c"));
        assertEquals("1", call("Common.htmlDecode", "%zz"));

        int keepOn = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        // Set through the bridge and settled, the keep-on flag is on the window.
        call("Common.keepScreenOnAnyThread");
        assertEquals(keepOn, activity.getWindow().getAttributes().flags & keepOn);
        // Called directly, keep-on and then stop are posted in that order, so the flag ends
        // cleared once the work settles.
        Common.keepScreenOnAnyThread();
        Common.stopKeepingScreenAnyThread();
        HostExample.settle(100);
        assertEquals(0, activity.getWindow().getAttributes().flags & keepOn);

        // The alert appears as a dialog carrying the given message.
        call("Common.alertInUIThread", "Server is down");
        assertTrue(dialog().isShowing());
        assertEquals("Server is down", shadowOf(dialog()).getMessage().toString());

        call("Common.makeToast", "Saved");
        assertEquals("Saved", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void gameStateLeavesOutTmpKeys() throws Exception {
        start();
        // The tmpSeen key is written alongside two ordinary keys.
        Cocos2dxHelper.getSharedPreferences().edit().putInt("level", 12).putString("name", "Ann")
                .putBoolean("tmpSeen", true).commit();
        JSONObject state = (JSONObject) call("Common.getGameStateAsJsonObject");
        assertEquals(1, state.getInt("version"));
        JSONObject values = state.getJSONObject("values");
        assertEquals(12, values.getInt("level"));
        assertEquals("Ann", values.getString("name"));
        // Only level and name are exported; tmpSeen is left out.
        assertEquals(2, values.length());
    }

    @Test
    public void textsInEachLanguage() throws Exception {
        start();
        Set<Object> texts = new HashSet<>();
        // Each of seven language names, some given as codes and some as words, yields its own text
        // for the same key.
        for (String language : new String[] {"en", "french", "es", "deutsch", "fi", "it", "pt"}) {
            call("L.setLanguage", language);
            texts.add(call("L.getText", "purchasefailednoerror"));
        }
        assertEquals(7, texts.size());
        // An unknown language falls back to English.
        call("L.setLanguage", "klingon");
        assertEquals("en", L.getLanguage());
        assertEquals("Purchase request failed.", call("L.getText", "purchasefailednoerror"));
    }
}
