/*
 * Exercises KaniGooglePlayServices through its static calls, with a Google account added to the
 * shadow AccountManager so the game signs in when it starts. Results are read from
 * PlayGamesServer's maps, keyed by the signed-in player id plus a leaderboard or achievement id,
 * and from the activities the game launched. setUp clears launched activities after start-up so
 * each assertion sees only intents the test caused.
 */
package com.talmezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.net.ConnectivityManager;

import com.talmezo.example.HostExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.PlayGamesServer;

/** Play Games sign-in, scores, achievements and names, as the native game calls them. */
@RunWith(RobolectricTestRunner.class)
public class KaniGooglePlayServicesTest {
    private ActivityController<HostExample.GameActivity> game;
    private String me;

    @Before
    public void setUp() throws Exception {
        Common.mMaxLength = 0; // a new game process: no input dialog has set a length yet
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("Alex Rowe", "com.google"));
        game = HostExample.startGame(); // signs in on start
        // Captured while signed in, because sign-out later empties the id while the server keys
        // stay under it.
        me = KaniGooglePlayServices.getGooglePlayId();
        shadowOf(game.get()).clearNextStartedActivities();
    }

    @Test
    public void signInSubmitsTheScoreAndOpensTheLeaderboardOnce() {
        assertTrue(KaniGooglePlayServices.currentlyConnected());
        // Only the first word of the account's name is expected as the default name.
        assertEquals("Alex", KaniGooglePlayServices.getDefaultName());

        // Signing in with a board and score submits the score and opens that leaderboard.
        KaniGooglePlayServices.gameServicesSignIn("board1", 500, 1);
        HostExample.settle(100);
        assertEquals(500L, (long) PlayGamesServer.scores.get(me + "/board1"));
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD", shadowOf(game.get()).getNextStartedActivity().getAction());
        game.stop().start(); // the helper signs in again
        HostExample.settle(100);
        assertTrue(KaniGooglePlayServices.currentlyConnected());
        // The automatic sign-in after restart must not open the leaderboard again.
        assertNull(shadowOf(game.get()).getNextStartedActivity());

        KaniGooglePlayServices.updateTopScoreLeaderboard("board1", 800);
        KaniGooglePlayServices.unlockAchievement("ach1");
        HostExample.settle(100); // the calls share one field until handled
        KaniGooglePlayServices.incrementAchievement("ach2", 3);
        KaniGooglePlayServices.showAchievements();
        HostExample.settle(100);
        assertEquals(800L, (long) PlayGamesServer.scores.get(me + "/board1"));
        assertTrue(PlayGamesServer.unlocked.contains(me + "/ach1"));
        assertEquals(3, (int) PlayGamesServer.steps.get(me + "/ach2"));
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", shadowOf(game.get()).getNextStartedActivity().getAction());

        KaniGooglePlayServices.gameServicesSignOut();
        HostExample.settle(100);
        assertFalse(KaniGooglePlayServices.currentlyConnected());
        assertEquals("", KaniGooglePlayServices.getGooglePlayId());
    }

    @Test
    public void failedSignInDoesNothing() {
        // setUp already signed in, so the game is logged out before the failing attempt.
        KaniGooglePlayServices.gameServicesForceLogOut();
        HostExample.settle(100);
        ConnectivityManager cm = (ConnectivityManager) game.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        KaniGooglePlayServices.gameServicesSignIn("board9", 700, 1);
        HostExample.settle(100);
        assertFalse(KaniGooglePlayServices.currentlyConnected());
        // A failed sign-in submits no score to board9 and launches no leaderboard.
        assertNull(PlayGamesServer.scores.get(me + "/board9"));
        assertNull(shadowOf(game.get()).getNextStartedActivity());
    }
}
