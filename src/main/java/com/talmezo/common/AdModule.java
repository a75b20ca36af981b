/*
 * Connects native code to a set of fullscreen, rewarded and banner ad providers. Static entry
 * points post message codes to a WeakHandler, and handleMessageFromHandler does the work when the
 * handler delivers them, so the constructor must run before those entry points do anything.
 * Fullscreen ads follow a waterfall: mAdNetworkNumber indexes the ordered list in AdNetworkHelper,
 * and each LOAD_FULLSCREEN moves to the next index, reusing a cached provider for that network or
 * creating one. A provider failure, a one-minute timeout or a 120-second stuck check posts
 * LOAD_FULLSCREEN again. Display and close events go back to native code through the native
 * methods.
 */
package com.talmezo.common;

import android.app.Activity;
import android.os.Message;
import android.util.Log;
import android.widget.RelativeLayout;

import com.talmezo.common.AdNetworkHelper.AdNetwork;
import com.talmezo.common.ads.AdColonyKaniPart;
import com.talmezo.common.ads.AdInterfaceKaniPart;
import com.talmezo.common.ads.AdMobInterstitialsAdsKaniPart;
import com.talmezo.common.ads.ApplovinKaniPart;
import com.talmezo.common.ads.KaniTapJoy;
import com.talmezo.common.ads.PokktKaniPart;
import com.talmezo.common.ads.TapItKaniPart;

import java.util.HashMap;
import java.util.Map;

public class AdModule implements IMessageHandler
{
	/**
	 * Message codes dispatched by handleMessageFromHandler; each value must stay distinct.
	 */
	final public static int MAKE_SURE_ADPART_IS_NOT_STUCK = 12;
	final public static int CANCEL_AD = 11;
	final public static int SHOW_REWARDED_AD = 10;
	final public static int LOAD_FULLSCREEN = 9;
	final public static int SHOW_FULLSCREEN = 4;

	final public static long MINUTE = 60000L;
	final public static long SECOND = 1000L;

	public static boolean BANNER_ADS_ENABLED = true;
	public static boolean FULLSCREEN_ADS_ENABLED = true;
	public static boolean REWARDED_ADS_ENABLED = false;
	
	/**
	 * The start value of -1 makes the check in SHOW_FULLSCREEN (-1 + interval < now) pass on the
	 * first request.
	 */
	public static long lastTimeShownFullScreenAd = -1;	//The time when we last showed full screen ad
	/**
	 * Raised in onAdDisplayed from the second display onward, one per display, up to 10: starting
	 * at 5 it reaches 10 after the sixth display.
	 */
	public static long MINUTES_BETWEEN_ADS = 5; //Minutes between ads


	public static Activity mMainActivity = null;	
	public static AdModule mAdModuleInstance = null;
	public static AdNetworkHelper mNetworkHelper;
	public static volatile boolean mFullscreenAdCanceled = false;
	public static WeakHandler mHandler = null;

	public long timeOfLastFullScreenCall = -1;

	private static boolean mOutOfAdNetworksToTry = false;
	private static boolean mForceShowFullScreenFlag; //If fullscreen is forced to show

	public static boolean mIS_TV_DISABLE_BANNERS = false;
	AdModuleBanners mBanners = null;


	/**
	 * On a TV, banners and fullscreen ads are turned off for the whole process. AdNetworkHelper
	 * exists only when fullscreen is enabled, and every use of it in the load path sits behind
	 * that same flag. The provider map is created before the AdColony provider is put into it.
	 */
	public AdModule(final Activity activity, final RelativeLayout adLayout) {

		mIS_TV_DISABLE_BANNERS = Common.isTV();
		
		if(BANNER_ADS_ENABLED && !mIS_TV_DISABLE_BANNERS)
			mBanners = new AdModuleBanners(activity, adLayout);
		
		if(mIS_TV_DISABLE_BANNERS)
		{
			FULLSCREEN_ADS_ENABLED = false;
		}
		mCreatedAdProviders = new HashMap<AdNetwork, AdInterfaceKaniPart>();
		mAdModuleInstance = this;
		mMainActivity = activity;
		mForceShowFullScreenFlag = false;

		mHandler = new WeakHandler(this);

		if (FULLSCREEN_ADS_ENABLED)
			mNetworkHelper = new AdNetworkHelper(this);
		
		if (REWARDED_ADS_ENABLED)
		{
			mAdColonyKaniPart = new AdColonyKaniPart();
			mCreatedAdProviders.put(AdNetwork.ADCOLONY, mAdColonyKaniPart);
		}
	}

