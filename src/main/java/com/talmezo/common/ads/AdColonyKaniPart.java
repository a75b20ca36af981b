/*
 * Adapts the AdColony SDK to AdInterfaceKaniPart. The constructor configures the SDK with the
 * interstitial zone, plus the reward zone when rewarded ads are enabled, and listens for
 * availability changes. showFullScreenAd plays the mainMenuID zone at once when it is ready, or
 * else records mTriedToShowAdButFailed; onAdColonyAdAvailabilityChange later plays the zone that
 * became available, provided no cancel came in between. The start and finish callbacks report to
 * AdModule, with adStarted telling a finished ad from one that never began. Rewarded ads use their
 * own listener, which reports the outcome to AdModule's instance.
 */
package com.talmezo.common.ads;

import android.app.Activity;
import android.util.Log;

import com.talmezo.common.AdModule;
import com.talmezo.common.Common;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyVideoAd;

public class AdColonyKaniPart implements AdInterfaceKaniPart, AdColonyAdAvailabilityListener, AdColonyAdListener
{
	//ids to be set from outside the class
	public static String ADCOLONY_AD_ID = null;
	public static String mainMenuID = "YOUR_ADCOLONY_ZONE_ID";
	//If this variable is null, rewarded ads are not supported
	public static String REWARD_ZONE_ID = null;

	private final String TAG = "Talmezo.AdColonyKaniPart";

	boolean adStarted = false;
	boolean mAdCanceled = false;
	public boolean mTriedToShowAdButFailed = false;

	//CONSTRUCTOR
	public AdColonyKaniPart()
	{
		// With no app id nothing is configured and no availability listener is registered, so the
		// deferred show in onAdColonyAdAvailabilityChange is never triggered.
		if (ADCOLONY_AD_ID != null)
		{
			String version = "version:" + Common.getVersion() + ",store:google";

			if (AdModule.REWARDED_ADS_ENABLED && REWARD_ZONE_ID != null) {
				AdColony.configure(AdModule.mMainActivity, version, ADCOLONY_AD_ID, mainMenuID, REWARD_ZONE_ID);
			} else {
				AdColony.configure(AdModule.mMainActivity, version, ADCOLONY_AD_ID, mainMenuID);
			}
			AdColony.addAdAvailabilityListener(this);
		}
	}

	private AdColonyV4VCAd getRewardAd() {
		if (REWARD_ZONE_ID != null && AdModule.REWARDED_ADS_ENABLED) {
			return new AdColonyV4VCAd(REWARD_ZONE_ID);
		}
		return null;
	}

	@Override
	public void cancelAd()
	{
		mAdCanceled = true;
	}

	@Override
	public String getAdName()
	{
		return "adcolony";
	}

	@Override
	public boolean isRewardedAdAvailable() {
		AdColonyV4VCAd ad = getRewardAd();
		if (ad == null || !ad.isReady()) {
			return false;
		}
		return ad.getAvailableViews() > 0;
	}

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad)
	{
		// An attempt that ends without a start callback is reported to AdModule as a load failure;
		// a started one is reported as closed and the flag is reset for the next ad.
		if (!adStarted)
		{
			AdModule.adFailedToLoadStatic(this);
		}

		if (adStarted)
		{
			Log.e(TAG, "ADCOLONY KANI onAdColonyAdAttemptFinished");
			AdModule.onAdClosed();
			adStarted = false;
		}
	}

	@Override
	public void onAdColonyAdAvailabilityChange(boolean available, String zone_id)
	{
		if (mTriedToShowAdButFailed && available && !AdModule.mFullscreenAdCanceled && !mAdCanceled)
		{
			// Plays the zone named in the event, which need not be mainMenuID, for example when
			// the reward zone's availability changes.
			AdColonyVideoAd videoAd = new AdColonyVideoAd(zone_id);
			videoAd.withListener(this);
			if (videoAd.isReady())
			{
				Log.e(TAG, "ADCOLONY KANI onAdColonyAdAvailabilityChange, ad.show()");
				videoAd.show();
				mTriedToShowAdButFailed = false;
			}
		}
	}

	@Override
	public void onAdColonyAdStarted(AdColonyAd ad)
	{
		Log.e(TAG, "ADCOLONY KANI onAdColonyAdStarted");
		AdModule.onAdDisplayed();
		adStarted = true;
	}

	@Override
	public void onPause()
	{
		AdColony.pause();
	}

	@Override
	public void onResume(Activity activity)
	{
		AdColony.resume(activity);
	}

	@Override
	public void resumeAfterStop(Activity activity)
	{
		// With rewarded ads enabled, stop does not pause the SDK, so resuming after a stop is
		// skipped as well, keeping pause and resume paired.
		if (!AdModule.REWARDED_ADS_ENABLED) {
			onResume(activity);
		}
	}

	@Override
	public void showFullScreenAd()
	{
		mAdCanceled = false;
		AdColonyVideoAd videoAd = new AdColonyVideoAd(mainMenuID);
		videoAd.withListener(this);
		if (videoAd.isReady())
		{
			Log.e(TAG, "ADCOLONY KANI showFullScreenAd, ad.show()");
			videoAd.show();
			mTriedToShowAdButFailed = false;
		}
		else
		{
			mTriedToShowAdButFailed = true;
		}
	}

	@Override
	public void showRewardedAd() {
		AdColonyV4VCAd ad = getRewardAd();
		if (ad != null && ad.isReady() && ad.getAvailableViews() > 0) {
			ad.withListener(new AdColonyAdListener() {
				@Override
				public void onAdColonyAdStarted(AdColonyAd ad) {
					AdModule.onAdDisplayed();
				}

				@Override
				public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
					AdModule.mAdModuleInstance.onAdClosedNATIVE();
					// onAdClosedNATIVE runs first in every case; an unshown ad that was not
					// canceled keeps error 1, while an unshown canceled ad gives 2.
					if (ad == null || !ad.shown()) {
						//1 = general failure, 2 = canceled
						int error = 1;
						if (ad == null) {
							error = 1;
						} else if (ad.canceled()) {
							error = 2;
						}
						AdModule.mAdModuleInstance.onRewardedAdFailedToShow(error);
					} else {
						AdModule.mAdModuleInstance.rewardedAdWatchedSuccessfully();
					}
				}
			});
			ad.show();
		} else {
			AdModule.mAdModuleInstance.onRewardedAdFailedToShow(1);
		}
	}

	@Override
	public void stop()
	{
		if (!AdModule.REWARDED_ADS_ENABLED) {
			onPause();
		}
		mAdCanceled = true;
		mTriedToShowAdButFailed = false;
	}

}
