/*
 * Sends one in-app purchase record to the tracking server as a GET request. doInBackground refuses
 * to run without a stored access key, then stores the purchase in a field. notifyServerString
 * reads that field to build a query of product id, price, currency, title, description, purchase
 * data, signature and store, followed by the shared package parameters. A non-empty response is
 * success; an empty one or any exception is failure.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.PokktPackage;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.InAppPurchaseDetail;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.PokktStorage;
import com.app.pokktsdk.util.PokktUtils;

/**
 * Async Task to send in-app purchase details to server<br/>
 * <b>PROVIDES:</b> TaskResultType.TASK_RESULT_SUCCESS<br/>
 * TaskResultType.TASK_RESULT_FAILURE
 */
public class SendIAPDetailsTask extends BaseAsyncTask<InAppPurchaseDetail> {

    /**
     * Assigned in doInBackground just before notifyServerString is called, which reads it.
     */
    private InAppPurchaseDetail purchaseDetail;

    /**
     * Constructor
     */
    public SendIAPDetailsTask(Context p_context, PokktConfig p_config, TaskCallback p_callback) {
        super(p_context, p_config, p_callback);
    }

    /**
     * Collect parameters for TrackServer
     */
    private String notifyServerString() throws PokktException {

        try {

            StringBuilder requestString = new StringBuilder();

            // This query string opens with its own '?', so the URL built in doInBackground is
            // followed directly by this string.
            HttpUtils.appendRequestParam(requestString, "?key=", PokktStorage.getStore(context).getAccessKey());

            HttpUtils.appendRequestParamNotEmpty(requestString, "&productId=", purchaseDetail.getProductId());
            // The price is an int and is sent as its decimal string, for example 199 becomes
            // "199".
            HttpUtils.appendRequestParamNotEmpty(requestString, "&productPrice=", Integer.toString(purchaseDetail.getPrice()));
            HttpUtils.appendRequestParamNotEmpty(requestString, "&currencyCode=", purchaseDetail.getCurrencyCode());
            HttpUtils.appendRequestParamNotEmpty(requestString, "&productTitle=", purchaseDetail.getTitle());
            HttpUtils.appendRequestParamNotEmpty(requestString, "&productDesc=", purchaseDetail.getDescription());
            HttpUtils.appendRequestParamNotEmpty(requestString, "&productData=", purchaseDetail.getPurchaseData());
            HttpUtils.appendRequestParamNotEmpty(requestString, "&productSignature=", purchaseDetail.getPurchaseSignature());
            // getPurchaseStore must not be null; a null here becomes the PokktException below and
            // the task fails.
            HttpUtils.appendRequestParamNotEmpty(requestString, "&productStore=", Integer.toString(purchaseDetail.getPurchaseStore().getValue()));

            PokktPackage.getPokktPackage().prepare(context, pokktConfig, false);

            requestString.append(PokktPackage.getPokktPackage().getAsRequestString(pokktConfig));

            return requestString.toString();

        } catch (Exception e) {
            Logger.printStackTrace(e);
            throw new PokktException("Invalid data in Request !");
        }
    }

    @Override
    protected TaskResult doInBackground(InAppPurchaseDetail... params) {
        String l_accessKey = PokktStorage.getStore(context).getAccessKey();
        // Without a stored access key, no request is made and failure is returned at once.
        // purchaseDetail is then left unset.
        if (!PokktUtils.hasValue(l_accessKey)) {
            return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"IAP tracker: User not registered !"});
        }

        purchaseDetail = params[0];
        try {

            String requestURL = "https://vdo.adnetwork.example/api/iapTracker/track" + notifyServerString();

            Logger.i("Calling SendIAPDetailsTask request with url " + requestURL);

            String respJsonStr = HttpUtils.reqGet(requestURL);

            Logger.i("SendIAPDetailsTask response :" + respJsonStr);

            // Only an empty or missing body counts as failure here; an exception also falls
            // through to the failure result below.
            if (PokktUtils.hasValue(respJsonStr)) {
                return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{respJsonStr});
            }

        } catch (Exception l_e) {
            Logger.printStackTrace(l_e);
        }
        return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"response is empty:: "});
    }
}
