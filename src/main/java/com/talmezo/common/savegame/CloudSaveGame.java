/*
 * Keeps the game state in two named cloud snapshots through the Play Games Snapshots API: a main
 * save and a backup. A load runs in an AsyncTask that opens the main snapshot, tries the backup if
 * no state was applied, and hands the bytes or a merged conflict result to the static
 * IPlayerDataAdapter. Saving is gated on that load: requestSaveToCloud writes only once the state
 * is marked loaded, and otherwise retries the load if the last failure was a lost connection. A
 * main save can start a second pass that writes the same bytes to the backup snapshot once enough
 * time has passed since the last backup. Volatile flags, shared between background and main
 * threads, stop a new load, save chain or save-time query from starting while one is marked as
 * running.
 */
package com.talmezo.common.savegame;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotContents;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;
import com.google.example.games.basegameutils.BaseGameActivity;
import com.talmezo.common.Common;
import com.talmezo.common.KaniAnalytics;

import java.io.IOException;
import java.util.Calendar;
import java.util.Date;

public class CloudSaveGame
{
	/**
	 * Durations in milliseconds; MINUTE is 60 * 1000 = 60000, so the default backup interval of 10
	 * minutes is 600000 ms.
	 */
	public static final long SECOND = 1000;
	public static final long MINUTE = 60 * SECOND;
	
	/** Set this to your player data adapter implementation */
	public static IPlayerDataAdapter mDataAdapter = null;
	
	/**
	 * Snapshot names: loads, saves and save-time queries use the first, and the backup pass and
	 * the backup load use the second.
	 */
	private String currentSaveName = "snapshotTemp";
	private String currentSaveNameBackup = "snapshotBACKUP";
	
	private static final String TAG = "CloudSaveGame";
	
	/**
	 * Supplies the Games API client for every snapshot call and the Context for dialogs and date
	 * formats.
	 */
	BaseGameActivity mAct;
	
	/** Request code used when saving a snapshot. */
    private static final int RC_SAVE_SNAPSHOT = 9004;
	
    /** Request code used when loading a snapshot. */
    private static final int RC_LOAD_SNAPSHOT = 9005;
    
	public CloudSaveJNI mJNI = null;
	/**
	 * While false, a failed open during a save shows an alert to the player.
	 */
	static boolean alreadyReportedSyncError = false;
	/**
	 * Set by saveSnapshot and cleared at the end of the save chain, either in the open task's
	 * catch or in onPostExecute's finally when no further pass was started; requestSaveTimeImpl
	 * also checks it.
	 */
	volatile static boolean mAlreadySavingStateToCloud = false;
	/**
	 * Set by loadFromCloud before the load task is posted and cleared at the very end of that
	 * task's onPostExecute, so calls in between are ignored.
	 */
	volatile static boolean mLoadingStateFromCloud = false;
	volatile static boolean mIsManualLoad = false;
	/**
	 * -1 before any load, -2 after sign-out, 0 once a load is accepted, otherwise the last failing
	 * status code; it is sent with the skipped-save analytics events.
	 */
	volatile int mLoadFailedLastReason = -1;
	/**
	 * Gate for saving: requestSaveToCloud writes only while this is true, so an unloaded local
	 * state cannot replace the cloud copy.
	 */
	volatile boolean mAlreadyLoadedState = false;
	/**
	 * Set when a load finds the client disconnected or cancelled while disconnected;
	 * requestSaveToCloud clears it and starts a new load instead of saving.
	 */
	volatile boolean mFailedBecauseNotConnected = false; //needs to retry
	/**
	 * Marks a load started from requestSaveToCloud after a connection failure, so a later success
	 * sends one extra analytics event and clears it.
	 */
	volatile boolean mTryingToReloadStateAfterConnFailure_forDebug = false;
	/**
	 * Created in loadFromCloud and reused; the load task dismisses it and drops the reference if
	 * it is showing.
	 */
	ProgressDialog mLoadingDialog = null;
	/**
	 * Start time of the last backup write in milliseconds; -1 means none, which makes the next
	 * successful main save also write the backup.
	 */
	public volatile long mLastTimeDidBackup = -1;
	
	/**
	 * Minimum gap between backup writes; mutable, and read at the moment each main save finishes
	 * its write.
	 */
	public static long MINUTES_BETWEEN_BACKUPS = 10;
	
	/**
	 * Bound to the main looper so load tasks are created and executed on the main thread, as
	 * AsyncTask expects.
	 */
	private Handler mMainThreadHandler = new Handler(Looper.getMainLooper());
	
