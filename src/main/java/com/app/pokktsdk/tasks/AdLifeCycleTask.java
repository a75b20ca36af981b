/*
 * Sends tracking data to a server in the background and reports whether a non-empty response came
 * back. doInBackground prepares the shared PokktPackage, turns it into a request string, puts the
 * stored access key in front and POSTs the result. BaseAsyncTask.onPostExecute then passes the
 * returned TaskResult to the callback's success or failure method.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.PokktPackage;
import com.app.pokktsdk.enums.RequestMethodType;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.PokktStorage;
import com.app.pokktsdk.util.PokktUtils;

public class AdLifeCycleTask extends BaseAsyncTask<Void>
{
    public AdLifeCycleTask(final Context context, final PokktConfig pokktConfig, final TaskCallback taskCallback)
    {
        super(context, pokktConfig, taskCallback);
        Logger.e("inside AdLifeCycleTask constructor");
    }

    @Override
    public TaskResult doInBackground(final Void... params)
    {
        Logger.e("inside AdLifeCycleTask doInBackground");

        String response = null;

        try
        {
            // The package is prepared with the flag false before it is turned into a request
            // string on the next line.
            PokktPackage.getPokktPackage().prepare(context, pokktConfig, false);

            String request = PokktPackage.getPokktPackage().getAsRequestString(pokktConfig);
            final String apiKey = "key=" + PokktStorage.getStore(context).getAccessKey();

            // The key parameter goes first, so the logged copy can cut it out using
            // apiKey.length() and show only the remaining parameters.
            request = apiKey + request;
            // the access key is masked in the log output
            Logger.d("AdLifeCycleTask request: https://vdo.sdkhost.example/index.php/api/userTracker/track?key=***"
                    + request.substring(apiKey.length()));
            // The parameters travel in the POST body. An exception here or in any step above
            // leaves response null, and that null is handled as a failure below.
            response = HttpUtils.reqPostORPut("https://vdo.sdkhost.example/index.php/api/userTracker/track?", request,
                    RequestMethodType.POST);
            Logger.d("AdLifeCycleTask response: " + response);
        }
        catch (Exception e)
        {
            Logger.printStackTrace(e);
        }

        // A null or empty response becomes a failure. A success carries the raw response as the
        // only element of the results array.
        if (PokktUtils.hasValue(response))
        {
            return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[] { response });
        }
        else
        {
            Logger.e("Failed to send AdLifeCycleTask data");
            return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[] { response });
        }
    }
}
