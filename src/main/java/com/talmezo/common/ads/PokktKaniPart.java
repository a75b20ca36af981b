/*
 * Configures and initialises the Pokkt video SDK in its constructor and records itself as the most
 * recently created instance, which PokktVideoDelegate uses to forward download results.
 * showFullScreenAd plays a video when the SDK reports one available and otherwise marks a pending
 * show. onDownloadCompleted then plays it unless the ad was cancelled meanwhile. Download failures
 * are passed to AdModule.
 */
package com.talmezo.common.ads;

import android.app.Activity;
import android.util.Log;

import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.PokktManager;
import com.app.pokktsdk.enums.PokktIntegrationType;
import com.talmezo.common.AdModule;

public class PokktKaniPart implements AdInterfaceKaniPart{

    	/**
    	 * Only the most recently constructed instance receives forwarded callbacks, and only while
    	 * it is AdModule's active part; volatile makes a new assignment visible to the thread
    	 * running the delegate.
    	 */
    	public static volatile PokktKaniPart mLastCreatedPokkt = null; 
					
		public static String SECURITY_KEY = "YOUR_POKKT_SECURITY_KEY";
		public static String APPLICATION_ID = "YOUR_POKKT_APPLICATION_ID";
		
		/**
		 * These flags are volatile so that a write on one thread is seen by SDK callbacks running
		 * on another.
		 */
		volatile boolean mAdCanceled = false;
		volatile boolean mIsLoading = false;
		
	    public volatile boolean mTriedToShowAdButFailed = false;

		public PokktKaniPart() {
			Log.d("ADMODULE-POKKT", "#ADMODULE::POKKT, STARTING.");
			mLastCreatedPokkt = this;

			// Setup pokkt configuration
			pokktConfig.setSecurityKey(SECURITY_KEY);
			pokktConfig.setApplicationId(APPLICATION_ID);
			// The ads are set up as video-only, auto-cached, skippable with a default skip time of
			// 5, and non-incentivised, so no reward is expected.
			pokktConfig.setIntegrationType(PokktIntegrationType.INTEGRATION_TYPE_VIDEO_ONLY);			
			pokktConfig.setAutoCacheVideo(true);
			pokktConfig.setSkipEnabled(true);
			pokktConfig.setDefaultSkipTime(5);
			pokktConfig.setIncentivised(false);
			pokktConfig.setScreenName("Bomber Friends Ad");
			pokktConfig.setBackButtonDisabled(true);
			pokktConfig.setRetryDuration(100);
			pokktConfig.setThirdPartyUserId("123456");

			// initialise pokktConfig
			PokktManager.setDebug(AdModule.mMainActivity, false);
			PokktManager.initPokkt(AdModule.mMainActivity, pokktConfig);
			
			pokktConfig.isAutoCacheVideo();

			// mIsLoading is set before the load starts and cleared by either download callback; it
			// is only read for logging in showFullScreenAd.
			mIsLoading = true;
			loadAdImpl();
		}


	public void onDownloadFailed(String error){
			mIsLoading = false;
			Log.d("ADMODULE-POKKT", "ADMODULE::POKKT failedToReceive:" + error);
			AdModule.adFailedToLoadStatic(this);
		}


	public void onDownloadCompleted(float coins) {
		mIsLoading = false;
		
		
		// Plays immediately only when a show was requested earlier while no video was ready, and
		// neither the global nor this part's cancel flag has been set since.
		if (!AdModule.mFullscreenAdCanceled && !mAdCanceled && mTriedToShowAdButFailed) {
			Log.d("ADMODULE-POKKT", "ADMODULE::POKKT. adReceived SHOW AD IMMEDIATELY!");
			showFullScreenAd();
		} else {
			Log.d("ADMODULE-POKKT", "ADMODULE::POKKT. adReceived SAVE AD ONLY!");
		}
	}
	
	    /**
	     * Instance field initialisers run before the constructor body, so pokktConfig already
	     * exists when the constructor configures it.
	     */
	    PokktConfig pokktConfig = new PokktConfig();


		private void loadAdImpl() {
	  }
		
	@Override
	public void cancelAd() {
		mAdCanceled  = true;
	}

	@Override
	public void stop() {
		// Only the pending-show flag is cleared, so a download finishing after stop is cached but
		// not played.
		mTriedToShowAdButFailed = false;
	}

	@Override
	public void resumeAfterStop(Activity startedActivity) {

	}

	@Override
	public void showFullScreenAd() {
		mAdCanceled = false;
		
		// Availability is asked of the SDK rather than tracked locally, so a video cached
		// automatically can be played even if no download callback reached this part.
		if (PokktManager.isVideoAvailable()) {
			Log.d("ADMODULE-POKKT", "ADMODULE::POKKT. showFullScreenAd SHOW AND VIDEO READY");
			mTriedToShowAdButFailed = false;
			PokktManager.playVideoCampaign(AdModule.mMainActivity, pokktConfig);
			
		} else {
			Log.d("ADMODULE-POKKT", "#ADMODULE::POKKT, showFullScreenAd, doesnt have ad, isLoading: " + mIsLoading);

			mTriedToShowAdButFailed = true;
		}			
	}

	@Override
	public void showRewardedAd() {
		
	}

	@Override
	public String getAdName() {
		return "pokkt";
	}

	@Override
	public boolean isRewardedAdAvailable() {
		return false;
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume(Activity startedActivity) {
		
	}

	
}
