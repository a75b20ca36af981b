/*
 * Wraps interstitial and video interstitial ads from a third-party advertising module behind
 * AdInterfaceKaniPart. The constructor starts a load. Each load callback either shows the new ad
 * at once, when a show was requested earlier and nothing has cancelled it, or stores it for later.
 * showFullScreenAd shows a stored ad, interstitial first, then starts loading a replacement. With
 * nothing stored it marks a pending show and starts a load if none is running. Failures go to
 * AdModule.adFailedToLoadStatic and closes to AdModule.onAdClosed.
 */
package com.talmezo.common.ads;

import android.app.Activity;

import com.talmezo.common.AdModule;
import com.talmezo.common.Common;
import com.dorvofen.advertising.PwAdRequest;
import com.dorvofen.advertising.PwAdvertisingModule;
import com.dorvofen.advertising.PwInterstitialAd;
import com.dorvofen.advertising.PwVideoInterstitialAd;

public class TapItKaniPart implements AdInterfaceKaniPart,PwInterstitialAd.PwInterstitialAdListener, PwVideoInterstitialAd.PwVideoInterstitialAdListener {

	/**
	 * Both IDs default to empty; the load request is built from the video ID.
	 */
	public static String TAPIT_INTERSTITIAL_ID = "";
	public static String TAPIT_INTERSTITIAL_ID_VIDEO = "";
	
	/**
	 * At most one stored ad of each kind; both are cleared each time a new load starts.
	 */
	PwInterstitialAd mLastReceivedAd;
	PwVideoInterstitialAd mLastReceivedVideoAd;
	
		
		boolean mAdCanceled = false;
		/**
		 * Prevents a second load from starting while one is running; set in loadNewAdImpl and
		 * cleared by every load or fail callback.
		 */
		boolean mIsLoading = false;
		
	    public boolean mTriedToShowAdButFailed = false;

		public TapItKaniPart() {
			loadNewAdImpl();
		}
		
		private void loadNewAdImpl() {		
			
			// Starting a load discards any stored ad that has not been shown.
			mLastReceivedAd = null;
			mLastReceivedVideoAd = null;
			mIsLoading = true;

            PwAdRequest request = PwAdvertisingModule.get().getAdRequestBuilder(TAPIT_INTERSTITIAL_ID_VIDEO).getPwAdRequest();        	
	            
	//load video interesttial
            PwVideoInterstitialAd videoAd = PwAdvertisingModule.get().getVideoInterstitialAd(AdModule.mMainActivity, request);

            // Set the video ad listener which will receive notification when the ad has been downloaded,
            // completed playback or been closed.
            videoAd.setListener(this);
            
            
            // load the video ad
            videoAd.load();
	  }
			
		@Override
		public void cancelAd() {
			mAdCanceled  = true;
		}

		@Override
		public void stop() {
			// Setting the cancel flag blocks the automatic show in both load callbacks until the
			// next showFullScreenAd clears it.
			mAdCanceled = true;
			}

		@Override
		public void resumeAfterStop(Activity startedActivity) {
		}
		

		private void showAdImpl(PwInterstitialAd ad) {
			System.out.println("ADMODULE::Pw. adDisplayed");
			
//Display interstitial when ready
			try {
				// The display is reported before show is called, so it is reported even if show
				// throws; the exception is caught and a toast is shown instead of letting it
				// propagate.
				AdModule.onAdDisplayed();
				mTriedToShowAdButFailed = false;
				ad.show();
			} catch(Exception e) {
				System.out.println("ADMODULE::Pw. EXCEPTION");
				e.printStackTrace();		
				Common.makeToast("ADMODULE::Pw. EXCEPTION");			
			}

		}
		
		private void showAdImplVideo(PwVideoInterstitialAd ad) {
			System.out.println("ADMODULE::Pw. adDisplayed");
			
//Display interstitial when ready
			try {
				AdModule.onAdDisplayed();
				mTriedToShowAdButFailed = false;
				ad.show();
			} catch(Exception e) {
				System.out.println("ADMODULE::Pw. EXCEPTION");
				e.printStackTrace();		
				Common.makeToast("ADMODULE::Pw. EXCEPTION");			
			}
		}
		
