/*
 * Robolectric tests of the SDK's startup and ad flow against StandInServer, with PokktRoutes
 * deciding what the routes answer: registration, the network list, the campaign fetch, tracking,
 * init's alarm and the cached offer's files and database row. Other tests cover a download with no
 * current campaign, a UTF-8 POST body, a retry after an empty campaign answer, a partner adapter
 * that reports through PokktCustomNetworkVideoDelegate, an init stopped by an empty security key,
 * analytics routed by AnalyticsType, and log export through a folder chooser. Several tests set
 * static fields on PokktRoutes or HostExample.GameActivity before starting the flow, because the
 * flow reads them while it runs.
 */
package com.app.pokktsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;

import com.app.pokktsdk.delegates.PokktCustomNetworkVideoDelegate;
import com.app.pokktsdk.enums.AnalyticsType;
import com.app.pokktsdk.enums.DownloadType;
import com.app.pokktsdk.enums.RequestMethodType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.DownloaderInfo;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.tasks.DownloadTask;
import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.PokktStorage;
import com.app.pokktsdk.util.PokktUtils;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.talmezo.common.ads.PokktKaniPart;
import com.talmezo.example.HostExample;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import standin.PokktRoutes;
import standin.StandInServer;

/** Init and caching, started by the hub; a partner network's adapter, analytics, log export. */
@RunWith(RobolectricTestRunner.class)
public class PokktManagerTest extends PokktHarness {

