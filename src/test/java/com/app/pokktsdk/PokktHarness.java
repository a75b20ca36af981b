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

import com.app.pokktsdk.session.SessionData;
import com.app.pokktsdk.session.SessionDetails;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.PokktStorage;
import com.app.pokktsdk.util.PokktUtils;
import com.talmezo.common.AdModule;
import com.talmezo.common.AdNetworkHelper;
import com.talmezo.common.ads.PokktKaniPart;
import com.talmezo.example.HostExample;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.AdRoutes;
import standin.PokktRoutes;
import standin.StandInServer;
import standin.nativegame.NativeGame;

/**
 * Shared set-up of the SDK tests: the stand-in server and the game, whose ad list puts Pokkt
 * first, so the hub's PokktKaniPart starts the SDK and PokktVideoDelegate (the manifest's
 * videoDelegate) hands the results to it and to AdModule.
 */
public abstract class PokktHarness {

    protected static final String DISPLAYED = "AdModule.onAdDisplayedNATIVE()";
    protected static final String CLOSED = "AdModule.onAdClosedNATIVE()";

    protected HostExample.GameActivity host;
    private String adListBefore;

    @Before
    public void setUpSdk() throws Exception {
        StandInServer.start();
        PokktRoutes.hasCampaign = true;
        PokktRoutes.followUp = "banner";
        PokktRoutes.incentivise = "";
        PokktRoutes.adapter = null;
        PokktRoutes.withdrawn.clear();
        PokktStorage.removeStore();
        PokktStorage.cleanNetworks();
        PokktUtils.currentVideoCampaign = null;
        PokktState.isVideoAvailable = false;
        PokktState.releaseCacheTaskLock();
        // The game's ad list (served by the stand-in) names Pokkt.
        adListBefore = AdRoutes.networks;
        AdRoutes.networks = "OTHER=pokkt";
        // As in a new process, the hub solves its ad list anew: an earlier game's watchdog, still
        // asleep, would otherwise set the flag and load an empty list in this one.
        for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
            if (Arrays.stream(thread.getValue()).anyMatch(f -> f.getClassName().startsWith(AdNetworkHelper.class.getName()))) {
                thread.getKey().interrupt();
                thread.getKey().join(1000);
            }
        }
        AdNetworkHelper.mAdNetworkSolved = false;
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
    }

    /** Starts the game, whose hub starts the SDK. */
    protected void startGame() throws Exception {
        StandInServer.forget();
        NativeGame.calls.clear();
        host = HostExample.startGame().get();
        while (shadowOf(host).getNextStartedActivity() != null) {
            // activities the hub started on its own
        }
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

    /** The native calls of the hub's ad part: each displayed and closed ad. */
    protected static List<String> adCalls() {
        List<String> found = new ArrayList<>();
        synchronized (NativeGame.calls) {
            for (String call : NativeGame.calls) {
                if (call.equals(DISPLAYED) || call.equals(CLOSED)) {
                    found.add(call);
                }
            }
        }
        return found;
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

    /** Starts the game and waits until the SDK that its hub started has cached a video. */
    protected void cache() throws Exception {
        startGame();
        cached();
    }

    /** Waits until a video is cached and the hub told of it. */
    protected static void cached() throws Exception {
        waitFor(PokktManager::isVideoAvailable);
        // The banner download runs after the video's on the tasks' serial executor.
        drain();
    }

    /** Waits until the tasks queued so far have run and the main looper is idle. */
    protected static void drain() throws Exception {
        final boolean[] drained = {false};
        AsyncTask.SERIAL_EXECUTOR.execute(() -> drained[0] = true);
        waitFor(() -> drained[0]);
    }

    /**
     * Lets the tasks a test left running (such as caching again on close) end within it; the next
     * test starts the SDK's session anew, as a new process does.
     */
    @After
    public void settle() throws Exception {
        for (int seen = -1; seen != StandInServer.seen.size(); ) {
            seen = StandInServer.seen.size();
            drain();
        }
        newProcess();
        AdRoutes.networks = adListBefore;
    }

    /** As in a new process: the SDK's next start begins a new session and sends the saved ones. */
    protected static void newProcess() {
        ReflectionHelpers.setStaticField(SessionManager.class, "sessionStarted", new AtomicBoolean(false));
    }

    /** The points paid in the SDK's current session, as its saved record says. */
    protected float earned() throws Exception {
        try (ObjectInputStream in = new ObjectInputStream(host.openFileInput("savedPokktSession"))) {
            List<SessionData> sessions = ((SessionDetails) in.readObject()).getSessions();
            return sessions.get(sessions.size() - 1).getTotalPointsEarned();
        }
    }

    /** The game shows an ad; returns the video screen's intent that the SDK started. */
    protected Intent started() {
        AdModule.showFullScreenAd(true);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(host).getNextStartedActivity();
    }

    /** The game shows an ad; opens the video screen. */
    protected ActivityController<PlayVideoCampaignActivity> play() {
        return Robolectric.buildActivity(PlayVideoCampaignActivity.class, started()).setup();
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