	/**
	 * Static, so the count covers every display in the process and feeds the interval growth
	 * below.
	 */
	static int adsShown = 0;
	public static void onAdDisplayed() 
	{
		if (mAdModuleInstance != null) 
		{
			// A nonzero index means a fallback network served the ad. Resetting to -1 makes the
			// posted LOAD_FULLSCREEN load index 0 (-1 + 1), the first network in the list.
			if(mAdModuleInstance.mAdNetworkNumber != 0)	//If this is not the best ad network then quickly try to load the best one
			{
				mAdModuleInstance.mAdNetworkNumber = -1;
				if (mHandler != null)
					mHandler.sendEmptyMessage(LOAD_FULLSCREEN);
			}

			// The pending show request has been met, so the timeout and stuck check no longer
			// advance the waterfall.
			mAdModuleInstance.mShouldShowNextAdIfFails = false;
			adsShown++;
			if(adsShown >=2)
			{
				if(MINUTES_BETWEEN_ADS < 10)
					MINUTES_BETWEEN_ADS++;
			}
			mAdModuleInstance.onAdDisplayedNATIVE();
		}
	}
	public native void adReceivedSuccessfully(int network);
	
	public native void adFailedToReceive(int network, String errorData);
	
	public native void rewardedAdWatchedSuccessfully();
	public native void onRewardedAdFailedToShow(int p_Reason);
	
	public static void adFailedToLoadStatic(AdInterfaceKaniPart provider)
	{
		if (mAdModuleInstance != null)
		{
			mAdModuleInstance.onAdFailedToLoad(provider);
		}
	}
	
	/**
	 * Returns an empty string while the helper is null or has not flagged the country code as
	 * received.
	 */
	public static String getCountryCodeOrEmptyIfNotReceived()
	{
		String l_ToReturn = "";
		if(mNetworkHelper != null)
		{
			if(AdNetworkHelper.mCountryCodeReceived)
				l_ToReturn = mNetworkHelper.mCountryCode;
		}
		return l_ToReturn;
	}

	public static void onAdClosed() 
	{
		if (mAdModuleInstance != null) 
		{
			mAdModuleInstance.mShouldShowNextAdIfFails = false;
			
			mAdModuleInstance.onAdClosedNATIVE();
		}
	}

	private AdNetwork mCurrentAdNetwork;
	/**
	 * Clearing the cancel flag keeps an earlier cancel from blocking this request. The force flag
	 * skips the interval check once and is reset after SHOW_FULLSCREEN is handled.
	 */
	public static void showFullScreenAd(boolean force) 
	{
		if(mHandler != null)
		{
			Log.d("ADMODULE", "showFullScreenAd! Force: " + force + ", lastTimeShown:" + lastTimeShownFullScreenAd);

			if(force)
			{
				mForceShowFullScreenFlag = true;	//Will be set to false once the fullscreen ad is shown
			}

			mFullscreenAdCanceled= false;	//Used to cancel ad calls
			mHandler.sendEmptyMessage(SHOW_FULLSCREEN);
		}
	}


	/**
	 * The volatile flag is set at once so that show logic already queued sees it, and the cancel
	 * itself runs later on the handler.
	 */
	public static void cancelFullScreenAd()
	{
		mFullscreenAdCanceled = true;
		if (mHandler != null)
			mHandler.sendEmptyMessage(CANCEL_AD);
	}
	
	/**
	 * Acts only if the flag is still set when the message arrives. A showFullScreenAd call made in
	 * between clears the flag, and then nothing is cancelled.
	 */
	private void cancelAdToAllAdProviders()
	{
		if(mFullscreenAdCanceled)
		{
			for(HashMap.Entry<AdNetwork, AdInterfaceKaniPart> entry : mCreatedAdProviders.entrySet())	//Cancel ad for all ad providers, not only the current one
			{
				entry.getValue().cancelAd();
			}
		}

	}
	
