/*
 * Receives Pokkt video callbacks and logs each one as an analytics event under "ads"/"pokkt".
 * Download results are forwarded to PokktKaniPart only when its last created instance is
 * AdModule's active part. Display and close are reported directly to AdModule.
 */
package com.talmezo.common.ads;

import com.app.pokktsdk.delegates.VideoCampaignDelegate;
import com.app.pokktsdk.model.VideoResponse;
import com.talmezo.common.AdModule;
import com.talmezo.common.KaniAnalytics;

public class PokktVideoDelegate implements VideoCampaignDelegate{

		@Override
		public void onDownloadFailed(String error) {
			// The identity check keeps an instance that is no longer active from reacting; the
			// analytics event is sent either way.
			if (PokktKaniPart.mLastCreatedPokkt != null && PokktKaniPart.mLastCreatedPokkt == AdModule.getActiveKaniPart()) {
				PokktKaniPart.mLastCreatedPokkt.onDownloadFailed(error);
			}
			KaniAnalytics.sendGoogleAnalyticsEventNew("ads", "pokkt", "ad-downl-failed", 1);				
		}
		
		@Override
		public void onDownloadCompleted(float coins) {
			if (PokktKaniPart.mLastCreatedPokkt != null && PokktKaniPart.mLastCreatedPokkt == AdModule.getActiveKaniPart()) {
				PokktKaniPart.mLastCreatedPokkt.onDownloadCompleted(coins);
			}
			KaniAnalytics.sendGoogleAnalyticsEventNew("ads", "pokkt", "ad-downloaded", 1);		
		}
		
		@Override
		public void onVideoSkipped() {
			KaniAnalytics.sendGoogleAnalyticsEventNew("ads", "pokkt", "ad-skipped", 1);		
		}
		
		@Override
		public void onVideoCompleted() {
			KaniAnalytics.sendGoogleAnalyticsEventNew("ads", "pokkt", "ad-completed", 1);		
		}
		
		@Override
		public void onVideoDisplayed() {
			AdModule.onAdDisplayed();
			KaniAnalytics.sendGoogleAnalyticsEventNew("ads", "pokkt", "ad-displayed", 1);
		}
		
		@Override
		public void onVideoGratified(VideoResponse rewards) {
			
		}
		
		/**
		 * A back-button close is counted as a separate event, and AdModule is told the ad closed
		 * in both cases.
		 */
		@Override
		public void onVideoClosed(boolean backPressed) {
			if (backPressed) {
				KaniAnalytics.sendGoogleAnalyticsEventNew("ads", "pokkt", "ad-skipped-backbutton", 1);						
			}
			AdModule.onAdClosed();
		}

}
