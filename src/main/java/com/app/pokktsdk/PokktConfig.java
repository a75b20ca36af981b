/*
 * Holds the SDK settings: app credentials, integration type, caching, skip, retry and offer-wall
 * options, plus optional user profile fields and analytics keys. It is a mutable bean that
 * implements Serializable, so an instance can be serialized whole. The constructor gives every
 * field a default except selectedAnalyticsType. Accessors only read and write fields and do no
 * checks, so any value, including null, is stored as given.
 */
package com.app.pokktsdk;

import com.app.pokktsdk.enums.AnalyticsType;
import com.app.pokktsdk.enums.PokktIntegrationType;

import java.io.Serializable;

/**
 * The class has no equals or hashCode, so two configs with the same values are still different
 * objects when compared.
 */
public class PokktConfig implements Serializable
{
    /**
     * Both credentials default to empty strings; nothing in this class requires them to be set.
     */
    private String applicationId;
    private String securityKey;

    /**
     * Defaults to INTEGRATION_TYPE_ALL in the constructor.
     */
    private PokktIntegrationType integrationType;
    /**
     * This is the only field the constructor leaves unset, so getSelectedAnalyticsType returns
     * null until its setter is called.
     */
    private AnalyticsType selectedAnalyticsType;

    /**
     * Defaults to true, so callers that want false must set it themselves.
     */
    private boolean autoCacheVideo;
    private String thirdPartyUserId;
    /**
     * Defaults to -1, which is distinct from every duration of 0 or more that a caller might set.
     */
    private int retryDuration;
    private String offerWallAssetValue;
    /**
     * The boolean options below default as follows: closeOnSuccessFlag false, skipEnabled false,
     * incentivised true and backButtonDisabled false.
     */
    private boolean closeOnSuccessFlag;
    private boolean skipEnabled;
    /**
     * Defaults to 0, as an int with no unit shown here.
     */
    private int defaultSkipTime;
    private String customSkipMessage;
    /**
     * This is the only string field with a non-empty default, "Default"; every other string starts
     * as "".
     */
    private String screenName;
    private boolean incentivised;
    private boolean backButtonDisabled;
    /**
     * The profile fields from here through maturityRating are all free-form Strings that default
     * to "". age and birthday are Strings too, so no format or range is enforced.
     */
    private String name;
    private String age;
    private String sex;
    private String mobileNo;
    private String emailAddress;
    private String location;
    private String birthday;
    private String maritalStatus;
    private String facebookId;
    private String twitterHandle;
    private String education;
    private String nationality;
    private String employment;
    private String maturityRating;
    /**
     * The three analytics keys default to empty strings and are stored as given.
     */
    private String googleAnalyticsID;
    private String mixPanelProjectToken;
    private String flurryApplicationKey;