	/**
	 * The AdColony provider, created only when rewarded ads were enabled at construction, comes
	 * first. Otherwise the current fullscreen provider is used, and reason 1 is sent to native
	 * when no rewarded ad can be shown.
	 */
	private void showRewardedAd()
	{
		if(mAdColonyKaniPart != null)
		{
			mAdColonyKaniPart.showRewardedAd();
		}
		else
		{
			if(mCurrentAdProvider != null)
			{
				if(mCurrentAdProvider.isRewardedAdAvailable())
					mCurrentAdProvider.showRewardedAd();
				else
					onRewardedAdFailedToShow(1);
			}
			else
				onRewardedAdFailedToShow(1);
		}
	}
	
	public static void playRewardedAd()
	{
		if (mHandler != null)
		{
			mHandler.sendEmptyMessage(SHOW_REWARDED_AD);
		}
	}
	
	
	/**
	 * Delegates to the generic rewarded path; there is no Vungle-specific code here.
	 */
	public static void playVungleAd()
	{
		playRewardedAd();
	}

	public static boolean isVungleAdAvailable()
	{
		return isRewardedAdAvailable();
	}

	/**
	 * The checks run in order: the global switch, then the handler, instance and map, then
	 * AdColony before the current provider.
	 */
	public static boolean isRewardedAdAvailable()
	{
		if(!REWARDED_ADS_ENABLED)
			return false;
			
		
		if(mHandler == null || mAdModuleInstance == null || mAdModuleInstance.mCreatedAdProviders == null)
			return false;
		
		
		if(mAdModuleInstance.mAdColonyKaniPart != null)
			{
				return mAdModuleInstance.mAdColonyKaniPart.isRewardedAdAvailable();
			}
		else
		{
			if(mAdModuleInstance.mCurrentAdProvider != null)
			{
				return mAdModuleInstance.mCurrentAdProvider.isRewardedAdAvailable();
			}
		}
		
		return false;
	}
	
	public static AdInterfaceKaniPart getActiveKaniPart()
	{
		if(mAdModuleInstance != null)
		{
			return mAdModuleInstance.mCurrentAdProvider;
		}
		return null;
	}

	/**
	 * Keyed by network, so returning to a network reuses its provider through resumeAfterStop
	 * instead of building a new one.
	 */
	private volatile Map<AdNetwork, AdInterfaceKaniPart> mCreatedAdProviders = null;
	
	private volatile AdColonyKaniPart mAdColonyKaniPart = null;
	
	/**
	 * -1 means no network is selected yet; LOAD_FULLSCREEN loads index mAdNetworkNumber + 1.
	 */
	private int mAdNetworkNumber = -1;

	public static void showBannerAd(int BannerAlign, int BannerGravity, int BannerMargin)
	{
		AdModuleBanners.showBannerAd(BannerAlign, BannerGravity, BannerMargin);
	}

	public static void hideBannerAd()
	{
		AdModuleBanners.hideBannerAd();
	}

	/**
	 * Set when a show is requested without a usable provider or after a failure. The next
	 * successful provider switch then shows an ad at once.
	 */
	private boolean mAlreadyTriedToShowFullScreenAdButNothingInited = false;	//Used to show ad as soon as it's ready

	/**
	 * True while a show request is outstanding; the timeout, the stuck check and failure handling
	 * all depend on it.
	 */
	private boolean mShouldShowNextAdIfFails = false;

	private AdInterfaceKaniPart mCurrentAdProvider = null;


	/**
	 * Compared when the delayed check fires, so a check started for an earlier network does
	 * nothing after a switch.
	 */
	private AdNetwork mAdPartStuckCheckLaunched_ForAdNetwork = null;	//Used to check if the adpart is stuck (no callbacks at all)

