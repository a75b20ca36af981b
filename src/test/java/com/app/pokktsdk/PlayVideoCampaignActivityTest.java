package com.app.pokktsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.database.Cursor;
import android.os.SystemClock;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.app.pokktsdk.model.VideoCampaign;
import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;

import standin.PokktRoutes;

/** The video screen, the reward and the follow-ups, shown by the hub. */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoCampaignActivityTest extends PokktHarness {

    @Test
    public void playsSkipsMutesOpensTheClickAndCachesAgainOnClose() throws Exception {
        // Clears the harness's default banner follow-up.
        PokktRoutes.followUp = null;
        cache();
        ActivityController<PlayVideoCampaignActivity> controller = play();
        PlayVideoCampaignActivity screen = controller.get();
        ShadowVideoView video = video(screen);
        // The duration is set before the prepared callback so the countdown starts from 30 s; the
        // prepared call is what reports the ad displayed.
        video.setDuration(30000);
        video.getOnPreparedListener().onPrepared(player());
        assertEquals("[" + DISPLAYED + "]", adCalls().toString());
        TextView branding = screen.findViewById(view(screen, "id_branding_text"));
        assertEquals(View.VISIBLE, branding.getVisibility());
        assertTrue(branding.getText().toString().startsWith("Sponsored by offer"));

        // At 1.95 s skip is still hidden; after 4 s more, about 6 s have played, so 30 - 6 leaves
        // 23 or 24 seconds depending on rounding, and skip is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1950));
        View skip = screen.findViewById(view(screen, "id_btn_skip"));
        assertEquals(View.GONE, skip.getVisibility());
        assertEquals("You can skip video in 3 seconds", ((TextView) screen.findViewById(view(screen, "id_skiptext"))).getText());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        int left = Integer.parseInt(((TextView) screen.findViewById(view(screen, "id_tvduration"))).getText().toString());
        assertTrue("left " + left, left >= 23 && left <= 24);
        assertEquals(View.VISIBLE, skip.getVisibility());

        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        // A nonzero volume is set first so the mute click has a sound to silence.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        screen.findViewById(view(screen, "id_mute_button")).performClick();
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        long now = SystemClock.uptimeMillis();
        // A lift on the video counts as a tap on the ad; the 150 ms of idle lets the screen start
        // the browser.
        screen.findViewById(view(screen, "id_videoview")).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().startsWith("https://advertiser.example/offer/"));
        // Back from the browser, the player's new surface prepares the video again: the same showing.
        controller.pause().stop().restart().start().resume();
        // Preparing again must not report a second display: the list checked below still holds one
        // DISPLAYED.
        video.getOnPreparedListener().onPrepared(player());

        // With no incentive, skipping finishes the screen at once, with no confirmation dialog.
        skip.performClick();
        assertTrue(screen.isFinishing());
        assertEquals("[" + DISPLAYED + ", " + CLOSED + "]", adCalls().toString());
        // Closing caches the next video.
        waitFor(() -> requests("api/NetworkServlet").size() == 2);
        // The two NetworkServlet requests are the first caching at start and the one after
        // closing.
        cached();
        // play click (0), impression (1) and view click (2) reached the server.
        assertEquals("[1, 1, 1]", "[" + events(0).size() + ", " + events(1).size() + ", " + events(2).size() + "]");
    }

    /** Plays the cached video to its end; returns the screen. */
    private PlayVideoCampaignActivity playToTheEnd() throws Exception {
        // Completion is called right after preparing, so the test never waits out the 30 s.
        PlayVideoCampaignActivity screen = play().get();
        ShadowVideoView video = video(screen);
        video.setDuration(30000);
        video.getOnPreparedListener().onPrepared(player());
        video.getOnCompletionListener().onCompletion(player());
        return screen;
    }

    @Test
    public void aCompletedIncentivisedVideoPaysOnceASkippedOneNothing() throws Exception {
        PokktRoutes.followUp = null;
        PokktRoutes.incentivise = "1";
        cache();
        PlayVideoCampaignActivity screen = playToTheEnd();
        assertTrue(screen.isFinishing());
        // earned() reads the last saved session, so this is the total paid in it so far.
        assertEquals(10f, earned(), 0);
        // The status event after the reward reports the coins.
        waitFor(() -> requests("getVideoStatus?").stream().anyMatch(r -> r.contains("status=3&") && r.contains("&vc=10.0&") && !r.contains("event_type")));

        // The video cached again on close is skipped: the confirmation's Yes pays nothing.
        waitFor(() -> requests("api/NetworkServlet").size() == 2);
        cached();
        screen = play().get();
        video(screen).setDuration(30000);
        video(screen).getOnPreparedListener().onPrepared(player());
        // Six seconds of play passes the point where skip appeared in the first test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        screen.findViewById(view(screen, "id_btn_skip")).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the dialog's click handler run before the screen is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        // Still 10, the first video's reward, with nothing added.
        assertEquals(10f, earned(), 0);
    }

    @Test
    public void bannerSurveyAndCalendarFollowUps() throws Exception {
        cache();
        PlayVideoCampaignActivity screen = playToTheEnd();
        // Under the harness's default banner follow-up, tapping the image opens the advertiser's
        // banner link.
        screen.findViewById(view(screen, "id_imageview")).performClick();
        assertTrue(shadowOf(screen).getNextStartedActivity().getDataString().startsWith("https://advertiser.example/banner/"));
        // The tap is followed by exactly one event of type 3.
        waitFor(() -> events(3).size() == 1);

        // Set before closing, since the video cached on close is the one whose follow-up the next
        // showing uses.
        PokktRoutes.followUp = "survey";
        screen.findViewById(view(screen, "id_closebutton")).performClick();
        waitFor(() -> requests("api/NetworkServlet").size() == 2);
        cached();
        screen = playToTheEnd();
        ShadowWebView survey = shadowOf((WebView) screen.findViewById(view(screen, "id_web")));
        // The survey loads in the screen's WebView with the app key, offer id and event type 6 in
        // its query.
        assertTrue(survey.getLastLoadedUrl(), survey.getLastLoadedUrl().matches(".*/pokkt-media/survey.html\\?key=ak-.*&offer_id=\\d+&event_type=6&.*"));
        waitFor(() -> events(7).size() == 1);

        PokktRoutes.followUp = "calendar";
        ((PlayVideoCampaignActivity.CloseVideoInterface) survey.getJavascriptInterface("Android")).closeVideoActivity();
        waitFor(() -> requests("api/NetworkServlet").size() == 3);
        cached();
        screen = playToTheEnd();
        screen.findViewById(view(screen, "id_imageview")).performClick();
        // The calendar follow-up inserts one event into the calendar provider: a weekly rule
        // repeated four times, starting at noon in the device's zone.
        ShadowContentResolver.InsertStatement insert = shadowOf(screen.getContentResolver()).getInsertStatements().get(0);
        assertEquals(CalendarContract.Events.CONTENT_URI, insert.getUri());
        assertEquals("FREQ=WEEKLY;COUNT=4", insert.getContentValues().getAsString(CalendarContract.Events.RRULE));
        assertEquals(LocalDateTime.of(2030, 1, 7, 12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli(),
                (long) insert.getContentValues().getAsLong(CalendarContract.Events.DTSTART));
        // The offer row keeps the inserted event's URI, a child of the calendar events URI.
        Cursor offer = new DataBase(host).open().query("tbl_offer", 1, null, null);
        assertTrue(offer.moveToFirst());
        assertTrue(offer.getString(offer.getColumnIndex("event_uri")).startsWith(CalendarContract.Events.CONTENT_URI + "/"));
        offer.close();
        waitFor(() -> events(8).size() == 1);
        // Entries 4 and 5 are the third showing's display and close; the first two showings made
        // entries 0 to 3.
        assertEquals("[" + DISPLAYED + ", " + CLOSED + "]", adCalls().subList(4, 6).toString());
    }

    @Test
    public void aPlayerErrorDropsTheOfferAndAMissingFileCloses() throws Exception {
        PokktRoutes.followUp = null;
        cache();
        PlayVideoCampaignActivity screen = play().get();
        // Set before the error so the caching that follows it finds no campaign.
        PokktRoutes.hasCampaign = false;
        // The screen was never prepared, so no DISPLAYED is reported; that is why the final list
        // holds only two CLOSED.
        video(screen).getOnErrorListener().onError(player(), MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertTrue(screen.isFinishing());
        waitFor(() -> events(4).size() == 1);
        // The broken offer's row is deleted from tbl_offer.
        waitFor(() -> !new DataBase(host).open().query("tbl_offer", 1, null, null).moveToFirst());
        // The broken offer is gone, so the retry after caching again found nothing downloads the video anew.
        waitFor(() -> requests("api/NetworkServlet").size() == 2);
        drain();
        PokktRoutes.hasCampaign = true;
        // With the campaign back, 100 s of main-looper time lets the SDK's retry fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(100));
        // A second .mp4 request shows the video was downloaded again rather than reused.
        waitFor(() -> requests(".mp4").size() == 2);
        cached();

        Intent started = started();
        VideoCampaign campaign = (VideoCampaign) started.getSerializableExtra("videoCampaign");
        // Deletes the cached file behind the next intent's campaign, so the screen opened from it
        // finishes at once.
        assertTrue(new File(campaign.getVideoUrl(host, FileUtils.getVideoFolderName("example-pokkt-app"))).delete());
        screen = Robolectric.buildActivity(PlayVideoCampaignActivity.class, started).setup().get();
        assertTrue(screen.isFinishing());
        // The missing file is reported by one event of type 5.
        waitFor(() -> events(5).size() == 1);
        assertEquals("[" + CLOSED + ", " + CLOSED + "]", adCalls().toString());
    }
}
