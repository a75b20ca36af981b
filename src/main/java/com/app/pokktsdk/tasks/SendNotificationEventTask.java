/*
 * Reports a notification event to the tracking server with a GET request. doInBackground stores
 * the event in a field before notifyServerString builds the query. The query identifies the
 * device, signs the request with an MD5 token and ends with the shared package parameters. A
 * non-empty response gives success carrying the body; anything else gives failure.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.PokktPackage;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.NotificationEventInfo;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.HashGeneratorUtils;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.PokktUtils;

/**
 * Async Task to send notification event information to server<br/>
 * <b>PROVIDES:</b> TaskResultType.TASK_RESULT_SUCCESS<br/>
 * TaskResultType.TASK_RESULT_FAILURE
 */
public class SendNotificationEventTask extends BaseAsyncTask<NotificationEventInfo> {

    /**
     * Set in doInBackground before notifyServerString reads it.
     */
    private NotificationEventInfo eventInfo;

    /**
     * Constructor
     */
    public SendNotificationEventTask(Context p_context, PokktConfig p_config, TaskCallback p_callback) {
        super(p_context, p_config, p_callback);
    }

    /**
     * Collect parameters for TrackServer
     */
    private String notifyServerString() throws PokktException {

        try {

            // Prepared first so the package parameters appended at the end are current.
            PokktPackage.getPokktPackage().prepare(context, pokktConfig, false);

            String l_osId = AndroidDeviceInfo.getIMEINo(context);
            // When the IMEI lookup gives null or empty, the Android id is used instead. The same
            // value feeds both the token and os_id, so the two always match.
            if (l_osId == null || l_osId.length() == 0) {
                l_osId = AndroidDeviceInfo.getAndroidId(context);
            }

            // token is the MD5 of device id, timestamp and the security key
            String l_hashKey = l_osId + eventInfo.getNotificationTimestamp() + pokktConfig.getSecurityKey();
            // The three parts are joined with no separator. The server can check the token only by
            // concatenating the same values in the same order.
            String l_md5_token = HashGeneratorUtils.generateMD5(l_hashKey);
            Logger.e("md5_token id " + l_md5_token);

            StringBuilder requestString = new StringBuilder();
            HttpUtils.appendRequestParam(requestString, "appId=", pokktConfig.getApplicationId());
            HttpUtils.appendRequestParam(requestString, "&notification_id=", eventInfo.getNotificationId());
            HttpUtils.appendRequestParam(requestString, "&os_id=", l_osId);
            HttpUtils.appendRequestParam(requestString, "&track_id=", eventInfo.getNotificationUUID());
            // The timestamp sent here is the same one hashed into the token above.
            HttpUtils.appendRequestParam(requestString, "&timestamp=", eventInfo.getNotificationTimestamp());
            HttpUtils.appendRequestParam(requestString, "&token=", l_md5_token);
            // getEventType must not be null; a null is caught and rethrown as a PokktException.
            HttpUtils.appendRequestParamNotEmpty(requestString, "&event=", Integer.toString(eventInfo.getEventType().getValue()));

            requestString.append(PokktPackage.getPokktPackage().getAsRequestString(pokktConfig));

            return requestString.toString();

        } catch (Exception e) {
            Logger.printStackTrace(e);
            throw new PokktException("Invalid data in Request !");
        }
    }

    @Override
    protected TaskResult doInBackground(NotificationEventInfo... params) {
        eventInfo = params[0];
        try {

            String l_requestURL = "https://vdo.adnetwork.example/api/NotificationEventsTracker/track?" + notifyServerString();

            Logger.e("Calling SendNotificationEventTask request with url " + l_requestURL);

            String l_respJsonStr = HttpUtils.reqGet(l_requestURL);

            Logger.e("SendNotificationEventTask response :" + l_respJsonStr);

            if (PokktUtils.hasValue(l_respJsonStr)) {
                return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{l_respJsonStr});
            }

        } catch (Exception l_e) {
            Logger.printStackTrace(l_e);
        }
        return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"notification response is empty:: "});
    }
}