	/**
	 * Acts only when there is no provider or the index changes. An index past the end sets
	 * mOutOfAdNetworksToTry and keeps the old provider; a negative index does nothing. With three
	 * networks, loading index 3 after index 2 only sets the flag.
	 */
	private void loadFullscreenImpl_WithRightAdProvider(int p_NewNetworkNumber)
	{
		if (FULLSCREEN_ADS_ENABLED)	//Is used for fullscreen ads (some time interval)
		{
			if (mCurrentAdProvider == null || p_NewNetworkNumber != mAdNetworkNumber) //If ad network is changing, for example to next network
			{
				if (p_NewNetworkNumber < mNetworkHelper.mAdNetworkList.size() && p_NewNetworkNumber >= 0) 
				{
					mOutOfAdNetworksToTry = false;
					
					mAdNetworkNumber = p_NewNetworkNumber;
					
					mCurrentAdNetwork = mNetworkHelper.mAdNetworkList.get(mAdNetworkNumber);	//Select the ad network
					
					//Stop the current network if it's started, because the next network starts immediately
					if(mCurrentAdProvider != null)
					{
						try
						{
							// The previous provider is stopped before the switch; if stop throws,
							// the error is logged and the provider is dropped anyway.
							mCurrentAdProvider.stop();
						}
						catch(Exception e)
						{
							Log.d("ADMODULE","ADMODULE:: mCurrentAdProvider.stop() failed!"); e.printStackTrace();
						}
						mCurrentAdProvider = null;
					}

					// On a TV, ADMOB replaces the listed network, so the provider is also cached
					// under ADMOB.
					if(mIS_TV_DISABLE_BANNERS)
					{
						Log.d("ADMODULE", "ADMODULE::IsTV, defaulting adnetwork to admob");
						mCurrentAdNetwork = AdNetwork.ADMOB;
					}

					Log.d("ADMODULE", "#ADMODULE:: LOADING AD NETWORK: "+mCurrentAdNetwork);
					
					mCurrentAdProvider = mCreatedAdProviders.get(mCurrentAdNetwork);
					
					if (mCurrentAdProvider != null) 
					{
						Log.d("ADMODULE", "#ADMODULE:: we already have provider! no need to create new!"+mCurrentAdNetwork);

						mCurrentAdProvider.resumeAfterStop(mMainActivity);
					} 
					else 
					{
						
						// Several networks are served by the AdMob or AppLovin provider classes.
						// TAPJOY uses the shared instance only if one exists; otherwise the chain
						// falls through to the final branch, which logs an analytics event and
						// uses AppLovin.
						if (mCurrentAdNetwork == AdNetwork.DEFINITI_MEDIA) 
						{
							mCurrentAdProvider = new AdMobInterstitialsAdsKaniPart(); 
						} 
						else if (mCurrentAdNetwork == AdNetwork.APPFLOOD) 
						{
							mCurrentAdProvider = new ApplovinKaniPart(); 
						} 
						else if (mCurrentAdNetwork == AdNetwork.APPLOVIN) 
						{
							mCurrentAdProvider = new ApplovinKaniPart(); 
						}
						else if (mCurrentAdNetwork == AdNetwork.POKKT) 
						{
							mCurrentAdProvider = new PokktKaniPart(); 
						}
						
						else if (mCurrentAdNetwork == AdNetwork.STARTAPP) 
						{
							mCurrentAdProvider = new ApplovinKaniPart(); 
						} 
						else if (mCurrentAdNetwork == AdNetwork.ADMOB)
						{
							mCurrentAdProvider = new AdMobInterstitialsAdsKaniPart(); 
						}
						else if (mCurrentAdNetwork == AdNetwork.TAPJOY && KaniTapJoy.gKaniTapjoy != null )
						{
							mCurrentAdProvider = KaniTapJoy.gKaniTapjoy; 
							mCurrentAdProvider.resumeAfterStop(mMainActivity);//Resume the shared tapjoy instance
						}
						else if (mCurrentAdNetwork == AdNetwork.ADCOLONY)
						{
							mCurrentAdProvider = new AdColonyKaniPart(); 
						}
						
						else if (mCurrentAdNetwork == AdNetwork.TAPIT)
						{
							mCurrentAdProvider = new TapItKaniPart(); 
						}
						else if (mCurrentAdNetwork == AdNetwork.OGURY)
						{
							mCurrentAdProvider = new ApplovinKaniPart(); 
						}
						else 
						{
							KaniAnalytics.sendGoogleAnalyticsEventNew("ads", "unknown_network_using_applovin", mNetworkHelper.mCountryCode, 1);
							mCurrentAdProvider = new ApplovinKaniPart(); 
						}
						
						if (mCurrentAdProvider != null) 
						{
							mCreatedAdProviders.put(mCurrentAdNetwork, mCurrentAdProvider);
						}
					}
					
					// A show request left over from earlier is served right away on the new
					// provider, with a fresh timer and a new stuck check.
					if(mAlreadyTriedToShowFullScreenAdButNothingInited)//If there was some failure earlier
					{
						if(!mFullscreenAdCanceled)
						{
							Log.d("ADMODULE", "www.androeed.ru"+mCurrentAdProvider.getAdName());
							mShouldShowNextAdIfFails = true;
							mAlreadyTriedToShowFullScreenAdButNothingInited = false;
							
							timeOfLastFullScreenCall = System.currentTimeMillis();
							
							mCurrentAdProvider.showFullScreenAd();
							launchAdPartStuckCheck();
							}
					}
					
					
				}
				else if(p_NewNetworkNumber >= mNetworkHelper.mAdNetworkList.size())	//If we tried every network, then stop trying
				{
					mOutOfAdNetworksToTry = true;
				}
			}
		}
	}
	
