/*
 * Lazily creates and caches the app's video and offerwall callback delegates, whose class names
 * the host app supplies as manifest meta-data. Each getter reads its key through ManifestData,
 * instantiates that class reflectively and stores it in a static field, so later calls return the
 * same instance. A missing key or a failed load leaves the field null, and creation is tried again
 * on the next call.
 */
package com.app.pokktsdk.delegates;

import android.content.Context;

import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.ManifestData;
import com.app.pokktsdk.util.PokktUtils;

public class DelegateFactory {

    /**
     * Static caches shared by every caller in the process; nothing in this class ever resets them
     * once they are set.
     */
    private static VideoCampaignDelegate videoCampaignDelegate = null;
    private static OfferwallCampaignDelegate offerwallCampaignDelegate = null;

    public static OfferwallCampaignDelegate getOfferwallDelegate(Context context){
        if(offerwallCampaignDelegate == null){
            Logger.e( "creating offerwall-delegate...");
            try {
                String offerwallDelegate = ManifestData.getString(context, "offerwallDelegate");
                if (PokktUtils.hasValue(offerwallDelegate)) {
                    try {
                        // The named class must have an accessible no-argument constructor and
                        // implement OfferwallCampaignDelegate. A wrong type raises
                        // ClassCastException, which the outer catch logs, leaving the cache null.
                        offerwallCampaignDelegate = (OfferwallCampaignDelegate) Class.forName(offerwallDelegate).newInstance();
                        Logger.e( "offerwall-delegate has been created!");
                    }catch (ClassNotFoundException | InstantiationException | IllegalAccessException e){
                        Logger.printStackTrace("Could not load offerwall delegate",e);
                    }
                }else{
                    Logger.e( "failed to create offerwall-delegate! make sure to set offerwallDelegate meta-data in your manifest");
                }
            }catch (Exception e){
                Logger.printStackTrace(e);
            }
        }
        return offerwallCampaignDelegate;
    }

    public static VideoCampaignDelegate getVideoDelegate(Context context){
        if(videoCampaignDelegate ==null) {
            try {
                String videoDelegate = ManifestData.getString(context, "videoDelegate");
                if (PokktUtils.hasValue(videoDelegate)) {
                    try {
                        // Same rules as the offerwall path; a null result here makes callers skip
                        // every video callback.
                        videoCampaignDelegate = (VideoCampaignDelegate) Class.forName(videoDelegate).newInstance();
                        Logger.e("video-delegate has been created!");
                    }catch (ClassNotFoundException | InstantiationException | IllegalAccessException e){
                        Logger.printStackTrace("Could not load video delegate",e);
                    }
                }else{
                    Logger.e("failed to create video-delegate! make sure to set videoDelegate meta-data in you manifest.");
                }
            }catch (Exception e){
                Logger.printStackTrace(e);
            }
        }
        return videoCampaignDelegate;
    }
}
