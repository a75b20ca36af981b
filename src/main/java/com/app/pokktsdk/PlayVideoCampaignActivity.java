/*
 * Plays a cached ad video full screen, tracks how far it has played, reports playback events, and
 * then offers an optional follow-up: a banner image, a web survey or a calendar event. onCreate
 * reads the config and campaign from the intent extras and the incentive option from storage,
 * binds the views, and calls initVideoView, which installs the player listeners before setting the
 * video URI. The prepared listener starts playback and a 100 ms CountDownTimer whose ticks advance
 * currentVideoTime and drive onProgressUpdate (progress bar, remaining seconds, skip countdown,
 * survey prefetch). Completion, skip, back press, player errors and follow-up actions lead to
 * gratifyUser and/or onVideoClosed, which clears the shared PokktUtils.currentVideoCampaign and
 * finishes the activity. playerState is the shared flag that the lifecycle callbacks and skip
 * dialog read to decide whether to pause, resume or close.
 */
package com.app.pokktsdk;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.CalendarContract;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.app.pokktsdk.delegates.PokktCustomNetworkVideoDelegate;
import com.app.pokktsdk.enums.FollowUpType;
import com.app.pokktsdk.enums.PokktEvents;
import com.app.pokktsdk.enums.VideoPlayerState;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.model.EventInfo;
import com.app.pokktsdk.model.VideoCampaign;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.tasks.SendEventTask;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.ManifestData;
import com.app.pokktsdk.util.PokktConstants;
import com.app.pokktsdk.util.PokktStorage;
import com.app.pokktsdk.util.PokktUtils;
import com.moat.analytics.mobile.MoatFactory;
import com.moat.analytics.mobile.NativeVideoTracker;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Needs the Serializable extras "pokktConfig" and "videoCampaign"; if either is absent, onCreate's
 * second block fails on a null field and the activity finishes.
 */
public class PlayVideoCampaignActivity extends Activity {

    /**
     * Taken from the intent in onCreate and passed to every delegate callback, session counter and
     * SendEventTask.
     */
    private PokktConfig pokktConfig;
    private VideoView videoView;
    private String screenName;
    /**
     * The constructor's empty campaign is replaced in onCreate by the intent extra; its vc, skip
     * and video time are changed in place while the video plays.
     */
    private VideoCampaign videoCampaign;
    /**
     * Decided in onCreate: a stored option "1" forces true, "-1" forces false, and any other value
     * uses the "isIncentivised" intent extra.
     */
    private boolean isIncentivised;
    /**
     * Both folder names come from the config's application id and are used to resolve the cached
     * video and banner file paths.
     */
    private String imageFoldername;
    private String videoFoldername;
    private TextView brandingText;
    /**
     * Created only when the campaign has a Moat partner id; every use repeats that check inside a
     * try.
     */
    private NativeVideoTracker moatVideoTracker;

    /**
     * At most one timer is live: startTimer does nothing while this is non-null, and stopTimer
     * cancels it and sets it back to null.
     */
    private CountDownTimer timer;
    /**
     * Starts from the config's skip flag and is forced false when the campaign's skip time is -1;
     * it decides whether the skip listener is installed and whether onProgressUpdate updates the
     * skip views.
     */
    private boolean shouldSkip;
    /**
     * Set in onCreate from the campaign's back-button flag, falling back to the config when that
     * flag is 0.
     */
    private boolean backButtonDisabled;

    private ImageButton skipButton;
    private TextView incentText;
    private TextView skipText;
    private ProgressBar progressBar;
    private TextView tvTotalDuration;

    private ImageButton muteButton;

    /**
     * Playback position in milliseconds as counted by the timer (100 per tick while playing), not
     * read from the player; it feeds the progress bar, the skip countdown, the resume seek and
     * each reported event.
     */
    private int currentVideoTime = 0;
    /**
     * Once a banner or survey is on screen, onBackPressed closes the activity straight away
     * instead of treating back as leaving the video.
     */
    private boolean isBannerVisible;
    private boolean isSurveyVisible;
    /**
     * Set when the survey has already been loaded, either by the prefetch in onProgressUpdate, so
     * showSurvey reuses surveyLayout instead of loading it again.
     */
    private boolean isSurveyFetched;
    /**
     * Built by loadSurvey; may be inflated and loading before it is shown, and showSurvey later
     * makes it the content view.
     */
    private View surveyLayout;
    /**
     * Cached result of buildSurveyUrl; it stays null until a campaign survey URL has been built
     * once.
     */
    private String surveyUrl;

    /**
     * INCOMPLETE after onCreate, PLAYING once prepared or resumed, PAUSED on pause, tap-through or
     * skip request, and finally COMPLETE or SKIPPED; gratifyUser rewards only from COMPLETE.
     */
    private VideoPlayerState playerState;
    /**
     * Guards the one-time impression report in onPrepared, which can run again when the video
     * surface is rebuilt.
     */
    private boolean isVideoDisplayed;

    /**
     * shouldSkip starts true here but onCreate overwrites it from the config and campaign before
     * any listener reads it.
     */
    public PlayVideoCampaignActivity() {
        this.currentVideoTime = 0;
        this.isBannerVisible = false;
        this.isSurveyVisible = false;
        this.shouldSkip = true;
        this.isIncentivised = false;
        this.videoCampaign = new VideoCampaign();
        this.isSurveyFetched = false;
    }

