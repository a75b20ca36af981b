/*
 * Sends app usage to Google Analytics. The instance methods pass activity start and stop to the
 * GoogleAnalytics singleton. The static methods set custom dimensions and metrics and send event
 * and screen-view hits through one shared static tracker. No code in this class assigns
 * mGoogleTracker, so until another caller sets it, every static set and send is skipped without
 * error. Dimension and metric values are also kept in static maps keyed by their index.
 */
package com.talmezo.common;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

public class KaniAnalytics {

    public KaniAnalytics(Activity mainActivity) {
        // mMainActivity is the activity given to GoogleAnalytics.getInstance and reported as
        // starting and stopping.
        mMainActivity = mainActivity;
        mCurrentView = "";
    }

    public void onStart() {
        GoogleAnalytics.getInstance(mMainActivity).reportActivityStart(mMainActivity);
    }

    public void onStop() {
        GoogleAnalytics.getInstance(mMainActivity).reportActivityStop(mMainActivity);
    }

    Activity mMainActivity;
    public static Tracker mGoogleTracker;
    public static String mCurrentView;

    private static Map<Integer, String> mCustomDimensions = new HashMap<Integer, String>();
    private static Map<Integer, Long> mCustomMetrics = new HashMap<Integer, Long>();

    /**
     * Indices passed to setCustomDimension; each must match a dimension index configured for the
     * property.
     */
    public static int CustomDimensionGender = 1;
    public static int CustomDimensionLoggedToFacebook = 2;

    public static void setCustomDimension(int dimension, String value)
    {
        if (mGoogleTracker != null)
        {
            mCustomDimensions.put(dimension, value);
            // The parameter name is built from the index, so
            // setCustomDimension(CustomDimensionGender, "m") sets "&cd1" to "m" on the tracker,
            // and every later hit carries it.
            mGoogleTracker.set("&cd" + dimension, value);
        }
    }

    public static void setCustomMetric(int metric, int value)
    {
        if (mGoogleTracker != null)
        {
            mCustomMetrics.put(metric, (long)value);
            // The tracker takes the metric as text, so setCustomMetric(3, 42) sets "&cm3" to "42",
            // while the map stores 42 as a long.
            mGoogleTracker.set("&cm" + metric, Integer.toString(value));
        }
    }

    public static void sendGoogleAnalyticsEventNew(String category, String action, String label, int value) {
        if (mGoogleTracker != null) {
        // Build and send an Event.
        try {
            HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder()
                    .setCategory(category)
                    .setAction(action)
                    .setLabel(label)
                    .setValue(value);

            // Any exception from building or sending is logged and swallowed, so callers never see
            // a failed send.
            mGoogleTracker.send(builder.build());
        } catch (Exception e) {
            Log.e("KaniAnalytics", "FailedToSendEvent");
            e.printStackTrace();
        }
        }
    }

    public static void sendGoogleAnalyticsViewNew(String viewName) {
        if (mGoogleTracker != null) {
            // The screen name stays on the tracker, so later event hits are attributed to this
            // view as well.
            mGoogleTracker.setScreenName(viewName);
            mGoogleTracker.send(new HitBuilders.AppViewBuilder().build());
        }
    }

    public static void dispatchMessages(){
    }
}
