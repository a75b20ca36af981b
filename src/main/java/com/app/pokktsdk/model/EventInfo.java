/*
 * Mutable bag of data for one SDK event: the event type, the video campaign and player state it
 * concerns, playback time, a float vc value, the screen name, notification identifiers, the ad
 * network and whether the event is incentivized. Callers fill only the fields a given event needs,
 * and the rest keep Java defaults (null, 0, 0f or false). No method checks or links fields, so
 * keeping eventType, videoStatus and the notification fields consistent is up to the code that
 * builds the object.
 */
package com.app.pokktsdk.model;

import com.app.pokktsdk.enums.PokktEvents;
import com.app.pokktsdk.enums.VideoPlayerState;

public class EventInfo {
    private VideoCampaign videoCampaign;
    private PokktEvents eventType;
    private VideoPlayerState videoStatus;
    /**
     * Stored exactly as passed to setVc, with no rounding or range check.
     */
    private float vc;
    private int currentVideoTime;
    private String screenName;
    /**
     * The three notification fields are plain Strings; the timestamp is not parsed here, so its
     * format is whatever the caller supplies.
     */
    private String notificationId;
    private String notificationTimestamp;
    private String notificationUUID;
    private Network network;
    /**
     * Defaults to false; the setter is named setIsIncentivized while the getter is isIncentivized.
     */
    private boolean isIncentivized;

    public int getCurrentVideoTime() {
        return currentVideoTime;
    }

    public PokktEvents getEventType() {
        return eventType;
    }

    public boolean isIncentivized() { return isIncentivized; }

    public Network getNetwork() {
        return network;
    }

    public String getNotificationId() {
        return notificationId;
    }

    public String getNotificationTimestamp() {
        return notificationTimestamp;
    }

    public String getNotificationUUID() {
        return notificationUUID;
    }

    public String getScreenName() {
        return screenName;
    }

    public float getVc() {
        return vc;
    }

    public VideoCampaign getVideoCampaign() {
        return videoCampaign;
    }

    public VideoPlayerState getVideoStatus() {
        return videoStatus;
    }

    public void setCurrentVideoTime(int currentVideoTime) {
        this.currentVideoTime = currentVideoTime;
    }

    public void setEventType(PokktEvents eventType) {
        this.eventType = eventType;
    }

    public void setIsIncentivized(boolean isIncentivized) { this.isIncentivized = isIncentivized; }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public void setNotificationId(String notificationId) {
        this.notificationId = notificationId;
    }

    public void setNotificationTimestamp(String notificationTimestamp) {
        this.notificationTimestamp = notificationTimestamp;
    }

    public void setNotificationUUID(String notificationUUID) {
        this.notificationUUID = notificationUUID;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void setVc(float vc) {
        this.vc = vc;
    }

    public void setVideoCampaign(VideoCampaign videoCampaign) {
        this.videoCampaign = videoCampaign;
    }

    public void setVideoStatus(VideoPlayerState videoStatus) {
        this.videoStatus = videoStatus;
    }
}
