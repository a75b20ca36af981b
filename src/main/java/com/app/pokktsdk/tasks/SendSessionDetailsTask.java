/*
 * Uploads one session's data by POST. The body holds the access key, the shared package parameters
 * and the session serialized to JSON under stat. Only on a non-empty reply is that session removed
 * through SessionManager. Any exception leaves the result null, so the failure path runs and the
 * session is kept.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.PokktPackage;
import com.app.pokktsdk.enums.RequestMethodType;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.session.SessionData;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.PokktStorage;
import com.app.pokktsdk.util.PokktUtils;

import org.json.JSONObject;

public class SendSessionDetailsTask extends BaseAsyncTask<SessionData> {

    public SendSessionDetailsTask(Context p_context, PokktConfig p_config, TaskCallback p_callback) {
        super(p_context, p_config, p_callback);
        Logger.e("inside SendSessionDetailsTask constructor");
    }

    @Override
    public TaskResult doInBackground(SessionData... p_datas) {
        Logger.e("inside SendSessionDetailsTask doInBackground");
        String l_result = null;
        try {

            PokktPackage.getPokktPackage().prepare(context, pokktConfig, false);

            String l_pokktPackage = PokktPackage.getPokktPackage().getAsRequestString(pokktConfig);
            // Only the first session passed is sent; any further arguments are ignored.
            JSONObject l_json = SessionManager.getSessionDataJSON(p_datas[0]);
            // toString(4) pretty-prints with a four-space indent for the log only; the request
            // body uses the compact toString.
            Logger.d("sending single session data: " + l_json.toString(4));

            String l_dataString = "key=" + PokktStorage.getStore(context).getAccessKey() + l_pokktPackage + "&stat=" + l_json.toString();
            l_result = HttpUtils.reqPostORPut("https://vdo.adnetwork.example/index.php/api/sessionTracker/track", l_dataString, RequestMethodType.POST);
            Logger.d("send session data with id: " + p_datas[0].getSessionId() + ", result: " + l_result);
        } catch (Exception l_e) {
            Logger.printStackTrace(l_e);
        }
        if (PokktUtils.hasValue(l_result)) {
            // The session is removed only after the server has returned a non-empty reply.
            SessionManager.removeSessionData(context, p_datas[0]);
            return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{l_result});
        } else {
            Logger.e("Failed to send session data");
            return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{l_result});
        }
    }
}