    /**
     * Runs when a CALENDAR banner is tapped: it writes or rewrites one calendar event for this
     * offer, stores the event URI on the offer's row, reports CALENDAR_EVENT_ADDED and closes the
     * activity.
     */
    private void addBannerEventInCalendar() {
        try {
            // Without the WRITE_CALENDAR permission nothing is written or reported; the else
            // branch only closes the activity.
            if (ManifestData.checkPermission(this, Manifest.permission.WRITE_CALENDAR)) {
                ContentResolver cr = this.getContentResolver();
                ContentValues values = new ContentValues();
                TimeZone timeZone = TimeZone.getDefault();
                // Start and end times must match "yyyy-MM-dd HH:mm" in the English locale, or
                // parsing throws and the activity closes without adding an event.
                DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
                Date startDate = formatter.parse(this.videoCampaign.getCalendarEventInfo().getStartTime());
                Date endDate = formatter.parse(this.videoCampaign.getCalendarEventInfo().getEndTime());

                // From ICE_CREAM_SANDWICH the CalendarContract constants name the columns; older
                // devices get the same columns spelled as plain strings.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    values.put(CalendarContract.Events.DTSTART, startDate.getTime());
                    values.put(CalendarContract.Events.DTEND, endDate.getTime());
                    values.put(CalendarContract.Events.EVENT_TIMEZONE, timeZone.getID());
                    values.put(CalendarContract.Events.TITLE, this.videoCampaign.getCalendarEventInfo().getTitle());
                    values.put(CalendarContract.Events.DESCRIPTION, this.videoCampaign.getCalendarEventInfo().getDescription());
                    // The event is always placed in the calendar with id 1.
                    values.put(CalendarContract.Events.CALENDAR_ID, 1);

                    // The recurrence rule is added only when a frequency is given; for example
                    // frequency "DAILY" with count 5 gives "FREQ=DAILY;COUNT=5".
                    if (PokktUtils.hasValue(this.videoCampaign.getCalendarEventInfo().getFrequency())) {
                        values.put(CalendarContract.Events.RRULE, "FREQ=" + this.videoCampaign.getCalendarEventInfo().getFrequency() + ";COUNT=" + this.videoCampaign.getCalendarEventInfo().getFrequencyCount());
                    }
                } else {
                    values.put("dtstart", startDate.getTime());
                    values.put("dtend", endDate.getTime());
                    values.put("eventTimezone", timeZone.getID());
                    values.put("title", this.videoCampaign.getCalendarEventInfo().getTitle());
                    values.put("description", this.videoCampaign.getCalendarEventInfo().getDescription());
                    values.put("calendar_id", 1);

                    if (PokktUtils.hasValue(this.videoCampaign.getCalendarEventInfo().getFrequency())) {
                        values.put("rrule", "FREQ=" + this.videoCampaign.getCalendarEventInfo().getFrequency() + ";COUNT=" + this.videoCampaign.getCalendarEventInfo().getFrequencyCount());
                    }
                }
                // The offer's row in tbl_offer keeps the URI of any event already made, so a
                // second tap updates that event instead of adding a duplicate.
                DataBase db = new DataBase(this);
                Cursor cursor = null;
                Uri savedEventUri = null;
                try {
                    db.open();
                    String[] whereArgs = {this.videoCampaign.getOfferId()};
                    cursor = db.query("tbl_offer", 1, "offer_id=?", whereArgs, null, null, null);
                    // With no row for this offer nothing is written to the calendar, yet the code
                    // after this try still reports the event and closes the activity.
                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        String eventUri = cursor.getString(cursor.getColumnIndex("event_uri"));
                        if (PokktUtils.hasValue(eventUri)) {
                            Logger.i("Updating Event into Calendar !");
                            Uri updateUri = Uri.parse(eventUri);
                            cr.update(updateUri, values, null, null);
                            savedEventUri = updateUri;
                        } else {
                            Logger.i("Adding Event into Calendar !");
                            // From JELLY_BEAN the events URI comes from CalendarContract; older
                            // devices use the literal calendar authority.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                savedEventUri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
                            } else {
                                savedEventUri = cr.insert(Uri.parse("content://com.android.calendar/events"), values);
                            }
                        }
                        // If the insert returns null, toString throws here, the inner catch logs
                        // it, and the URI is not saved and no toast is shown.
                        String[] eventUriArray = {savedEventUri.toString()};
                        db.update("tbl_offer", new String[]{"event_uri"}, eventUriArray, "offer_id=?", whereArgs);
                        Toast.makeText(this, "Event Has Been Successfully Added In Calendar.", Toast.LENGTH_LONG).show();
                    } else {
                        Logger.e("Offer id not Found in DB!");
                    }
                } catch (Exception e) {
                    Logger.printStackTrace(e.getMessage(), e);
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                    db.close();
                }

                // Reached even when the offer row was missing or the database step failed, so the
                // count and event are sent whenever permission was granted and the dates parsed.
                SessionManager.logEventCount(this, this.pokktConfig, PokktEvents.CALENDAR_EVENT_ADDED.getValue());

                EventInfo eventInfo = new EventInfo();
                eventInfo.setEventType(PokktEvents.CALENDAR_EVENT_ADDED);
                eventInfo.setVideoCampaign(this.videoCampaign);
                SendEventTask sendEventTask = new SendEventTask(this, this.pokktConfig, null);
                sendEventTask.execute(eventInfo);

