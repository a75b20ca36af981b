/*
 * Checks KaniFacebook's login, picture sharing and logout as native code calls them, reading
 * results from NativeGame.calls and the active Session. setUp closes any session a previous test
 * left open, builds a small PNG to share and clears the recorded calls last, so only each test's
 * own callbacks are counted. Network failures are made by removing the active network from the
 * ConnectivityManager shadow.
 */
package com.talmezo.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.facebook.Session;
import com.talmezo.example.HostExample;

import java.io.ByteArrayOutputStream;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.nativegame.NativeGame;

@RunWith(RobolectricTestRunner.class)
public class KaniFacebookTest {
    /**
     * Callback for a successful share; FAILED is the same callback with 0 as its second argument.
     */
    static final String SHARED = "KaniFacebook.actionCompleteWithUserdataNATIVE(9, 1)";
    static final String FAILED = "KaniFacebook.actionCompleteWithUserdataNATIVE(9, 0)";
    ConnectivityManager network;
    byte[] picture;

    @Before
    public void setUp() throws Exception {
        network = (ConnectivityManager) HostExample.startGame().get().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Session.getActiveSession() != null) {
            Session.getActiveSession().closeAndClearTokenInformation(); // left open by an earlier test
        }
        HostExample.settle(50);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 bitmap compressed to PNG gives real image bytes without any asset file.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        picture = png.toByteArray();
        NativeGame.calls.clear();
    }

    @Test
    public void sharesPictureOnceThenLogsOut() {
        KaniFacebook.authorizeToSharePicture("My score", picture);
        HostExample.settle(100);
        assertEquals(Collections.singletonList(SHARED), NativeGame.calls);
        assertTrue(KaniFacebook.currentlyLogged());
        assertFalse(KaniFacebook.getAccessToken().isEmpty());

        KaniFacebook.authorize(); // a later login does not post the picture again
        HostExample.settle(100);
        // Counts with frequency rather than comparing the whole list, since only the share itself
        // must not repeat.
        assertEquals(1, Collections.frequency(NativeGame.calls, SHARED));
        assertTrue(KaniFacebook.currentlyLogged());

        KaniFacebook.logout();
        HostExample.settle(100);
        assertFalse(KaniFacebook.currentlyLogged());
        assertEquals("", KaniFacebook.getAccessToken());
    }

    @Test
    public void failedLoginReportsFailure() {
        // With no active network the login itself fails, so nothing is posted and no session stays
        // logged in.
        shadowOf(network).setActiveNetworkInfo(null);
        KaniFacebook.authorizeToSharePicture("My score", picture);
        HostExample.settle(100);
        assertEquals(Collections.singletonList(FAILED), NativeGame.calls);
        assertFalse(KaniFacebook.currentlyLogged());
    }

    @Test
    public void failedPostReportsFailure() {
        Session before = Session.getActiveSession();
        KaniFacebook.authorizeToSharePicture("My score", picture);
        // Runs the login until publish_actions is granted; then the network drops before the post.
        for (int i = 0; i < 100 && (Session.getActiveSession() == before
                || !Session.getActiveSession().getPermissions().contains("publish_actions")); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        shadowOf(network).setActiveNetworkInfo(null);
        HostExample.settle(100);
        assertEquals(Collections.singletonList(FAILED), NativeGame.calls);
        // The login had succeeded, so the user stays logged in even though the post failed.
        assertTrue(KaniFacebook.currentlyLogged());
    }
}
