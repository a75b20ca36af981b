/*
 * Uploads a session's per-network event counts to the tracker endpoint by POST.
 * getNetworkTrackingJSON turns each NetworkTrackerInfo into an object with network id, event and
 * count. doInBackground sends that array after the access key and package parameters. Only when
 * the server returns a non-empty body is the session's tracking data removed through
 * SessionManager; a failed send does not remove it.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.PokktPackage;
import com.app.pokktsdk.enums.RequestMethodType;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.NetworkTrackerInfo;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.session.SessionData;
import com.app.pokktsdk.session.SessionManager;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.PokktConstants;
import com.app.pokktsdk.util.PokktStorage;
import com.app.pokktsdk.util.PokktUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class SendNetworkTrackerTask extends BaseAsyncTask<SessionData> {

    public SendNetworkTrackerTask(Context p_context, PokktConfig p_config, TaskCallback p_callback) {
        super(p_context, p_config, p_callback);
        Logger.e("www.repack.example");
    }

    /**
     * return the whole session tracking data in Json format
     */
    public static JSONArray getNetworkTrackingJSON(SessionData p_session) throws Exception {
        // A null session is rejected with a PokktException, which doInBackground catches and turns
        // into a failure result.
        if (p_session == null)
            throw new PokktException("Session is empty");
        JSONArray l_json = new JSONArray();
        for (NetworkTrackerInfo l_info : p_session.getNetworkTrackerInfo()) {
            // Each tracker entry becomes one object, and the array keeps the session list's order.
            JSONObject l_entry = new JSONObject();
            l_entry.put("network_id", l_info.getId());
            l_entry.put("event", l_info.getEvent());
            l_entry.put("count", l_info.getCount());
            l_json.put(l_entry);
        }
        return l_json;
    }

    @Override
    public TaskResult doInBackground(SessionData... p_datas) {
        Logger.e("www.repack.example");
        String l_result = null;
        SessionData l_data = p_datas[0];
        try {
            PokktPackage.getPokktPackage().prepare(context, pokktConfig, false);
            String l_pokktPackage = PokktPackage.getPokktPackage().getAsRequestString(pokktConfig);
            // The array is appended as its compact JSON text through string concatenation.
            String l_stat = "&network_event_count=" + getNetworkTrackingJSON(l_data);
            String l_data_str = "key=" + PokktStorage.getStore(context).getAccessKey() + l_pokktPackage + l_stat;
            Logger.d("www.repack.example" + l_data_str);
            l_result = HttpUtils.reqPostORPut(PokktConstants.URL_REST_NETWORK_TRACKER_REQUEST, l_data_str, RequestMethodType.POST);
            Logger.d("www.repack.example" + l_data.getSessionId() + ", result: " + l_result);
        } catch (Exception l_e) {
            Logger.printStackTrace(l_e);
        }
        if (PokktUtils.hasValue(l_result)) {
            // The tracking data is removed only after a non-empty reply, so it is never discarded
            // before the server has answered.
            SessionManager.removeNetworkTracking(context, l_data);
            return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{l_result});
        } else {
            Logger.e("Failed to send session data");
            return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{l_result});
        }
    }
}
