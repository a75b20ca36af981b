/*
 * Relays a mediation network's video lifecycle events into the SDK's shared state, analytics and
 * the host app's VideoCampaignDelegate. Every method casts the given Context to Activity, so
 * callers must pass an Activity or a ClassCastException follows. Each sends an analytics event
 * named by the action plus the network name. When DelegateFactory yields a delegate, each also
 * posts the matching callback to the UI thread. A successful download or an exhausted fallback
 * chain releases the cache-task lock, while a failure with networks left hands over to the next
 * network instead.
 */
package com.app.pokktsdk.delegates;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.PokktManager;
import com.app.pokktsdk.PokktState;
import com.app.pokktsdk.enums.NetworkTrackerEvents;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.model.VideoResponse;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.PokktStorage;
import com.app.pokktsdk.util.PokktUtils;

import java.util.HashMap;
import java.util.Map;

public class PokktCustomNetworkVideoDelegate {

    public static void onDownloadCompleted(final Context context, final PokktConfig config, final Network network,
                                           final float coins, final String downloadTimeValue){
        Logger.d("www.modsite.example" + coins + " network "+ network.getName() );

        // callbacks are posted through the activity's UI thread
        final Activity activity = (Activity) context;

        // Network, coin value and availability flag are all set before the cache-task lock is
        // released.
        PokktStorage.setCurrentNetwork(network);

        PokktStorage.getStore(context).setVideoVC(coins);

        PokktState.isVideoAvailable = true;

        PokktState.releaseCacheTaskLock();

        Map<String, String> analyticsParams = new HashMap<>();
        analyticsParams.put("DownloadTime", downloadTimeValue);
        // The event name becomes, for a network named X, "Video download completed X", with the
        // caller's download time and the connection class as params.
        analyticsParams.put("ConnectionType", AndroidDeviceInfo.getNetworkClass(context));
        PokktUtils.sendAnalyticsEvent(context, config, "Video download completed" + " " + network.getName(), analyticsParams);

        if(DelegateFactory.getVideoDelegate(context)!=null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The delegate is fetched again inside the Runnable. Because DelegateFactory
                    // keeps it in a static field this class never clears, it is the instance
                    // checked above.
                    DelegateFactory.getVideoDelegate(context).onDownloadCompleted(coins);
                }
            });
        }

        if(Logger.getShouldLog()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, network.getName() + " " + "Caching Completed In " + downloadTimeValue + " secs", Toast.LENGTH_SHORT).show();
                }
            });
        }
        SessionManager.saveNetworkTracking(context, config, network.getNetworkId(), NetworkTrackerEvents.MEDIATION_NETWORK_CALLED);
    }

    public static void onDownloadFailed(final Context context, final PokktConfig config, final String reason, final Network network){

        Logger.d(network.getName() + "www.modsite.example Reason: " + reason);

        final Activity activity = (Activity) context;

        PokktStorage.setCurrentNetwork(null);

        // fall back to the next mediation network, if any is left
        if(PokktStorage.getNetworkIterator(false) != null && PokktStorage.getNetworkIterator(false).hasNext()) {
            // On this path the lock is not released and the app is not notified, so the attempt on
            // the next network goes on under the same lock.
            Network nextNetwork = PokktStorage.getNetworkIterator(false).next();
            PokktUtils.getVideoFromNetwork(context, config, nextNetwork);
        } else {
            PokktStorage.getStore(context).setVideoVC(0);
            PokktState.isVideoAvailable = false;
            PokktState.releaseCacheTaskLock();
            if(DelegateFactory.getVideoDelegate(context)!=null){
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DelegateFactory.getVideoDelegate(context).onDownloadFailed(reason);
                    }
                });

            }

            PokktUtils.sendAnalyticsEvent(context, config, "Video download failed" + " " + network.getName(), null);

            // With auto-caching on, a retry timer starts once no fallback network is left.
            if(config.isAutoCacheVideo()) {
                PokktManager.startRetryTimer(context, config);
            }
        }

        // The toast and the tracking below run on both paths; the failed network is recorded as
        // both called and defaulted.
        if(Logger.getShouldLog()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, network.getName() + " " + reason, Toast.LENGTH_LONG).show();
                }
            });
        }

        SessionManager.saveNetworkTracking(context, config, network.getNetworkId(), NetworkTrackerEvents.MEDIATION_NETWORK_CALLED);
        SessionManager.saveNetworkTracking(context, config, network.getNetworkId(), NetworkTrackerEvents.MEDIATION_NETWORK_DEFAULTED);
    }

    public static void onVideoClosed(final Context context, final PokktConfig config, final boolean backPressed, final String networkName){

        final Activity activity = (Activity) context;

        PokktUtils.sendAnalyticsEvent(context, config, "Video closed" + " " + networkName, null);

        if(DelegateFactory.getVideoDelegate(context)!=null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DelegateFactory.getVideoDelegate(context).onVideoClosed(backPressed);
                }
            });
        }

        // The flag is cleared right after the app callback is posted, so that callback may run on
        // the UI thread after the flag is already false.
        PokktState.isVideoAvailable = false;

        if(config.isAutoCacheVideo()) {
            // With auto-caching on, a new campaign is cached as soon as the video closes; within
            // this class this is the only place a fresh cache starts.
            PokktManager.cacheVideoCampaign(context, config);
        }
    }

    /**
     * Like onVideoDisplayed, this only reports analytics and forwards the event; availability and
     * caching are left unchanged.
     */
    public static void onVideoCompleted(final Context context, final PokktConfig config, final String networkName){

        final Activity activity = (Activity) context;

        PokktUtils.sendAnalyticsEvent(context, config, "Video completed" + " " + networkName, null);

        if(DelegateFactory.getVideoDelegate(context)!=null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DelegateFactory.getVideoDelegate(context).onVideoCompleted();
                }
            });
        }
    }

    public static void onVideoDisplayed(final Context context, final PokktConfig config, final String networkName){

        final Activity activity = (Activity) context;

        PokktUtils.sendAnalyticsEvent(context, config, "Video displayed" + " " + networkName, null);

        if(DelegateFactory.getVideoDelegate(context)!=null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DelegateFactory.getVideoDelegate(context).onVideoDisplayed();
                }
            });
        }
    }

    public static void onVideoGratified(final Context context, final PokktConfig config, final float coins, final String networkName){

        final Activity activity = (Activity) context;

        // Revenue is added to the session before the app is notified.
        SessionManager.updateTotalRevenue(context, config, coins);

        PokktUtils.sendAnalyticsEvent(context, config, "Video gratified" + " " + networkName, null);

        if(DelegateFactory.getVideoDelegate(context)!=null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The coins reach the app as text, for example 5.0f becomes "5.0" via
                    // Float.toString, next to the fixed first value "1".
                    DelegateFactory.getVideoDelegate(context).onVideoGratified(new VideoResponse("1", Float.toString(coins), "", ""));
                }
            });
        }
    }

    /**
     * A skip leaves availability and caching untouched; the retry timer and re-caching are driven
     * only by the failure and close callbacks above.
     */
    public static void onVideoSkipped(final Context context, final PokktConfig config, final String networkName){

        final Activity activity = (Activity) context;

        PokktUtils.sendAnalyticsEvent(context, config, "Video skipped" + " " + networkName, null);

        if(DelegateFactory.getVideoDelegate(context)!=null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DelegateFactory.getVideoDelegate(context).onVideoSkipped();
                }
            });
        }
    }
}