                onVideoClosed(this, this.pokktConfig, false);
            } else {
                onVideoClosed(this, this.pokktConfig, false);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e.getMessage(), e);
            onVideoClosed(this, this.pokktConfig, false);
        }
    }

    private String buildSurveyUrl() throws PokktException {
        if (PokktUtils.hasValue(this.videoCampaign.getSurveyUrl())) {
            StringBuilder url = new StringBuilder(this.videoCampaign.getSurveyUrl());
            if (this.videoCampaign.getSurveyUrl().contains("?")) {
                url.append("&");
            } else {
                url.append("?");
            }
            // Each call counts one survey fetch for the session, so a prefetch followed by no
            // reload counts once.
            SessionManager.logEventCount(this, this.pokktConfig, PokktEvents.SURVEY_FETCH_EVENT.getValue());
            HttpUtils.appendRequestParam(url, "key=", PokktStorage.getStore(this).getAccessKey());
            HttpUtils.appendRequestParam(url, "&campaign_id=", this.videoCampaign.getCampaignId());
            HttpUtils.appendRequestParam(url, "&offer_id=", this.videoCampaign.getOfferId());
            HttpUtils.appendRequestParam(url, "&event_type=", Integer.toString(PokktEvents.SURVEY_FETCH_EVENT.getValue()));

            // The shared PokktPackage must be prepared with this config before its request string
            // is read and appended.
            PokktPackage.getPokktPackage().prepare(this, this.pokktConfig, false);
            url.append(PokktPackage.getPokktPackage().getAsRequestString(this.pokktConfig));
            this.surveyUrl = url.toString();
        }
        // With no campaign survey URL the previously built value is returned unchanged, which is
        // null if none was ever built.
        return this.surveyUrl;
    }

    /**
     * Snapshots the current counted time, player state, vc, incentive flag, screen name and
     * network into an EventInfo and sends it asynchronously with SendEventTask.
     */
    private void callVideoEventApi(PokktEvents eventType) {
        // The local session count is kept only for the POKKT network and a non-null event type;
        // the event itself is sent in every case.
        if (eventType != null && "POKKT".equalsIgnoreCase(this.videoCampaign.getNetwork().getName())) {
            SessionManager.logEventCount(this, this.pokktConfig, eventType.getValue());
        }
        EventInfo eventInfo = new EventInfo();
        eventInfo.setCurrentVideoTime(this.currentVideoTime);
        eventInfo.setEventType(eventType);
        eventInfo.setVideoCampaign(this.videoCampaign);
        eventInfo.setVc(this.videoCampaign.getVc());
        eventInfo.setIsIncentivized(this.isIncentivised);
        eventInfo.setScreenName(this.screenName);
        eventInfo.setVideoStatus(this.playerState);
        eventInfo.setNetwork(this.videoCampaign.getNetwork());

        SendEventTask sendEventTask = new SendEventTask(this, this.pokktConfig, null);
        sendEventTask.execute(eventInfo);
    }

    /**
     * Rewards the user at most once per campaign: the state must be COMPLETE and the shared
     * current campaign must exist and not yet be marked gratified. Callers are the completion
     * listener, the confirmed skip and the back press during playback; the latter two never pass
     * the COMPLETE check.
     */
    private void gratifyUser() {
        Logger.i("gratifying the user...");

        try {
            // Skip paths set SKIPPED before calling, and a back press during playback leaves
            // PLAYING or PAUSED, so only natural completion reaches the reward.
            if (this.playerState == VideoPlayerState.COMPLETE && PokktUtils.currentVideoCampaign != null && !PokktUtils.currentVideoCampaign.isGratified()) {
                Logger.i("video playback completed but not yet gratified! checking if incentivised...");

                if (isIncentivised) {

                    Logger.i("video is incentivised!");

                    // fall back to the stored points when the campaign carries no vc
                    if (this.videoCampaign.getVc() == 0) {
                        this.videoCampaign.setVc(PokktStorage.getStore(this).getPoints());
                        Logger.i("video vc is taken from PokktStorage. vc: " + this.videoCampaign.getVc());
                    }

                    Logger.i("finally, video vc is " + this.videoCampaign.getVc() + "! notify user...");
                    // The delegate receives the vc after the fallback above, so a campaign with vc
                    // 0 reports the stored points instead.
                    PokktCustomNetworkVideoDelegate.onVideoGratified(this, pokktConfig, this.videoCampaign.getVc(), this.videoCampaign.getNetwork().getName());

                } else {
                    Logger.i("video is not incentivised!");
                }

                // Marked gratified whether or not a reward was paid, so a later call for the same
                // campaign goes to the logging branch.
                PokktUtils.currentVideoCampaign.setGratified(true);
            } else {
                Logger.e("------------------------------");
                Logger.e("video playback status is: " + this.playerState);

                if (PokktUtils.currentVideoCampaign != null) {
                    Logger.e("video is gratified: " + PokktUtils.currentVideoCampaign.isGratified());
                }

                Logger.e("video is incentivised and vc is: " + this.videoCampaign.getVc());
                Logger.e("------------------------------");
            }

            // Sent on every call, rewarded or not, with a null event type, which callVideoEventApi
            // sends without counting locally.
            callVideoEventApi(null);
        } catch (Exception e) {
            Logger.printStackTrace(e.getMessage(), e);
        }
    }

    /**
     * Opens the banner's follow-up target by scheme: "tel" opens the dialer, "mailto" opens a
     * compose screen, "intent:" URIs are parsed, restricted and started only if some activity
     * resolves them, and anything else is opened with ACTION_VIEW.
     */
    private void handleBannerClick(String action) throws Exception {
        Uri intentUri = null;
        try {
            intentUri = Uri.parse(action);
            if ("tel".equalsIgnoreCase(intentUri.getScheme())) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                intent.setData(intentUri);
                startActivity(intent);
                return;
            } else if ("mailto".equalsIgnoreCase(intentUri.getScheme())) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(intentUri);
                startActivity(intent);
                return;
            } else if ("intent".equalsIgnoreCase(intentUri.getScheme())) {
                // A malformed "intent:" URI makes parseUri throw, which ends in the PokktException
                // below.
                Intent extIntent = Intent.parseUri(action, Intent.URI_INTENT_SCHEME);
                restrictToBrowsable(extIntent);
                if (extIntent == null || extIntent.resolveActivity(getPackageManager()) == null) {
                    Logger.i("Invalid Banner Follow Up Action!");
                    return;
                } else {
                    startActivity(extIntent);
                    return;
                }
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(intentUri);
                startActivity(intent);
                return;
            }
        } catch (Exception e) {
            Logger.printStackTrace(e.getMessage(), e);
            throw new PokktException(e.getMessage());
        }
    }

    /**
     * Adds the BROWSABLE category and clears any explicit component and selector taken from the
     * URI, so the parsed intent can only resolve through intent filters that accept the BROWSABLE
     * category.
     */
    private static void restrictToBrowsable(Intent intent) {
        if (intent == null) {
            return;
        }
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        // Intent.setSelector exists only from ICE_CREAM_SANDWICH_MR1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            intent.setSelector(null);
        }
    }

    /**
     * The listeners must be installed before setVideoURI so the prepared, error and completion
     * callbacks for the first preparation are caught.
     */
    private void initVideoView() {
        Logger.e("initializing video view...");
        setUpVideoEventListeners();
        try {
            String videoPath = this.videoCampaign.getVideoUrl(this, this.videoFoldername);
            File videoFile = new File(videoPath);
            // A missing cached file sends VIDEO_EVENT_FILE_ERROR and closes through onVideoClosed,
            // so the delegate hears about it.
            if (videoFile.exists()) {
                Uri videoUri = Uri.parse(videoPath);

                if (this.videoView != null) {
                    this.videoView.setVideoURI(videoUri);
                }
            } else {
                Logger.e("Video File does not exist");
                callVideoEventApi(PokktEvents.VIDEO_EVENT_FILE_ERROR);
                onVideoClosed(this, this.pokktConfig, false);
            }
        } catch (Exception e) {
            // Any other failure here only finishes the activity, without the delegate's close
            // callback.
            Logger.printStackTrace(e);
            finish();
        }
    }

    /**
     * Inflates the survey layout by resource name and sets up its WebView with JavaScript, the
     * "Android" bridge, a cancel button, a progress bar and a URL handler, then starts loading at
     * once. Loading does not need the layout to be on screen, which is what lets onProgressUpdate
     * prefetch the survey before showSurvey attaches it.
     */
    private void loadSurvey(String url) throws PokktException {
        int id = getResources().getIdentifier("survey_layout", "layout", getPackageName());
        this.surveyLayout = getLayoutInflater().inflate(id, null);
        WebView webView = (WebView) this.surveyLayout.findViewById(getResources().getIdentifier("id_web", "id", getPackageName()));
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Page script can call Android.closeVideoActivity() to close the activity through
        // onVideoClosed.
        webView.addJavascriptInterface(new CloseVideoInterface(this), "Android");
        ImageButton cancelButton = (ImageButton) this.surveyLayout.findViewById(getResources().getIdentifier("id_cancel_button", "id", getPackageName()));
        cancelButton.setVisibility(View.VISIBLE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayVideoCampaignActivity.this.onVideoClosed(PlayVideoCampaignActivity.this, PlayVideoCampaignActivity.this.pokktConfig, false);
            }
        });
        final ProgressBar progress = (ProgressBar) this.surveyLayout.findViewById(getResources().getIdentifier("id_progress", "id", getPackageName()));
        // The bar starts at 10 of 100 so some progress shows before the first progress callback.
        progress.setProgress(10);
        progress.setMax(100);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is shown again for each new page load and hidden once a load reports
                // 100.
                if (progress.getVisibility() == ProgressBar.GONE) {
                    progress.setVisibility(ProgressBar.VISIBLE);
                }
                Logger.i("Survey loading : " + newProgress);
                setValue(newProgress);
                if (newProgress == 100) {
                    progress.setVisibility(ProgressBar.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }

            public void setValue(int progressValue) {
                progress.setProgress(progressValue);
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String overrideUrl) {
                Logger.i("Override :" + overrideUrl);
                try {
                    Uri intentUri = Uri.parse(overrideUrl);
                    if ("tel".equalsIgnoreCase(intentUri.getScheme())) {
                        webView.stopLoading();
                        Intent intent = new Intent(Intent.ACTION_DIAL);
                        intent.setData(intentUri);
                        PlayVideoCampaignActivity.this.startActivity(intent);
                    } else if ("mailto".equalsIgnoreCase(intentUri.getScheme())) {
                        webView.stopLoading();
                        Intent intent = new Intent(Intent.ACTION_SENDTO);
                        intent.setData(intentUri);
                        PlayVideoCampaignActivity.this.startActivity(intent);
                    } else if ("intent".equalsIgnoreCase(intentUri.getScheme())) {
                        webView.stopLoading();
                        try {
                            Intent extIntent = Intent.parseUri(overrideUrl, Intent.URI_INTENT_SCHEME);
                            restrictToBrowsable(extIntent);
                            if (extIntent != null && extIntent.resolveActivity(PlayVideoCampaignActivity.this.getPackageManager()) != null) {
                                PlayVideoCampaignActivity.this.startActivity(extIntent);
                            } else {
                                Logger.i("Invalid Survey Follow up action!");
                            }
                        } catch (Exception e) {
                            Logger.printStackTrace(e);
                            String fallbackUrl = PlayVideoCampaignActivity.this.videoCampaign.getSurveyFallbackUrl();
                            Logger.i("Survey fallback URL is: " + fallbackUrl);
                            if (PokktUtils.hasValue(fallbackUrl)) {
                                webView.loadUrl(fallbackUrl);
                            } else {
                                Logger.e("Survey fallback URL is empty");
                            }
                        }
                    } else {
                        webView.loadUrl(overrideUrl);
                    }
                } catch (Exception e) {
                    Logger.printStackTrace(e.getMessage(), e);
                }
                return true;
            }
        });
        webView.loadUrl(url);
        Logger.i("survey url: " + url);
    }

    /**
     * Shared exit path. For networks other than POKKT the cached video file is deleted, while
     * POKKT videos stay on disk; the shared current campaign is cleared, the stored vc reset to 0,
     * the delegate told whether back was pressed, and the activity finished.
     */
    private void onVideoClosed(Context context, PokktConfig config, boolean isBackButtonPresed) {
        if (!"POKKT".equalsIgnoreCase(this.videoCampaign.getNetwork().getName())) {
            try {
                String videoPath = this.videoCampaign.getVideoUrl(this, this.videoFoldername);
                FileUtils.deleteFiles(new File(videoPath));
            } catch (Exception e) {
                Logger.printStackTrace(e.getMessage(), e);
            }
        }
        PokktUtils.currentVideoCampaign = null;
        PokktUtils.setVideoVc(context, 0.0f);
        PokktCustomNetworkVideoDelegate.onVideoClosed(context, config, isBackButtonPresed, this.videoCampaign.getNetwork().getName());
        finish();
    }

    /**
     * Called from onResume and from the skip dialog's No, cancel and dismiss listeners. It
     * restarts only from PLAYING or PAUSED; on the first onResume the state is still INCOMPLETE,
     * so playback starts from onPrepared instead.
     */
    private void resumeVideoPlayback() {
        if (!(this.playerState == VideoPlayerState.COMPLETE || this.playerState == VideoPlayerState.SKIPPED || this.playerState == VideoPlayerState.INCOMPLETE)) {
            this.videoView.start();
            // Seeks to the timer-counted position, so the video resumes where the last tick left
            // it, to within about 100 ms.
            this.videoView.seekTo(this.currentVideoTime);
            this.playerState = VideoPlayerState.PLAYING;
            // Several dialog listeners can call this for one dismissal; startTimer's null check
            // keeps a single timer running.
            startTimer(this.videoView.getDuration());
        }
        // Returning to the activity after completion, for example from a banner link or a survey
        // intent, closes it.
        if (this.playerState == VideoPlayerState.COMPLETE) {
            onVideoClosed(this, this.pokktConfig, false);
        }
    }

    /**
     * Wires the player's prepared, completion, touch and error listeners, the skip button when
     * skipping is allowed, and the mute button; it reads skipButton and muteButton, so onCreate
     * must have bound them first.
     */
    private void setUpVideoEventListeners() {
        this.videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // May run more than once for the same video, for example when the surface is
                // rebuilt after the activity was stopped.
                Logger.e("video player is prepared, video duration is: " + PlayVideoCampaignActivity.this.videoView.getDuration());

                // start video playback
                PlayVideoCampaignActivity.this.videoView.start();

                PlayVideoCampaignActivity.this.playerState = VideoPlayerState.PLAYING;

                // start to calculate video progress
                PlayVideoCampaignActivity.this.stopTimer();
                // The old timer is stopped first because startTimer ignores the call while a timer
                // exists; this restarts counting from a fresh timer.
                PlayVideoCampaignActivity.this.startTimer(PlayVideoCampaignActivity.this.videoView.getDuration());

                // A surface made again after the screen was stopped prepares the video again; the
                // showing is reported and tracked only the first time.
                if (PlayVideoCampaignActivity.this.isVideoDisplayed) {
                    return;
                }
                PlayVideoCampaignActivity.this.isVideoDisplayed = true;

                // The video time is stored in whole seconds; a duration of 30500 ms becomes "30".
                PlayVideoCampaignActivity.this.videoCampaign.setVideoTime(Integer.toString(PlayVideoCampaignActivity.this.videoView.getDuration() / 1000));
                PlayVideoCampaignActivity.this.callVideoEventApi(PokktEvents.VIDEO_EVENT_IMPRESSION);
                PokktCustomNetworkVideoDelegate.onVideoDisplayed(PlayVideoCampaignActivity.this, PlayVideoCampaignActivity.this.pokktConfig, PlayVideoCampaignActivity.this.videoCampaign.getNetwork().getName());

                try {
                    // The tracker exists only when a partner id is set, so this check also keeps
                    // the call off a null tracker.
                    if (PokktUtils.hasValue(PlayVideoCampaignActivity.this.videoCampaign.getMoatPartnerId())) {
                        PlayVideoCampaignActivity.this.moatVideoTracker.trackVideoAd(PlayVideoCampaignActivity.this.videoCampaign.getMoatAdIds(), mp, PlayVideoCampaignActivity.this.videoView);
                    }
                } catch (Exception ex) {
                    Logger.e("Moat Tracker Failed");
                    Logger.printStackTrace(ex.getMessage(), ex);
                }
            }
        });
        this.videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            // The state must be COMPLETE before gratifyUser runs, since that is the only state it
            // rewards.
            @Override
            public void onCompletion(MediaPlayer mp) {

                // check for playback completion
                PlayVideoCampaignActivity.this.playerState = VideoPlayerState.COMPLETE;

                Logger.e("video playback completed!");
                Logger.e("------------------------------");
                Logger.e("current position is: " + mp.getCurrentPosition());
                Logger.e("video duration is: " + mp.getDuration());
                Logger.e("video playback: " + PlayVideoCampaignActivity.this.videoView.isPlaying());
                Logger.e("------------------------------");

                // Playback is stopped only if the view still reports playing.
                if (PlayVideoCampaignActivity.this.videoView.isPlaying()) {
                    PlayVideoCampaignActivity.this.videoView.stopPlayback();
                }

                // count this as video view only if playback is complete
                if ("POKKT".equalsIgnoreCase(PlayVideoCampaignActivity.this.videoCampaign.getNetwork().getName())) {
                    SessionManager.increaseVideoWatchedCount(PlayVideoCampaignActivity.this, PlayVideoCampaignActivity.this.pokktConfig);
                }

                // gratify the user for video
                PlayVideoCampaignActivity.this.gratifyUser();

                PokktCustomNetworkVideoDelegate.onVideoCompleted(PlayVideoCampaignActivity.this, PlayVideoCampaignActivity.this.pokktConfig, PlayVideoCampaignActivity.this.videoCampaign.getNetwork().getName());

                PlayVideoCampaignActivity.this.stopTimer();

                try {
                    if (PokktUtils.hasValue(PlayVideoCampaignActivity.this.videoCampaign.getMoatPartnerId())) {
                        Map<String, String> metadata = new HashMap<String, String>();
                        metadata.put("type", "AdVideoComplete");
                        PlayVideoCampaignActivity.this.moatVideoTracker.dispatchEvent(metadata);
                    }
                } catch (Exception ex) {
                    Logger.e("Moat Completion Tracker Failed");
                    Logger.printStackTrace(ex.getMessage(), ex);
                }

                // show banner or survey after video playback
                switch (PlayVideoCampaignActivity.this.videoCampaign.getFollowUpType()) {
                    case BANNER:
                    case CALENDAR:
                        Logger.e("checking for banner to show...");
                        try {
                            if (PlayVideoCampaignActivity.this.videoCampaign.isBannerAvailable()) {
                                Logger.e("banner available, displaying!");

                                String bannerPath = PlayVideoCampaignActivity.this.videoCampaign.getBannerUrl(PlayVideoCampaignActivity.this, PlayVideoCampaignActivity.this.imageFoldername);
                                File bannerFile = new File(bannerPath);
                                if (bannerFile.exists()) {
                                    PlayVideoCampaignActivity.this.showBanner(bannerPath);
                                } else {
                                    Logger.e("no banner is available!");
                                    PlayVideoCampaignActivity.this.onVideoClosed(PlayVideoCampaignActivity.this, PlayVideoCampaignActivity.this.pokktConfig, false);
                                }
                            } else {
                                Logger.e("no banner is available!");
                                PlayVideoCampaignActivity.this.onVideoClosed(PlayVideoCampaignActivity.this, PlayVideoCampaignActivity.this.pokktConfig, false);
                            }

                        } catch (Exception e) {
                            Logger.printStackTrace(e);
                            PlayVideoCampaignActivity.this.onVideoClosed(PlayVideoCampaignActivity.this, PlayVideoCampaignActivity.this.pokktConfig, false);
                        }
                        break;
                    // A survey campaign with a banner shows the banner first and opens the survey
                    // when it is tapped; without a banner the survey is shown directly.
                    case SURVEY:
                        try {
                            if (PlayVideoCampaignActivity.this.videoCampaign.isBannerAvailable()) {
                                String bannerPath = PlayVideoCampaignActivity.this.videoCampaign.getBannerUrl(PlayVideoCampaignActivity.this, PlayVideoCampaignActivity.this.imageFoldername);
                                File bannerFile = new File(bannerPath);
                                if (bannerFile.exists()) {
                                    PlayVideoCampaignActivity.this.showBanner(bannerPath);
                                } else {
                                    PlayVideoCampaignActivity.this.onVideoClosed(PlayVideoCampaignActivity.this, PlayVideoCampaignActivity.this.pokktConfig, false);
                                }
                            } else {
                                // show survey
                                PlayVideoCampaignActivity.this.showSurvey();
                            }
                        } catch (Exception e) {
                            Logger.printStackTrace(e);
                            PlayVideoCampaignActivity.this.onVideoClosed(PlayVideoCampaignActivity.this, PlayVideoCampaignActivity.this.pokktConfig, false);
                        }
                        break;
                    case NONE:
                        Logger.e("no followup is available!");
                        PlayVideoCampaignActivity.this.onVideoClosed(PlayVideoCampaignActivity.this, PlayVideoCampaignActivity.this.pokktConfig, false);
                        break;
                    // Any other follow-up type leaves the activity open after playback without
                    // closing it.
                    default:
                        break;
                }
            }
        });
        // Consumes every touch. Only ACTION_UP schedules the tap-through, 100 ms later, and it
        // does nothing when the campaign has no click URL.
        this.videoView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {
                Logger.e("tap detected during video play, checking for url to open...");
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (PokktUtils.hasValue(PlayVideoCampaignActivity.this.videoCampaign.getVideoClickUrl())) {
                                Logger.e("url found, opening it...");
                                // pause video playback and open url
                                PlayVideoCampaignActivity.this.videoView.pause();

                                PlayVideoCampaignActivity.this.playerState = VideoPlayerState.PAUSED;

                                // stop video progress timer
                                PlayVideoCampaignActivity.this.stopTimer();

                                Intent intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                Uri uri = Uri.parse(PlayVideoCampaignActivity.this.videoCampaign.getVideoClickUrl());
                                intent.setData(uri);
                                PlayVideoCampaignActivity.this.startActivity(intent);
                                PlayVideoCampaignActivity.this.callVideoEventApi(PokktEvents.VIDEO_EVENT_VIEW_CLICK);
                            }
                        }
                    }, 100);
                }
                return true;
            }
        });

        // Returning true marks the error as handled, so VideoView shows no error dialog and the
        // completion listener is not called for this failure.
        this.videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.e("Media Player Error. what : " + what + " extra : " + extra);
                Logger.e("error playing video media, try again later!");

                if (PlayVideoCampaignActivity.this.videoView.isPlaying()) {
                    PlayVideoCampaignActivity.this.videoView.stopPlayback();
                }

                // For the POKKT network the stored offer is deleted in the background so the same
                // failing video is not served again.
                if ("POKKT".equalsIgnoreCase(PlayVideoCampaignActivity.this.videoCampaign.getNetwork().getName())) {
                    PokktUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            PokktUtils.deleteVideoOffer(PlayVideoCampaignActivity.this, PlayVideoCampaignActivity.this.videoCampaign.getOfferId());
                        }
                    });
                }

                // stop video progress timer
                PlayVideoCampaignActivity.this.stopTimer();
                PlayVideoCampaignActivity.this.callVideoEventApi(PokktEvents.VIDEO_EVENT_PLAY_ERROR);
                PlayVideoCampaignActivity.this.onVideoClosed(PlayVideoCampaignActivity.this, PlayVideoCampaignActivity.this.pokktConfig, false);
                return true;
            }
        });

        // The button is only wired here; onProgressUpdate decides when it becomes visible.
        if (this.shouldSkip) {
            this.skipButton.setOnClickListener(new View.OnClickListener() {
                @Override
                @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                public void onClick(View v) {
                    Logger.e("video skip requested! confirming...");

                    // stop video progress timer
                    PlayVideoCampaignActivity.this.stopTimer();

                    // incentivised so that confirmation is needed
                    if (PlayVideoCampaignActivity.this.isIncentivised) {
                        // pause video playback
                        PlayVideoCampaignActivity.this.videoView.pause();
                        PlayVideoCampaignActivity.this.playerState = VideoPlayerState.PAUSED;

                        AlertDialog.Builder builder = new AlertDialog.Builder(PlayVideoCampaignActivity.this);
                        // Message order: the custom message in storage, else the config's custom
                        // message, else the built-in constant.
                        String skipMessage = PokktStorage.getStore(PlayVideoCampaignActivity.this).getCustomSkipMessage();
                        if (!PokktUtils.hasValue(skipMessage)) {
                            if (PokktUtils.hasValue(PlayVideoCampaignActivity.this.pokktConfig.getCustomSkipMessage())) {
                                skipMessage = PlayVideoCampaignActivity.this.pokktConfig.getCustomSkipMessage();
                            } else {
                                skipMessage = PokktConstants.VIDEO_SKIP_CONFIRM_MESSAGE;
                            }
                        }

                        builder.setMessage(skipMessage);

                        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Logger.e("video skip confirmed!");

                                // override play completion
                                PlayVideoCampaignActivity.this.playerState = VideoPlayerState.SKIPPED;

                                PlayVideoCampaignActivity.this.gratifyUser();
                                PokktCustomNetworkVideoDelegate.onVideoSkipped(PlayVideoCampaignActivity.this, PlayVideoCampaignActivity.this.pokktConfig, PlayVideoCampaignActivity.this.videoCampaign.getNetwork().getName());
                                // close video page
                                PlayVideoCampaignActivity.this.onVideoClosed(PlayVideoCampaignActivity.this, PlayVideoCampaignActivity.this.pokktConfig, false);
                            }
                        });

                        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Logger.e("video skip rejected! resuming video...");

                                // resume video playback
                                PlayVideoCampaignActivity.this.resumeVideoPlayback();
                            }
                        });

                        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                Logger.e("video skip rejected! resuming video...");
                                // resume video playback
                                PlayVideoCampaignActivity.this.resumeVideoPlayback();
                            }
                        });

                        // OnDismissListener exists from JELLY_BEAN_MR1, and there it also fires
                        // after Yes or No; after Yes the state is SKIPPED, so resumeVideoPlayback
                        // does nothing.
                        if (AndroidDeviceInfo.getApiVersion() >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    Logger.e("video skip rejected! resuming video...");
                                    // resume video playback
                                    PlayVideoCampaignActivity.this.resumeVideoPlayback();
                                }
                            });
                        }
                        builder.show();
                    } else {
                        // not incentivised so confirmation dialog is not needed!
                        PlayVideoCampaignActivity.this.playerState = VideoPlayerState.SKIPPED;
                        PlayVideoCampaignActivity.this.videoView.stopPlayback();
                        PokktCustomNetworkVideoDelegate.onVideoSkipped(PlayVideoCampaignActivity.this, PlayVideoCampaignActivity.this.pokktConfig, PlayVideoCampaignActivity.this.videoCampaign.getNetwork().getName());
                        PlayVideoCampaignActivity.this.onVideoClosed(PlayVideoCampaignActivity.this, PlayVideoCampaignActivity.this.pokktConfig, false);
                    }
                }
            });
        }

        // setup mute button
        this.muteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mutes or unmutes the device's whole STREAM_MUSIC stream, not just this player,
                // and changes the button icon to match.
                AudioManager amanager = (AudioManager) PlayVideoCampaignActivity.this.getSystemService(AUDIO_SERVICE);
                int volume = amanager.getStreamVolume(AudioManager.STREAM_MUSIC);
                Logger.i("audio level" + volume);
                // A volume of 0 is treated as muted. ADJUST_UNMUTE and ADJUST_MUTE are available
                // from M; older devices use setStreamMute.
                if (volume == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        amanager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_UNMUTE, 0);
                    } else {
                        amanager.setStreamMute(AudioManager.STREAM_MUSIC, false);
                    }
                    PlayVideoCampaignActivity.this.muteButton.setBackgroundResource(android.R.drawable.ic_lock_silent_mode_off);
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        amanager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_MUTE, 0);
                    } else {
                        amanager.setStreamMute(AudioManager.STREAM_MUSIC, true);
                    }
                    PlayVideoCampaignActivity.this.muteButton.setBackgroundResource(android.R.drawable.ic_lock_silent_mode);
                }
            }
        });
    }

    /**
     * Replaces the video layout with the banner layout, unlocks orientation and shows the decoded
     * banner file. A tap runs the follow-up action for the campaign type, and the close button
     * closes the activity. Any failure while building the screen closes the activity.
     */
    @SuppressLint("NewApi")
    private void showBanner(String bannerUrl) {
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            setContentView(getResources().getIdentifier("banner_layout", "layout", getPackageName()));

            ImageView bannerView = (ImageView) findViewById(getResources().getIdentifier("id_imageview", "id", getPackageName()));
            bannerView.setScaleType(ImageView.ScaleType.FIT_CENTER);

            // decodeFile returns null for a file it cannot decode, which leaves the image view
            // empty while the banner still responds to taps.
            Bitmap bm = BitmapFactory.decodeFile(bannerUrl);
            bannerView.setImageBitmap(bm);
            bannerView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The BANNER_CLICK event is sent only when handleBannerClick did not throw.
                    if (PlayVideoCampaignActivity.this.videoCampaign.getFollowUpType() == FollowUpType.BANNER) {
                        try {
                            PlayVideoCampaignActivity.this.handleBannerClick(PlayVideoCampaignActivity.this.videoCampaign.getBannerClickUrl());
                            PlayVideoCampaignActivity.this.callVideoEventApi(PokktEvents.VIDEO_EVENT_BANNER_CLICK);
                        } catch (Exception e) {
                            Logger.printStackTrace(e.getMessage(), e);
                        }
                    } else if (PlayVideoCampaignActivity.this.videoCampaign.getFollowUpType() == FollowUpType.SURVEY) {
                        PlayVideoCampaignActivity.this.showSurvey();
                    } else if (PlayVideoCampaignActivity.this.videoCampaign.getFollowUpType() == FollowUpType.CALENDAR) {
                        PlayVideoCampaignActivity.this.addBannerEventInCalendar();
                    }
                }
            });
            ImageButton closeButton = (ImageButton) findViewById(getResources().getIdentifier("id_closebutton", "id", getPackageName()));
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayVideoCampaignActivity.this.onVideoClosed(PlayVideoCampaignActivity.this, PlayVideoCampaignActivity.this.pokktConfig, false);
                }
            });
            // Set last, so back press switches to direct close only once the banner is fully
            // shown.
            this.isBannerVisible = true;
        } catch (Exception e) {
            Logger.printStackTrace(e.getMessage(), e);
            onVideoClosed(this, this.pokktConfig, false);
        }
    }

    /**
     * Shows the survey screen, loading it now unless the prefetch already did; with no campaign
     * survey URL, or on any failure, the activity closes. Each successful call counts and sends
     * one SURVEY_SHOWN event.
     */
    private void showSurvey() {
        Logger.i("Survey URL is :" + this.videoCampaign.getSurveyUrl());
        if (!PokktUtils.hasValue(this.videoCampaign.getSurveyUrl())) {
            Logger.i("Survey can not be loaded!");
            onVideoClosed(this, this.pokktConfig, false);
            return;
        }
        try {
            if (!this.isSurveyFetched) {
                loadSurvey(buildSurveyUrl());
            }
            // Orientation is unlocked for the survey, as for the banner.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            setContentView(this.surveyLayout);
            this.isSurveyVisible = true;
            SessionManager.logEventCount(this, this.pokktConfig, PokktEvents.SURVEY_SHOWN_EVENT.getValue());
            EventInfo eventInfo = new EventInfo();
            eventInfo.setEventType(PokktEvents.SURVEY_SHOWN_EVENT);
            eventInfo.setVideoCampaign(this.videoCampaign);
            SendEventTask sendEventTask = new SendEventTask(this, this.pokktConfig, null);
            sendEventTask.execute(eventInfo);
        } catch (Exception e) {
            Logger.printStackTrace(e.getMessage(), e);
            onVideoClosed(this, this.pokktConfig, false);
        }
    }

    /**
     * Builds a CountDownTimer over videoDuration milliseconds that ticks every 100 ms; each tick
     * while the view is playing updates the UI and then adds 100 to currentVideoTime. A 30000 ms
     * video gives about 300 ticks. It does nothing if a timer is already running.
     */
    private void startTimer(final int videoDuration) {
        Logger.i("start timer");
        if (this.timer == null) {
            this.timer = new CountDownTimer(videoDuration, 100) {
                @Override
                public void onFinish() {
                    Logger.i("Timer Finished");
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    // Ticks while the view is not playing, such as during buffering, are skipped,
                    // so the counted time does not advance then.
                    if (PlayVideoCampaignActivity.this.videoView.isPlaying()) {
                        // The UI is updated before the increment, so the first tick sees 0, which
                        // onProgressUpdate's skip check excludes.
                        PlayVideoCampaignActivity.this.onProgressUpdate(videoDuration);
                        PlayVideoCampaignActivity.this.currentVideoTime += 100;
                    }
                }
            };
            this.timer.start();
        }
    }

    /**
     * Clearing the field lets the next startTimer create a new timer.
     */
    private void stopTimer() {
        Logger.i("stop timer");
        if (this.timer != null) {
            this.timer.cancel();
            this.timer = null;
        }
    }

    /**
     * Banner or survey on screen: the activity closes at once. During the video: unless back is
     * disabled, the timer stops, gratifyUser runs (it pays nothing before COMPLETE but still sends
     * its event), and the activity closes with the back flag set.
     */
    @Override
    public void onBackPressed() {
        if (this.isBannerVisible || this.isSurveyVisible) {
            // super.onBackPressed finishes the activity; onVideoClosed then still runs its cleanup
            // and notifies the delegate.
            super.onBackPressed();
            onVideoClosed(this, this.pokktConfig, true);
        } else if (!this.backButtonDisabled) {
            stopTimer();
            gratifyUser();
            onVideoClosed(this, this.pokktConfig, true);
        } else {
            Logger.d("Back button is disabled ... no action taken !!");
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.e("creating PlayVideoCampaignActivity...");
        try {
            // The title must be dropped before setContentView.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // The layout and every view are looked up by resource name with getIdentifier, so the
            // host app's resources must define these names.
            setContentView(getResources().getIdentifier("video_layout", "layout", getApplicationContext().getPackageName()));
            // The title feature was dropped before setContentView; the fullscreen flag is set on
            // the window afterwards.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.tvTotalDuration = (TextView) findViewById(getResources().getIdentifier("id_tvduration", "id", getApplicationContext().getPackageName()));
            this.skipButton = (ImageButton) findViewById(getResources().getIdentifier("id_btn_skip", "id", getApplicationContext().getPackageName()));
            this.skipText = (TextView) findViewById(getResources().getIdentifier("id_skiptext", "id", getApplicationContext().getPackageName()));
            this.progressBar = (ProgressBar) findViewById(getResources().getIdentifier("id_progress_bar", "id", getApplicationContext().getPackageName()));
            this.videoView = (VideoView) findViewById(getResources().getIdentifier("id_videoview", "id", getApplicationContext().getPackageName()));
            this.incentText = (TextView) findViewById(getResources().getIdentifier("id_incent_text", "id", getApplicationContext().getPackageName()));
            this.muteButton = (ImageButton) findViewById(getResources().getIdentifier("id_mute_button", "id", getApplicationContext().getPackageName()));
            this.brandingText = (TextView) findViewById(getResources().getIdentifier("id_branding_text", "id", getApplicationContext().getPackageName()));
        } catch (Exception e) {
            Logger.printStackTrace(e);
            finish();
        }

        try {
            this.pokktConfig = (PokktConfig) getIntent().getSerializableExtra("pokktConfig");
            getIntent().getBooleanExtra("isCached", false);
            this.screenName = getIntent().getStringExtra("screenName");
            this.videoCampaign = (VideoCampaign) getIntent().getSerializableExtra("videoCampaign");
            // A stored option of "1" or "-1" overrides whatever the caller passed in the intent.
            switch (PokktStorage.getStore(this).getIncentivisedOption()) {
                case "1":
                    this.isIncentivised = true;
                    break;
                case "-1":
                    this.isIncentivised = false;
                    break;
                default:
                    this.isIncentivised = getIntent().getBooleanExtra("isIncentivised", false);
                    break;
            }
            this.videoFoldername = FileUtils.getVideoFolderName(this.pokktConfig.getApplicationId());
            this.imageFoldername = FileUtils.getImageFolderName(this.pokktConfig.getApplicationId());
            // INCOMPLETE before initVideoView means the onResume that follows creation does not
            // try to start playback; onPrepared starts it.
            this.playerState = VideoPlayerState.INCOMPLETE;

            // A missing screen name is reported as "NO_SCREEN".
            if (this.screenName == null) {
                this.screenName = "NO_SCREEN";
            }

            // whether to support skip or not
            this.shouldSkip = this.pokktConfig.isSkipEnabled();

            Logger.e("videoUrl: " + this.videoCampaign.getVideoUrl(this, this.videoFoldername));
            Logger.d("video skip time is: " + this.videoCampaign.getSkip());

            // video campaign comes without skip time but default time is set...
            if (this.videoCampaign.getSkip() == 0 && this.pokktConfig.getDefaultSkipTime() > 0) {
                this.videoCampaign.setSkip(this.pokktConfig.getDefaultSkipTime());

                Logger.d("video skip time is set to default skip time: " + this.videoCampaign.getSkip());
                // -1 represents that skip is not needed and 0 represents don't care which means default should be picked up
            } else if (this.videoCampaign.getSkip() == -1) {
                this.videoCampaign.setSkip(0);
                this.shouldSkip = false;
            }

            // for back button disable flag, -1 represents true, 1 represents false and 0 represents don't care
            switch (this.videoCampaign.getBackButtonDisableFlag()) {
                case -1:
                    this.backButtonDisabled = true;
                    break;
                case 0:
                    this.backButtonDisabled = this.pokktConfig.isBackButtonDisabled();
                    break;
                case 1:
                    this.backButtonDisabled = false;
                    break;
            }
            // The branding label is shown only when storage holds a branding text; otherwise it
            // keeps its layout visibility.
            if (PokktUtils.hasValue(PokktStorage.getStore(this).getBranding())) {
                this.brandingText.setVisibility(View.VISIBLE);
                this.brandingText.setText(PokktStorage.getStore(this).getBranding());
            }
            // The Moat tracker below is created after this call; the listeners installed here read
            // it only when they fire.
            initVideoView();

            try {
                if (PokktUtils.hasValue(this.videoCampaign.getMoatPartnerId())) {
                    this.moatVideoTracker = MoatFactory.create(this).createNativeVideoTracker(this.videoCampaign.getMoatPartnerId());
                }
            } catch (Exception ex) {
                Logger.e("Moat Tracker Init Failed");
                Logger.printStackTrace(ex.getMessage(), ex);
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // INCOMPLETE is not excluded, so pausing before the video is prepared also marks it
        // PAUSED, and the next onResume then starts playback through resumeVideoPlayback.
        if (this.playerState != VideoPlayerState.COMPLETE && this.playerState != VideoPlayerState.SKIPPED && this.playerState != VideoPlayerState.PAUSED) {
            this.videoView.pause();
            this.playerState = VideoPlayerState.PAUSED;
            stopTimer();
        }
    }

    /**
     * Updates the UI from the counted time on each timer tick: the progress percentage, the whole
     * seconds left, the skip countdown or skip button, and the survey prefetch trigger. For
     * example, 12000 ms of a 30000 ms video gives 40 percent and 18 seconds left.
     */
    public void onProgressUpdate(int totalDuration) {
        try {
            int percent = (int) ((float) this.currentVideoTime / totalDuration * 100.0);
            this.progressBar.setMax(100);
            this.progressBar.setProgress(percent);
            // Integer division floors the seconds, and a negative result is shown as 0.
            int timeLeft = (totalDuration - this.currentVideoTime) / 1000;
            if (timeLeft < 0) {
                timeLeft = 0;
            }
            this.tvTotalDuration.setText(String.valueOf(timeLeft));
            // The skip views change only when skipping is allowed, the skip time is not negative,
            // and both the counted time and the duration are positive.
            if (this.shouldSkip && this.videoCampaign.getSkip() >= 0 && this.currentVideoTime > 0 && totalDuration > 0) {
                // With a skip of 5 seconds the button appears once the counted time reaches 5000
                // ms; at 3200 ms the text reads (5000 - 3200) / 1000 = 1 second.
                if (this.currentVideoTime >= this.videoCampaign.getSkip() * 1000) {
                    this.skipText.setVisibility(View.GONE);
                    this.skipButton.setVisibility(View.VISIBLE);
                    if (this.isIncentivised) {
                        this.incentText.setVisibility(View.VISIBLE);
                        this.incentText.setText(" more seconds only for your reward!!");
                    }
                } else {
                    this.skipText.setVisibility(View.VISIBLE);
                    this.skipText.setText("You can skip video in " + (((this.videoCampaign.getSkip() * 1000) - this.currentVideoTime) / 1000) + " seconds");
                    this.skipButton.setVisibility(View.GONE);
                }
            }

            // The prefetch runs once, when the percentage first reaches the campaign's prefetch
            // value; for example, 60 on a 30000 ms video triggers at 18000 ms. A value of 100 or
            // more turns prefetch off, and the survey then loads when it is shown.
            if (this.videoCampaign.getSurveyPrefetchProgress() < 100 && !this.isSurveyFetched && percent >= this.videoCampaign.getSurveyPrefetchProgress() && this.videoCampaign.getFollowUpType() == FollowUpType.SURVEY) {
                Logger.i("Start Survey Pre Fetching");
                this.isSurveyFetched = true;
                loadSurvey(buildSurveyUrl());
            }
        } catch (Exception e) {
            Logger.printStackTrace(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restarts a video paused by onPause, a tap-through or a declined skip, and closes the
        // activity if playback had already completed.
        resumeVideoPlayback();
    }

    @Override
    protected void onStop() {
        Logger.i("Stopped Play Video Activity");
        super.onStop();
    }

    class CloseVideoInterface {
        Context mContext;

        CloseVideoInterface(Context c) {
            this.mContext = c;
        }

        @JavascriptInterface
        public void closeVideoActivity() {
            Logger.i("PlayVideoCampaignActivity Closed");
            PlayVideoCampaignActivity.this.onVideoClosed(PlayVideoCampaignActivity.this, PlayVideoCampaignActivity.this.pokktConfig, false);
        }
    }
}
