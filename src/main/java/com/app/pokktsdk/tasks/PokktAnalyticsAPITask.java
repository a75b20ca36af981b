/*
 * Asks the ad server's userInfo endpoint, with the package's request parameters and res_type=json,
 * how many campaigns are available, and counts them with Parser.getCampaignAvailableCount. The
 * count is returned as the single string of a success result. An empty reply or any exception
 * gives a failure result whose string is "0", so a caller can read a count from either result. The
 * String arguments passed to the task are not read.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.PokktPackage;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.Parser;
import com.app.pokktsdk.util.PokktUtils;

public class PokktAnalyticsAPITask extends BaseAsyncTask<String> {

	public PokktAnalyticsAPITask(Context context, PokktConfig pokktConfig,
			TaskCallback callBack) {
		super(context, pokktConfig, callBack);
	}

	@Override
	protected TaskResult doInBackground(String... params) {
		TaskResult result = null;
		try {
			int campaignCount = 0;
			// prepare is called with true here, unlike the video and network requests, before its
			// parameters are appended to the URL.
			PokktPackage.getPokktPackage().prepare(context, pokktConfig, true);

			StringBuilder callCampaignUrl = new StringBuilder(
					"https://www.adserver.example/mobile/userInfo?");
			callCampaignUrl.append(PokktPackage.getPokktPackage()
					.getAsRequestString(pokktConfig));

			callCampaignUrl.append("&res_type=json");

			Logger.e("Offerwall checkCampaignAvailable callCampaignUrl is "
					+ callCampaignUrl);
			String reponse = HttpUtils.reqGet(callCampaignUrl.toString());
			Logger.e("Offerwall checkCampaignAvailable callCampaignUrl reponse is "
					+ reponse);

			// The response is parsed only when it has a value; otherwise the count defaults to
			// "0".
			if (PokktUtils.hasValue(reponse)) {
				campaignCount = Parser.getCampaignAvailableCount(reponse,
						context);
				Logger.e("Offerwall checkCampaignAvailable callCampaignUrl campaignCount is "
						+ campaignCount);
				Logger.e("Offerwall checkCampaignAvailable callCampaignUrl offer wall listener called !!");

				result = new TaskResult(TaskResultType.TASK_RESULT_SUCCESS,
						new String[] { Integer.toString(campaignCount) });
			} else
				result = new TaskResult(TaskResultType.TASK_RESULT_FAILURE,
						new String[] { Integer.toString(0) });
		} catch (Exception e) {
			// Any exception, from building the URL through parsing, is logged and reported as zero
			// campaigns.
			Logger.printStackTrace(e);
			result = new TaskResult(TaskResultType.TASK_RESULT_FAILURE,
					new String[] { Integer.toString(0) });
		}
		return result;
	}
}
