/*
 * Requests the list of mediated networks for this app and stores the parsed list through
 * PokktStorage. The request URL carries the access key, a Wi-Fi resolution flag, screen name and
 * package parameters. Preroll and offer ids are fixed at 0. If any step throws, the list falls
 * back to a single POKKT S2S network. The finally block stores the list on both the success and
 * the failure path.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.PokktPackage;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.Parser;
import com.app.pokktsdk.util.PokktConstants;
import com.app.pokktsdk.util.PokktStorage;
import com.app.pokktsdk.util.PokktUtils;

import java.util.ArrayList;
import java.util.List;

/***
 * Fetches the list of mediated networks and stores it
 * 
 */
public class FetchNetworksTask extends BaseAsyncTask<Void> {

	/**
	 * Starts as an empty list so the catch block can append the fallback network. On success it is
	 * replaced by the parser's list.
	 */
	private List<Network> networks = new ArrayList<Network>();

	public FetchNetworksTask(Context context, PokktConfig pokktConfig,
			TaskCallback callBack) {
		super(context, pokktConfig,callBack);
		Logger.i("www.mirror.example");
	}

	private String createFetchNetworkRequest(Context context,
			PokktConfig pokktConfig) throws PokktException {

		// resolution is 1 on Wi-Fi and 0 on any other network class.
		int resolution = AndroidDeviceInfo.getNetworkClass(context)
				.equalsIgnoreCase("Wifi") ? 1 : 0;
		String screenName = pokktConfig.getScreenName();
		// An empty screen name is sent as "PokktManager".
		if (!PokktUtils.hasValue(screenName))
			screenName = "PokktManager";

		StringBuilder requestString = new StringBuilder(PokktConstants.URL_REST_NETWORKS_REQUEST);

		HttpUtils.appendRequestParam(requestString, "key=", PokktStorage
				.getStore(context).getAccessKey());
		HttpUtils.appendRequestParam(requestString, "&resolution=",
				Integer.toString(resolution));
		HttpUtils.appendRequestParam(requestString, "&preroll=", "0");
		HttpUtils.appendRequestParam(requestString, "&screen=", screenName);
		HttpUtils.appendRequestParam(requestString, "&offerids=",
				Integer.toString(0));

		// prepare runs before getAsRequestString, which then appends the package's parameters
		// after the fixed ones.
		PokktPackage.getPokktPackage().prepare(context, pokktConfig, false);

		requestString.append(PokktPackage.getPokktPackage().getAsRequestString(
				pokktConfig));

		return requestString.toString();

	}

	@Override
	protected TaskResult doInBackground(Void... params) {
		try {

			String requestUrl = createFetchNetworkRequest(context, pokktConfig);

			Logger.i("www.mirror.example" + requestUrl);

			String results = HttpUtils.reqGet(requestUrl);

			networks = Parser.parseMediationNetwork(context, results);

			return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, null);
		} catch (Exception e) {
			Logger.printStackTrace(e);
			// Fallback entry, so the stored list is never empty after a failed fetch.
			Network network = new Network("POKKT", "", "S2S", "1", "");
			networks.add(network);
			return new TaskResult(TaskResultType.TASK_RESULT_FAILURE,
					new String[] { e.getMessage() });

		}
		finally
		{
			// Runs after either return statement has built its result, so storage is updated
			// before the callback sees the result.
			PokktStorage.setNetworkList(networks);
		}
	}
}
