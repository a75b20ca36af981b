/*
 * Keeps the SDK's working state in the app's default SharedPreferences behind one cached Store
 * instance, with one key constant per value. Callers get the instance from getInstance. Getters
 * fall back to a default when a key is absent. Setters queue each change with apply, so a read
 * right after a set already sees the new value in memory. Building an instance clears the mobile
 * number, email address, maturity rating and asset value. After removeInstance, the next
 * getInstance builds a new Store and clears those four values again.
 */
package com.app.pokktsdk.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.PokktUtils;

/**
 * Stores the short lived data required by the SDK
 */
public class Store {
	/**
	 * Cached instance returned by getInstance; null until the first call and again after
	 * removeInstance.
	 */
	private static Store store;
	
	/**
	 * Each key string is the name a value is saved under, so editing one makes values saved under
	 * the old string unreachable. UserDetails also uses the default preferences file, so these
	 * keys must stay distinct from its keys.
	 */
	private final String PRE_PACKGE_INSTALL = "package_install";
	private final String PRE_POINTS = "points";
	private final String PRE_T_ID = "t_id";
	private final String PRE_WEBDIRECT = "webdirect";
	private final String PRE_APPINSTALLED = "appinstall";
	private final String PRE_APPINSTALLED_TYPE= "appinstall_type";
	private final String PRE_CLOSE_ON_SUCCESS_FLAG = "close_on_success_flag";
	private final String PRE_ASSET_VALUE = "asset_value";
	private final String PRE_MOBILE_NUMBER = "mobile_number";
	private final String PRE_EMAIL_ADDRESS = "email_address";
	private final String PRE_MATURITY_RATING = "maturity_rating";
	private final String PRE_IS_VIDEO_CAMPAIGN = "videocampaign";
	private final String PRE_VIDEO_CAMPAIGN_URL = "videocampaign_url";
	private final String PRE_IS_VIDEO_REST_API_CALLED = "restapicalled";
	private final String ACCESS_KEY = "accesskey";
	private final String GETVIDEOLIST_RESULT = "videolistresult";
    private final String PENDING_SUCCESS_PARAM = "pending_success_param";
	private final String VIDEO_VC = "video_vc";
    private final String THIRD_PARTY_USER_ID = "third_party_user_id";
    private final String APPLICATION_ID = "application_id";
	private final String OFFER_ID = "offer_id";
	private final String MAX_CACHED_VIDEOS = "max_cached_videos";
	private final String INCENTIVIZED_OPTION = "incentivized_option";
	private final String CUSTOM_SKIP_MESSAGE = "custom_skip_message";
	private final String LAST_SEEN= "last_seen";
	private final String SECURITY_KEY = "security_key";
	private final String DAILY_COUNT = "daily_count";
	private final String HOURLY_COUNT = "hourly_count";
	private final String LAST_HOUR = "last_hour";
	private final String LAST_DAY = "last_day";
	private final String NOTIFICATION_PULL_FREQUENCY = "notification_pull_frequency";
	private final String ADVERTIZING_ID = "adId";
	private final String LIMITED_TRACKING = "limited_tracking";
	private final String RETRY_DURATION= "retry_duration";
	private final String BRANDING = "branding";
	private final String FB_ENABLED= "fb_enabled";
	private final String GP_ENABLED = "gp_enabled"; 
				
    /**
     * Default preferences of the context passed to the first getInstance call; every getter and
     * setter reads or writes through it.
     */
    private SharedPreferences pref;

    /**
     * Writing empty strings here means a mobile number, email, rating or asset value set before
     * removeInstance reads back as an empty string once a new Store is built.
     */
    private Store(Context context){
        pref = PreferenceManager.getDefaultSharedPreferences(context);
        setMobileNumber("");
        setEmailAddress("");
        setMaturityRating("");
        setPreAssetValue("");
    }

    /**
     * Creates the instance lazily on first use, without synchronization; while an instance is
     * cached, the context passed on later calls is ignored.
     */
    public static Store getInstance(Context context){
       if(store == null){
          store = new Store(context);
        }
        return store;
    }

    /**
     * Dropping the cache makes the next getInstance build a new Store, which clears the four
     * contact and rating values once more.
     */
    public static void removeInstance(){
        store = null;
    }
    
    
    /**
     * String getters default to an empty string, so a value never stored and one stored as empty
     * read the same. The numeric and boolean getters fall back to the defaults written in their
     * own calls.
     */
    public String getAccessKey() {
    	return pref.getString(ACCESS_KEY,"");
    }

	public String getAdId() {
		return pref.getString(ADVERTIZING_ID,"");
	}

    public boolean getAppInstall(){
        return pref.getBoolean(PRE_APPINSTALLED, false);
    }

	public String getAppInstalledType(){
		return pref.getString(PRE_APPINSTALLED_TYPE, "");
	}

    public String getApplicationId() {
        return pref.getString(APPLICATION_ID,"");
    }

	public String getBranding() {
		return pref.getString(BRANDING, "");
		
	}

	public String getCustomSkipMessage() {
		return pref.getString(CUSTOM_SKIP_MESSAGE,"");
	}

