package com.app.pokktsdk.delegates;

import android.app.Activity;

/**
 * The app's offer-wall listener, named by the manifest meta-data "offerwallDelegate".
 */
public interface OfferwallCampaignDelegate {

    void onOfferwallClosed(Activity activity);
}
