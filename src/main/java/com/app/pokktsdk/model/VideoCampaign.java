/*
 * Holds one video campaign's settings as a serializable value object. Most fields start as empty
 * strings, zero, FollowUpType.NONE, a new Network or an empty map; calendarEventInfo starts null.
 * Most members are plain accessors. The string overloads of setSkip and setVc parse server text
 * and keep the previous value when parsing fails. getBannerUrl and getVideoUrl resolve source URLs
 * to local file names for this campaign's network, and isBannerAvailable checks bannerSrc.
 */
package com.app.pokktsdk.model;

import android.content.Context;

import com.app.pokktsdk.enums.FollowUpType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.PokktUtils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Object to hold particulars of a Video Campaign
 *
 */

public class VideoCampaign implements Serializable {

	/**
	 * Fixed version id, so serialized instances keep reading back while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1L;
	private String offerId = "";
	private String campaignId = "";
	private String offerTitle = "";
	private String campaignDescription = "";
	private String campaignFormUrl = "";
	private String videoTime = "";
    private String maxLead = "";
    private String videoType = "";
    private CalendarEventInfo calendarEventInfo;
    private String campSuccessLimit= "";
    private String adId= "";
    private String trackId= "";
    private String bannerSrc= "";
    private String bannerClickUrl= "";
    private String videoClickUrl= "";
    private String contentTargetingId= "";
    private int backButtonDisableFlag=0; 
    /**
     * Skip value as set by setSkip: the seconds part of a colon-separated time or a plain integer;
     * stays 0 until set.
     */
    private int skip=0;
    private float vc= 0;
    private boolean isGratified=false;
    private String expiryDays= "";
    private String surveyUrl= "";
    private FollowUpType followUpType = FollowUpType.NONE;
    private String surveyFallbackUrl= "";
    private int surveyPrefetchProgress = 100;
    /**
     * Starts as a new Network so the two URL helpers can call getName without a null check, unless
     * setNetwork later stores null.
     */
    private Network network = new Network();
    private String moatPartnerId= "";
    /**
     * The map object is returned and replaced as given, so changes made through getMoatAdIds
     * change this campaign.
     */
    private HashMap<String,String> moatAdIds = new HashMap<String, String>();

    /**
     * Trims the text, splits it on colons and accepts only three parts with zero hours and
     * minutes. For example " 00:00:23 " yields 23, while "00:01:05" logs and yields 0, and "1:30"
     * (two parts) yields 0. A non-numeric part throws NumberFormatException, which setSkip(String)
     * catches.
     */
    private int parseSkipTime(String skipVal){
        skipVal = skipVal.trim();
            String[] skipFormat;
            int skip =0;
            skipFormat = skipVal.split(":");
            if(skipFormat.length==3){
                int hours = Integer.parseInt(skipFormat[0].trim());
                int mins = Integer.parseInt(skipFormat[1].trim());
                int secs = Integer.parseInt(skipFormat[2].trim());
                // if time is of form 00:00:23
                // currently there is no support for skip with Hours and Minutes
                // so cases of 23:12:34 and 00:32:21 will be considered wrong.
                if(hours==0 && mins == 0){
                    skip= secs;
                }else {
                    Logger.d("Skip time is coming in minutes and hours .. fix it .. "+skipVal);
                }
            }

        return skip;
    }

    public String getAdId() {
        return adId;
    }

    public int getBackButtonDisableFlag() {
        return backButtonDisableFlag;
    }

    public String getBannerClickUrl() {
        return bannerClickUrl;
    }

    public String getBannerSrc() {
        return bannerSrc;
    }

    /**
     * Resolves bannerSrc to a file name under folderName through FileUtils.getFileName, passing
     * false and the network's name; any PokktException it throws reaches the caller.
     */
    public String getBannerUrl(Context context, String folderName) throws PokktException {
       return FileUtils.getFileName(context,bannerSrc,folderName,false,network.getName());
    }

    public CalendarEventInfo getCalendarEventInfo() {
        return calendarEventInfo;
    }

    public String getCampSuccessLimit() {
        return campSuccessLimit;
    }

    public String getCampaignDescription() {
        return campaignDescription;
    }

    public String getCampaignFormUrl() {
        return campaignFormUrl;
    }

    public String getCampaignId() {
        return campaignId;
    }

    public String getContentTargetingId() {
        return contentTargetingId;
    }

    public String getExpiryDays() {
        return expiryDays;
    }

    public FollowUpType getFollowUpType() {
        return followUpType;
    }

    public String getMaxLead() {
        return maxLead;
    }

    public HashMap<String, String> getMoatAdIds() {
        return moatAdIds;
    }

    public String getMoatPartnerId() {
        return moatPartnerId;
    }

    public Network getNetwork(){
       return network;
    }

    public String getOfferId() {
        return offerId;
    }

    public String getOfferTitle() {
        return offerTitle;
    }

    public int getSkip() {
        return skip;
    }

