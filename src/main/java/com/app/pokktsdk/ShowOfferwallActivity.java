/*
 * Activity hosting the offer wall. It takes a PokktConfig from its intent, and on each resume
 * either closes itself, when a stored pre-close flag is set and this is not the first launch, or
 * prepares PokktPackage and shows a GetCoinScreen. The back key first steps back through the
 * screen's web view history, then notifies the offerwall delegate, sends a close analytics event
 * and finishes. Config fields and the log setting are saved to the instance-state bundle and
 * written back onto the intent's config when the activity is recreated.
 */
package com.app.pokktsdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.Window;

import com.app.pokktsdk.delegates.DelegateFactory;
import com.app.pokktsdk.enums.PokktIntegrationType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.PokktStorage;
import com.app.pokktsdk.util.PokktUtils;

/**
 * 	This Activity class is used to show Offer wall to show all the available 
 * 	coin sources and the details of the coin required to obtain the coins.
 */
public class ShowOfferwallActivity extends Activity {

	/** The pokkt config. */
	PokktConfig pokktConfig;

	/** Determines if it is first time launched or not. */
	boolean firstTimeLaunch = false;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getSerializableExtra returns null when the intent carries no "pokktConfig" extra.
		pokktConfig = (PokktConfig) getIntent().getSerializableExtra(
				"pokktConfig");
		// Removes the title bar; this has to happen before content is added, which onCreate does
		// not do.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Lets the options menu be shown without adding any items.
		return true;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onDestroy()
	 */
	protected void onDestroy() {
		super.onDestroy();
		// Drops the screen reference so its web view is not held after the activity is gone.
		_offerWallScreen = null;
	}

	/** The _offer wall screen. */
	private GetCoinScreen _offerWallScreen;

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onKeyUp(int, android.view.KeyEvent)
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (_offerWallScreen != null) {
				// Back steps through web view history first; returning true consumes the key so
				// the activity stays open.
				if (_offerWallScreen.adview != null
						&& _offerWallScreen.adview.canGoBack()) {
					_offerWallScreen.adview.goBack();
					return true;
				} else {
					_offerWallScreen = null;
				}
			}

			// The delegate can be null, in which case only the analytics event is sent.
			if (DelegateFactory.getOfferwallDelegate(getApplicationContext()) != null) {
				DelegateFactory
						.getOfferwallDelegate(getApplicationContext())
						.onOfferwallClosed(this);
			}

			PokktUtils.sendAnalyticsEvent(this, pokktConfig,
					"OfferwallActivity Closed", null);
			
			finish();
		}
		// Runs even after finish(), so the superclass still sees the key.
		return super.onKeyUp(keyCode, event);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onRestoreInstanceState(android.os.Bundle)
	 */
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState.containsKey("security_key")) {
			pokktConfig.setSecurityKey(savedInstanceState
					.getString("security_key"));
		}
		if (savedInstanceState.containsKey("application_id")) {
			pokktConfig.setApplicationId(savedInstanceState
					.getString("application_id"));
		}
		if (savedInstanceState.containsKey("integration_type")) {
			pokktConfig.setIntegrationType(PokktIntegrationType
					.tryParse(savedInstanceState.getInt("integration_type")));
		}
		if (savedInstanceState.containsKey("auto_cache_video")) {
			pokktConfig.setAutoCacheVideo(savedInstanceState
					.getBoolean("auto_cache_video"));
		}
		if (savedInstanceState.containsKey("debug_on")) {
			Logger.setShouldLog(this,
					savedInstanceState.getBoolean("debug_on"));
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onResume()
	 */
	protected void onResume() {

		// The extra is removed after it is read, so only the first resume of this intent counts as
		// the first launch.
		firstTimeLaunch = getIntent().getBooleanExtra("firstTimeLaunch", false);

		if (firstTimeLaunch) {
			getIntent().removeExtra("firstTimeLaunch");
		}

		super.onResume();
		// Close path: taken on a later resume when storage holds the pre-close flag.
		if (!firstTimeLaunch
				&& PokktStorage.getStore(this).getPreCloseOnSuccessFlag()) {
			if (DelegateFactory.getOfferwallDelegate(getApplicationContext()) != null) {
				DelegateFactory
						.getOfferwallDelegate(getApplicationContext())
						.onOfferwallClosed(this);
			}
			// Reset so the stored flag closes the wall only once.
			PokktStorage.getStore(this).setPreCloseOnSuccessFlag(false);
			PokktUtils.sendAnalyticsEvent(this, pokktConfig,
					"OfferwallActivity Closed", null);
			
			finish();

		} else {

			AppInstallBroadcastReceiver.printAllDbRecords(this);

			try {
				// prepare must succeed before the screen is shown; a PokktException skips
				// callCampaignList and leaves the activity open.
				PokktPackage.getPokktPackage().prepare(
						getApplicationContext(), pokktConfig, true);
				callCampaignList();
			} catch (PokktException e) {
				Logger.printStackTrace("PokktManager onResume() :: ", e);
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * android.app.Activity#onSaveInstanceState(android.os.Bundle)
	 */
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// These keys must match those read in onRestoreInstanceState.
		outState.putString("security_key", pokktConfig.getSecurityKey());
		outState.putString("application_id", pokktConfig.getApplicationId());
		// The integration type is stored as its int value and turned back into the enum by
		// tryParse on restore.
		outState.putInt("integration_type", pokktConfig.getIntegrationType()
				.getValue());
		outState.putBoolean("auto_cache_video", pokktConfig.isAutoCacheVideo());
		// The global log setting is saved so that restoring can reapply it through
		// Logger.setShouldLog.
		outState.putBoolean("debug_on", Logger.getShouldLog());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Activity#onStop()
	 */
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Call campaign list.
	 */
	private void callCampaignList() {
		// A new screen is created on every resume that is not closing, replacing any earlier
		// reference.
		_offerWallScreen = new GetCoinScreen(this, PokktPackage
				.getPokktPackage());
		try {
			_offerWallScreen.show(pokktConfig);
		} catch (PokktException e) {
			Logger.printStackTrace(e);
			finish();
		}
	}

}