	/**
	 * Called only from SHOW_FULLSCREEN after the interval check; the caller then records the time
	 * and clears the force flag, whichever branch runs.
	 */
	private void showRightFullScreenAd()
	{
		if (FULLSCREEN_ADS_ENABLED)
		{
			if(mFullscreenAdCanceled)	//If we cancelled ad
			{
				lastTimeShownFullScreenAd = -1;
							}
			else
			{
				// Only the first request of an outstanding sequence starts the one-minute timer;
				// repeated requests keep the original start time.
				boolean l_FirstTime = !mShouldShowNextAdIfFails;	//If should show next ad if fails then it means this is not first time
				
				// Once a request has been outstanding for more than 60000 ms it counts as a
				// failure. For example, a timer set at time t and a request at t + 61000 advance
				// the waterfall instead of retrying.
				if(mShouldShowNextAdIfFails && (System.currentTimeMillis() - timeOfLastFullScreenCall) > MINUTE) 
				{
					adFailedToLoadStatic(null);
					}
				else
				{
					mShouldShowNextAdIfFails = true;
					
					// With no provider, the request is remembered for the next load. When the list
					// is used up, the index is reset so the waterfall restarts at index 0.
					if (mCurrentAdProvider == null || mOutOfAdNetworksToTry)	//If there was no provider or we are out of available networks we should not try anymore
					{
						mAlreadyTriedToShowFullScreenAdButNothingInited = true;
						if(mOutOfAdNetworksToTry)	//We ran out of networks, try again from the best one
						{
							mAdNetworkNumber = -1;
							if (mHandler != null)
								mHandler.sendEmptyMessage(LOAD_FULLSCREEN);
						}
					}
					else
					{
						if(l_FirstTime)
							timeOfLastFullScreenCall = System.currentTimeMillis();
						try
						{
							mAlreadyTriedToShowFullScreenAdButNothingInited = false;
							
							Log.d("ADMODULE", "#ADMODULE:: SHOWING AD, NETWORK: "+mCurrentAdProvider.getAdName());
							mCurrentAdProvider.showFullScreenAd();
							
							launchAdPartStuckCheck();
						}
						catch(Exception e)
						{
							KaniAnalytics.sendGoogleAnalyticsEventNew("ads", "showFullScreenAd_failed", e.toString(), 1);
						}
						
					}
					
				}
			}
		}
	}

	private void launchAdPartStuckCheck()
	{
		if(mHandler != null)
		{
			//Remember on which adpart we launch this check
			mAdPartStuckCheckLaunched_ForAdNetwork = mCurrentAdNetwork;
			// The check fires after 120 × 1000 = 120000 ms.
			mHandler.sendEmptyMessageDelayed(MAKE_SURE_ADPART_IS_NOT_STUCK, 120*SECOND);
		}
	}

