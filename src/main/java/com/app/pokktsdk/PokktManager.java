package com.app.pokktsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.app.pokktsdk.SNSProfile.FacebookProfileAccessor;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.InAppPurchaseDetail;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.notification.NotificationScheduler;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.tasks.SendIAPDetailsTask;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.Parser;
import com.app.pokktsdk.util.PokktStorage;
import com.app.pokktsdk.util.PokktUtils;

import java.util.List;

/**
 * The SDK's public entry. The app calls initPokkt once with an Activity (the SDK's callbacks run
 * through it), then plays a cached video when isVideoAvailable() says one is ready. Results
 * reach the app's VideoCampaignDelegate named by the manifest meta-data "videoDelegate".
 */
public class PokktManager {

    private static Handler retryHandler;
    private static Runnable pendingRetry;

    public static void setDebug(Context context, boolean debug) {
        Logger.setShouldLog(context, debug);
    }

    /**
     * Checks the manifest, layouts and config, then registers the device (storing the access key
     * of the reply), starts the session, schedules the notification pull and fetches the network
     * list, which caches a video when the config's auto-cache is on. A failed check stops here.
     */
    public static void initPokkt(Activity activity, PokktConfig config) {
        try {
            PokktUtils.checkPermissions(activity);
            PokktUtils.checkResources(activity);
            PokktUtils.populateConfigOptionalParams(activity, config);
        } catch (Exception e) {
            Logger.printStackTrace("Pokkt init failed: ", e);
            return;
        }
        PokktUtils.initGooglePlayServices(activity);
        PokktUtils.fetchGoogleAdSetting(activity);
        FacebookProfileAccessor.setFacebookProfileData(activity);
        PokktStorage.getStore(activity).setLastSeen(System.currentTimeMillis());
        new NotificationScheduler(activity).scheduleNotificationPull();
        PokktUtils.registerUser(activity, config, new TaskCallback() {
            @Override
            public void success(Context context, PokktConfig pokktConfig, String[] results) {
                Parser.parseAccessKey(context, results[0]);
                start(context, pokktConfig);
            }

            @Override
            public void failure(Context context, PokktConfig pokktConfig, String[] results) {
                Logger.e("Registration failed: " + results[0]);
                start(context, pokktConfig);
            }
        });
    }

    private static void start(Context context, PokktConfig config) {
        SessionManager.startSession(context, config);
        SessionManager.sendAdLifeCycleInfo(context, config);
        PokktUtils.fetchNetworks(context, config);
    }

    /** Opens the offer wall. */
    public static void showOfferwall(Activity activity, PokktConfig config) {
        activity.startActivity(new Intent(activity, ShowOfferwallActivity.class)
                .putExtra("pokktConfig", config).putExtra("firstTimeLaunch", true));
    }

    /** Reports an in-app purchase to the server and counts it in the session. */
    public static void trackIAP(Context context, PokktConfig config, InAppPurchaseDetail purchase) {
        new SendIAPDetailsTask(context, config, null).execute(purchase);
        SessionManager.saveIAPDetails(context, config, purchase.getPrice());
    }

    public static boolean isVideoAvailable() {
        return PokktState.isVideoAvailable;
    }

    /**
     * Plays the cached video: an SDK network's through its adapter, any other in
     * PlayVideoCampaignActivity.
     */
    public static void playVideoCampaign(Activity activity, PokktConfig config) {
        Network network = PokktStorage.getCurrentNetwork();
        if (network != null && "SDK".equalsIgnoreCase(network.getIntegrationType())) {
            PokktUtils.playVideo(network.getName());
        } else {
            PokktUtils.playVideo(activity, config);
        }
    }

    /**
     * Caches a video from the first network of the list; a failed network hands on to the next
     * one. Without an access key the device registers first. One run at a time: a call while
     * another run holds the lock (for at most the network's caching time-out) does nothing.
     */
    public static void cacheVideoCampaign(Context context, PokktConfig config) {
        if (PokktUtils.hasValue(PokktStorage.getStore(context).getAccessKey())) {
            cacheFromNetworks(context, config);
            return;
        }
        PokktUtils.registerUser(context, config, new TaskCallback() {
            @Override
            public void success(Context ctx, PokktConfig pokktConfig, String[] results) {
                Parser.parseAccessKey(ctx, results[0]);
                cacheFromNetworks(ctx, pokktConfig);
            }

            @Override
            public void failure(Context ctx, PokktConfig pokktConfig, String[] results) {
                cacheFromNetworks(ctx, pokktConfig);
            }
        });
    }

    private static void cacheFromNetworks(Context context, PokktConfig config) {
        List<Network> networks = PokktStorage.getNetworkList();
        if (networks.isEmpty()) {
            Logger.e("No network to cache a video from");
        } else if (!PokktState.acquireCacheTaskLock(PokktUtils.getCachingTimeOut(context, networks.get(0)))) {
            Logger.i("Video caching is running already");
        } else {
            PokktUtils.getVideoFromNetwork(context, config, PokktStorage.getNetworkIterator(true).next());
        }
    }

    /**
     * Caches again after the stored retry duration; a newer call replaces a pending one.
     */
    public static synchronized void startRetryTimer(final Context context, final PokktConfig config) {
        if (retryHandler == null) {
            retryHandler = new Handler(Looper.getMainLooper());
        }
        if (pendingRetry != null) {
            retryHandler.removeCallbacks(pendingRetry);
        }
        pendingRetry = new Runnable() {
            @Override
            public void run() {
                pendingRetry = null;
                cacheVideoCampaign(context, config);
            }
        };
        retryHandler.postDelayed(pendingRetry, PokktStorage.getStore(context).getRetryDuration());
    }
}
