/*
 * Wraps an AdMob interstitial. The constructor creates it with ADMOB_AD_UNIT_ID, so that id must
 * be set before construction, and starts the first load. showFullScreenAd shows a loaded ad, or
 * else marks mTriedToShowAdButFailed and makes sure a load is running. onAdLoaded then shows the
 * ad unless AdModule or this provider was canceled in the meantime. Closing an ad reports to
 * AdModule and starts loading the next one.
 */
package com.talmezo.common.ads;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.talmezo.common.AdModule;

/**
 * This is an ad provider. ADMOB_AD_UNIT_ID can be set from outside.
 *
 */
public class AdMobInterstitialsAdsKaniPart extends AdListener implements AdInterfaceKaniPart
{
	private InterstitialAd interstitial;
	public static String ADMOB_AD_UNIT_ID = null;
	public boolean mTriedToShowAdButFailed = false;
	boolean mAdCanceled = false;

	public AdMobInterstitialsAdsKaniPart() {
		interstitial = new InterstitialAd(AdModule.mMainActivity);
		interstitial.setAdUnitId(ADMOB_AD_UNIT_ID);
		interstitial.setAdListener(this);
		requestNewInterstitial();
	}

	private void requestNewInterstitial()
	{
		if (interstitial != null)
		{
			AdRequest ad = new AdRequest.Builder().build();
			interstitial.loadAd(ad);
		}
	}

	@Override
	public void cancelAd()
	{
		mAdCanceled = true;
	}

	@Override
	public String getAdName()
	{
		return "admob";
	}

	@Override
	public boolean isRewardedAdAvailable() {
		return false;
	}

	@Override
	public void onAdClosed()
	{
		AdModule.onAdClosed();
		requestNewInterstitial();
	}

	@Override
	public void onAdFailedToLoad(int errorCode)
	{
		// The pending-show flag stays set after a failure, so a later successful load can still
		// show the ad unless stop or cancelAd intervenes.
		AdModule.adFailedToLoadStatic(this);
	}

	@Override
	public void onAdLoaded()
	{
		if (mTriedToShowAdButFailed && !AdModule.mFullscreenAdCanceled && !mAdCanceled)
		{
			showFullScreenAd();
		}
	}

	@Override
	public void onAdOpened()
	{
		AdModule.onAdDisplayed();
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
	public void showFullScreenAd()
	{
		mAdCanceled = false;
		if (interstitial != null && interstitial.isLoaded())
		{
			mTriedToShowAdButFailed = false;
			interstitial.show();
		}
		else
		{
			// Skipping a new request while one is in flight avoids restarting the load; onAdLoaded
			// picks up the pending show when it finishes.
			if (!interstitial.isLoading())
			{
				requestNewInterstitial();
			}
			mTriedToShowAdButFailed = true;
		}
	}

	@Override
	public void showRewardedAd() {}

	@Override
	public void stop()
	{
		mAdCanceled = true;
		mTriedToShowAdButFailed = false;
	}
}