		@Override
		public void showFullScreenAd() {
			mAdCanceled = false;
			// A stored interstitial takes priority over a stored video; after showing,
			// loadNewAdImpl clears the stored reference so the same ad cannot be shown twice, and
			// it starts a replacement.
			if (mLastReceivedAd != null) {
				System.out.println("#ADMODULE::Pw, showFullScreenAd, has ad");
				showAdImpl(mLastReceivedAd);
				System.out.println("#ADMODULE::Pw, showFullScreenAd, ad show called.");
				loadNewAdImpl();
				System.out.println("#ADMODULE::Pw, showFullScreenAd, ad loading started.");

			} else if (mLastReceivedVideoAd != null){
				System.out.println("#ADMODULE::Pw, showFullScreenAd, has ad");
				showAdImplVideo(mLastReceivedVideoAd);
				System.out.println("#ADMODULE::Pw, showFullScreenAd, ad show called.");
				loadNewAdImpl();
				System.out.println("#ADMODULE::Pw, showFullScreenAd, ad loading started.");
			
			} else {
				System.out.println("#ADMODULE::Pw, showFullScreenAd, doesnt have ad");

				mTriedToShowAdButFailed = true;
				// Example: a show arrives with nothing stored and a load already running, so only
				// the pending flag is set; when the video load completes and nothing has cancelled
				// it, the ad is shown at once and not stored.
				if (!mIsLoading) {
					loadNewAdImpl();
				}
			}	 		
		}

		@Override
		public void showRewardedAd() {
			
		}

		@Override
		public String getAdName() {
			return "tapit";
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

		@Override
		public void interstitialDidFail(PwInterstitialAd ad, String error) {
			mIsLoading = false;
			System.out.println("ADMODULE::TAPIT interstitialDidFail:" + error);
			AdModule.adFailedToLoadStatic(this);
		}

		@Override
		public void interstitialDidLoad(PwInterstitialAd newAd) {
			mIsLoading = false;
			
			// Shows only if a show is pending and neither the global nor the local cancel flag is
			// set; otherwise the ad is kept for the next showFullScreenAd.
			if (!AdModule.mFullscreenAdCanceled && !mAdCanceled && mTriedToShowAdButFailed) {
				showAdImpl(newAd);
				mLastReceivedAd = null;
			} else {
				mLastReceivedAd = newAd;
			}
		}

		@Override
		public void interstitialActionWillLeaveApplication(PwInterstitialAd ad) {
		}

		@Override
		public void interstitialDidClose(PwInterstitialAd ad) {
			System.out.println("ADMODULE::TAPIT. adHidden");
			AdModule.onAdClosed();			
		}

		@Override
		public void videoInterstitialDidClose(PwVideoInterstitialAd ad) {
			System.out.println("ADMODULE::TAPIT. adHiddenVide");
			AdModule.onAdClosed();			
		}

		@Override
		public void videoInterstitialActionWillLeaveApplication(
				PwVideoInterstitialAd ad) {
			
			
		}

		@Override
		public void videoInterstitialDidFail(PwVideoInterstitialAd ad,
				String error) {
			mIsLoading = false;
			System.out.println("ADMODULE::TAPIT interstitialDidFailVideo:" + error);
			AdModule.adFailedToLoadStatic(this);
		}

		@Override
		public void videoInterstitialDidLoad(PwVideoInterstitialAd newAd) {
			// Clearing the loading flag here lets the next showFullScreenAd start a new load if
			// this ad is used or discarded.
			mIsLoading = false;
			
			if (!AdModule.mFullscreenAdCanceled && !mAdCanceled && mTriedToShowAdButFailed) {
				showAdImplVideo(newAd);
				// The ad has just been shown, so it is not kept as a stored ad.
				mLastReceivedVideoAd = null;			
			} else {
				mLastReceivedVideoAd = newAd;
			}			
		}

}
