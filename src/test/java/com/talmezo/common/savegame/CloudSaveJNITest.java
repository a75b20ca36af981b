/*
 * Runs CloudSaveJNI and CloudSaveGame against snapshots on an emulated Play Games server, with
 * other GoogleApiClient devices on the same account writing snapshots beside the game. Snapshot
 * contents are JSON with a values object of preference keys and a version, as commit writes and
 * cloud reads them. Loads and saves finish asynchronously, so waitFor pumps the main looper and
 * polls CloudSaveGame's static loading and saving flags. startGame resets those flags first
 * because they outlive a test.
 */
package com.talmezo.common.savegame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.SharedPreferences;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.talmezo.common.Common;
import com.talmezo.common.KaniGooglePlayServices;
import com.talmezo.example.HostExample;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.nativegame.NativeGame;

/** Cloud save of the game's preferences through CloudSaveJNI, with the player's other device beside it. */
@RunWith(RobolectricTestRunner.class)
public class CloudSaveJNITest {

    /** The player's other device: a second client of the same account. */
    private static GoogleApiClient device(String account) {
        GoogleApiClient client = new GoogleApiClient(RuntimeEnvironment.getApplication(), account, hint -> { }, failure -> { });
        client.connect();
        // Idles the main looper so the connection completes before the client is used.
        shadowOf(Looper.getMainLooper()).idle();
        return client;
    }

    private static Snapshot open(GoogleApiClient client) {
        // Opens the main snapshot, creating it if absent, and waits for the result on this thread.
        return Games.Snapshots.open(client, "snapshotTemp", true).await().getSnapshot();
    }

    private static void commit(GoogleApiClient client, Snapshot snapshot, String values) {
        // Wraps the values in the envelope the game reads, for example
        // {"values":{"coins":50},"version":1}.
        snapshot.getSnapshotContents().writeBytes(("{\"values\":" + values + ",\"version\":1}").getBytes());
        Games.Snapshots.commitAndClose(client, snapshot, new SnapshotMetadataChange.Builder().build());
    }

    private static JSONObject cloud(GoogleApiClient client, String name) throws Exception {
        byte[] data = Games.Snapshots.open(client, name, true).await().getSnapshot().getSnapshotContents().readFully();
        return new JSONObject(new String(data)).getJSONObject("values");
    }

    private static SharedPreferences prefs() {
        return Cocos2dxHelper.getSharedPreferences();
    }

    /** Runs the main looper while the cloud save's tasks work, until done (or 5 s). */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // 250 rounds with a 20 ms sleep bound the wait at about 5 s; on timeout it returns quietly
        // and the next assertion fails instead.
        for (int i = 0; i < 250; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /** Starts the game signed in to the account; the first load runs at sign-in. */
    private static void startGame(String account) throws Exception {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(account, "com.google"));
        NativeGame.calls.clear();
        // As in a new process: an earlier test's game may have ended in the middle of a load or save.
        CloudSaveGame.mLoadingStateFromCloud = false;
        CloudSaveGame.mAlreadySavingStateToCloud = false;
        HostExample.startGame();
        // Sign-in at start begins the first load; once the flag drops, the preferences already
        // hold the cloud values.
        waitFor(() -> !CloudSaveGame.mLoadingStateFromCloud);
    }

