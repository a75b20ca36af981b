/*
 * Requests the video campaign list for one network and has Parser.parseVideoListResponse handle
 * the reply. The request URL lists the offer ids stored in tbl_offer, a Wi-Fi resolution flag, a
 * preroll flag taken from PokktUtils.isVideoInfoInCache, the screen name, package parameters and
 * the network id. The task succeeds only if PokktUtils.currentVideoCampaign is non-null after
 * parsing. A missing access key or bundle name, an empty reply or any exception ends in a failure
 * result with a message.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;

import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.PokktPackage;
import com.app.pokktsdk.enums.ErrorCode;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.Network;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.DataBase;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.Parser;
import com.app.pokktsdk.util.PokktConstants;
import com.app.pokktsdk.util.PokktStorage;
import com.app.pokktsdk.util.PokktUtils;

/***
 * Gets Video Campaign Information from Server
 */
public class GetVideoListTask extends BaseAsyncTask<Network> {
	public GetVideoListTask(Context context, PokktConfig pokktConfig,
			TaskCallback callBack) {
		super(context, pokktConfig, callBack);
		Logger.e("inside constructor of GetVideoListTask");

	}

	/***
	 * Builds the video list request URL, including the offer ids stored locally
	 * 
	 * @param context
	 * @param pokktConfig
	 * @param preRoll
	 * @param networkId
	 * @return the request URL
	 * @throws PokktException
	 */
	private String createGetVideoRequestUrl(Context context,
			PokktConfig pokktConfig, boolean preRoll, String networkId)
			throws PokktException {

		// resolution is 1 on Wi-Fi and 0 otherwise, as in FetchNetworksTask.
		int resolution = AndroidDeviceInfo.getNetworkClass(context)
				.equalsIgnoreCase("Wifi") ? 1 : 0;

		int prerollInt = preRoll ? 1 : 0;
		StringBuilder offerBuilder = new StringBuilder();

		DataBase dbAdapter = new DataBase(context);
		Cursor cursor = null;
		try {
			dbAdapter.open();

			// Reads the stored offers from tbl_offer, passing "use_date" to the query.
			cursor = dbAdapter.query("tbl_offer", 1, null, "use_date");

			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				// Joins the ids with commas; for example ids 12 and 15 give "12,15," and the
				// trailing comma is then removed, giving "12,15".
				do {
					offerBuilder.append(cursor
							.getString(cursor
									.getColumnIndex("offer_id")));
					offerBuilder.append(",");
				} while (cursor.moveToNext());

				offerBuilder.deleteCharAt(offerBuilder.length() - 1);
			}

		} catch (SQLException e) {
			// Database errors are only logged. The request still goes out with the ids collected
			// so far, or with "0".
			Logger.printStackTrace(e);
			Logger.e(ErrorCode.ERROR_DATABASE_OPEN.getErrorDescription());
		} catch (Exception e) {
			Logger.printStackTrace(e);
		} finally {
			if (cursor != null)
				cursor.close();
			dbAdapter.close();
		}

		String offerString = offerBuilder.toString();
		// With no stored offers the server receives offerids=0.
		if (!PokktUtils.hasValue(offerString))
			offerString = "0";

		String screenName = pokktConfig.getScreenName();
		if (!PokktUtils.hasValue(screenName))
			screenName = "PokktManager";

		StringBuilder requestString = new StringBuilder(PokktConstants.URL_REST_VIDEO_REQUEST);

		HttpUtils.appendRequestParam(requestString, "key=", PokktStorage
				.getStore(context).getAccessKey());
		HttpUtils.appendRequestParam(requestString, "&resolution=",
				Integer.toString(resolution));
		HttpUtils.appendRequestParam(requestString, "&preroll=",
				Integer.toString(prerollInt));
		HttpUtils.appendRequestParam(requestString, "&screen=", screenName);
		HttpUtils.appendRequestParam(requestString, "&offerids=", offerString);

		// The package parameters must be prepared before they are appended, and network_id follows
		// them at the end of the URL.
		PokktPackage.getPokktPackage().prepare(context, pokktConfig, false);

		requestString.append(PokktPackage.getPokktPackage().getAsRequestString(
				pokktConfig));

		HttpUtils.appendRequestParam(requestString, "&network_id=", networkId);

		return requestString.toString();
	}

	@Override
	protected TaskResult doInBackground(Network... params) {
		TaskResult result = null;
		try {
			// Trimming a null access key or bundle name throws, which the catch turns into a
			// failure result with the exception's message.
			if (!PokktUtils.hasValue(PokktStorage.getStore(context)
					.getAccessKey().trim())
					|| !PokktUtils.hasValue(PokktPackage.getPokktPackage()
							.appBundleName.trim())) {
				result = new TaskResult(
						TaskResultType.TASK_RESULT_FAILURE,
						new String[] { "User not registered or unknown application!" });
			} else {

				// Only the first network is used; the request is for that network's id.
				Network network = params[0];

				String requestUrl = createGetVideoRequestUrl(context,
						pokktConfig, PokktUtils.isVideoInfoInCache(),
						network.getNetworkId());

				Logger.e("GetVideoListTask request with Url :: " + requestUrl);
				String results = HttpUtils.reqGet(requestUrl);

				Logger.e("GetVideoListTask onPostExecute results :: " + results);

				if (PokktUtils.hasValue(results)) {
					Logger.e("before parseVideoListResponse in onPostExecute of GetVideoListTask :: ");
					Parser.parseVideoListResponse(results, context, network);

					// Success depends on whether parsing left a current video campaign set, not
					// just on the reply being non-empty.
					if (PokktUtils.currentVideoCampaign == null) {
						result = new TaskResult(
								TaskResultType.TASK_RESULT_FAILURE,
								new String[] { "No Videos Available !!" });
					} else
						result = new TaskResult(
								TaskResultType.TASK_RESULT_SUCCESS,
								null);
				} else {
					result = new TaskResult(
							TaskResultType.TASK_RESULT_FAILURE,
							new String[] { "Got no response from server" });
				}
			}
		} catch (Exception e) {
			// The exception message becomes the failure text, and it may be null.
			result = new TaskResult(
					TaskResultType.TASK_RESULT_FAILURE,
					new String[] { e.getMessage() });
		}

		return result;
	}
}
