package com.app.pokktsdk.delegates;

import com.app.pokktsdk.model.VideoResponse;

/**
 * The app's video listener, named by the manifest meta-data "videoDelegate". Every call comes on
 * the main thread.
 */
public interface VideoCampaignDelegate {

    void onDownloadCompleted(float coins);

    void onDownloadFailed(String reason);

    void onVideoDisplayed();

    void onVideoCompleted();

    void onVideoSkipped();

    void onVideoGratified(VideoResponse response);

    void onVideoClosed(boolean backPressed);
}