	/**
	 * Needs an activity with a working API client; also creates the JNI bridge, passing this
	 * instance.
	 */
	public CloudSaveGame(BaseGameActivity a)
	{
		mAct = a;
		mJNI = new CloudSaveJNI(this);
	}

	/** Reads the snapshot's contents and passes them to the player data adapter. */
	private void readSavedGame(Snapshot snapshot, String saveName) throws IOException
	{
		SnapshotContents contents = snapshot.getSnapshotContents();

		// readFully returns the whole snapshot contents as one array.
		byte[] savedState = contents.readFully();
		
		Log.d(TAG, "CLOUDSAVE Reading " + savedState.length + " bytes from snapshot, trying to save to settings... ");
		
		// This reopens the same snapshot and blocks on await, so readSavedGame must run off the
		// main thread. Both are closed unchanged.
		Games.Snapshots.discardAndClose(mAct.getApiClient(), snapshot);
		// open here uses createIfNotFound=true and await, so the calling thread blocks until the
		// open finishes; a null snapshot is skipped.
		Snapshot reopened = Games.Snapshots.open(mAct.getApiClient(), saveName, true).await().getSnapshot();
		if (reopened != null) Games.Snapshots.discardAndClose(mAct.getApiClient(), reopened);
		// The adapter gets the bytes before the flags change, so if setGameState throws, the
		// exception reaches loadFromCloudImpl and the state stays unloaded.
		mDataAdapter.setGameState(savedState);
		mAlreadyLoadedState = true;
		mLoadFailedLastReason = 0;
		// Tells native code with status 1 that a state was applied.
		savedGameStatusChangeNATIVE(1);
	}

	
	/** Resolves a snapshot conflict using the original and the conflicting snapshot of the result. */
	private Snapshot resolveConflict(int requestCode, Snapshots.OpenSnapshotResult result, int prevTry, boolean isBackup, ProcessSnapshotResult retResult)
	{
		// Pulls the two versions and the conflict id out of the open result; the same conflict id
		// must be passed back when resolving.
		return selectSnapshotItem(requestCode, result.getSnapshot(),
				result.getConflictingSnapshot(),
				result.getConflictId(), 
				prevTry, 
				isBackup,
				retResult);
	}
	
	/**
	 * Reads both conflicting versions, lets the adapter merge them, writes the merge into the
	 * original snapshot and submits it; retResult, when given, reports the merge to a save.
	 */
	private Snapshot selectSnapshotItem(final int requestCode, final Snapshot originalSnapshot, final Snapshot conflictSnapshot, final String conflictId,
			final int prevTry, final boolean isBackup, ProcessSnapshotResult retResult)
	{
		Log.i(TAG, "CLOUDSAVE resolving snapshot conflict, id: " + conflictId);
		
		byte[] origSnapshotBytes = null;
		byte[] conflictSnapshotBytes = null;
		
		SnapshotContents origConts = null;
		SnapshotContents conflictConts = null;

		// Each side is read in its own try, so a failure reading one version still leaves the
		// other readable and the failure is reported per side.
		try
		{
			if (originalSnapshot != null) origConts = originalSnapshot.getSnapshotContents();
			if (origConts != null) origSnapshotBytes = origConts.readFully();
		}
		catch (Exception e)
		{
			if (isBackup)
				KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "resolv_confl_fail1_b", 
													e.getClass().getName() + "_" + e.getMessage(), 1);
			else
				KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "resolv_confl_fail1", 
					e.getClass().getName() + "_" + e.getMessage(), 1);

