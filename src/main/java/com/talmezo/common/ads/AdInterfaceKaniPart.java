package com.talmezo.common.ads;

import android.app.Activity;

/**
 * 
 * Class used in admodule to differentiate between ad systems.
 * Interface must be implemented by each ad system. Ad module initializes
 * ad callbacks and listeners and uses this interface to communicate with
 * individual ad libraries.
 *
 */
public interface AdInterfaceKaniPart
{
	//Show a full screen ad, or show it once it has loaded
	public void showFullScreenAd();
	
	//Cancel a full screen ad that isn't loaded yet
	public void cancelAd();
	
	/**
	 * Short provider name, for example "adcolony".
	 */
	public String getAdName();
	
	public void stop();
	
	public void onPause();
	
	public void onResume(Activity activity);
	
	/**
	 * Called when resuming after stop(). Providers that paused in stop() resume here.
	 */
	public void resumeAfterStop(Activity activity);

	/**
	 * True only if showRewardedAd() can start a video right now.
	 */
	public boolean isRewardedAdAvailable();

	/**
	 * Show a rewarded video. The result is reported to AdModule.
	 */
	public void showRewardedAd();
}
