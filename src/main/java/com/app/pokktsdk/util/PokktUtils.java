/*
 * Static helpers that run an ad video from setup to playback. They check setup (permissions,
 * connectivity, layouts, config values), create and initialise the ad networks, and fetch a
 * campaign into the shared currentVideoCampaign field. They then cache the campaign's video and
 * banner on disk, with a row per offer in tbl_offer, trim that cache, and launch the player. A
 * typical path is fetchNetworks, then setUpNetworks, then getVideoFromNetwork, which for S2S
 * networks calls startVideoCaching, then checkVideoCached, then either an immediate completion or
 * downloadVideo. playVideo and isVideoInfoInCache read the same static campaign that the caching
 * path sets and that deleteVideoOffer and failed fetches clear. Work leaves the caller's thread
 * through async tasks or through execute, so callers learn results only through the download
 * callbacks.
 */
package com.app.pokktsdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.widget.Toast;

import com.app.pokktsdk.AdNetwork;
import com.app.pokktsdk.PlayVideoCampaignActivity;
import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.PokktManager;
import com.app.pokktsdk.PokktPackage;
import com.app.pokktsdk.PokktState;
import com.app.pokktsdk.delegates.AnalyticsDelegate;
import com.app.pokktsdk.delegates.AnalyticsDelegateFactory;
import com.app.pokktsdk.delegates.PokktCustomNetworkVideoDelegate;
import com.app.pokktsdk.enums.DownloadType;
import com.app.pokktsdk.enums.ErrorCode;
import com.app.pokktsdk.enums.PokktEvents;
import com.app.pokktsdk.enums.VideoPlayerState;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.DownloaderInfo;
import com.app.pokktsdk.model.EventInfo;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.model.Profile;
import com.app.pokktsdk.model.VideoCampaign;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.tasks.DownloadTask;
import com.app.pokktsdk.tasks.FetchNetworksTask;
import com.app.pokktsdk.tasks.GetVideoListTask;
import com.app.pokktsdk.tasks.RemoveExpiredOffersTask;
import com.app.pokktsdk.tasks.SendEventTask;
import com.app.pokktsdk.tasks.SendUserInfoTask;
import com.app.pokktsdk.tasks.SuccessfulCompletionTask;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Class PokktUtils.
 */
public class PokktUtils {

    /**
     * The current video campaign.
     */
    public static VideoCampaign currentVideoCampaign;

    /**
     * Check permissions.
     *
     * @param context the context
     * @throws PokktException the pokkt exception
     */
    public static void checkPermissions(Context context) throws PokktException {
        // The checks run in a fixed order and stop at the first failure. A missing INTERNET
        // permission is therefore reported even when ACCESS_NETWORK_STATE is also missing and the
        // device is offline.
        Logger.e("checking permissions...");
        if (!ManifestData.checkPermission(context, "android.permission.INTERNET"))
            throw new PokktException(ErrorCode.PERMISSSION_ERROR_INTERNET.getErrorDescription());
        else if (!ManifestData.checkPermission(context, "android.permission.ACCESS_NETWORK_STATE"))
            throw new PokktException(ErrorCode.PERMISSSION_ERROR_ACCESS_NETWORK_STATE.getErrorDescription());
        else if (!AndroidDeviceInfo.isNetworkAvailable(context)) {
            Logger.e(PokktConstants.MSG_CONNECTION_ERROR);
            // The no-connection case is the only one that also shows a toast before throwing. The
            // app user sees the message, and the caller still gets the exception.
            Logger.showToast(context, PokktConstants.MSG_CONNECTION_ERROR);

            throw new PokktException(ErrorCode.ERROR_NO_CONNECTION.getErrorDescription());
        }

    }

    /**
     * Check resources.
     *
     * @param context the context
     * @throws Exception if a required layout is missing
     */
    public static void checkResources(Context context) throws Exception {
        // getIdentifier returns 0 when the app package has no resource of that name and type,
        // which is how a missing layout is detected. Only the first missing layout of the four, in
        // this order, is reported.
        String packageName = context.getPackageName();
        if (context.getResources().getIdentifier("banner_layout", "layout", packageName) == 0)
            throw new PokktException("Please add banner layout in resources !");
        else if (context.getResources().getIdentifier("video_layout", "layout", packageName) == 0)
            throw new PokktException("Please add video layout in resources !");
        else if (context.getResources().getIdentifier("survey_layout", "layout", packageName) == 0)
            throw new PokktException("Please add survey layout in resources !");
        else if (context.getResources().getIdentifier("web_layout", "layout", packageName) == 0)
            throw new PokktException("Please add web layout in resources !");
    }

    public static String getSdkVersion() {
        return PokktConstants.SDK_VERSION;
    }

    /**
     * Reads the video VC value kept in the store. setVideoVc writes it when a campaign becomes
     * ready, and the download success callback reads it back at completion time.
     */
    public static float getVideoVc(Context context) {
        return PokktStorage.getStore(context).getVideoVC();
    }

    public static void setVideoVc(Context context, float videoVc) {
        PokktStorage.getStore(context).setVideoVC(videoVc);
    }