	/**
	 * A null provider marks an internal timeout or stuck check. A failure reported by a provider
	 * that is no longer current is ignored, so a late callback cannot skip a network.
	 */
	public void onAdFailedToLoad(AdInterfaceKaniPart provider) 
	{
		if (provider == null)
		{
			Log.d("ADMODULE", "www.androeed.ru");
		}
		else
		{
			Log.d("ADMODULE", "www.androeed.ru"+provider.getAdName());	
		}
		
		
		if (provider == null || getActiveKaniPart() == provider) 
		{
			
			// The outstanding request turns into a pending one, so the next network shows an ad as
			// soon as it loads and later failures do not repeat this step.
			if(mShouldShowNextAdIfFails)
				{
					mShouldShowNextAdIfFails = false;	//so we don't get multiple calls for every network failing
					mAlreadyTriedToShowFullScreenAdButNothingInited = true;
				}
			
			if (mHandler != null)
				mHandler.sendEmptyMessage(LOAD_FULLSCREEN);//Load fullscreen ad from next network
		}
	}
		
	native public void onAdClosedNATIVE();
	native public void onAdDisplayedNATIVE();

	/**
	 * Runs each posted code; any exception from a provider is caught and logged so the handler
	 * keeps working.
	 */
	@Override
	public void handleMessageFromHandler(Message msg) 
	{
		try 
		{
			switch (msg.what) 
			{
			
			case CANCEL_AD:
				cancelAdToAllAdProviders();
				break;
				
			case SHOW_REWARDED_AD:
				showRewardedAd();
				break;
			
			case LOAD_FULLSCREEN:
				try
				{
					if (FULLSCREEN_ADS_ENABLED) //FULLSCREEN ADS are used
					{
						loadFullscreenImpl_WithRightAdProvider(mAdNetworkNumber +1);	//Starts with the first network (+1 => 0)
					}
				}
				catch (Exception e)
				{
					Log.d("ADMODULE", "ADMODULE::Error initing sdk: " + e.toString());
				}
				break;
			case SHOW_FULLSCREEN:
				if (FULLSCREEN_ADS_ENABLED) //FULLSCREEN ADS are used
				{
					long t_CurrentTime = System.currentTimeMillis();
					long t_ShowAfterMillis = MINUTES_BETWEEN_ADS * MINUTE;	//Calculate milliseconds to show ad from minutes
					// With MINUTES_BETWEEN_ADS at 5, the interval is 300000 ms; after a show at
					// time T, an unforced request passes only when now > T + 300000.
					if (mForceShowFullScreenFlag || (lastTimeShownFullScreenAd+t_ShowAfterMillis < t_CurrentTime))//If it's time to to show fullscreen ad
					{
						showRightFullScreenAd();
						lastTimeShownFullScreenAd = t_CurrentTime;
						mForceShowFullScreenFlag = false;
					}
				}
				break;

			case MAKE_SURE_ADPART_IS_NOT_STUCK:
				// Advances only if a request is still outstanding and the network has not changed
				// since the check started.
				if(mShouldShowNextAdIfFails && mCurrentAdNetwork == mAdPartStuckCheckLaunched_ForAdNetwork)
				{
					adFailedToLoadStatic(null); //Move to the next adpart
				}
			}
		} 
		catch (Exception e) //Just in case some of the adparts have stange errors
		{
			Log.d("ADMODULE", "ADMODULE::Error in handleMessageFromHandler");
			if (msg != null)
				Log.d("ADMODULE", "\tmsg: " + msg.what);

					e.printStackTrace();
		}
	}
	
	public void onBackPressed(Activity activity)
	{
		
	}

	/**
	 * AdColony is paused separately only when it is not the current provider, so it is never
	 * paused twice.
	 */
	public void onPause(Activity activity) 
	{
		try
		{
			if(mCurrentAdProvider != null)
			mCurrentAdProvider.onPause();
			
			if(mAdColonyKaniPart != null)
				{
					if(mCurrentAdProvider != mAdColonyKaniPart)
						mAdColonyKaniPart.onPause();
				}
			
			if(mBanners != null)
				mBanners.onPause(activity);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onResume(Activity activity) 
	{
		try
		{
			// Stored so that providers created or resumed later get the current activity.
			mMainActivity = activity;

			if(mCurrentAdProvider != null)
				mCurrentAdProvider.onResume(activity);

			if(mAdColonyKaniPart != null)
				{
					if(mCurrentAdProvider != mAdColonyKaniPart)
						mAdColonyKaniPart.onResume(activity);
				}
			
			if(mBanners != null)
				mBanners.onResume(activity);

		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void onStop(Activity activity) {}

	public void onStart(Activity activity) {}
	
	public void onDestroy(Activity activity) 
	{
	}
}
