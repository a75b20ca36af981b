/*
 * Keeps process-wide session bookkeeping in static state: the loaded SessionDetails, the active
 * SessionData and a started flag. startSession loads the details saved in an app-private file and
 * queues each stored session for upload. It then creates the new active session, marks the start
 * and saves. Each recording method starts the session first if needed, changes the active session,
 * then rewrites the whole details file. Upload runs through async tasks, after registering the
 * user when no access key is stored; the removal methods change the stored list and save again.
 */
package com.app.pokktsdk.session;

import android.content.Context;

import com.app.pokktsdk.PokktConfig;
import com.app.pokktsdk.enums.NetworkTrackerEvents;
import com.app.pokktsdk.exceptions.PokktException;
import com.app.pokktsdk.listeners.TaskCallback;
import com.app.pokktsdk.tasks.AdLifeCycleTask;
import com.app.pokktsdk.tasks.SendNetworkTrackerTask;
import com.app.pokktsdk.tasks.SendSessionDetailsTask;
import com.app.pokktsdk.util.AndroidDeviceInfo;
import com.app.pokktsdk.util.FileUtils;
import com.app.pokktsdk.util.Logger;
import com.app.pokktsdk.util.Parser;
import com.app.pokktsdk.util.PokktStorage;
import com.app.pokktsdk.util.PokktUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OptionalDataException;
import java.io.StreamCorruptedException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionManager {
	private static final String SAVED_SESSION_FILE_NAME = "savedPokktSession";
	private static SessionData activeSession = null;
	private static SessionDetails sessionDetails = null;
	/**
	 * Read without a lock by hasSessionStarted and set only inside the synchronized startSession;
	 * no method here resets it to false.
	 */
	private static AtomicBoolean sessionStarted = new AtomicBoolean(false);

	/**
	 * Only stamps the end time in memory; nothing is saved here, so the stamp reaches the file
	 * with the next save.
	 */
	public static void endSession() {
		if (hasSessionStarted()) {
			activeSession.setEndTime(AndroidDeviceInfo.getTimestamp());
		}
	}

	public static JSONObject getSessionDataJSON(SessionData sessionData) {
		JSONObject json = new JSONObject();
		try {
			// For example, created at 1000 with last activity at 4000 and no end time gives s_d
			// 3000, while s_et is still written as -1.
			long sessionEndTime = sessionData.getEndTime() != -1 ? sessionData.getEndTime() : sessionData.getLastActivityTime();
			json.put("s_id", sessionData.getSessionId().toString());
			json.put("s_ct", sessionData.getCreationTime());
			json.put("s_lt", sessionData.getLastActivityTime());
			json.put("s_et", sessionData.getEndTime());
			json.put("s_d", sessionEndTime - sessionData.getCreationTime());
			json.put("s_tvc", sessionData.getTotalVideoWatchedCount());
			json.put("s_pe", sessionData.getTotalPointsEarned());
			JSONObject eventsJson = new JSONObject();
			// Event counts are keyed by their array index as a string, for example {"0":2,"1":0}.
			for (int i = 0; i < sessionData.getAllEventsCount().length; i++) {
				eventsJson.put(Integer.toString(i), sessionData.getAllEventsCount()[i]);
			}
			json.put("s_ec", eventsJson);
			json.put("s_pc", sessionData.getPurchaseCount());
			json.put("s_pp", sessionData.getTotalPurchasePrice());
		} catch (JSONException e) {
			Logger.printStackTrace(e);
		}
		return json;
	}

	public static boolean hasSessionStarted() {
		return sessionStarted.get();
	}

	public static void increaseVideoWatchedCount(Context context, PokktConfig pokktConfig) {
		if (!hasSessionStarted()) {
			startSession(context, pokktConfig);
		}
		Logger.d("increasing video watched count...");
		// This read-then-write of the count is not synchronized, so increments made at the same
		// time from two threads can be lost.
		activeSession.setTotalVideoWatchedCount(activeSession.getTotalVideoWatchedCount() + 1);
		activeSession.setLastActivityTime(AndroidDeviceInfo.getTimestamp());
		saveCurrentSessionDetails(context);
	}

	public static void logEventCount(Context context, PokktConfig pokktConfig, int eventIndex) {
		if (!hasSessionStarted()) {
			startSession(context, pokktConfig);
		}
		Logger.d("logging event : " + eventIndex + "...");
		// eventIndex must be a valid index below the number of PokktEvents constants.
		activeSession.getAllEventsCount()[eventIndex] = activeSession.getAllEventsCount()[eventIndex] + 1;
		activeSession.setLastActivityTime(AndroidDeviceInfo.getTimestamp());
		saveCurrentSessionDetails(context);
	}

	/**
	 * Loads the saved session details; the saved file is deleted when its contents can't be read back.
	 */
	private static void readExistingSessionDetails(Context context) {
		Logger.d("reading session-details...");
		ObjectInputStream stream = null;
		// Cleared first so that any failure below leaves it null, and startSession then builds
		// fresh details.
		sessionDetails = null;
		boolean deleteSavedFile = false;
		FileInputStream fileStream = null;
		try {
			fileStream = context.openFileInput(SAVED_SESSION_FILE_NAME);
			stream = new ObjectInputStream(fileStream);
			sessionDetails = (SessionDetails) stream.readObject();
		} catch (FileNotFoundException e) {
			Logger.d("no existing session found!");
		} catch (ClassNotFoundException e) {
			Logger.d("serialization class mismatch ... deleting old file !!");
			deleteSavedFile = true;
		} catch (OptionalDataException e) {
			Logger.d("Optional data issue ... deleting old file !!");
			deleteSavedFile = true;
		} catch (StreamCorruptedException e) {
			Logger.d("Stream data issue ... deleting old file !!");
			deleteSavedFile = true;
		} catch (IOException e) {
			Logger.d("IO Exception ... will try again !!");
			deleteSavedFile = true;
		} finally {
			// Closing the object stream also closes the file stream beneath it; the file stream is
			// closed on its own only when the object stream was never built.
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					// ignored
				}
			} else if (fileStream != null) {
				try {
					fileStream.close();
				} catch (Exception e) {
					// ignored
				}
			}
			if (deleteSavedFile) {
				FileUtils.deleteFiles(new File(context.getFilesDir(), SAVED_SESSION_FILE_NAME));
			}
		}
	}

	public static void removeNetworkTracking(Context context, SessionData sessionData) {
		// Does nothing before details are loaded; it matches by session id, clears that stored
		// session's tracker list and saves once for each match.
		if (sessionDetails != null && sessionData != null) {
			Logger.d("removing network tracking with id: " + sessionData.getSessionId());
			for (SessionData storedSession : sessionDetails.getSessions()) {
				if (storedSession.getSessionId().equals(sessionData.getSessionId())) {
					storedSession.clearNetworkTrackerInfo();
					saveCurrentSessionDetails(context);
				}
			}
		}
	}

	public static void removeSessionData(Context context, SessionData sessionData) {
		Logger.d("removing session with id: " + sessionData.getSessionId());
		// SessionData does not override equals, so this removes only the very same instance held
		// in the list; sessionDetails must already be loaded.
		sessionDetails.getSessions().remove(sessionData);
		saveCurrentSessionDetails(context);
	}

	private static void saveCurrentSessionDetails(Context context) {
		Logger.d("saving session-details...");
		ObjectOutputStream stream = null;
		try {
			// The whole details object is written each time, replacing what the file held before;
			// errors are only logged, so memory can run ahead of the file.
			FileOutputStream fileStream = context.openFileOutput(SAVED_SESSION_FILE_NAME, Context.MODE_PRIVATE);
			stream = new ObjectOutputStream(fileStream);
			stream.writeObject(sessionDetails);
			fileStream.getFD().sync();
		} catch (Exception e) {
			Logger.printStackTrace("Error saving session-details! ", e);
		} finally {
			if (stream != null) {
				try {
					stream.close();
				} catch (Exception e) {
					Logger.printStackTrace(e);
				}
			}
		}
	}

	public static void saveIAPDetails(Context context, PokktConfig pokktConfig, int price) {
		if (!hasSessionStarted()) {
			startSession(context, pokktConfig);
		}
		// Adds price to the price total and counts one purchase. The last activity time is not touched
		// here.
		activeSession.setTotalPurchasePrice(price);
		activeSession.setPurchaseCount();
		saveCurrentSessionDetails(context);
	}

	public static void saveNetworkTracking(Context context, PokktConfig pokktConfig, String networkId, NetworkTrackerEvents networkTrackerEvents) {
		if (!hasSessionStarted()) {
			startSession(context, pokktConfig);
		}
		// networkId must parse as an int; otherwise NumberFormatException reaches the caller.
		activeSession.setNetworkTrackerInfo(Integer.parseInt(networkId), networkTrackerEvents);
		saveCurrentSessionDetails(context);
	}

	public static void sendAdLifeCycleInfo(Context context, PokktConfig pokktConfig) {
		// Starts the lifecycle task without a callback; session state is not touched.
		new AdLifeCycleTask(context, pokktConfig, null).execute(new Void[0]);
	}

	private static void sendSessionDataToServer(Context context, PokktConfig pokktConfig) {
		Logger.d("sending session data...");
		Logger.d("total sessions to send: " + sessionDetails.getSessions().size());
		// Each stored session is sent separately, and a failure on one is logged without stopping
		// the rest.
		if (sessionDetails.getSessions().size() != 0) {
			for (SessionData session : sessionDetails.getSessions()) {
				try {
					sendSingleSession(context, session, pokktConfig);
				} catch (PokktException e) {
					Logger.printStackTrace(e);
				}
			}
		}
	}

	private static void sendSingleSession(final Context context, final SessionData sessionData, final PokktConfig pokktConfig) throws PokktException {
		// The session still being recorded is only logged and never sent.
		if (sessionData == activeSession) {
			Logger.e("Active Session");
		} else if (PokktUtils.hasValue(PokktStorage.getStore(context).getAccessKey() != null ? PokktStorage.getStore(context).getAccessKey().trim() : "")) {
			new SendNetworkTrackerTask(context, pokktConfig, null).execute(new SessionData[]{sessionData});
			new SendSessionDetailsTask(context, pokktConfig, null).execute(new SessionData[]{sessionData});
		} else {
			// no access key yet: register the user first, then send
			PokktUtils.registerUser(context, pokktConfig, new TaskCallback() {
				@Override
				public void failure(Context callbackContext, PokktConfig callbackConfig, String[] messages) {
					Logger.e(messages[0]);
				}

				@Override
				public void success(Context callbackContext, PokktConfig callbackConfig, String[] messages) {
					// The access key is parsed from the first response message before the same two
					// upload tasks start.
					Parser.parseAccessKey(callbackContext, messages[0]);
					new SendNetworkTrackerTask(context, pokktConfig, null).execute(new SessionData[]{sessionData});
					new SendSessionDetailsTask(context, pokktConfig, null).execute(new SessionData[]{sessionData});
				}
			});
		}
	}

	public static synchronized void startSession(Context context, PokktConfig pokktConfig) {
		Logger.d("starting session manager...");
		// One caller at a time runs the setup; the flag is set only once the new session is
		// active, so a recorder that sees it never finds the session missing.
		if (!sessionStarted.get()) {
			readExistingSessionDetails(context);
			if (sessionDetails == null) {
				Logger.d("creating new session details...");
				sessionDetails = new SessionDetails();
			}
			// Earlier sessions are queued before the new session is created, so the list being
			// sent does not yet hold it.
			if (sessionDetails.getSessions().size() > 0) {
				sendSessionDataToServer(context, pokktConfig);
			}
			Logger.d("creating new session data...");
			activeSession = sessionDetails.createNewSession();
			sessionStarted.set(true);
			// Saving here puts the new empty session in the file before anything is recorded into
			// it.
			saveCurrentSessionDetails(context);
		}
	}

	public static void updateTotalRevenue(Context context, PokktConfig pokktConfig, float points) {
		if (!hasSessionStarted()) {
			startSession(context, pokktConfig);
		}
		Logger.d("updating total revenue by : " + points + "...");
		// Adds points to the earlier value, so s_pe is the session's running sum.
		activeSession.setTotalPointsEarned(activeSession.getTotalPointsEarned() + points);
		activeSession.setLastActivityTime(AndroidDeviceInfo.getTimestamp());
		saveCurrentSessionDetails(context);
	}
}