    public String getSurveyFallbackUrl() {
        return surveyFallbackUrl;
    }

    public int getSurveyPrefetchProgress() {
        return surveyPrefetchProgress;
    }

    public String getSurveyUrl() {
        return surveyUrl;
    }

    public String getTrackId() {
        return trackId;
    }

    public float getVc() {
        return vc;
    }

    public String getVideoClickUrl() {
        return videoClickUrl;
    }

    public String getVideoTime() {
        return videoTime;
    }

    public String getVideoType() {
        return videoType;
    }

    /**
     * Same lookup as getBannerUrl, but the source is campaignFormUrl, so the video file name comes
     * from that field.
     */
    public String getVideoUrl(Context context, String folderName) throws PokktException {
        return FileUtils.getFileName(context,campaignFormUrl,folderName,false,network.getName());
    }

    /**
     * Needs a value that PokktUtils.hasValue accepts and that is longer than six characters; for
     * example a five-character source such as "a.png" reports no banner.
     */
    public boolean isBannerAvailable(){
        if(PokktUtils.hasValue(bannerSrc) && bannerSrc.length()>6){
            return true;
        }else {
            return false;
        }
    }

    public boolean isGratified() {
        return isGratified;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setBackButtonDisableFlag(int backButtonDisableFlag) {
        this.backButtonDisableFlag = backButtonDisableFlag;
    }

    public void setBannerClickUrl(String bannerCLickUrl) {
        this.bannerClickUrl = bannerCLickUrl;
    }

    public void setBannerSrc(String bannerSrc) {
        this.bannerSrc = bannerSrc;
    }

    public void setCalendarEventInfo(CalendarEventInfo calendarEventInfo) {
        this.calendarEventInfo = calendarEventInfo;
    }

    public void setCampSuccessLimit(String campSuccessLimit) {
        this.campSuccessLimit = campSuccessLimit;
    }

    public void setCampaignDescription(String campaignDescription) {
        this.campaignDescription = campaignDescription;
    }

    public void setCampaignFormUrl(String campaignFormUrl) {
        this.campaignFormUrl = campaignFormUrl;
    }

    public void setCampaignId(String campaignId) {
        this.campaignId = campaignId;
    }

    public void setContentTargetingId(String contentTargetingId) {
        this.contentTargetingId = contentTargetingId;
    }

    public void setExpiryDays(String expiryDays) {
        this.expiryDays = expiryDays;
    }

    public void setFollowUpType(FollowUpType type) {
        this.followUpType = type;
    }

    public void setGratified(boolean isGratified) {
        this.isGratified = isGratified;
    }

    public void setMaxLead(String maxLead) {
        this.maxLead = maxLead;
    }

    public void setMoatAdIds(HashMap<String, String> moatAdIds) {
        this.moatAdIds = moatAdIds;
    }

    public void setMoatPartnerId(String moatPartnerId) {
        this.moatPartnerId = moatPartnerId;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public void setOfferId(String offerId) {
        this.offerId = offerId;
    }

    public void setOfferTitle(String offerTitle) {
        this.offerTitle = offerTitle;
    }

    public void setSkip(int skip) {
        this.skip=skip;
    }

    /**
     * Null leaves skip unchanged, and a string PokktUtils.hasValue rejects resets it to 0. Text
     * with a colon goes through parseSkipTime; anything else is parsed as an int, so "15" gives
     * 15. A value like "abc" throws inside the try, is logged, and keeps the previous skip.
     */
    public void setSkip(String skipVal) {
        try{
            if(skipVal!=null)
            {
                if(!PokktUtils.hasValue(skipVal)){
                    skip=0; //if skip value is empty or null;
                }else if(skipVal.contains(":")){
                    //this is possible in case of time being colon separated
                    skip = parseSkipTime(skipVal);
                }else{
                    skip=Integer.parseInt(skipVal);
                }
            }
        }catch(Exception e){
            Logger.printStackTrace(e);
        }
    }

    public void setSurveyFallbackUrl(String surveyFallbackUrl) {
        this.surveyFallbackUrl = surveyFallbackUrl;
    }

    public void setSurveyPrefetchProgress(int prefetchSurveyProgress) {
        this.surveyPrefetchProgress = prefetchSurveyProgress;
    }

    public void setSurveyUrl(String surveyUrl) {
        this.surveyUrl = surveyUrl;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public void setVc(float vc) {
        this.vc=vc;
    }

    /**
     * Null keeps the current value. Float.parseFloat turns "2.5" into 2.5f, while an unparsable
     * string is logged and also leaves vc as it was.
     */
    public void setVc(String vc) {
        try{
            if(vc!=null)
                this.vc=Float.parseFloat(vc);
        }catch(Exception e){
            Logger.printStackTrace(e);
        }
    }

    public void setVideoClickUrl(String videoClickUrl) {
        this.videoClickUrl = videoClickUrl;
    }

    public void setVideoTime(String videoTime) {
        this.videoTime = videoTime;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }
}