			Log.i(TAG, "CLOUDSAVE conflict fail 1, id: " + conflictId + ", origSnapshot could not be readFully: ", e);
		}

		try
		{
			if (conflictSnapshot != null)
				conflictConts = conflictSnapshot.getSnapshotContents();

			if (conflictConts != null)
				conflictSnapshotBytes = conflictConts.readFully();
		}
		catch (Exception e)
		{
			if (isBackup)
				KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "resolv_confl_fail2_b",
											 e.getClass().getName() + "_" + e.getMessage(), 1);
			else 
				KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "resolv_confl_fail2",
											 e.getClass().getName() + "_" + e.getMessage(), 1);

			Log.i(TAG, "CLOUDSAVE conflict fail 2, id: " + conflictId + ", conflictSnapshot could not be readFully: ", e);
		}

		// Without the original bytes nothing is merged or submitted and retResult stays unset, so
		// a save sees a null snapshot with no resolved conflict and ends its chain.
		if (origSnapshotBytes == null) 
		{
			Log.i(TAG, "CLOUDSAVE origSnapshotBytes null, conflict resolve failed.");
		}
		else
		{
			// conflictSnapshotBytes is null when the conflicting version was missing or
			// unreadable, so the adapter's merge receives null for that side.
			byte[] resolvedBytes = mDataAdapter.resolveConflict(origSnapshotBytes, conflictSnapshotBytes);

			// Only saves pass a result holder; loads pass null.
			if (retResult != null) 
			{
				retResult.resolvedConflict = true;
				retResult.resolvedData = resolvedBytes;
			}

			// Resolve the conflict with the merged bytes, written into the original snapshot; a load
			// takes them as the local state too, a save writes its own state over them afterwards:
			originalSnapshot.getSnapshotContents().writeBytes(resolvedBytes);
			if (requestCode == RC_LOAD_SNAPSHOT) mDataAdapter.setGameState(resolvedBytes);
			// Submission is asynchronous; the callback only logs and reports analytics, whatever
			// status it gets, and the method returns before it runs.
			Games.Snapshots.resolveConflict(mAct.getApiClient(), conflictId, originalSnapshot).setResultCallback(
					new ResultCallback<Snapshots.OpenSnapshotResult>() {
						@Override
						public void onResult(Snapshots.OpenSnapshotResult result) {
							if (isBackup)
								KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "conflict_resolved_b", "", 1);
							else
								KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "conflict_resolved", "", 1);

							Log.i(TAG, "CLOUDSAVE resolveConflict ok, onResult status: " + result.getStatus().getStatusCode());
						}
					});

			// Native code is told status 1 right after submitting, without waiting for the
			// resolution result.
			savedGameStatusChangeNATIVE(1);

		}

		// This always returns null, so callers never get a snapshot to read or write from a
		// conflict; the merged bytes are already stored (and applied by a load), and a save
		// opens its snapshot again.
		return null;
	}

	/**
	 * Filled by setTime and read by tryGetSaveTime; null until the first successful query or its
	 * failure.
	 */
	String mLastSaveTime;
	/**
	 * Human-readable status of the last load or save-time query, set from several threads.
	 */
	String mSaveTimeStatus;
	/**
	 * Formats the snapshot's last-modified timestamp with the device's medium date format and its
	 * time format, joined by one space.
	 */
	private void setTime(Snapshot snapshot)
	{
		try 
		{
			Date gameTime = new Date(snapshot.getMetadata().getLastModifiedTimestamp());

			java.text.DateFormat formatDate = android.text.format.DateFormat.getMediumDateFormat(mAct);
			java.text.DateFormat formatTime = android.text.format.DateFormat.getTimeFormat(mAct);

			mLastSaveTime = formatDate.format(gameTime) + " " + formatTime.format(gameTime);
			mSaveTimeStatus = "ok";

		}
		catch (Exception e)
		{
			// On failure the text becomes "error formatting" while mSaveTimeStatus keeps its
			// earlier value.
			mLastSaveTime = "error formatting";
			e.printStackTrace();
			KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "setTime_fail", 
					e.getClass().getName() + "_" + e.getMessage(), 1);
		}
	}
	
	/**
	 * Writes bytes into an open snapshot and starts an asynchronous commit; returns the bytes
	 * written, or null if nothing was written, and resultCode is the open status, used only in
	 * analytics.
	 */
	private byte[] writeSnapshot(Snapshot snapshot, byte[] dataToWrite, final int resultCode) {

		byte[] written = null;
		
		try {
			// A main save passes null here, so it writes the adapter's current state; a backup
			// pass passes the bytes the main save wrote.
			if (dataToWrite == null) 
			{
				dataToWrite = mDataAdapter.getGameState();
			}

			// Open the output stream for writing, and write data.
			SnapshotContents conts = snapshot.getSnapshotContents();
			
			// With no contents nothing is written or committed, and null is returned, so no backup
			// pass follows.
			if (conts == null)
			{
				KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "commitsnapfail_null", "code_" + resultCode, 1);
			}
			else
			{
				conts.writeBytes(dataToWrite);
				
				Log.d(TAG, "CLOUDSAVE Wrote " + dataToWrite.length + " bytes to snapshot, trying to commit... ");
	
				// Create the change operation
				SnapshotMetadataChange metadataChange = new SnapshotMetadataChange.Builder()
						.setDescription("www.savesite.example" + Calendar.getInstance().getTime())
						.build();
	
				// Commit the operation
				Games.Snapshots.commitAndClose(mAct.getApiClient(), snapshot,
						metadataChange).setResultCallback(new ResultCallback<Snapshots.CommitSnapshotResult>() {
							@Override
							public void onResult(Snapshots.CommitSnapshotResult result) {
								
								if (result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK)
								{
									Log.d(TAG, "CLOUDSAVE CommitOnResult OK: " + result.getStatus() + ", new desc: " + result.getSnapshotMetadata().getDescription());

									// An OK commit after an open that was not OK, such as contents
									// unavailable, is reported with that open code.
									if (resultCode != GamesStatusCodes.STATUS_OK) {
										KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "commitsnapok", "code_" + resultCode, 1);
									}
								}
								else
								{
									KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "commitsnapfail", "_" + result.getStatus(), 1);
									Log.d(TAG, "CLOUDSAVE CommitOnResult Error: " + result.getStatus());
								}
							}
						}
					);
				
				Log.i(TAG, snapshot.toString());
				written = dataToWrite;
			}

		} 
		catch (Exception e) 
		{
			KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "writesnapfail", 
					Integer.toString(resultCode) + "_" + e.getClass().getName() + "_" + e.getMessage(), 1);
			Log.d(TAG, "CLOUDSAVE writeSnapshot failed", e);
		}
		
		return written;
	}
	
	  /**
	   * doInBackground runs both load attempts off the main thread; onPostExecute, on the main
	   * thread, turns the status into mSaveTimeStatus, flags and a toast.
	   */
	  void createLoadFromCloudAsyncTaskAndRunIt()
	  {
		  AsyncTask<Void, Void, Integer> loadTask = new AsyncTask<Void, Void, Integer>()
		  {
				@Override
				protected Integer doInBackground(Void... params) 
				{
					// A main load that hits a conflict also sets mAlreadyLoadedState, so the
					// backup is not tried in that case.
					int statusCode = loadFromCloudImpl(false);
					
					//if this failed, try the backup
					if (!mAlreadyLoadedState)
					{
						mSaveTimeStatus = "failed, trying backup";
						int backupStatusCode = loadFromCloudImpl(true);
						if (mAlreadyLoadedState)
						{
							KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "loadOK_FROM_BACKUP", "", 1);
							// The backup's status replaces the main one only when the backup
							// actually loaded; otherwise the main failure is what gets reported.
							statusCode = backupStatusCode;
						}
						else
						{
							mSaveTimeStatus = "failed to load.";
						}
					}
					
					if (mAlreadyLoadedState && mTryingToReloadStateAfterConnFailure_forDebug)
					{
						KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "loadOK_AFTER_INITIAL_FAILURE", "", 1);
						mTryingToReloadStateAfterConnFailure_forDebug = false;
					}
					
					Log.d(TAG, "Load from cloud task complete!");
					
					return statusCode;
				}
				
				protected void onPostExecute(Integer statusCode)
				{
					Log.i(TAG, "Snapshot loaded: " + statusCode);
					// Not-found status: the state is marked loaded with reason 0, so saving can
					// start on an empty cloud.
					if (statusCode == GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND)
					{  
						mSaveTimeStatus = "Error: No saved game available.";

						//this means there's no snapshot for this player, so mark it as loaded so saving works
						mAlreadyLoadedState = true;
						mLoadFailedLastReason = 0;
						
						KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "load_px_err", "snapshot_notfound", 1);
						Log.i(TAG, "Error: Snapshot not found");
						Common.makeToast("Error: Snapshot not found");
					}
					else if (statusCode == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE)
					{
						mSaveTimeStatus = "Error: Saved games unavailable.";

						mAlreadyLoadedState = true;
						mLoadFailedLastReason = GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE;
						
						KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "load_px_err", "contents_unavail", 1);
						Log.i(TAG, "Error: Snapshot contents unavailable");
						Common.makeToast("Error: Snapshot contents unavailable");
					}
					else if (statusCode == 4005)
					{
						mSaveTimeStatus = "Error: Saved games folder unavailable.";
						
						//not marked as loaded in this case
						mLoadFailedLastReason = 4005;	
						
						KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "load_px_err", "folder_unavail", 1);
						Log.i(TAG, "Error: Snapshot folder unavailable");
						Common.makeToast("Error: Snapshot folder unavailable.");
					}
					else if ((statusCode != GamesStatusCodes.STATUS_OK) && (statusCode != GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT))
					{
						if (statusCode == 16)
						{
							mSaveTimeStatus = "Error: Connection problem, please retry.";
						}
						else
						{
							mSaveTimeStatus = "Error: Unknown error, code: " + statusCode;
						}
						
						// A failed load leaves the state unloaded, so no save overwrites the cloud
						// copy before a later load succeeds.
						
						String errCodeString = "other_" + statusCode + "_";
						mLoadFailedLastReason = statusCode;
						
						try
						{
							// getStatusString may throw for an unknown code; the string then keeps
							// only the number.
							errCodeString += GamesStatusCodes.getStatusString(statusCode);
						}
						catch (Exception e)
						{
						}
						
						KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "load_px_err", errCodeString, 1);
						Log.i(TAG, "Error: loading cloudsave.");
						Common.makeToast("Error: Could not load Snapshot from cloud.");
					}
					else if (statusCode == GamesStatusCodes.STATUS_OK)
					{
						mSaveTimeStatus = "ok";
					}
					
					if (mLoadingDialog != null && mLoadingDialog.isShowing())
					{
						mLoadingDialog.dismiss();
						mLoadingDialog = null;
					}
					
					// Cleared last, after the dialog, so loadFromCloud accepts a new request only
					// when this one is fully done.
					mLoadingStateFromCloud = false;
				}
		  };
		  loadTask.execute();
	  }
	
		/**
		 * Sets the loading flag first and posts the task to the main thread; a call while a load
		 * is still marked running does nothing.
		 */
		void loadFromCloud(final boolean isManualLoad)
		{
				Log.d(TAG, "Loading snapshot from cloud!");
				
				if (!mLoadingStateFromCloud)
				{
					mLoadingStateFromCloud = true;
					mIsManualLoad = isManualLoad;
					
					if (mLoadingDialog == null)
					{
						mLoadingDialog = new ProgressDialog(mAct);
						mLoadingDialog.setCancelable(true);
					}
					
					mMainThreadHandler.post(new Runnable()
					{
						public void run()
						{
							createLoadFromCloudAsyncTaskAndRunIt();
						}
					});
				}
		}
	
		/**
		 * Runs on a background thread because every open and load is awaited; returns the final
		 * Games status code, or 1 for no connection, a cancel while disconnected, or any
		 * exception.
		 */
		Integer loadFromCloudImpl(final boolean isBackup)
		{
			int statusCode = 1;
		
			try
			{
			    if (!mAct.getApiClient().isConnected())
			    {
			      mFailedBecauseNotConnected = true;
				  String connectionState ="notconn";

			      // Only the analytics label distinguishes a client that is still connecting from
			      // one that is not.
			      if (mAct.getApiClient().isConnecting()) connectionState = "conn";
				  
				  if (isBackup)
					  KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "notconnected_b", connectionState, 1);
				  else
					  KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "notconnected", connectionState, 1);
			      
					statusCode = 1;
			    }
			    else
			    {
			    	// Open the saved game using its name.
			   	  	String saveNameToUse = currentSaveName;
			   	  	if (isBackup) saveNameToUse = currentSaveNameBackup;
			    	
					// createIfNotFound=true, so a new player normally gets an empty snapshot
					// rather than a not-found status.
					Snapshots.OpenSnapshotResult snapshotResult = Games.Snapshots.open(mAct.getApiClient(), saveNameToUse, true).await();
					
					statusCode = snapshotResult.getStatus().getStatusCode();
					
					// A cancel while disconnected returns 1 and flags a retry; a cancel while
					// connected goes on to check the status code.
					if (snapshotResult.getStatus().isCanceled())
					{
						String endStr = "";
						if (isBackup) endStr = "_b";
						if (!mAct.getApiClient().isConnected())
						{
							KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "load_canceled_nc" + endStr, Integer.toString(statusCode), 1);
							mFailedBecauseNotConnected = true;
							
							statusCode = 1;
							return statusCode;
						}
						else
							KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "load_canceled_c" + endStr, Integer.toString(statusCode), 1);
					}
					
					// Check the result of the open operation
					Snapshot snapshot = null;
					if (statusCode == GamesStatusCodes.STATUS_OK) 
					{
						snapshot = snapshotResult.getSnapshot();
					} 
					else if (statusCode == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
					{
						// Conflict to be resolved:
						snapshot = resolveConflict(RC_LOAD_SNAPSHOT, snapshotResult, 0, false, null);
						
						// A conflict marks the state as loaded (resolveConflict applied the merged
						// state), which enables saving. statusCode keeps the conflict code because
						// resolveConflict returns null.
						mAlreadyLoadedState = true;
						mLoadFailedLastReason = 0;
	
						if (snapshot != null)
							statusCode = GamesStatusCodes.STATUS_OK;
		
						else Log.w(TAG, "Conflict was not resolved automatically");
					}
					else if (statusCode == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE)
					{
						// Reload the snapshot list, then try opening again
						try
						{
							Snapshots.LoadSnapshotsResult tryLoadResult = Games.Snapshots.load(mAct.getApiClient(), true).await();
							int tryLoadStatusCode = tryLoadResult.getStatus().getStatusCode();

							if (isBackup)
								KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "unavail_hax_retry_newb", Integer.toString(tryLoadStatusCode), 1);
							else
								KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "unavail_hax_retry_newa", Integer.toString(tryLoadStatusCode), 1);

							if (tryLoadStatusCode == GamesStatusCodes.STATUS_OK)
							{
								Snapshots.OpenSnapshotResult tryOpenResult = Games.Snapshots.open(mAct.getApiClient(), saveNameToUse, true).await();
								int tryOpenStatusCode = tryOpenResult.getStatus().getStatusCode();
								statusCode = tryOpenStatusCode;

								if (tryOpenStatusCode == GamesStatusCodes.STATUS_OK)
								{
									snapshot = tryOpenResult.getSnapshot();
								}
								else if (tryOpenStatusCode == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
								{
									snapshot = resolveConflict(RC_LOAD_SNAPSHOT, tryOpenResult, 0, false, null);

									mAlreadyLoadedState = true;
									mLoadFailedLastReason = 0;
								
									if (snapshot != null)
										statusCode = GamesStatusCodes.STATUS_OK;
								}
							}
						}
						catch (Exception e)
						{
							e.printStackTrace();
							
							if (isBackup)
								KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "unavail_hax_b", Integer.toString(statusCode), 1);
							else
								KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "unavail_hax", Integer.toString(statusCode), 1);
						}
					}
					else
					{
						if (isBackup)
							KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "loadfail_b", Integer.toString(statusCode), 1);
						else 
							KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "loadfail", Integer.toString(statusCode), 1);

						Log.e(TAG, "Error while loading: " + statusCode);
					}
	
					// Only an OK open reaches here with a snapshot, since the conflict paths get
					// null from resolveConflict.
					if (snapshot != null)
					{
						readSavedGame(snapshot, saveNameToUse);
					}
			    }
			}
			catch (Exception e)
			{
				if (isBackup)
					KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "loadfail2_b", e.getClass().getName() + "_" + e.getMessage(), 1);
				else
					KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "loadfail2", e.getClass().getName() + "_" + e.getMessage(), 1);

				// isConnected is guarded separately, so a failure inside the catch block still
				// leaves the status at 1.
				try
				{
					if (!mAct.getApiClient().isConnected())
					{
						mFailedBecauseNotConnected = true;
					}
				} 
				catch (Exception e2)
				{
				}
				Log.e(TAG, "Error occured during load from cloud.", e);
				statusCode = 1;
			}
			
			return statusCode;
		}
	
	/**
	 * Starts the first load after sign-in, but only if no state is loaded yet and an adapter is
	 * set.
	 */
	public void onSignInSucceeded()
	{
		if (!mAlreadyLoadedState && mDataAdapter != null)
		{
			try
			{
				loadFromCloud(false);
			}
			catch (Exception e)
			{
		    	e.printStackTrace();
				KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "loadFromCloud_failed", e.getMessage(), 1);
			}

		}
		
	}

    /**
     * Forgetting the loaded state makes the next save request wait for a fresh load after the next
     * sign-in.
     */
    public void onSignOut()
    {
		mLoadFailedLastReason = -2; //invalid
		mAlreadyLoadedState = false;
    }
	
	/**
	 * Out parameter for a save: tells saveSnapshotImpl that a conflict was merged even though no
	 * snapshot comes back.
	 */
	class ProcessSnapshotResult
	{
		public boolean resolvedConflict = false;
		public byte[] resolvedData = null;
	}
	
	/**
	 * Turns an open result into the snapshot a save should write, or null for a conflict or any
	 * other status.
	 */
	Snapshot processSnapshotOpenResult(int requestCode, Snapshots.OpenSnapshotResult result, int retryCount, boolean isBackup, ProcessSnapshotResult retResult) {
		
		int status = result.getStatus().getStatusCode();

		Log.i(TAG, "Save Result status: " + status);

		// Contents-unavailable still returns the snapshot, so a save writes over it. A conflict
		// returns null, and a save writes again once it is resolved.
		if (status == GamesStatusCodes.STATUS_OK) {
			return result.getSnapshot();
		} else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE) {
			return result.getSnapshot();
		} else if (status == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT) {
			return resolveConflict(requestCode, result, retryCount + 1, isBackup, retResult);
		} else {
			return null;
		}
	}
	
	volatile boolean requestingTime = false;
	/**
	 * Runs the blocking save-time query off the main thread; the task result is ignored.
	 */
	public void requestSaveTime() 
	{
		new AsyncTask<Void, Void, Integer>()
		{
			@Override
			protected Integer doInBackground(Void... params) 
			{
				requestSaveTimeImpl();				
				return 1;
			}
			
			protected void onPostExecute(Integer statusCode)
			{
			}
		}.execute();
	}
	/**
	 * Opens the main snapshot only to read its last-modified time into mLastSaveTime; it skips
	 * while disconnected, saving or loading, and writes the reason into mSaveTimeStatus.
	 */
	public void requestSaveTimeImpl() {
		
		// This skips the query if one is already running. The finally block clears the flag on
		// every return path after it was set.
		if (requestingTime) return;
		
		try
		{
			requestingTime = true;
			
		    if (!mAct.getApiClient().isConnected())
		    {
				mSaveTimeStatus = "not connected";
		    	if (mAct.getApiClient().isConnecting())
		    		mSaveTimeStatus = "connecting...";
		    	
		    	return;
		    }
		    
		    if (mAlreadySavingStateToCloud)
		    {
				mSaveTimeStatus = "busy: saving";
		    	return;
		    }
		    
		    if (mLoadingStateFromCloud)
		    {
				mSaveTimeStatus = "busy: loading";
		    	return;
		    }
		    
		   	String saveNameToUse = currentSaveName;
	    	
			Snapshots.OpenSnapshotResult processSnapOpenResult;
			// Opening with create=true means an empty cloud yields a new snapshot whose time is
			// then shown.
			processSnapOpenResult = Games.Snapshots.open(mAct.getApiClient(), saveNameToUse, true).await();
			int statusCode = processSnapOpenResult.getStatus().getStatusCode();
			
			if (processSnapOpenResult.getStatus().isCanceled())
			{
				if (!mAct.getApiClient().isConnected())
				{
					mSaveTimeStatus = "notconnected";
					return;
				}

				mSaveTimeStatus = "canceled";
				return;
			}

			// Check the result of the open operation
			if (statusCode == GamesStatusCodes.STATUS_OK) 
			{
				setTime(processSnapOpenResult.getSnapshot());
				// The snapshot was only read, so it is closed unchanged.
				Games.Snapshots.discardAndClose(mAct.getApiClient(), processSnapOpenResult.getSnapshot());
			}
			else if (statusCode == GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT)
			{
				mSaveTimeStatus = "conflict in cloudsave";
			}
			else if (statusCode == GamesStatusCodes.STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE)
			{
				mSaveTimeStatus = "snapshot unavailable";
			}
			else
			{
				mSaveTimeStatus = "error " + statusCode;
			}
	    }
	    catch (Exception e)
	    {
	    	e.printStackTrace();
	    	
	    	KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "querytime_fail", e.getClass().getName() + "_" + e.getMessage(), 1);
	    	
	    	mSaveTimeStatus = "error";
	    	return;
	    }
	    finally
	    {
	    	requestingTime = false;
	    }
	}

	/**
	 * force clears the backup time, so the next main save that finishes writing also writes the
	 * backup.
	 */
	public void requestSaveToCloud(boolean force)
	{
		if (force)
			mLastTimeDidBackup = -1;
		
		if (mDataAdapter != null)
		{
			// A loaded state saves now; a load that failed for lack of connection is retried
			// instead, and this request is not saved.
			if (mAlreadyLoadedState)
			{
				saveSnapshot();
			}
			else if (mFailedBecauseNotConnected)
			{
				mFailedBecauseNotConnected = false;
				mTryingToReloadStateAfterConnFailure_forDebug = true;
				try
				{
					loadFromCloud(false);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					
					KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "loadFromCloud2_failed", e.getMessage(), 1);
				}
				return;
			}
			else if (!mAlreadyLoadedState)
			{
				// Any other unloaded state skips the save and reports the last load failure
				// reason.
				KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "skipsaverequest_1", "" + mLoadFailedLastReason, 1);
			}
			else
			{
				KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "skipsaverequest_2", "" + mLoadFailedLastReason, 1);
			}
		}
	}
	
	/**
	 * Starts a save chain unless one is already marked running; the flag stays set across the
	 * backup and any rerun pass.
	 */
	void saveSnapshot() 
	{
		if (mAlreadySavingStateToCloud)
			return;
		
    	mAlreadySavingStateToCloud = true;
    	saveSnapshotImpl(false, null);
    }
	
	/**
	 * One pass opens the main or backup snapshot in the background and writes it in onPostExecute
	 * on the main thread; the byte array, when given, is written instead of the adapter's current
	 * state.
	 */
	void saveSnapshotImpl(final boolean isBackup, final byte[] backupDataIfYouDoNotWantToLoadItFromDisk) 
	{
		AsyncTask<Void, Void, Snapshots.OpenSnapshotResult> openSnapshotReturns = new AsyncTask<Void, Void, Snapshots.OpenSnapshotResult>()
		{
			@Override
			protected Snapshots.OpenSnapshotResult doInBackground(Void... params) 
			{
				Snapshots.OpenSnapshotResult processSnapOpenResult;
				try
				{
					if (isBackup)
						processSnapOpenResult= Games.Snapshots.open(mAct.getApiClient(), 
				   					 currentSaveNameBackup, true).await();
					else
						processSnapOpenResult= Games.Snapshots.open(mAct.getApiClient(), 
			   					 currentSaveName, true).await();
				}
				catch (Exception e)
				{
					if (isBackup) 
						KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "savefail_b", e.getClass().getName() + "_" + e.getMessage(), 1);
					else
						KaniAnalytics.sendGoogleAnalyticsEventNew("cloudsavenew2", "savefail", e.getClass().getName() + "_" + e.getMessage(), 1);
					
					Log.e(TAG, "Failed to save snapshot to cloud!", e);
					
					if (!alreadyReportedSyncError)
						Common.alertInUIThread("Failed to save game state to cloud!");
					mAlreadySavingStateToCloud = false;
					return null;
				}
				return processSnapOpenResult;
			}
			
			protected void onPostExecute(Snapshots.OpenSnapshotResult result) 
			{
				boolean iAmBackingUp = false;
				try
				{
					if (result != null)
					{
						ProcessSnapshotResult retResult = new ProcessSnapshotResult();
						Snapshot origSnap = processSnapshotOpenResult(RC_SAVE_SNAPSHOT, result, 0, isBackup, retResult);
						
						// Taken before the write, so the backup interval is measured from when the
						// write started.
						long timeBeforeWrite = System.currentTimeMillis();
						// After a merge the snapshot is opened again in a fresh pass, which writes
						// the local state over the merged bytes.
						if (origSnap == null && retResult.resolvedConflict)
						{
							// The conflict is resolved, so the save opens its snapshot again and
							// writes; the busy flag stays set until that pass ends.
							saveSnapshotImpl(isBackup, backupDataIfYouDoNotWantToLoadItFromDisk);
							iAmBackingUp = true;
						}
						else if (origSnap != null)
						{
							byte[] writtenBytes = writeSnapshot(origSnap, backupDataIfYouDoNotWantToLoadItFromDisk,
									result.getStatus().getStatusCode());
							
							// With the default 10 minutes and a backup at time T, a main save at
							// T+5 min skips the backup (300000 is not more than 600000), while one
							// at T+11 min writes it.
							if (isBackup)
								mLastTimeDidBackup = timeBeforeWrite;
							else if (writtenBytes != null && !isBackup && timeBeforeWrite > mLastTimeDidBackup + MINUTES_BETWEEN_BACKUPS * MINUTE)
							{
								// The backup gets exactly the bytes the main save wrote, so both
								// snapshots hold the same state.
								saveSnapshotImpl(true, writtenBytes);
								iAmBackingUp = true;
							}
						}
					}
				}
				finally
				{
					// the backup (or repeated) save resets the flag itself when it finishes
					if (!iAmBackingUp)
					mAlreadySavingStateToCloud = false;
				}
			}
		};
		
		openSnapshotReturns.execute();
	}

	/**
	 * Returns the text from the last successful save-time query, the formatting error text, or
	 * null.
	 */
	public String tryGetSaveTime()
	{
		return mLastSaveTime;
   }
	/**
	 * Implemented in native code; this class calls it with 1 after applying a loaded state and
	 * after submitting a conflict resolution.
	 */
	public native void savedGameStatusChangeNATIVE(int status);

}