	/**
	 * Counts and the last hour and day markers read 0 until stored; this class only stores them
	 * and resets nothing when the hour or day changes.
	 */
	public int getDailyCount() {
		return pref.getInt(DAILY_COUNT,0);
	}

	public String getEmailAddress() {
		return pref.getString(PRE_EMAIL_ADDRESS,"");
	}
	
	public int getHourlyCount() {
		return pref.getInt(HOURLY_COUNT,0);
	}
	
	public String getIncentivisedOption() {	
		return pref.getString(INCENTIVIZED_OPTION,"");
	}
	
	public boolean getIsVideoCampaign() {
		return pref.getBoolean(PRE_IS_VIDEO_CAMPAIGN, false);
	}
	
	public boolean getIsVideoRestApiCalled() {
		return pref.getBoolean(PRE_IS_VIDEO_REST_API_CALLED, false);
	}

	public int getLastday() {
		return pref.getInt(LAST_DAY, 0);
	}
	
	public int getLastHour() {
		return pref.getInt(LAST_HOUR, 0);
	}
	
	/**
	 * When no time has been stored this returns the current clock, so a caller comparing it with
	 * now sees about zero elapsed time rather than time since the epoch.
	 */
	public long getLastSeen() {
		return pref.getLong(LAST_SEEN, System.currentTimeMillis());
	}
	
    public String getMaturityRating() {
		return pref.getString(PRE_MATURITY_RATING, "");
	}

	/**
	 * Kept as a string, so callers parse it; the default is returned until setMaxCachedVideos
	 * stores an accepted value.
	 */
	public String getMaxCachedVideos() {
        //Defaulting to 3 cached videos
		return pref.getString(MAX_CACHED_VIDEOS, "3");
	}

	public String getMobileNumber() {
		return pref.getString(PRE_MOBILE_NUMBER, "");
	}

    public int getNotificationFrequency() {
        //Defaults to a pull frequency of 60
        return pref.getInt(NOTIFICATION_PULL_FREQUENCY, 60);
    }

	public String getOfferId() {		
		return pref.getString(OFFER_ID,"");
	}
	
	public String getPackageInstall() {	
		return pref.getString(PRE_PACKGE_INSTALL, "");
	}
	
    public String getPendingSuccessParam() {
        return pref.getString(PENDING_SUCCESS_PARAM, "");
    }

    public String getPoints() {
        return pref.getString(PRE_POINTS, "");
    }

    public String getPreAssetValue() {
        return pref.getString(PRE_ASSET_VALUE, "");
    }

    public boolean getPreCloseOnSuccessFlag() {
        return pref.getBoolean(PRE_CLOSE_ON_SUCCESS_FLAG, false);
    }

    public int getRetryDuration() {
        //Defaults to 300000
        return pref.getInt(RETRY_DURATION, 300000);
    }

    public String getSecurityKey() {
        return pref.getString(SECURITY_KEY,"");
    }

	public String getThirdPartyUserId() {
		return pref.getString(THIRD_PARTY_USER_ID,"");
	}

	public String getTransactionId() {
		return pref.getString(PRE_T_ID, "");
	}
	
	public String getVideoCampaignUrl() {
		return pref.getString(PRE_VIDEO_CAMPAIGN_URL, "");
	}
	
	public String getVideoListResult() {
		return pref.getString(GETVIDEOLIST_RESULT, "");
	}
	
	/**
	 * Reads 0f when no value has been stored.
	 */
	public float getVideoVC() {
		return pref.getFloat(VIDEO_VC, 0);
	}
	
	public boolean getWebdirect() {
		return pref.getBoolean(PRE_WEBDIRECT,false);
	}

	/**
	 * Boolean flags read false until a setter stores true.
	 */
	public boolean isFacebookEnabled() {
		return pref.getBoolean(FB_ENABLED, false);
	}

	public boolean isGooglePlusEnabled() {
		return pref.getBoolean(GP_ENABLED, false);
	}

	public boolean isLimitedTracking() {
		return pref.getBoolean(LIMITED_TRACKING, false);
	}
	
	
	/**
	 * Every setter writes with apply, which updates the in-memory values at once and saves to disk
	 * in the background, so the caller gets no result telling whether the save succeeded.
	 */
	public void setAccessKey(String accessKey) {
		 pref.edit().putString(ACCESS_KEY,accessKey).apply();
	}

	public void setAdId(String adID) {
		 pref.edit().putString(ADVERTIZING_ID,adID).apply();	
	}

    public void setAppInstall(boolean appInstall) {
        pref.edit().putBoolean(PRE_APPINSTALLED,appInstall).apply();
    }

    public void setAppInstalledType(String appInstalledType){
        pref.edit().putString(PRE_APPINSTALLED_TYPE,appInstalledType).apply();
    }

    public void setApplicationId(String appId) {
        pref.edit().putString(APPLICATION_ID,appId).apply();
    }

	public void setBranding(String branding) {
		 pref.edit().putString(BRANDING,branding).apply();
	}

	public void setCustomSkipMessage(String customMessage) {
		 pref.edit().putString(CUSTOM_SKIP_MESSAGE, customMessage).apply();
	}

