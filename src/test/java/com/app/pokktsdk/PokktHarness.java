package com.app.pokktsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.Settings;
import android.widget.VideoView;

import com.app.pokktsdk.delegates.DelegateFactory;
import com.app.pokktsdk.delegates.VideoCampaignDelegate;
import com.app.pokktsdk.enums.PokktIntegrationType;
import com.app.pokktsdk.model.VideoResponse;
import com.app.pokktsdk.util.PokktStorage;
import com.app.pokktsdk.util.PokktUtils;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.PokktRoutes;
import standin.StandInServer;

/** Shared set-up of the SDK tests: the stand-in server, a host activity and a recording delegate. */
public abstract class PokktHarness {

    /** The app's delegate, standing in for the hub's PokktVideoDelegate: records each call. */
    public static class Recorder implements VideoCampaignDelegate {
        final List<String> calls = new ArrayList<>();

        public void onDownloadCompleted(float coins) { calls.add("downloaded " + coins); }
        public void onDownloadFailed(String reason) { calls.add("failed " + reason); }
        public void onVideoDisplayed() { calls.add("displayed"); }
        public void onVideoCompleted() { calls.add("completed"); }
        public void onVideoSkipped() { calls.add("skipped"); }
        public void onVideoGratified(VideoResponse response) { calls.add("gratified " + response.getCoins()); }
        public void onVideoClosed(boolean backPressed) { calls.add("closed " + backPressed); }
    }

    protected Recorder delegate = new Recorder();
    protected Activity host;
    protected PokktConfig config = new PokktConfig();

    @Before
    public void setUpSdk() throws Exception {
        StandInServer.start();
        StandInServer.forget();
        PokktRoutes.hasCampaign = true;
        PokktRoutes.followUp = "banner";
        PokktStorage.removeStore();
        PokktStorage.cleanNetworks();
        PokktUtils.currentVideoCampaign = null;
        PokktState.isVideoAvailable = false;
        PokktState.releaseCacheTaskLock();
        Field field = DelegateFactory.class.getDeclaredField("videoCampaignDelegate");
        field.setAccessible(true);
        field.set(null, delegate);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        Settings.Secure.putString(host.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        // The config the hub's PokktKaniPart builds.
        config.setSecurityKey("sec-key");
        config.setApplicationId("app-7");
        config.setIntegrationType(PokktIntegrationType.INTEGRATION_TYPE_VIDEO_ONLY);
        config.setAutoCacheVideo(true);
        config.setSkipEnabled(true);
        config.setDefaultSkipTime(5);
        config.setIncentivised(false);
        config.setScreenName("Bomber Friends Ad");
        config.setBackButtonDisabled(true);
        config.setRetryDuration(100);
        config.setThirdPartyUserId("123456");
    }

    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("timed out", condition.call());
    }

    protected static List<String> requests(String part) {
        List<String> found = new ArrayList<>();
        synchronized (StandInServer.seen) {
            for (String line : StandInServer.seen) {
                if (line.contains(part)) {
                    found.add(line);
                }
            }
        }
        return found;
    }

    /** How many of the delegate's calls start with the text. */
    protected long count(String call) {
        return delegate.calls.stream().filter(c -> c.startsWith(call)).count();
    }

    /** The video events of a type that reached the server. */
    protected static List<String> events(int type) {
        List<String> found = new ArrayList<>();
        for (String request : requests("api/getVideoStatus?")) {
            if (request.matches(".*[?&]event_type=" + type + "(&.*|$)")) {
                found.add(request);
            }
        }
        return found;
    }

    /** Initialises the SDK as the hub does and waits until a video is cached. */
    protected void cache() throws Exception {
        PokktManager.setDebug(host, false);
        PokktManager.initPokkt(host, config);
        waitFor(() -> delegate.calls.contains("downloaded 10.0"));
        // The banner download runs after the video's on the tasks' serial executor.
        drain();
    }

    private static void drain() throws Exception {
        final boolean[] drained = {false};
        AsyncTask.SERIAL_EXECUTOR.execute(() -> drained[0] = true);
        waitFor(() -> drained[0]);
    }

    /** Lets the tasks a test left running (such as caching again on close) end within it. */
    @After
    public void settle() throws Exception {
        for (int seen = -1; seen != StandInServer.seen.size(); ) {
            seen = StandInServer.seen.size();
            drain();
        }
    }

    /** Plays the cached video and opens the video screen that the SDK started. */
    protected ActivityController<PlayVideoCampaignActivity> play() {
        PokktManager.playVideoCampaign(host, config);
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(PlayVideoCampaignActivity.class, started).setup();
    }

    /** A prepared player of a 30 s video, as the screen's listeners get it. */
    protected static MediaPlayer player() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("ad.mp4"), new ShadowMediaPlayer.MediaInfo(30000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("ad.mp4");
        player.prepare();
        return player;
    }

    protected static ShadowVideoView video(Activity screen) {
        return shadowOf((VideoView) screen.findViewById(view(screen, "id_videoview")));
    }

    protected static int view(Activity screen, String name) {
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }
}
