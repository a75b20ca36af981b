/*
 * Drives AppLovin interstitials. Construction initializes the SDK and requests one ad. Each
 * received ad is either cached in mLastReceivedAd or, when a show request is pending and not
 * canceled, shown at once. Showing through showAdImpl immediately requests the next ad. The
 * volatile flags are shared between calls from the app and the SDK's load callbacks. Display and
 * hide callbacks report to AdModule, and load failures are passed to
 * AdModule.adFailedToLoadStatic.
 */
package com.talmezo.common.ads;

import android.app.Activity;
import android.util.Log;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;
import com.talmezo.common.AdModule;

public class ApplovinKaniPart implements AppLovinAdDisplayListener, AppLovinAdLoadListener, AdInterfaceKaniPart
{
	private static final String TAG = "ADMODULE-APPLOVIN";

	volatile AppLovinAd mLastReceivedAd;
	volatile boolean mAdCanceled = false;
	volatile boolean mIsLoading = false;
	public volatile boolean mTriedToShowAdButFailed = false;

	public ApplovinKaniPart()
	{
	    Log.d(TAG, "#ADMODULE::Applovin, ApplovinKaniPart STARTING.");
		AppLovinSdk.getInstance(AdModule.mMainActivity).initializeSdk();
		loadAdImpl();
	}

	/*
	 * Load next ad
	 */
	private void loadAdImpl()
	{
		// Clearing the cache before the request means a showFullScreenAd during the load falls
		// through to the SDK readiness check or to the pending path.
		mLastReceivedAd = null;
		mIsLoading = true;
		AppLovinSdk.getInstance(AdModule.mMainActivity).getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, this);
	    Log.d(TAG, "#ADMODULE::Applovin, loadAd AAAA");
	}

	private void showAdImpl(AppLovinAd ad)
	{
	    Log.d(TAG, "#ADMODULE::Applovin, showAdImpl, has AD ALREADY!");
		mTriedToShowAdButFailed = false;
		AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(AdModule.mMainActivity), AdModule.mMainActivity);
		dialog.setAdDisplayListener(this);
		dialog.showAndRender(ad);
		// Starts the next load immediately, so an ad that has been shown is never taken from the
		// cache again.
		loadAdImpl();
	}

	/*
	 * Show Interface Methods
	 */

	@Override
	public void showFullScreenAd()
	{
		mAdCanceled = false;
		if (mLastReceivedAd != null)
		{
		    Log.d(TAG, "#ADMODULE::Applovin, showFullScreenAd, has ad");
			showAdImpl(mLastReceivedAd);
		}
		else if (AppLovinInterstitialAd.isAdReadyToDisplay(AdModule.mMainActivity))
		{
		    Log.d(TAG, "ADMODULE::APPLOVIN. showFullScreenAd HAXXOR SHOW READY");
		    // This path reports the display itself, because the SDK's own show is not given this
		    // class as its display listener.
		    AdModule.onAdDisplayed();
		    AppLovinInterstitialAd.show(AdModule.mMainActivity);
		}
		else
		{
		    Log.d(TAG, "#ADMODULE::Applovin, showFullScreenAd, doesnt have ad, isLoading: " + mIsLoading);
		    mTriedToShowAdButFailed = true;

		    if (!mIsLoading)
			{
		    	loadAdImpl();
			}
		}
	}

	@Override
	public void stop()
	{
		// Only marks the provider canceled, leaving mTriedToShowAdButFailed set; adReceived still
		// refuses to show while mAdCanceled holds, until the next showFullScreenAd clears it.
		mAdCanceled = true;
	}

	@Override
	public void cancelAd()
	{
		mAdCanceled = true;
	}

	@Override
	public void onPause()
	{
	}

	@Override
	public void onResume(Activity activity)
	{
	}

	@Override
	public void resumeAfterStop(Activity activity) {}

	@Override
	public String getAdName()
	{
		return "applovin";
	}

	/*
	 * Listener interface methods
	 */

	// "Ad Load Listener" methods: called only in response to Ad Service requests (NOT regarding the launching of a pre-loaded dialog)
	@Override
	public void adReceived(AppLovinAd ad)
	{
		mIsLoading = false;

		if (!AdModule.mFullscreenAdCanceled && !mAdCanceled && mTriedToShowAdButFailed)
		{
		    Log.d(TAG, "ADMODULE::APPLOVIN. adReceived SHOW AD IMMEDIATELY!");
			showAdImpl(ad);
			mLastReceivedAd = null;
		}
		else
		{
		    Log.d(TAG, "ADMODULE::APPLOVIN. adReceived SAVE AD ONLY!");
			mLastReceivedAd = ad;
		}
	}

	@Override
	public void failedToReceiveAd(int errorCode)
	{
		mIsLoading = false;
	    Log.d(TAG, "ADMODULE::Applovin failedToReceive:" + errorCode);
		mLastReceivedAd = null;
		AdModule.adFailedToLoadStatic(this);
	}

	// "Ad Display Listener" methods: called when an Ad Dialog opens/closes
	@Override
	public void adDisplayed(AppLovinAd ad)
	{
	    Log.d(TAG, "ADMODULE::APPLOVIN. adDisplayed");
		AdModule.onAdDisplayed();
	}

	@Override
	public void adHidden(AppLovinAd ad)
	{
	    Log.d(TAG, "ADMODULE::APPLOVIN. adHidden");
		AdModule.onAdClosed();
	}

	@Override
	public boolean isRewardedAdAvailable() {
		return false;
	}
	
	@Override
	public void showRewardedAd() {
		
	}
}