    /**
     * Check video cached.
     *
     * @param context the context
     * @param config  the config
     */
    public static void checkVideoCached(final Context context, final PokktConfig config) {
        // Decides whether the shared campaign's video is already on disk. It derives the expected
        // path from the campaign URL, the app's video folder and the network name, then looks for
        // the file name among the folder's files. On a hit it reports completion at once with "0"
        // as the last argument. On a miss it starts downloadVideo, whose callback reports later.
        // With no campaign set it does nothing.
        Logger.e("Inside isVideoCached ");
        if (currentVideoCampaign != null) {
            try {
                String videoPath = FileUtils.getFileName(context, currentVideoCampaign.getCampaignFormUrl().trim(), FileUtils.getVideoFolderName(config.getApplicationId()), false, currentVideoCampaign.getNetwork().getName());

                Logger.e("Inside isVideoCached: video path: " + videoPath);


                List<String> videoFiles = FileUtils.getAllFiles(context, FileUtils.getVideoFolderName(config.getApplicationId()));

                // Only the part after the last slash is compared, so the folder part of the
                // derived path does not affect the match. Example: ".../videos/abc.mp4" becomes
                // "abc.mp4". A path with no slash gives lastIndexOf -1, which keeps the whole
                // string.
                if (videoFiles.contains(videoPath.substring(videoPath.lastIndexOf("/") + 1).trim())) {

                    Logger.e("Inside isVideoCached:  video is cached : ");
                    // VC needs to be set
                    Logger.e("GetVideoListTask results :: Already downloaded");
                    // The VC is stored before the completion callback, so the persisted value
                    // matches the campaign being reported as ready.
                    setVideoVc(context, currentVideoCampaign.getVc());
                    PokktCustomNetworkVideoDelegate.onDownloadCompleted(context, config, currentVideoCampaign.getNetwork(), currentVideoCampaign.getVc(), "0");

                    // Cache trimming runs only for campaigns whose network name matches this
                    // literal, ignoring case. It goes through execute so the database queries and
                    // file deletes run off the caller's thread.
                    if ("POKKT".equalsIgnoreCase(currentVideoCampaign.getNetwork().getName())) {
                        execute(new Runnable() {
                            public void run() {
                                deleteExtraCachedCampaigns(context);
                            }
                        });
                    }

                } else {

                    downloadVideo(context, config, currentVideoCampaign);

                }
            } catch (Exception e) {
                // An exception while deriving the path or listing files is reported to the
                // network's listeners as a failed download rather than only being logged.
                PokktCustomNetworkVideoDelegate.onDownloadFailed(context, config, e.getMessage(), currentVideoCampaign.getNetwork());
                Logger.printStackTrace(e.getMessage(), e);
            }
        }
    }

    /**
     * Delete extra cached campaigns.
     *
     * @param context the context
     */
    public static void deleteExtraCachedCampaigns(Context context) {
        // Evicts cached offers until no more than the stored limit remain, walking rows in the
        // use_date order the query returns. The current campaign's offer is skipped, never
        // deleted. A limit of 0 or below disables trimming entirely.
        Logger.e("deleteExtraCachedCampaigns if any");
        // parseInt sits outside the try, so a non-numeric stored limit throws
        // NumberFormatException to the caller instead of being logged below.
        int videoCacheLimit = Integer.parseInt(PokktStorage.getStore(context).getMaxCachedVideos());
        DataBase dbAdapter = new DataBase(context);
        Cursor cursor = null;
        Logger.e("videoCacheLimit: " + videoCacheLimit);
        if (videoCacheLimit > 0) {
            try {
                dbAdapter.open();
                cursor = dbAdapter.query("tbl_offer", 1, null, "use_date");

                // Example: with a limit of 3 and 5 rows, the loop deletes the first two rows that
                // are not the current offer. It steps past the current offer if that row comes
                // first, leaving 3 rows.
                if (cursor != null && cursor.getCount() >= videoCacheLimit) {
                    int totalCachedCampaigns = cursor.getCount();
                    Logger.e("Cached offers count: " + totalCachedCampaigns);
                    cursor.moveToFirst();
                    // The count drops only when a row is actually deleted, while the cursor moves
                    // on every pass. A skipped current offer therefore uses up a row without
                    // reducing the count.
                    while (totalCachedCampaigns > videoCacheLimit) {
                        String offerIdToDelete = cursor.getString(cursor.getColumnIndex("offer_id"));
                        if (currentVideoCampaign != null && offerIdToDelete.equalsIgnoreCase(currentVideoCampaign.getOfferId())) {
                            Logger.e("Exceeding caching limit but not deleting current campaign. Moving to next");
                        } else {
                            Logger.e("Deleting offer : " + offerIdToDelete);
                            deleteVideoOffer(context, offerIdToDelete);
                            totalCachedCampaigns--;
                        }
                        cursor.moveToNext();
                    }
                }
            } catch (Exception e) {
                Logger.printStackTrace("Inside deleteExtraCachedCampaigns() :: ", e);
            } finally {
                // Cursor and database are closed in finally, so both are released even when a
                // query or delete throws.
                if (cursor != null)
                    cursor.close();
                dbAdapter.close();
            }
        }
    }

