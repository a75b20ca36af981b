package com.app.pokktsdk.tasks;

import android.content.Context;

import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.listeners.TaskCallback;

/**
 * Resends a saved completion report: execute(url, body) POSTs the body to the url, as
 * SendUserInfoTask does.
 */
public class SuccessfulCompletionTask extends SendUserInfoTask {

    public SuccessfulCompletionTask(Context p_context, PokktConfig p_config, TaskCallback p_callback) {
        super(p_context, p_config, p_callback);
    }
}