	public void setDailyCount(int dailyCount) {
		pref.edit().putInt(DAILY_COUNT,dailyCount).apply();
	}

	public void setEmailAddress(String emailId) {
        pref.edit().putString(PRE_EMAIL_ADDRESS,emailId).apply();		
	}

	public void setFacebookEnabled(boolean fbEnabled) {
		pref.edit().putBoolean(FB_ENABLED,fbEnabled).apply();
	}

	public void setGooglePlusEnabled(boolean gpEnabled) {
		pref.edit().putBoolean(GP_ENABLED,gpEnabled).apply();
	}

	public void setHourlyCount(int hourlyCount) {
		pref.edit().putInt(HOURLY_COUNT,hourlyCount).apply();
	}

	public void setIncentivisedOption(String incentivizedOption) {
		pref.edit().putString(INCENTIVIZED_OPTION, incentivizedOption).apply();
	}

	public void setIsVideoCampaign(boolean isVideoCampaign) {
		pref.edit().putBoolean(PRE_IS_VIDEO_CAMPAIGN, isVideoCampaign).apply();
	}
	
	public void setIsVideoRestApiCalled(boolean isVideoRestApiCalled) {
		pref.edit().putBoolean(PRE_IS_VIDEO_REST_API_CALLED, isVideoRestApiCalled).apply();

	}
	
	public void setLastDay(int lastDay) {
		pref.edit().putInt(LAST_DAY,lastDay).apply();
	}

	public void setLastHour(int lastHour) {
		pref.edit().putInt(LAST_HOUR,lastHour).apply();
	}

	public void setLastSeen(long lastSeen) {
		pref.edit().putLong(LAST_SEEN,lastSeen).apply();
	}

	public void setLimitedTracking(boolean isLimitedTracking) {
		pref.edit().putBoolean(LIMITED_TRACKING,isLimitedTracking).apply();
	}
	
    public void setMaturityRating(String maturityRating) {
        pref.edit().putString(PRE_MATURITY_RATING, maturityRating).apply();	
	}

	/**
	 * Skips the write when PokktUtils.hasValue rejects the string, so such a value leaves the
	 * earlier setting, or the default of "3", in place.
	 */
	public void setMaxCachedVideos(String maxVideos) {
		if(PokktUtils.hasValue(maxVideos))
        pref.edit().putString(MAX_CACHED_VIDEOS, maxVideos).apply();        	
	}

	public void setMobileNumber(String mobileNumber) {
        pref.edit().putString(PRE_MOBILE_NUMBER,mobileNumber).apply();
	}

    public void setNotificationFrequency(int pullFrequency) {

        pref.edit().putInt(NOTIFICATION_PULL_FREQUENCY,pullFrequency).apply();
    }
    

	public void setOfferId(String offerId) {
		pref.edit().putString(OFFER_ID,offerId).apply();        		
	}

	public void setPackageInstall(String packageInstall) {
		// Logs each value at error level through Logger before storing it.
		Logger.e("setPackage_install "+packageInstall);
		pref.edit().putString(PRE_PACKGE_INSTALL,packageInstall).apply();
	}
	
	public void setPendingSuccessParam(String pendingSuccessParam) {
		pref.edit().putString(PENDING_SUCCESS_PARAM, pendingSuccessParam).apply();
	}
	
    public void setPoints(String points) {
        pref.edit().putString(PRE_POINTS,points).apply();
    }

    public void setPreAssetValue(String assetValue) {
        pref.edit().putString(PRE_ASSET_VALUE,assetValue).apply();
    }

    public void setPreCloseOnSuccessFlag(boolean closeOnSuccessFlag) {
        pref.edit().putBoolean(PRE_CLOSE_ON_SUCCESS_FLAG,closeOnSuccessFlag).apply();
    }

	public void setRetryDuration(int retryDuration) {
		 pref.edit().putInt(RETRY_DURATION, retryDuration).apply();
	}

    public void setSecurityKey(String securityKey) {
    	// Writes only values that PokktUtils.hasValue accepts, so this setter cannot clear a
    	// stored key; a rejected argument leaves the previous key readable.
    	if(PokktUtils.hasValue(securityKey)){
        pref.edit().putString(SECURITY_KEY,securityKey).apply();
    	}
    }

	public void setThirdPartyUserId(String userId) {
		pref.edit().putString(THIRD_PARTY_USER_ID,userId).apply();
	}
	
	
	public void setTransactionId(String tId) {
		pref.edit().putString(PRE_T_ID,tId).apply();
	}
	
	
	public void setVideoCampaignUrl(String campaignUrl) {
		pref.edit().putString(PRE_VIDEO_CAMPAIGN_URL,campaignUrl).apply();
	}
	
	public void setVideoListResult(String videoListResult) {
		pref.edit().putString(GETVIDEOLIST_RESULT, videoListResult).apply();

	}
	
	public void setVideoVC(float videoVC) {
		pref.edit().putFloat(VIDEO_VC, videoVC).apply();
	}
	
	public void setWebdirect(boolean webdirect) {
		pref.edit().putBoolean(PRE_WEBDIRECT,webdirect).apply();
	}
	
}
