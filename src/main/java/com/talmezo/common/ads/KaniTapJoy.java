/*
 * Adapts Tapjoy placement content to the AdInterfaceKaniPart full-screen ad interface, and does
 * nothing unless the static SDK key is set before construction. The constructor connects with
 * itself as the connect listener and creates two placements that also report back to this object.
 * A first ad is requested from the "gamestart" placement, either on resumeAfterStop when already
 * connected or on onConnectSuccess once ads are enabled. After each dismissal it switches to
 * "returntomenu" and preloads again. A show request that finds no ready content is remembered and
 * fulfilled in onContentReady, and display, close and failure events are forwarded to AdModule's
 * static hooks.
 */
package com.talmezo.common.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.util.Log;

import com.talmezo.common.AdModule;
import com.talmezo.common.Common;
import com.talmezo.common.IMessageHandler;
import com.talmezo.common.WeakHandler;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

public class KaniTapJoy implements IMessageHandler, AdInterfaceKaniPart, TJConnectListener, TJPlacementListener  {
	private final String TAG = "Talmezo.KaniTapJoy";
	/**
	 * While this is null the constructor skips connecting and creating placements, so every
	 * placement field stays null, and onResumeTapJoy skips the activity-start call.
	 */
	public static String TAPJOY_SDK_KEY_FORTHISPROJECT = null;
	
	public KaniTapJoy(Context activity) {
		Log.e(TAG, "CREATING KANITAPJOY ");
		if (TAPJOY_SDK_KEY_FORTHISPROJECT != null) {
			// Published in a static field only when a key is present, so gKaniTapjoy stays null
			// for an unconfigured build.
			gKaniTapjoy = this;
			Hashtable<String, Object> flags = new Hashtable<String, Object>();

			// Passing this as the listener means onConnectSuccess or onConnectFailure is called
			// once the connection attempt finishes; no connect flags are supplied.
			Tapjoy.connect(activity, TAPJOY_SDK_KEY_FORTHISPROJECT, flags, this);		
			Tapjoy.setDebugEnabled(true);
			Log.e(TAG, "CONNECT OK.");
			
			mHandler = new WeakHandler(this);
			// Both placements report to this object, so content callbacks from either one arrive
			// in the same methods and are told apart only by which placement is current.
			mPlacementGameStartOrNull = new TJPlacement(Common.mBaseActivity, "gamestart", this);
			mPlacementOtherOrNull = new TJPlacement(Common.mBaseActivity, "returntomenu", this);
			Log.e(TAG, "CREATE OK.");
		}
	}
	
	public static void getTapPoints() {
	}
	
	public static void spendTapPoints(int amount) {
	}	
	
	public static void showTapjoyOffers() {
	}

    public native void spendPointsFailed(String something);
    public native void spendPointsSucceeded();
    public native void getCurrentPointsReceived(String something, int points_received);
    public native void getCurrentPointsFailed(String something);

    public static KaniTapJoy gKaniTapjoy = null;	

    private static final int SHOW_OFFERS = 0;
    private static final int GET_CURRENT_POINTS = 1;
    private static final int SPEND_POINTS = 2;
    
    private static WeakHandler mHandler = null;
    
    private static int mTapPointsToSpend = 0;
       

   @Override
	public void handleMessageFromHandler(Message msg) {
		System.out.println("tapjoy handleMessageFromHandler: "+msg);
       // Only a default case exists, so every message is logged and then ignored.
       switch (msg.what) {
       default:
           return;
       }
	}
   
    public void onStart(Activity activity) {
        Tapjoy.onActivityStart(activity);
    }

    public void onStop(Activity activity) {
        Tapjoy.onActivityStop(activity);
    }
    
    
    private TJPlacement mPlacementGameStartOrNull;
	private TJPlacement mPlacementOtherOrNull;
	/**
	 * The placement currently being requested or shown; null before the first request and after
	 * stop, which is the condition resumeAfterStop checks before requesting again.
	 */
	private TJPlacement mPlacementOrNull;
	
	boolean mAdCanceled = false;
	boolean mTapJoyAdsEnabled = false;
	/**
	 * Set when a show request found no ready content, so that onContentReady can show the ad as
	 * soon as it arrives.
	 */
	private boolean mTriedToShowAdButFailed = false;
	
	
	@Override
	public void cancelAd() {
		mAdCanceled  = true;
	}

