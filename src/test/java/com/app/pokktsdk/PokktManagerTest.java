package com.app.pokktsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Looper;

import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.PokktStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

import standin.PokktRoutes;
import standin.StandInServer;

/** P1: init and caching. */
@RunWith(RobolectricTestRunner.class)
public class PokktManagerTest extends PokktHarness {

    @Test
    public void initRegistersFetchesAndCachesTheVideo() throws Exception {
        cache();
        String key = PokktStorage.getStore(host).getAccessKey();
        assertTrue(key, key.startsWith("ak-app-7-"));
        assertEquals(1, requests("api/userInfo/register").size());
        assertEquals(1, requests("api/NetworkList?key=" + key).size());
        assertTrue(requests("api/NetworkServlet?key=" + key).get(0).contains("network_id=1"));
        assertEquals(1, requests("api/userTracker/track").size());
        assertNotNull(shadowOf((AlarmManager) host.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertTrue(PokktManager.isVideoAvailable());
        assertEquals("[downloaded 10.0]", delegate.calls.toString());

        DataBase db = new DataBase(host).open();
        Cursor offer = db.query("tbl_offer", 1, null, null);
        assertTrue(offer.moveToFirst());
        assertTrue(new File(offer.getString(offer.getColumnIndex("video_file_name"))).length() > 0);
        String banner = offer.getString(offer.getColumnIndex("image_file_name"));
        assertTrue(banner, banner.contains(FileUtils.getImageFolderName("app-7")) && new File(banner).length() > 0);
        offer.close();
    }

    @Test
    public void noCampaignReportsFailureAndRetries() throws Exception {
        PokktRoutes.hasCampaign = false;
        PokktManager.initPokkt(host, config);
        waitFor(() -> !delegate.calls.isEmpty());
        assertEquals("[failed No Videos Available !!]", delegate.calls.toString());
        assertFalse(PokktManager.isVideoAvailable());

        // The retry timer asks again after the config's 100 s.
        PokktRoutes.hasCampaign = true;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        waitFor(() -> delegate.calls.contains("downloaded 10.0"));
        assertEquals(2, requests("api/NetworkServlet").size());
    }

    @Test
    public void initStopsWhenACheckFails() throws Exception {
        config.setSecurityKey("");
        PokktManager.initPokkt(host, config);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(StandInServer.seen.isEmpty());
        assertEquals("", PokktStorage.getStore(host).getAccessKey());
    }
}
