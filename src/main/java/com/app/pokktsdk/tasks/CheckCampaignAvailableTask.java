/*
 * Asks the server how many campaigns are available and returns that number as a string. The shared
 * package is prepared with the flag true and turned into query parameters on a GET URL.
 * Parser.getCampaignAvailableCount then turns the response body into an int. Every failure result
 * carries "0", so the callback always receives a count it can parse.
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

/**
 * The String params given to execute are not read. All input comes from the context and the config
 * held by the base class.
 */
public class CheckCampaignAvailableTask extends BaseAsyncTask<String>
{
    public CheckCampaignAvailableTask(final Context context, final PokktConfig pokktConfig, final TaskCallback taskCallback)
    {
        super(context, pokktConfig, taskCallback);
    }

    @Override
    protected TaskResult doInBackground(final String... params)
    {
        try
        {
            PokktPackage.getPokktPackage().prepare(context, pokktConfig, true);

            final StringBuilder callCampaignUrl = new StringBuilder("https://www.sdkhost.example/mobile/userInfo?");
            final String request = PokktPackage.getPokktPackage().getAsRequestString(pokktConfig);
            callCampaignUrl.append(request);
            // The response-type parameter is added after the package parameters. The body is read
            // as JSON by the parser.
            callCampaignUrl.append("&res_type=json");

            Logger.e("Offerwall checkCampaignAvailable callCampaignUrl is " + callCampaignUrl);
            final String getCampaignReq = HttpUtils.reqGet(callCampaignUrl.toString());
            Logger.e("Offerwall checkCampaignAvailable callCampaignUrl reponse is " + getCampaignReq);

            // Only a non-empty body is parsed. A null or empty one gives a failure with the count
            // "0".
            if (PokktUtils.hasValue(getCampaignReq))
            {
                final int campaignCount = Parser.getCampaignAvailableCount(getCampaignReq, context);
                Logger.e("Offerwall checkCampaignAvailable callCampaignUrl campaignCount is " + campaignCount);
                Logger.e("Offerwall checkCampaignAvailable callCampaignUrl offer wall listener called !!");
                // A parsed count of 3, for example, arrives at the callback as results[0] == "3".
                return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[] { Integer.toString(campaignCount)});
            }
            else
            {
                return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[] { Integer.toString(0)});
            }
        }
        catch (final Exception e)
        {
            // An exception from preparing, the network call or parsing gives the same failure,
            // with "0", as an empty response.
            Logger.printStackTrace(e);
            return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[] { Integer.toString(0)});
        }
    }
}
