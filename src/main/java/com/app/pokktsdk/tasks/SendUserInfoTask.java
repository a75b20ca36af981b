/*
 * Posts a caller-built body to a caller-given URL and turns the reply into a result: a non-empty
 * body is success carrying that body, otherwise failure with a fixed message.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.enums.RequestMethodType;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.PokktUtils;

/**
 * Async Task to send user information to server<br/>
 * <b>PROVIDES:</b> TaskResultType.TASK_RESULT_SUCCESS<br/>
 * TaskResultType.TASK_RESULT_FAILURE
 */
public class SendUserInfoTask extends BaseAsyncTask<String> {

    /**
     * Constructor
     */
    public SendUserInfoTask(Context p_context, PokktConfig p_config, TaskCallback p_callback) {
        super(p_context, p_config, p_callback);
    }

    @Override
    protected TaskResult doInBackground(String... params) {
        // params[0] is the request URL, params[1] the POST body
        String l_respJsonStr = null;
        try {

            // The log joins the URL and body with '?' only for reading; the request itself sends
            // the body by POST. With fewer than two arguments, the index error is caught below and
            // the task returns failure.
            Logger.d("Calling SendUserInfoTask request: " + params[0] + "?" + params[1]);

            l_respJsonStr = HttpUtils.reqPostORPut(params[0], params[1], RequestMethodType.POST);
            Logger.d("SendUserInfoTask response: " + l_respJsonStr);
        } catch (Exception l_e) {
            Logger.printStackTrace(l_e);
        }

        // An exception leaves l_respJsonStr null, which lands in the failure branch.
        if (PokktUtils.hasValue(l_respJsonStr)) {
            return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{l_respJsonStr});
        } else {
            return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"SendUserInfo response is empty:"});
        }
    }
}
