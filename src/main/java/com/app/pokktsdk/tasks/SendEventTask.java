/*
 * Reports a single event to the tracking server with a GET request. doInBackground stores the
 * passed EventInfo in a field, and notifyServerString then reads that field to build the query:
 * the access key first, then parameters chosen by event type, then the shared package parameters.
 * A non-empty response body gives a success result carrying that body. An empty response or any
 * exception gives a failure result.
 */
package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.PokktPackage;
import com.app.pokktsdk.enums.PokktEvents;
import com.app.pokktsdk.enums.TaskResultType;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.model.EventInfo;
import com.app.pokktsdk.model.TaskResult;
import com.app.pokktsdk.util.HttpUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.PokktStorage;
import com.app.pokktsdk.util.PokktUtils;

/**
 * Async Task to send event information to server<br/>
 * <b>PROVIDES:</b> TaskResultType.TASK_RESULT_SUCCESS<br/>
 * TaskResultType.TASK_RESULT_FAILURE
 */
public class SendEventTask extends BaseAsyncTask<EventInfo> {

    /**
     * Set by doInBackground before notifyServerString is called; notifyServerString reads it and
     * relies on that order.
     */
    private EventInfo eventInfo;

    /**
     * Constructor
     */
    public SendEventTask(Context p_context, PokktConfig p_config, TaskCallback p_callback) {
        super(p_context, p_config, p_callback);
    }

    /**
     * Collect parameters for TrackServer
     */
    private String notifyServerString() throws PokktException {

        try {
            // Stays null when the event has no type. That sends the request down the video-status
            // branch without an event_type parameter.
            PokktEvents eventType = null;
            // Event Type
            if (eventInfo.getEventType() != null) {
                eventType = eventInfo.getEventType();
            }
            StringBuilder requestString = new StringBuilder();
            HttpUtils.appendRequestParam(requestString, "key=", PokktStorage.getStore(context).getAccessKey());
            // App install events send only the key, the event type and the package parameters.
            if (eventType == PokktEvents.APP_INSTALLED_SUCCESS) {
                HttpUtils.appendRequestParamNotEmpty(requestString, "&event_type=", Integer.toString(eventType.getValue()));
            } else {
                // Calendar and survey events send campaign and offer ids. Here getVideoCampaign
                // must not be null, or the resulting exception is rethrown as a PokktException.
                if (eventType == PokktEvents.CALENDAR_EVENT_ADDED || eventType == PokktEvents.SURVEY_SHOWN_EVENT) {
                    HttpUtils.appendRequestParam(requestString, "&campaign_id=", eventInfo.getVideoCampaign().getCampaignId());
                    HttpUtils.appendRequestParam(requestString, "&offer_id=", eventInfo.getVideoCampaign().getOfferId());
                    HttpUtils.appendRequestParamNotEmpty(requestString, "&event_type=", Integer.toString(eventType.getValue()));
                } else {
                    // All remaining events describe video playback. Video status and network must
                    // be non-null, while the campaign block below is optional.
                    HttpUtils.appendRequestParam(requestString, "&status=", Integer.toString(eventInfo.getVideoStatus().getValue()));
                    // The current video time is in milliseconds and is sent as whole seconds:
                    // 15,750 becomes 15.
                    HttpUtils.appendRequestParam(requestString, "&watch_time=", Integer.toString(eventInfo.getCurrentVideoTime() / 1000));
                    HttpUtils.appendRequestParam(requestString, "&incent=", Integer.toString(eventInfo.isIncentivized() ? 1 : 0));
                    HttpUtils.appendRequestParam(requestString, "&vc=", Float.toString(eventInfo.getVc()));
                    HttpUtils.appendRequestParam(requestString, "&screen=", eventInfo.getScreenName());
                    HttpUtils.appendRequestParam(requestString, "&network_id=", eventInfo.getNetwork().getNetworkId());
                    if (eventInfo.getVideoCampaign() != null) {
                        HttpUtils.appendRequestParam(requestString, "&campaign_id=", eventInfo.getVideoCampaign().getCampaignId());
                        HttpUtils.appendRequestParam(requestString, "&offer_id=", eventInfo.getVideoCampaign().getOfferId());
                        HttpUtils.appendRequestParam(requestString, "&track_id=", eventInfo.getVideoCampaign().getTrackId());
                        HttpUtils.appendRequestParam(requestString, "&ad_id=", eventInfo.getVideoCampaign().getAdId());
                        HttpUtils.appendRequestParam(requestString, "&duration=", eventInfo.getVideoCampaign().getVideoTime());
                        HttpUtils.appendRequestParam(requestString, "&ctid=", eventInfo.getVideoCampaign().getContentTargetingId());
                    }
                    if (eventType != null) {
                        HttpUtils.appendRequestParamNotEmpty(requestString, "&event_type=", Integer.toString(eventType.getValue()));
                    }
                }
            }
            // The package is prepared before its parameters are read, and they are appended after
            // the event parameters.
            PokktPackage.getPokktPackage().prepare(context, pokktConfig, false);

            requestString.append(PokktPackage.getPokktPackage().getAsRequestString(pokktConfig));

            return requestString.toString();

        } catch (Exception e) {
            // Any failure while building the query, such as a null field, is collapsed into one
            // PokktException with a generic message. doInBackground then catches it and returns
            // failure.
            Logger.printStackTrace(e);
            throw new PokktException("Invalid data in Request !");
        }
    }

    @Override
    protected TaskResult doInBackground(EventInfo... params) {
        eventInfo = params[0];
        try {

            // The built query starts with key= and has no separator, so the '?' is written here.
            String l_requestURL = "https://vdo.adnetwork.example/index.php/api/getVideoStatus?" + notifyServerString();

            Logger.e("Calling SendEventTask request with url " + l_requestURL);

            String l_respJsonStr = HttpUtils.reqGet(l_requestURL);

            Logger.e("SendEventTask response :" + l_respJsonStr);

            // Success depends only on a non-empty body; the body's content is not inspected.
            if (PokktUtils.hasValue(l_respJsonStr)) {
                return new TaskResult(TaskResultType.TASK_RESULT_SUCCESS, new String[]{l_respJsonStr});
            }

        } catch (Exception l_e) {
            Logger.printStackTrace(l_e);
        }
        return new TaskResult(TaskResultType.TASK_RESULT_FAILURE, new String[]{"SendEventTask response is empty:: "});
    }
}