    @Test
    public void loadsAtSignInAndSavesTheMainAndBackupCopies() throws Exception {
        GoogleApiClient other = device("Cara Cloud");
        commit(other, open(other), "{\"coins\":50}");
        startGame("Cara Cloud");
        assertEquals(50, prefs().getInt("coins", 0));
        assertTrue(NativeGame.calls.contains("CloudSaveGame.savedGameStatusChangeNATIVE(1)"));

        prefs().edit().putInt("coins", 60).commit();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11)); // the emulated clock starts near 0, backups are 10 min apart
        // A backup request returns 1 and, with more than 10 minutes passed, writes both
        // snapshotTemp and snapshotBACKUP.
        assertEquals(1, CloudSaveJNI.requestSaveToCloud(true));
        waitFor(() -> !CloudSaveGame.mAlreadySavingStateToCloud);
        assertEquals(60, cloud(other, "snapshotTemp").getInt("coins"));
        assertEquals(60, cloud(other, "snapshotBACKUP").getInt("coins"));

        // The first time query answers -1 and starts a lookup; once its status is non-empty it
        // reads ok and the stored time is no longer -1.
        assertEquals("-1", CloudSaveJNI.getTimeOfLastSave(true));
        waitFor(() -> CloudSaveJNI.getStatusOfTimeQuery().length() > 0);
        assertEquals("ok", CloudSaveJNI.getStatusOfTimeQuery());
        assertNotEquals("-1", CloudSaveJNI.getTimeOfLastSave(false));
    }

    @Test
    public void conflictingSavesAreMergedIntoTheCloudAndThePreferences() throws Exception {
        GoogleApiClient first = device("Dana Dual"), second = device("Dana Dual");
        // Opened before the first device commits, so committing it afterwards conflicts with that
        // newer version.
        Snapshot stale = open(second);
        commit(first, open(first), "{\"coins\":5,\"level\":2}");
        commit(second, stale, "{\"coins\":9}");
        startGame("Dana Dual");
        // The merge keeps keys from both snapshots: coins 9 from the later commit and level 2,
        // which only the other held.
        assertEquals(9, prefs().getInt("coins", 0));
        assertEquals(2, prefs().getInt("level", 0));
        // The merged values are written back to the cloud as well as to the preferences.
        JSONObject merged = cloud(first, "snapshotTemp");
        assertEquals(9, merged.getInt("coins"));
        assertEquals(2, merged.getInt("level"));
    }

    @Test
    public void aSaveThatMeetsAConflictStillWritesTheGamesState() throws Exception {
        startGame("Finn Fork");
        // The conflict is made after start-up, so the load has finished and only the save meets
        // it.
        GoogleApiClient first = device("Finn Fork"), second = device("Finn Fork");
        Snapshot stale = open(second);
        commit(first, open(first), "{\"coins\":5,\"level\":2}");
        commit(second, stale, "{\"coins\":9}");
        prefs().edit().putInt("coins", 70).commit();
        CloudSaveJNI.requestSaveToCloud(false);
        waitFor(() -> !CloudSaveGame.mAlreadySavingStateToCloud);
        // Resolving the conflict must not replace the game's 70 with either cloud value.
        assertEquals(70, prefs().getInt("coins", 0));
        assertEquals(70, cloud(first, "snapshotTemp").getInt("coins"));
    }

    @Test
    public void loadThatFailsOfflineIsRetriedBeforeAnySave() throws Exception {
        startGame("Eli Offline");
        GoogleApiClient other = device("Eli Offline");
        commit(other, open(other), "{\"coins\":50}");
        prefs().edit().putInt("coins", 1).commit();
        KaniGooglePlayServices.gameServicesSignOut();
        HostExample.settle(100);

        KaniGooglePlayServices.gameServicesSignIn("", 0, 0);
        // Runs single tasks, at most 20, until the load has begun, so the disconnect lands while
        // it is in progress.
        for (int i = 0; i < 20 && !CloudSaveGame.mLoadingStateFromCloud; i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        Common.mBaseActivity.getApiClient().disconnect(); // the connection drops before the load runs
        waitFor(() -> !CloudSaveGame.mLoadingStateFromCloud);
        // The failed load leaves the local value 1 untouched.
        assertEquals(1, prefs().getInt("coins", 0));

        KaniGooglePlayServices.gameServicesSignIn("", 0, 0);
        // Signing in again retries the load and brings in the cloud's 50.
        waitFor(() -> prefs().getInt("coins", 0) == 50);
        CloudSaveJNI.requestSaveToCloud(false);
        waitFor(() -> !CloudSaveGame.mAlreadySavingStateToCloud);
        // The save after the retried load keeps 50, so the stale local 1 never overwrote the
        // cloud.
        assertEquals(50, prefs().getInt("coins", 0));
        assertEquals(50, cloud(other, "snapshotTemp").getInt("coins"));
    }
}