    @Test
    public void initRegistersFetchesAndCachesTheVideo() throws Exception {
        // A part file that an interrupted download left behind is cleared by the next download.
        File parts = new File(FileUtils.getFilePath(RuntimeEnvironment.getApplication(), FileUtils.getVideoPartFolderName("example-pokkt-app")));
        // The stale part file goes into the same part folder that a video download uses, so its
        // removal shows that the download clears that folder.
        File stale = new File(parts, ".stale_POKKT.mp4");
        // mkdirs returns false when the folder already exists, so this also asserts that the part
        // folder is absent when the test starts.
        assertTrue(parts.mkdirs() && stale.createNewFile());
        cache();
        assertFalse(stale.exists());
        String key = PokktStorage.getStore(host).getAccessKey();
        // The key comes from the register route, and that route puts the app id into it.
        assertTrue(key, key.startsWith("ak-example-pokkt-app-"));
        assertEquals(1, requests("api/userInfo/register").size());
        // Later calls carry the stored key in their query, so these matches also show that
        // registration ran first and its key was kept.
        assertEquals(1, requests("api/NetworkList?key=" + key).size());
        assertTrue(requests("api/NetworkServlet?key=" + key).get(0).contains("network_id=1"));
        assertEquals(1, requests("api/userTracker/track").size());
        // Only the presence of the alarm that init schedules is checked, not its time or intent.
        assertNotNull(shadowOf((AlarmManager) host.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertTrue(PokktManager.isVideoAvailable());

        // open() returns the DataBase itself, which is why it can be chained here.
        DataBase db = new DataBase(host).open();
        Cursor offer = db.query("tbl_offer", 1, null, null);
        assertTrue(offer.moveToFirst());
        // Both file columns hold paths, and the files must exist with some content, not just be
        // named.
        assertTrue(new File(offer.getString(offer.getColumnIndex("video_file_name"))).length() > 0);
        String banner = offer.getString(offer.getColumnIndex("image_file_name"));
        // The banner must sit under the app's image folder, not the video or part folder.
        assertTrue(banner, banner.contains(FileUtils.getImageFolderName("example-pokkt-app")) && new File(banner).length() > 0);
        offer.close();
    }

    @Test
    public void aVideoDownloadWithNoCurrentCampaignFails() throws Exception {
        // The config has only an application id and no campaign has been fetched, so the task has
        // no current campaign to download for.
        PokktConfig config = new PokktConfig();
        config.setApplicationId("example-pokkt-app");
        DownloaderInfo info = new DownloaderInfo();
        info.setUrl(StandInServer.baseUrl() + "/pokkt-media/1.mp4");
        info.setDownLoadType(DownloadType.VIDEO_DOWNLOAD);
        info.setOfferId("1");
        List<String> results = new ArrayList<>();
        // DownloadTask reports from its own thread, and waitFor polls the shared list until a
        // result lands.
        new DownloadTask(RuntimeEnvironment.getApplication(), config, new TaskCallback() {
            public void success(Context context, PokktConfig config, String[] out) {
                results.add(out[0]);
            }

            public void failure(Context context, PokktConfig config, String[] out) {
                results.add("failed " + out[0]);
            }
        }).execute(info);
        waitFor(() -> !results.isEmpty());
        // The failure carries one fixed message and not the HTTP outcome, even though the media
        // URL is served.
        assertEquals("[failed cache error: DownloadTask Exception !]", results.toString());
    }

    @Test
    public void aPostedBodyReachesTheServerAsUtf8() throws Exception {
        // The recorded bodies are cleared so that only this request's body is compared.
        StandInServer.forget();
        HttpUtils.reqPostORPut("https://sdk-host.example/index.php/api/userInfo/register", "name=Zo\u00eb", RequestMethodType.POST);
        assertEquals("[name=Zo\u00eb]", StandInServer.bodies.toString());
    }

    @Test
    public void noCampaignRetriesAndTheGamesWaitingAdPlaysOnceCached() throws Exception {
        // With hasCampaign false, the campaign route answers with no campaign, so nothing is
        // cached at first.
        PokktRoutes.hasCampaign = false;
        startGame();
        waitFor(() -> requests("api/NetworkServlet").size() == 1);
        drain();
        assertFalse(PokktManager.isVideoAvailable());
        // No ad activity has been started, even though the game has asked for an ad.
        assertNull(started());

        // The retry timer asks again after the hub's 100 s; the download reaches the hub's part,
        // which plays the ad the game asked for.
        PokktRoutes.hasCampaign = true;
        // idleFor moves the main looper's clock ahead by 100 s, which fires the retry timer
        // without a real wait.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        assertEquals(PlayVideoCampaignActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // Two campaign requests are made: the first one at init and one from the retry.
        assertEquals(2, requests("api/NetworkServlet").size());
    }

    /** An app's adapter of a partner network, named by the network list: caches and plays at once. */
    public static class PartnerAdapter implements AdNetwork {
        /**
         * context and config are kept from initNetwork because the delegate calls in cacheVideo
         * and playVideo need them.
         */
        private Context context;
        private PokktConfig config;
        private Network network;

        /**
         * The network argument is ignored here, and network is only set in cacheVideo, so
         * playVideo needs cacheVideo to have run first.
         */
        public void initNetwork(Context context, PokktConfig config, Network network) {
            this.context = context;
            this.config = config;
        }

        public void cacheVideo(Network network) {
            this.network = network;
            // The download is reported as complete inside cacheVideo itself, so the SDK sees the
            // video as cached with no wait.
            PokktCustomNetworkVideoDelegate.onDownloadCompleted(context, config, network, 5, "0.1");
        }

        public void playVideo() {
            // Displayed is reported before closed, the order that the test's adCalls assertion
            // expects.
            PokktCustomNetworkVideoDelegate.onVideoDisplayed(context, config, network.getName());
            PokktCustomNetworkVideoDelegate.onVideoClosed(context, config, false, network.getName());
        }
    }

    @Test
    public void aPartnerNetworkFirstInTheListCachesAndPlaysThroughItsAdapter() throws Exception {
        // The network list names this class, so the SDK loads the adapter by its class name.
        PokktRoutes.adapter = PartnerAdapter.class.getName();
        cache();
        // The partner network comes first, so the SDK's own campaign request is never made.
        assertTrue(requests("api/NetworkServlet").isEmpty());
        assertNull(started());
        // The adapter's two callbacks reach the game in order: displayed, then closed.
        assertEquals("[" + DISPLAYED + ", " + CLOSED + "]", adCalls().toString());
    }

    @Test
    public void initStopsWhenACheckFails() throws Exception {
        // otherSettings runs while the game sets up the SDK and empties the security key that init
        // checks.
        HostExample.GameActivity.otherSettings = () -> PokktKaniPart.SECURITY_KEY = "";
        startGame();
        // It is set back to null straight after startGame, so only this start sees the empty key.
        HostExample.GameActivity.otherSettings = null;
        // One second of looper time lets any delayed init work run before the check that nothing
        // was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(requests("index.php/api").isEmpty());
        assertEquals("", PokktStorage.getStore(host).getAccessKey());
    }

    @Test
    public void theSdksEventsReachTheAnalyticsSdkTheConfigSelects() throws Exception {
        PokktConfig config = new PokktConfig();
        config.setFlurryApplicationKey("flurry-key-1");
        config.setMixPanelProjectToken("mixpanel-token-1");
        config.setGoogleAnalyticsID("UA-1");
        // tags and keys are indexed by ordinal, so their order must follow AnalyticsType's
        // declaration order; the first two tags are null because Flurry and Mixpanel are read from
        // their files and posts.
        String[] tags = {null, null, "GoogleAnalytics", "Answers"};
        // The empty key for the fourth type passes any contains check, so for it only the event
        // name and parameter are tested.
        String[] keys = {"flurry-key-1", "mixpanel-token-1", "UA-1", ""};
        for (AnalyticsType type : AnalyticsType.values()) {
            config.setSelectedAnalyticsType(type);
            PokktUtils.sendAnalyticsEvent(RuntimeEnvironment.getApplication(), config,
                    "Video download completed " + type, Collections.singletonMap("DownloadTime", "0.1"));
            String event = type == AnalyticsType.FLURRY ? flurryFrame(type)
                    : type == AnalyticsType.MIXPANEL ? mixpanelBatch(type) : ShadowLog.getLogsForTag(tags[type.ordinal()]).get(0).msg;
            // The \W after the type stops one type's name from matching another type's event that
            // it is a prefix of.
            assertTrue(event, event.matches(".*Video download completed " + type + "\\W.*DownloadTime\\W+0\\.1.*") && event.contains(keys[type.ordinal()]));
        }
    }

    /**
     * Flurry keeps its events in its stream files as JSON frames, with the names and parameters in
     * Base64: the event's frame, decoded, and the app's key from its frames.
     */
    private static String flurryFrame(AnalyticsType type) throws Exception {
        // Flurry's stream files are read from the app's files folder, walked recursively.
        File stream = new File(RuntimeEnvironment.getApplication().getFilesDir(), ".fstreaming");
        // A one-slot array lets the polling lambda hand its last frame back.
        String[] frame = {""};
        waitFor(() -> {
            StringBuilder text = new StringBuilder();
            if (stream.exists()) {
                try (Stream<Path> files = Files.walk(stream.toPath())) {
                    for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                        // ISO-8859-1 maps every byte to one char, so binary bytes around the JSON
                        // never fail to decode; unescaping "\/" restores Base64 text that holds a
                        // slash.
                        text.append(new String(Files.readAllBytes(file), StandardCharsets.ISO_8859_1).replace("\\/", "/"));
                    }
                }
            }
            // The first apikey found across all the files is taken as the app's key.
            Matcher key = Pattern.compile("\"fl.apikey\":\"([^\"]*)\"").matcher(text);
            String appKey = key.find() ? key.group(1) : "";
            // The lazy .*? pairs each event name with its nearest parameter object; [^}]* assumes
            // that object has no nested braces.
            Matcher event = Pattern.compile("\"fl.event.name\":\"([^\"]*)\".*?\"fl.event.user.parameters\":\\{([^}]*)}").matcher(text);
            while (event.find()) {
                // Each quoted token in the parameters, key or value, is Base64-decoded;
                // quoteReplacement keeps any $ or \ in the decoded text literal.
                frame[0] = base64(event.group(1)) + " " + Pattern.compile("\"([^\"]*)\"").matcher(event.group(2))
                        .replaceAll(token -> Matcher.quoteReplacement(base64(token.group(1)))) + " " + appKey;
                // Events from earlier loop types stay in the files, so the loop only stops on this
                // type's event, and only once the key has been found.
                if (frame[0].startsWith("Video download completed " + type) && !appKey.isEmpty()) return true;
            }
            return false;
        });
        return frame[0];
    }

    private static String base64(String text) {
        // Base64.getDecoder throws IllegalArgumentException on input that is not valid Base64.
        return new String(Base64.getDecoder().decode(text), StandardCharsets.UTF_8);
    }

    /** Mixpanel posts its events when flushed: the batch (its data is Base64 JSON) that holds the event. */
    private static String mixpanelBatch(AnalyticsType type) throws Exception {
        // This is the token that the config selects, and flush makes Mixpanel post its queued
        // events right away.
        MixpanelAPI.getInstance(RuntimeEnvironment.getApplication(), "mixpanel-token-1", false).flush();
        String[] batch = {""};
        waitFor(() -> {
            // The server's threads append to seen, so it is read under its lock.
            synchronized (StandInServer.seen) {
                for (int i = 0; i < StandInServer.seen.size(); i++) {
                    if (StandInServer.seen.get(i).startsWith("POST api.mixpanel.com/track")) {
                        // Index i of seen and of bodies is taken to be the same request; the data
                        // form field holds the Base64 batch.
                        batch[0] = base64(StandInServer.parse(StandInServer.bodies.get(i)).get("data"));
                        // Batches from earlier types may also be posted, so each one is searched
                        // for this type's event.
                        if (batch[0].contains("Video download completed " + type)) return true;
                    }
                }
            }
            return false;
        });
        return batch[0];
    }

    @Test
    public void exportLogWritesTheLogAndCopiesItToTheChosenFolder() throws Exception {
        // External storage must read as mounted for the log file to be written there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        assertTrue(new File(root, "export").mkdirs());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Debug mode is switched off in finally, so a failure cannot leave logging on for later
        // tests.
        PokktManager.setDebug(activity, true);
        try {
            Logger.i("a line to export");
            Logger.exportLog(activity);
        } finally {
            PokktManager.setDebug(activity, false);
        }
        // The export writes the log to the storage root before the chooser is shown.
        assertTrue(new String(Files.readAllBytes(new File(root, "pokktlogs.txt").toPath())).contains("a line to export"));
        AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 is taken to be the export folder created above, the only folder under the root.
        shadowOf(chooser).clickOnItem(0);
        chooser.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling the looper runs the copy that the OK button posts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new String(Files.readAllBytes(new File(root, "export/pokktlogs.txt").toPath())).contains("a line to export"));
    }
}
