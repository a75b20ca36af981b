/*
 * Bridges static, polled requests to the cloud-save object: each public static method either reads
 * cached state from CloudSaveGame or queues a message code on mHandler, and
 * handleMessageFromHandler later turns that code into the matching CloudSaveGame call. The
 * constructor must run first, because it fills the static fields that every other method reads.
 * Until then the methods answer with error values. Answers use string or int codes rather than
 * exceptions.
 */
package com.talmezo.common.savegame;

import android.app.Activity;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.talmezo.common.Common;
import com.talmezo.common.IMessageHandler;
import com.talmezo.common.KaniGooglePlayServices;
import com.talmezo.common.WeakHandler;

public class CloudSaveJNI implements IMessageHandler {

	/**
	 * Message codes sent through mHandler. Each is turned into one CloudSaveGame call in
	 * handleMessageFromHandler.
	 */
	private static final int REQUEST_SAVE_TO_CLOUD = 1;
	private static final int REQUEST_SAVE_TO_CLOUD_WITH_BACKUP = 2;
	private static final int REQUEST_SAVETIME = 3;
	private static final int REQUEST_LOAD_FROM_CLOUD = 4;
	public static Activity mMainActivity;
	public static Common mMain;
	public static WeakHandler mHandler;
	public static CloudSaveGame mCloudSave;

	/**
	 * Overwrites the shared static fields, so the most recently built instance is the one the
	 * static methods use.
	 */
	public CloudSaveJNI(CloudSaveGame aCloudSaveGame) {
		mHandler = new WeakHandler(this);
		mCloudSave = aCloudSaveGame;
		mMain = Common.gCommonInstance;
		mMainActivity = Common.mBaseActivity;
	}

	@Override
	public void handleMessageFromHandler(Message msg) {
		// Google Play services availability is checked when the message runs, not when it was
		// queued. If the service is unavailable, the request is dropped with no reply.
		switch (msg.what) {
		case REQUEST_LOAD_FROM_CLOUD:
			if (GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(mMainActivity) == ConnectionResult.SUCCESS) {
				if (mCloudSave != null)
					mCloudSave.loadFromCloud(true);
			}
			// Jatkuu suoraan seuraavaan
		case REQUEST_SAVE_TO_CLOUD:
			if (GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(mMainActivity) == ConnectionResult.SUCCESS) {
				if (mCloudSave != null)
					mCloudSave.requestSaveToCloud(false);
			}
			break;
		case REQUEST_SAVE_TO_CLOUD_WITH_BACKUP:
			if (GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(mMainActivity) == ConnectionResult.SUCCESS) {
				if (mCloudSave != null)
					mCloudSave.requestSaveToCloud(true);
			}
			break;
		case REQUEST_SAVETIME:
			if (GooglePlayServicesUtil
					.isGooglePlayServicesAvailable(mMainActivity) == ConnectionResult.SUCCESS) {
				if (mCloudSave != null)
					mCloudSave.requestSaveTime();
			}
			break;
		}

	}

	/**
	 * Returns "error" before initialization, the stored status once one exists, and "" while none
	 * has arrived.
	 */
	public static String getStatusOfTimeQuery() {
		if (mHandler == null || mCloudSave == null)
			return "error";
		else if (mCloudSave.mSaveTimeStatus != null)
			return mCloudSave.mSaveTimeStatus;
		else
			return "";

	}

	/**
	 * Returns "-2" when not initialized or offline, and "-1" when a save-time query was queued so
	 * the caller should ask again. Otherwise it returns the time string. Passing true clears
	 * mLastSaveTime before asking.
	 */
	public static String getTimeOfLastSave(boolean aIgnoreOldResults) {
		if (mHandler == null || currentlyConnected() == false || mCloudSave == null) {
			return "-2";
		}

		else {
			if (aIgnoreOldResults)
				mCloudSave.mLastSaveTime = null;
			String lTime = mCloudSave.tryGetSaveTime();
			if (lTime == null) {
				// Each null result queues another query, so polling while one is pending queues
				// repeated queries.
				mHandler.sendEmptyMessage(REQUEST_SAVETIME);
				return "-1";
			} else
				return lTime;
		}
	}

	public static boolean currentlyConnected() {
		return KaniGooglePlayServices.currentlyConnected();
	}

	public static boolean requestLoadFromCloud() {
		// The cached status and time are cleared even when the request is then refused.
		if (mCloudSave != null) {
			mCloudSave.mSaveTimeStatus = null;
			mCloudSave.mLastSaveTime = null;
		}
		if (mHandler != null && currentlyConnected()) {
			mHandler.sendEmptyMessage(REQUEST_LOAD_FROM_CLOUD);
			// true only means the message was queued; the load itself happens later on the
			// handler.
			return true;
		} else
			return false;
	}

	public static int requestSaveToCloud(boolean aWithBackup) {
		if (mCloudSave != null) {
			mCloudSave.mSaveTimeStatus = null;
			mCloudSave.mLastSaveTime = null;
		}
		// 1 = request sent, -1 = not initialized or no connection
		if (mHandler == null || currentlyConnected() == false)
			return -1;

		if (aWithBackup)
			mHandler.sendEmptyMessage(REQUEST_SAVE_TO_CLOUD_WITH_BACKUP);
		else
			mHandler.sendEmptyMessage(REQUEST_SAVE_TO_CLOUD);

		// 1 reports that the message was queued, not that the save succeeded.
		return 1;
	}
}