	@Override
	public void stop() {
		mTapJoyAdsEnabled = false;
		mTriedToShowAdButFailed = false;
		// Dropping the current placement lets the next resumeAfterStop start a fresh request
		// instead of assuming one is pending.
		mPlacementOrNull = null;
	}

	@Override
	public void resumeAfterStop(Activity startedActivity) {
		mTapJoyAdsEnabled = true;
		// The enabled flag is set first, so if the SDK is not connected yet, onConnectSuccess sees
		// it and makes this same request later.
		if (Tapjoy.isConnected() && mPlacementOrNull == null) {
			mPlacementOrNull = mPlacementGameStartOrNull;
			mPlacementOrNull.requestContent();
		}
	}

	@Override
	public void showFullScreenAd() {
		mAdCanceled = false;
		// Example: a show call arrives before content loads, so the flag becomes true; when
		// onContentReady fires with no cancellation and ads still enabled, the content is shown
		// then.
		if (mPlacementOrNull != null) {
			if (mPlacementOrNull.isContentReady()) {
				mTriedToShowAdButFailed = false;
				mPlacementOrNull.showContent();
			} else {
				mTriedToShowAdButFailed = true;
			}
		} else {
			mTriedToShowAdButFailed = true;
		}
	}

	@Override
	public void showRewardedAd() {
	}

	@Override
	public String getAdName() {
		return "tapjoy";
	}

	@Override
	public boolean isRewardedAdAvailable() {
		return false;
	}

	@Override
	public void onContentDismiss(TJPlacement placement) {
		Log.e(TAG, "onContentDismiss");	
		AdModule.onAdClosed();
		// After the first dismissal every later ad comes from the "returntomenu" placement, and
		// the next one is preloaded only while ads remain enabled.
		if (mPlacementOtherOrNull != null) {
			mPlacementOrNull = mPlacementOtherOrNull;
		}
		if (mPlacementOrNull != null && mTapJoyAdsEnabled) {
			mPlacementOrNull.requestContent();
		}
		
	}

	@Override
	public void onConnectFailure() {
		Log.e(TAG, "onConnectFailure ");
		AdModule.adFailedToLoadStatic(this);
	}

	@Override
	public void onConnectSuccess() {
		if (mPlacementGameStartOrNull != null && mTapJoyAdsEnabled) {
			Log.e(TAG, "onConnectSuccess LOADING AD");
			mPlacementOrNull  = mPlacementGameStartOrNull;
			mPlacementOrNull.requestContent();
		}
	}

	@Override
	public void onContentReady(TJPlacement placement) {
		Log.e(TAG, "onContentReady");		
		// All four must hold: a show is pending, neither the global nor the local cancel flag is
		// set, and ads are enabled; the pending flag is then cleared so one request shows one ad.
		if (mTriedToShowAdButFailed && !AdModule.mFullscreenAdCanceled && !mAdCanceled && mTapJoyAdsEnabled) {
			placement.showContent();
			mTriedToShowAdButFailed = false;
		}
	}

	@Override
	public void onContentShow(TJPlacement placement) {
		Log.e(TAG, "onContentShow");		
		AdModule.onAdDisplayed();
	}

	@Override
	public void onPurchaseRequest(TJPlacement placement, TJActionRequest request,
			String productId) {
		
	}

	@Override
	public void onRequestFailure(TJPlacement placement, TJError error) {
		// Any placement request failure is reported the same way as a connection failure.
		AdModule.adFailedToLoadStatic(this);		
	}

	@Override
	public void onRequestSuccess(TJPlacement placement) {
		
	}

	@Override
	public void onRewardRequest(TJPlacement placement, TJActionRequest request,
			String itemId, int quantity) {
		
	}

	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume(Activity startedActivity) {
		
	}
	
    public void onResumeTapJoy() {
		if (TAPJOY_SDK_KEY_FORTHISPROJECT != null) {
			Tapjoy.onActivityStart(Common.mBaseActivity);
		}
    }
    
    public void onPauseTapJoy() {
    }

}