    /**
     * Delete video offer.
     *
     * @param context the context
     * @param offerId the offer id
     */
    public static void deleteVideoOffer(final Context context, final String offerId) {
        // Removes one offer. It clears the shared campaign if it is the offer being deleted,
        // deletes the video and image files named in the offer row, and then deletes the row. Ids
        // that hasValue rejects (null, blank or "null") are ignored without any work.
        DataBase dbAdapter = new DataBase(context);
        Cursor cursor = null;
        try {
            if (hasValue(offerId)) {
                // The shared campaign and isVideoAvailable are cleared before the database work.
                // Even if deleting a file or the row fails later, playVideo and isVideoInfoInCache
                // no longer offer this campaign.
                if (currentVideoCampaign != null && offerId.equalsIgnoreCase(currentVideoCampaign.getOfferId())) {
                    currentVideoCampaign = null;
                    PokktState.isVideoAvailable = false;
                }
                dbAdapter.open();
                // File paths are read from the first matching row only. The delete below uses the
                // same where clause, so it removes every row with this id.
                cursor = dbAdapter.query("tbl_offer", 1, "offer_id=?", new String[]{offerId}, null, null, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    String localVideoFilePath = cursor.getString(cursor.getColumnIndex("video_file_name"));
                    String iamgeFilePath = cursor.getString(cursor.getColumnIndex("image_file_name"));

                    if (hasValue(localVideoFilePath)) {
                        FileUtils.deleteFiles(new File(localVideoFilePath));
                        Logger.e("Deleted file: " + localVideoFilePath);
                    }

                    if (hasValue(iamgeFilePath)) {
                        FileUtils.deleteFiles(new File(iamgeFilePath));
                        Logger.e("Deleted file: " + iamgeFilePath);
                    }

                    // The row is deleted while this log message is being built. The delete
                    // therefore runs whether or not logging is enabled, and its result appears
                    // only in the log.
                    Logger.e("Deleted offer with id:" + offerId + dbAdapter.delete("tbl_offer", "offer_id=?", new String[]{offerId}));

                } else {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        public void run() {
                            // The toast appears only when logging is enabled. It is posted to the
                            // Activity's UI thread because this method can run on a background
                            // thread, for example from deleteExtraCachedCampaigns through execute.
                            if (Logger.getShouldLog())
                                Toast.makeText(context, "No Offers To Delete !", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        } catch (Exception e) {
            // Errors are only logged, so callers get no sign that the row or its files may still
            // exist.
            Logger.printStackTrace("Inside deleteVideoOffer() :: ", e);
        } finally {
            if (cursor != null)
                cursor.close();
            dbAdapter.close();
        }
    }

    /**
     * Download video.
     *
     * @param context          the context
     * @param config           the config
     * @param videoCampaign the video campaign
     */
    public static void downloadVideo(Context context, final PokktConfig config, final VideoCampaign videoCampaign) {
        // Starts two independent downloads for the campaign. The video download has a callback
        // that reports completion or failure. The banner image download has none, so only the
        // video's outcome reaches listeners.
        Logger.e("GetVideoListTask results :: new DownloadTask :: " + videoCampaign.getCampaignFormUrl().trim());
        final String campaignUrl = videoCampaign.getCampaignFormUrl().trim();
        TaskCallback callback = new TaskCallback() {
            @Override
            public void success(Context ctx, PokktConfig cnfg, String[] output) {
                // output[0] from the download task is passed on unchanged as the last argument,
                // the same slot checkVideoCached fills with "0" for an already cached video. The
                // VC passed here is the stored value read at completion, not the campaign's own.
                PokktCustomNetworkVideoDelegate.onDownloadCompleted(ctx, config, videoCampaign.getNetwork(), getVideoVc(ctx), output[0]);

                // As in checkVideoCached, trimming runs on a background thread and only for the
                // network name matched here. Here it happens after a fresh download adds a new
                // offer.
                if ("POKKT".equalsIgnoreCase(videoCampaign.getNetwork().getName())) {
                    execute(new Runnable() {
                        public void run() {
                            deleteExtraCachedCampaigns(ctx);
                        }
                    });
                }
            }

            @Override
            public void failure(Context ctx, PokktConfig cnfg, String[] output) {
                PokktCustomNetworkVideoDelegate.onDownloadFailed(context, config, output[0], videoCampaign.getNetwork());
            }
        };


        // hasValue rejects null, blank and the text "null", so a campaign without a usable URL
        // starts neither download.
        if (hasValue(campaignUrl)) {

            DownloaderInfo downloaderInfo = new DownloaderInfo();
            downloaderInfo.setCampaignFormUrl(campaignUrl);
            // The video request gets the campaign URL in both fields. The banner request below
            // keeps the same campaign URL but sets its download URL to bannerSrc, so both
            // downloads carry the same campaign URL and offer id.
            downloaderInfo.setUrl(campaignUrl);
            downloaderInfo.setDownLoadType(DownloadType.VIDEO_DOWNLOAD);
            downloaderInfo.setOfferId(videoCampaign.getOfferId());
            downloaderInfo.setExpiryDays(videoCampaign.getExpiryDays());
            DownloadTask downloadTask = new DownloadTask(context, config, callback);
            downloadTask.execute(downloaderInfo);

            String bannerSrc = videoCampaign.getBannerSrc();
            if (hasValue(bannerSrc)) {
                DownloaderInfo bannerDownloaderInfo = new DownloaderInfo();
                bannerDownloaderInfo.setCampaignFormUrl(campaignUrl);
                bannerDownloaderInfo.setUrl(bannerSrc);
                bannerDownloaderInfo.setDownLoadType(DownloadType.IMAGE_DOWNLOAD);
                bannerDownloaderInfo.setOfferId(videoCampaign.getOfferId());
                bannerDownloaderInfo.setExpiryDays(videoCampaign.getExpiryDays());
                // The banner task gets a null callback, so a banner failure neither fails the
                // campaign nor notifies any listener through this method.
                DownloadTask bannerDownloadTask = new DownloadTask(context, config, null);
                bannerDownloadTask.execute(bannerDownloaderInfo);
            } else {
                Logger.i("Banner Source Not Found !");
            }


        } else {
            // No download starts on this path, so the cache-task lock is released here and no
            // download callback will fire for this campaign.
            PokktState.releaseCacheTaskLock();
            Logger.i("Campaign URL Not Found !");
        }
    }

    /**
     * Checks for value.
     *
     * @param value the value
     * @return true, if successful
     */
    public static boolean hasValue(String value) {
        // Both comparisons use the trimmed value and ignore case. Example: null, "", "   " and "
        // NULL " return false, while "0" and "x" return true.
        return (value != null && !"".equalsIgnoreCase(value.trim()) && !"null".equalsIgnoreCase(value.trim()));
    }

    /**
     * Fetch networks.
     *
     * @param context the context
     * @param config  the config
     */
    public static void fetchNetworks(final Context context, final PokktConfig config) {
        // Fetches the network list asynchronously. On success, setUpNetworks creates the
        // SDK-integrated networks first. Caching starts in both outcomes whenever auto-cache is
        // on, so a failed fetch does not stop a campaign request.
        try {
            TaskCallback callback = new TaskCallback() {

                @Override
                public void success(Context cnxt, PokktConfig config, String[] output) {
                    setUpNetworks(cnxt, config);
                    if (config.isAutoCacheVideo()) {
                        PokktManager.cacheVideoCampaign(cnxt, config);
                    }
                }

                @Override
                public void failure(Context cnxt, PokktConfig config, String[] output) {
                    if (config.isAutoCacheVideo()) {
                        PokktManager.cacheVideoCampaign(cnxt, config);
                    }
                }
            };

            FetchNetworksTask task = new FetchNetworksTask(context, config, callback);
            task.execute();
        } catch (Exception e) {
            Logger.printStackTrace("www.app-mirror.example", e);
        }

    }

    /**
     * Send user info.
     *
     * @param context  the context
     * @param config   the config
     * @param callback the callback
     */
    public static void registerUser(final Context context, PokktConfig config, TaskCallback callback) {
        try {

            // prepare is called before getAsRequestString so that the serialised request body
            // reflects this context and config.
            PokktPackage.getPokktPackage().prepare(context, config, false);
            String postData = PokktPackage.getPokktPackage().getAsRequestString(config);
            SendUserInfoTask task = new SendUserInfoTask(context, config, callback);
            // The task gets the URL and the body as its two parameters. An exception thrown before
            // the task starts is only logged, and this method then never calls the caller's
            // callback.
            task.execute("https://sdk-host.example/index.php/api/userInfo/register", postData);
        } catch (Exception e) {
            Logger.printStackTrace("Register User failed !", e);
        }
    }

    /**
     * Execute.
     *
     * @param runnable the runnable
     */
    public static void execute(Runnable runnable) {
        ExecutorService service = Executors.newSingleThreadExecutor();
        // Each call builds a fresh single-thread executor, so runnables from separate calls can
        // run at the same time rather than one after another. The returned Future is discarded, so
        // an exception thrown by the runnable is never seen by the caller.
        service.submit(runnable);
        // its thread ends once the runnable has run
        service.shutdown();
    }

    /**
     * Start video caching.
     *
     * @param context the context
     * @param config  the config
     * @param network the network
     */
    public static void startVideoCaching(final Context context, final PokktConfig config, final Network network) {
        try {

            // The shared package is prepared with this context and config before the list and
            // status tasks below start.
            PokktPackage.getPokktPackage().prepare(context, config, false);
            TaskCallback callback = new TaskCallback() {

                @Override
                public void success(Context cnxt, PokktConfig config, String[] output) {
                    // The list task's success is expected to leave a campaign in the shared field.
                    // If it is still null, success is reported as a failed download for the
                    // requested network. The gratified flag is reset before the cache check, so a
                    // newly fetched campaign starts ungratified.
                    if (currentVideoCampaign != null) {
                        currentVideoCampaign.setGratified(false);
                        checkVideoCached(cnxt, config);
                        if ("POKKT".equalsIgnoreCase(currentVideoCampaign.getNetwork().getName())) {
                            //remove expired offers
                            new RemoveExpiredOffersTask(cnxt, config, null).execute();
                        }
                    } else {
                        PokktCustomNetworkVideoDelegate.onDownloadFailed(cnxt, config, "Invalid Campaign !", network);
                    }
                }

                @Override
                public void failure(Context cnxt, PokktConfig config, String[] output) {

                    // Expired-offer cleanup runs before the shared campaign is cleared below,
                    // because the check needs that campaign's network name.
                    if (currentVideoCampaign != null && "POKKT".equalsIgnoreCase(currentVideoCampaign.getNetwork().getName())) {
                        //remove expired offers
                        new RemoveExpiredOffersTask(cnxt, config, null).execute();
                    }

                    PokktCustomNetworkVideoDelegate.onDownloadFailed(cnxt, config, output[0], network);
                    // Clearing the campaign after a failed fetch makes a later playVideo or
                    // isVideoInfoInCache report that nothing is cached.
                    currentVideoCampaign = null;
                }
            };

            Logger.e("Start GetVideoListTask in startVideoCaching()");

            // A stored pending completion payload is resent to the status endpoint before a new
            // list is fetched. Its task has no callback, and this method does not clear the stored
            // payload.
            if (hasValue(PokktStorage.getStore(context).getPendingSuccessParam())) {
                String postData = PokktStorage.getStore(context).getPendingSuccessParam();
                SuccessfulCompletionTask successfulCompletionTask = new SuccessfulCompletionTask(context, config, null);
                successfulCompletionTask.execute("https://sdk-host.example/index.php/api/getVideoStatus", postData);
            }
            GetVideoListTask videoListTask = new GetVideoListTask(context, config, callback);
            videoListTask.execute(network);

        } catch (Exception e) {
            // A synchronous exception, for example from prepare or from starting a task, is
            // reported as a failed download for the requested network.
            PokktCustomNetworkVideoDelegate.onDownloadFailed(context, config, e.getMessage(), network);
            Logger.printStackTrace("startVideoCaching() :: ", e);
        }
    }

    /**
     * Gets the adnetwork instance.
     *
     * @param network the network
     * @return the adnetwork instance
     */
    public static AdNetwork getAdNetworkInstance(Network network) {
        // Creates the network's adapter by reflection. A non-blank "className" in the network's
        // custom data overrides the network's own class name. The class needs a public no-argument
        // constructor and must be an AdNetwork. Any failure, including a missing class or a failed
        // cast, is caught as a Throwable and results in null.
        AdNetwork adNetworkInstance = null;
        try {
            String className = "";
            if (network.getCustomData() != null && network.getCustomData().containsKey("className")) {
                className = network.getCustomData().get("className");
            }
            // Example: custom data of {"className":"com.x.MyNet"} loads com.x.MyNet. A className
            // that is blank or "null" falls back to network.getClassName().
            adNetworkInstance = (AdNetwork) Class.forName(PokktUtils.hasValue(className) ? className : network.getClassName()).newInstance();
        } catch (Throwable e) {
            Logger.printStackTrace(e);
        }

        return adNetworkInstance;
    }

    /**
     * Sets the up networks.
     *
     * @param context the context
     * @param config  the config
     */
    public static void setUpNetworks(Context context, PokktConfig config) {
        // Only networks with integration type SDK, ignoring case, get an adapter. S2S and other
        // types are left in the list untouched. A network whose adapter cannot be created, or
        // whose initNetwork throws, is removed.
        for (Network ntw : PokktStorage.getNetworkList()) {
            Logger.i(ntw.getName() + " Integration Type : " + ntw.getIntegrationType());
            if ("SDK".equalsIgnoreCase(ntw.getIntegrationType())) {
                try {
                    AdNetwork adNetwork = getAdNetworkInstance(ntw);

                    if (adNetwork != null) {
                        adNetwork.initNetwork(context, config, ntw);

                        // The adapter is registered under the network name only after initNetwork
                        // returns. getVideoFromNetwork and playVideo find it by that same name.
                        PokktStorage.putNetworkInMap(ntw.getName(), adNetwork);
                    } else {
                        Logger.i(ntw.getName() + " network has configuration issues!!");
                        PokktStorage.removeNetwork(ntw);
                    }

                } catch (Exception e) {
                    Logger.printStackTrace(e.getMessage(), e);
                    PokktStorage.removeNetwork(ntw);
                }
            }
        }

        // syncNetworkList runs once after the loop, so it sees every removal made above.
        PokktStorage.syncNetworkList();

    }

    /**
     * Gets the video from network.
     *
     * @param context the context
     * @param config  the config
     * @param network the network
     */
    public static void getVideoFromNetwork(Context context, final PokktConfig config, final Network network) {

        // Routes by integration type, ignoring case. S2S campaigns are fetched by this code
        // through startVideoCaching. SDK networks are handed to the adapter registered by
        // setUpNetworks. Any other type becomes a failed download, and a null network is only
        // logged.
        if (network != null && "S2S".equalsIgnoreCase(network.getIntegrationType())) {
            startVideoCaching(context, config, network);
        } else if (network != null && "SDK".equalsIgnoreCase(network.getIntegrationType())) {

            // A missing adapter means setUpNetworks did not register this name, for example
            // because its class failed to load. That case is turned into an exception so that it
            // is reported as a failed download below.
            AdNetwork adNetwork = PokktStorage.getNetworkFromMap(network.getName());
            try {
                if (adNetwork != null)
                    adNetwork.cacheVideo(network);
                else
                    throw new Exception("www.app-mirror.example");
            } catch (Exception e) {
                Logger.printStackTrace(e.getMessage(), e);
                PokktCustomNetworkVideoDelegate.onDownloadFailed(context, config, e.getMessage(), network);
            }


        } else if (network != null) {
            PokktCustomNetworkVideoDelegate.onDownloadFailed(context, config, "www.app-mirror.example", network);
        } else {
            Logger.i("Network is null");
        }
    }

    /**
     * Play video.
     *
     * @param networkName the network name
     */
    public static void playVideo(String networkName) {
        // Looks up the adapter that setUpNetworks registered under this name and hands playback to
        // it.
        AdNetwork adNetwork = PokktStorage.getNetworkFromMap(networkName);
        adNetwork.playVideo();
    }

    /**
     * Play video.
     *
     * @param context the context
     * @param config  the config
     */
    public static void playVideo(final Context context, final PokktConfig config) {
        // Plays the cached campaign. It needs a shared campaign and a non-empty video folder. It
        // then records the play time for that offer, sends the play-click event and starts the
        // player activity. A missing campaign, an empty folder or any exception sets
        // isVideoAvailable to false instead.
        try {
            if (currentVideoCampaign != null) {
                List<String> videoFiles = FileUtils.getAllFiles(context, FileUtils.getVideoFolderName(config.getApplicationId()));
                if (!videoFiles.isEmpty()) {
                    if ("POKKT".equalsIgnoreCase(currentVideoCampaign.getNetwork().getName())) {
                        PokktUtils.execute(new Runnable() {
                            public void run() {
                                DataBase dbAdapter = new DataBase(context);
                                try {
                                    dbAdapter.open();
                                    // Stamping use_date with the current time updates this offer's
                                    // position in the use_date ordering that
                                    // deleteExtraCachedCampaigns walks. The row is matched by the
                                    // campaign URL, not by offer id.
                                    dbAdapter.update("tbl_offer", new String[]{"use_date"}, new String[]{Long.toString(System.currentTimeMillis())}, "url=?", new String[]{currentVideoCampaign.getCampaignFormUrl().trim()});
                                } catch (Exception e) {
                                    Logger.printStackTrace("failed to update offer table", e);
                                    return;
                                } finally {
                                    dbAdapter.close();
                                }
                            }
                        });
                    }

                    // The event reads currentVideoCampaign itself, so it is sent before the
                    // activity starts while the campaign is still set.
                    sendPlayButtonClickEvent(context, config);

                    // The campaign and config travel to the player as extras. NEW_TASK allows
                    // starting from a context that is not an Activity. CLEAR_TOP brings an
                    // existing player instance forward and removes activities above it in the
                    // task.
                    Intent intent = new Intent(context, PlayVideoCampaignActivity.class);
                    intent.putExtra("isCached", true);
                    intent.putExtra("isIncentivised", config.isIncentivised());
                    intent.putExtra("videoCampaign", currentVideoCampaign);
                    intent.putExtra("screenName", config.getScreenName());
                    intent.putExtra("pokktConfig", config);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } else {
                    PokktState.isVideoAvailable = false;
                    Logger.e("No video campaign available !");
                }
            } else {
                PokktState.isVideoAvailable = false;
                Logger.e("No video campaign cached !");
            }
        } catch (Exception e) {
            PokktState.isVideoAvailable = false;
            Logger.printStackTrace("Inside playVideo :: ", e);
        }
    }

    /**
     * Send play button click event.
     *
     * @param context the context
     */
    private static void sendPlayButtonClickEvent(Context context, final PokktConfig config) {
        // The event-count log applies only to the network name matched here. The event built below
        // is sent for every network.
        if ("POKKT".equalsIgnoreCase(currentVideoCampaign.getNetwork().getName())) {
            SessionManager.logEventCount(context, config, PokktEvents.VIDEO_EVENT_PLAY_BUTTON_CLICK.getValue());
        }

        EventInfo eventInfo = new EventInfo();
        eventInfo.setCurrentVideoTime(0);
        eventInfo.setEventType(PokktEvents.VIDEO_EVENT_PLAY_BUTTON_CLICK);
        eventInfo.setVideoCampaign(currentVideoCampaign);

        // The stored option overrides the config. "1" forces incentivised and "-1" forces
        // non-incentivised. Any other value, such as "0", falls back to config.isIncentivised().
        switch (PokktStorage.getStore(context).getIncentivisedOption()) {
            case "1":
                eventInfo.setIsIncentivized(true);
                break;
            case "-1":
                eventInfo.setIsIncentivized(false);
                break;

            default:
                eventInfo.setIsIncentivized(config.isIncentivised());
                break;
        }

        String screenName = config.getScreenName();
        // A null screen name is sent as "NO_SCREEN". An empty string is kept as it is.
        screenName = screenName == null ? "NO_SCREEN" : screenName;
        eventInfo.setScreenName(screenName);
        // The status is INCOMPLETE and the time is 0 because this event fires before the player
        // starts.
        eventInfo.setVideoStatus(VideoPlayerState.INCOMPLETE);
        eventInfo.setNetwork(currentVideoCampaign.getNetwork());

        SendEventTask sendEventTask = new SendEventTask(context, config, null);
        sendEventTask.execute(eventInfo);
    }

    /**
     * Populate config optional params.
     *
     * @param context the context
     * @param config  the config
     * @throws PokktException the pokkt exception
     */
    public static void populateConfigOptionalParams(final Context context, PokktConfig config) throws PokktException {
        //appID and SecurityKey cannot be null/empty as it is required for making API request
        if (config.getApplicationId() == null || config.getApplicationId().equalsIgnoreCase(""))
            throw new PokktException(ErrorCode.ERROR_APPLICATION_ID.getErrorDescription());
        else {
            // The application id and security key are required, checked in that order, and each is
            // stored before the next check. A missing key therefore throws after the id is already
            // saved. The id check accepts " " and "null", which the key check rejects through
            // hasValue.
            PokktStorage.getStore(context).setApplicationId(config.getApplicationId());
        }
        if (!hasValue(config.getSecurityKey()))
            throw new PokktException(ErrorCode.ERROR_SECURITY_KEY.getErrorDescription());
        else {
            PokktStorage.getStore(context).setSecurityKey(config.getSecurityKey());
        }

        // Optional values are stored only when hasValue accepts them. A blank config value never
        // overwrites one stored earlier.
        if (hasValue(config.getThirdPartyUserId()))
            PokktStorage.getStore(context).setThirdPartyUserId(config.getThirdPartyUserId());
        if (hasValue(config.getEmailAddress()))
            PokktStorage.getStore(context).setEmailAddress(config.getEmailAddress());
        if (hasValue(config.getMaturityRating()))
            PokktStorage.getStore(context).setMaturityRating(config.getMaturityRating());
        if (hasValue(config.getMobileNo()))
            PokktStorage.getStore(context).setMobileNumber(config.getMobileNo());

        // -1 means not set. Any other value is multiplied by 1000 before storing, so 30 is stored
        // as 30000.
        if (config.getRetryDuration() != -1)
            PokktStorage.getStore(context).setRetryDuration(config.getRetryDuration() * 1000);

        // For name, age, sex, marital status, birthday and Facebook id, a non-blank value from the
        // SNS profile wins. The config value is used only when the profile value is blank.
        if (hasValue(Profile.getSNSProfile().name))
            PokktStorage.getUserDetails(context).setName(Profile.getSNSProfile().name);
        else if (hasValue(config.getName()))
            PokktStorage.getUserDetails(context).setName(config.getName());

        if (hasValue(Profile.getSNSProfile().age))
            PokktStorage.getUserDetails(context).setAge(Profile.getSNSProfile().age);
        else if (hasValue(config.getAge()))
            PokktStorage.getUserDetails(context).setAge(config.getAge());

        if (hasValue(Profile.getSNSProfile().sex))
            PokktStorage.getUserDetails(context).setSex(Profile.getSNSProfile().sex);
        else if (hasValue(config.getSex()))
            PokktStorage.getUserDetails(context).setSex(config.getSex());

        // Location, Twitter handle, education, nationality and employment come from the config
        // alone, with no profile fallback.
        if (hasValue(config.getLocation()))
            PokktStorage.getUserDetails(context).setLocation(config.getLocation());

        if (hasValue(Profile.getSNSProfile().maritalStatus))
            PokktStorage.getUserDetails(context).setMartialStatus(Profile.getSNSProfile().maritalStatus);
        else if (hasValue(config.getMaritalStatus()))
            PokktStorage.getUserDetails(context).setMartialStatus(config.getMaritalStatus());

        if (hasValue(Profile.getSNSProfile().birthday))
            PokktStorage.getUserDetails(context).setBirthday(Profile.getSNSProfile().birthday);
        else if (hasValue(config.getBirthday()))
            PokktStorage.getUserDetails(context).setBirthday(config.getBirthday());

        if (hasValue(Profile.getSNSProfile().facebookId))
            PokktStorage.getUserDetails(context).setFacebookID(Profile.getSNSProfile().facebookId);
        else if (hasValue(config.getFacebookId()))
            PokktStorage.getUserDetails(context).setFacebookID(config.getFacebookId());

        if (hasValue(config.getTwitterHandle()))
            PokktStorage.getUserDetails(context).setTwitter_Handle(config.getTwitterHandle());


        if (hasValue(config.getEducation()))
            PokktStorage.getUserDetails(context).setEducationInformation(config.getEducation());

        if (hasValue(config.getNationality()))
            PokktStorage.getUserDetails(context).setNationality(config.getNationality());

        if (hasValue(config.getEmployment()))
            PokktStorage.getUserDetails(context).setEmploymentStatus(config.getEmployment());

    }

    /**
     * Send analytics event.
     *
     * @param context   the context
     * @param config    the config
     * @param eventName the event name
     * @param keyValues the key values
     */
    public static void sendAnalyticsEvent(Context context, PokktConfig config, String eventName, Map<String, String> keyValues) {
        try {
            // The delegate is chosen by the config's analytics type, and init runs before every
            // event. A null delegate means nothing is sent, and any exception is only logged.
            AnalyticsDelegate analyticsDelegate = AnalyticsDelegateFactory.getAnalyticsDelegate(config.getSelectedAnalyticsType());

            if (analyticsDelegate != null) {
                analyticsDelegate.init(context, config);
                analyticsDelegate.sendEvent(eventName, keyValues);
            }
        } catch (Exception e) {
            Logger.printStackTrace("Analytics Exception::", e);
        }

    }

    /**
     * Initialise google play services.
     *
     * @param context the context
     */
    public static void initGooglePlayServices(Context context) {
        Logger.e("initialising Google Play services...");

        // errorCode starts as ConnectionResult.SUCCESS (0), so when the availability check itself
        // throws, no error dialog is shown.
        int errorCode = 0;
        try {
            errorCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        } catch (Throwable ex) {
            Logger.printStackTrace("Google Play service Error 1 ", ex);
            Logger.e(ErrorCode.ERROR_GOOGLEPLAY_API_EXCEPTION.getErrorDescription());
        }

        Logger.e("Google Play service Error Code is " + errorCode);

        if (errorCode != ConnectionResult.SUCCESS) {

            try {
                // The error dialog needs an Activity, so a context of another kind throws here.
                // That failure, like any failure to show the dialog, is only logged.
                GooglePlayServicesUtil.getErrorDialog(errorCode, (Activity) context, 99).show();
            } catch (Throwable ex) {
                Logger.printStackTrace("Google Play service Error 2", ex);
                Logger.e(ErrorCode.ERROR_GOOGLEPLAY_API_EXCEPTION.getErrorDescription());
            }
        }
    }

    /**
     * Gets the advertising id thread.
     *
     * @param context the context
     * @return the advertising id thread
     */
    public static AdvertisingIdClient.Info getAdvertisingIdThread(Context context) {
        // getAdvertisingIdInfo blocks and must not be called on the main thread, which is why
        // fetchGoogleAdSetting calls it through execute. Any failure is logged and the method
        // returns null.
        AdvertisingIdClient.Info info = null;
        try {
            info = AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (Throwable e) {
            Logger.printStackTrace(e);
        }

        Logger.e("getAdvertisingIdThread() :: got Info " + info);
        return info;
    }

    /**
     * Fetch google ad setting.
     *
     * @param context the context
     */
    public static void fetchGoogleAdSetting(final Context context) {

        PokktUtils.execute(new Runnable() {
            public void run() {
                Logger.e("Inside run of Thread after gettng getAdvertisingIdThread 2 :: ");
                AdvertisingIdClient.Info info = PokktUtils.getAdvertisingIdThread(context);//google ads id & isLimitAdTrackingEnabled
                // When no info was obtained, an empty ad id and limited tracking set to false are
                // stored.
                PokktStorage.getStore(context).setAdId(info != null ? info.getId() : "");
                PokktStorage.getStore(context).setLimitedTracking(info != null && info.isLimitAdTrackingEnabled());
            }
        });

    }

    /**
     * Gets the caching time out.
     *
     * @param context the context
     * @param network the network
     * @return the caching time out
     */
    public static long getCachingTimeOut(Context context, Network network) {
        // A non-zero timeout set on the network wins, including a negative one. Otherwise the
        // connection class chooses the value: 2G gives 300000, 3G gives 180000, and 4G or any
        // other class gives 120000.
        long timeOut = network.getCachingTimeOut();

        if (timeOut == 0) {
            String networkClass = AndroidDeviceInfo.getNetworkClass(context);
            if ("2G".equalsIgnoreCase(networkClass)) {
                timeOut = 300000L;
            } else if ("3G".equalsIgnoreCase(networkClass)) {
                timeOut = 180000L;
            } else if ("4G".equalsIgnoreCase(networkClass)) {
                timeOut = 120000L;
            } else {
                timeOut = 120000L;
            }
        }

        return timeOut;
    }

    /**
     * Checks if is video info in cache.
     *
     * @return true, if is video info in cache
     */
    public static boolean isVideoInfoInCache() {
        // True only means a campaign object is held in memory. Its video file may still be
        // downloading or missing.
        return currentVideoCampaign != null;
    }

}