    /**
     * Starting string fields as "" rather than null means a fresh config can have its values
     * concatenated or compared without null checks.
     */
    public PokktConfig()
    {
        //Default values
        this.applicationId = "";
        this.securityKey = "";
        this.integrationType = PokktIntegrationType.INTEGRATION_TYPE_ALL;
        this.autoCacheVideo  = true;
        this.thirdPartyUserId = "";
        this.retryDuration = -1;
        this.offerWallAssetValue = "";
        this.closeOnSuccessFlag = false;
        this.skipEnabled = false;
        this.defaultSkipTime = 0;
        this.customSkipMessage = "";
        // Gives screenName a starting value so that a config never passed to setScreenName still
        // carries a name.
        this.screenName = "Default";
        this.incentivised = true;
        this.backButtonDisabled =false;
        this.name = "";
        this.age = "";
        this.sex = "";
        this.mobileNo = "";
        this.emailAddress = "";
        this.location = "";
        this.birthday = "";
        this.maritalStatus = "";
        this.facebookId = "";
        this.twitterHandle = "";
        this.education = "";
        this.nationality = "";
        this.employment = "";
        this.maturityRating = "";
        this.googleAnalyticsID = "";
        this.mixPanelProjectToken = "";
        this.flurryApplicationKey = "";

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getTwitterHandle() {
        return twitterHandle;
    }

    public void setTwitterHandle(String twitterHandle) {
        this.twitterHandle = twitterHandle;
    }

    public String getEducation() {
        return education;
    }

    public void setEducation(String education) {
        this.education = education;
    }

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getEmployment() {
        return employment;
    }

    public void setEmployment(String employment) {
        this.employment = employment;
    }

    public String getMaturityRating() {
        return maturityRating;
    }

    public void setMaturityRating(String maturityRating) {
        this.maturityRating = maturityRating;
    }

    public boolean isBackButtonDisabled() {
        return backButtonDisabled;
    }

    public void setBackButtonDisabled(boolean backButtonDisabled) {
        this.backButtonDisabled = backButtonDisabled;
    }

    public String getGoogleAnalyticsID() {
        return googleAnalyticsID;
    }

    public void setGoogleAnalyticsID(String googleAnalyticsID) {
        this.googleAnalyticsID = googleAnalyticsID;
    }

    public String getMixPanelProjectToken() {
        return mixPanelProjectToken;
    }

    public void setMixPanelProjectToken(String mixPanelProjectToken) {
        this.mixPanelProjectToken = mixPanelProjectToken;
    }

    public String getFlurryApplicationKey() {
        return flurryApplicationKey;
    }

    public void setFlurryApplicationKey(String flurryApplicationKey) {
        this.flurryApplicationKey = flurryApplicationKey;
    }

    /**
     * Returns the value as stored, which is "" unless setApplicationId was called.
     */
    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getSecurityKey() {
        return securityKey;
    }

    public void setSecurityKey(String securityKey) {
        this.securityKey = securityKey;
    }


    public PokktIntegrationType getIntegrationType() {
        return integrationType;
    }

    public void setIntegrationType(PokktIntegrationType integrationType) {
        this.integrationType = integrationType;
    }

    public boolean isAutoCacheVideo() {
        return autoCacheVideo;
    }

    public void setAutoCacheVideo(boolean autoCacheVideo) {
        this.autoCacheVideo = autoCacheVideo;
    }

    public String getThirdPartyUserId() {
        return thirdPartyUserId;
    }

    public void setThirdPartyUserId(String thirdPartyUserId) {
        this.thirdPartyUserId = thirdPartyUserId;
    }

    /**
     * Returns -1 until setRetryDuration stores another value.
     */
    public int getRetryDuration() {
        return retryDuration;
    }

    public void setRetryDuration(int retryDuration) {
        this.retryDuration = retryDuration;
    }

    public String getOfferWallAssetValue() {
        return offerWallAssetValue;
    }

    public void setOfferWallAssetValue(String offerWallAssetValue) {
        this.offerWallAssetValue = offerWallAssetValue;
    }

    public boolean isCloseOnSuccessFlag() {
        return closeOnSuccessFlag;
    }

    public void setCloseOnSuccessFlag(boolean closeOnSuccessFlag) {
        this.closeOnSuccessFlag = closeOnSuccessFlag;
    }

    public boolean isSkipEnabled() {
        return skipEnabled;
    }

    public void setSkipEnabled(boolean skipEnabled) {
        this.skipEnabled = skipEnabled;
    }

    /**
     * Returns 0 until setDefaultSkipTime stores another value.
     */
    public int getDefaultSkipTime() {
        return defaultSkipTime;
    }

    public void setDefaultSkipTime(int defaultSkipTime) {
        this.defaultSkipTime = defaultSkipTime;
    }

    public String getCustomSkipMessage() {
        return customSkipMessage;
    }

    public void setCustomSkipMessage(String customSkipMessage) {
        this.customSkipMessage = customSkipMessage;
    }

    public String getScreenName() {
        return screenName;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public boolean isIncentivised() {
        return incentivised;
    }

    public void setIncentivised(boolean incentivised) {
        this.incentivised = incentivised;
    }

    /**
     * Returns null on a fresh config, unlike the other getters.
     */
    public AnalyticsType getSelectedAnalyticsType() {
        return selectedAnalyticsType;
    }

    public void setSelectedAnalyticsType(AnalyticsType selectedAnalyticsType) {
        this.selectedAnalyticsType = selectedAnalyticsType;
    }



}
