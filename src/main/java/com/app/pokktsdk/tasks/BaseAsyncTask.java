package com.app.pokktsdk.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.TaskResult;

/**
 *
 *
 * @param <T> Params, the type of the parameters sent to the task upon execution.
 */
public abstract class BaseAsyncTask <T> extends AsyncTask <T, Integer, TaskResult>
{
    protected TaskCallback taskCallback;
    protected Context context;
    protected PokktConfig pokktConfig;

    public BaseAsyncTask(final Context context, final PokktConfig pokktConfig, final TaskCallback taskCallback)
    {
        this.context = context;
        this.pokktConfig = pokktConfig;
        this.taskCallback = taskCallback;
    }

    @Override
    protected abstract TaskResult doInBackground(final T... params);

    @Override
    protected void onPreExecute()
    {
        // Derived classes can override this function to perform tasks before doInBackground()
    }

    @Override
    protected void onProgressUpdate(final Integer... values)
    {
        // Derived classes can override this function to update progress
    }

    @Override
    //CHECKSTYLE.OFF: FinalParameters - Not changing type of parameter
    protected final void onPostExecute(final TaskResult taskResult)
    //CHECKSTYLE.ON
    {
        if (taskCallback != null && taskResult != null)
        {
            switch (taskResult.getTaskResultType())
            {
                case TASK_RESULT_SUCCESS:
                {
                    taskCallback.success(context, pokktConfig, taskResult.getResults());
                    break;
                }
                case TASK_RESULT_FAILURE:
                {
                    taskCallback.failure(context, pokktConfig, taskResult.getResults());
                    break;
                }
                default:
                    break;
            }
        }
    }
}
