package com.app.pokktsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVideoView;

import java.time.Duration;

import standin.PokktRoutes;

/** P2 to P4: the video screen, the reward and the follow-ups. */
@RunWith(RobolectricTestRunner.class)
public class PlayVideoCampaignActivityTest extends PokktHarness {

    @Test
    public void playsSkipsMutesOpensTheClickAndCachesAgainOnClose() throws Exception {
        PokktRoutes.followUp = null;
        cache();
        PlayVideoCampaignActivity screen = play().get();
        ShadowVideoView video = video(screen);
        video.setDuration(30000);
        video.getOnPreparedListener().onPrepared(new MediaPlayer());
        assertEquals("[downloaded 10.0, displayed]", delegate.calls.toString());
        TextView branding = screen.findViewById(view(screen, "id_branding_text"));
        assertEquals(View.VISIBLE, branding.getVisibility());
        assertTrue(branding.getText().toString().startsWith("Sponsored by offer"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        int left = Integer.parseInt(((TextView) screen.findViewById(view(screen, "id_tvduration"))).getText().toString());
        assertTrue("left " + left, left >= 23 && left <= 24);
        View skip = screen.findViewById(view(screen, "id_btn_skip"));
        assertEquals(View.VISIBLE, skip.getVisibility());

        AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        screen.findViewById(view(screen, "id_mute_button")).performClick();
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        long now = SystemClock.uptimeMillis();
        screen.findViewById(view(screen, "id_videoview")).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertTrue(opened.getDataString().startsWith("https://advertiser.example/offer/"));

        skip.performClick();
        waitFor(() -> requests("api/NetworkServlet").size() == 2 && delegate.calls.size() == 5);
        assertEquals("[downloaded 10.0, displayed, skipped, closed false, downloaded 10.0]", delegate.calls.toString());
        assertTrue(screen.isFinishing());
        // play click (0), impression (1) and view click (2) reached the server.
        assertEquals("[1, 1, 1]", "[" + events(0).size() + ", " + events(1).size() + ", " + events(2).size() + "]");
    }
}
