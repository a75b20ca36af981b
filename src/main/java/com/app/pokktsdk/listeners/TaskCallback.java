package com.app.pokktsdk.listeners;

import android.content.Context;

import com.app.pokktsdk.PokktConfig;

/**
 * Result of an SDK task, delivered on the main thread with the task's own context and config.
 * The results may be null.
 */
public interface TaskCallback {

    void success(Context context, PokktConfig config, String[] results);

    void failure(Context context, PokktConfig config, String[] results);
}
