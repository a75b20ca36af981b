package com.talmezo.common.multiplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.example.games.basegameutils.GameHelper;
import com.talmezo.common.Common;
import com.talmezo.common.KaniAnalytics;
import com.talmezo.common.KaniGooglePlayServices;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;

/**
 * Implements the invitation listener so that onSignInSucceeded can register this instance;
 * onInvitationReceived and onInvitationRemoved then track a single pending invitation id.
 */
public class MultiplayerHandler implements OnInvitationReceivedListener {
    final static boolean ENABLE_DEBUG = false;

    static final String TAG = "MultiplayerHandler";
    
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult, which
     * returns false for any other code so the host activity can handle it; they must not clash
     * with the host's own request codes.
     */
    static final int RC_SELECT_PLAYERS = 22222;
    static final int RC_INVITATION_INBOX = 22223;
	static final int RC_WAITING_ROOM = 22224;
    
    /**
     * Set only once the room is connected, by onConnectedToRoom or initRoomVariables; a non-null
     * mRoomId is what isRoomConnectedOk and the peer callbacks treat as being in a playable room.
     */
    String mRoomId = null;
    Room mRoom = null;
    /**
     * Listener from the latest createRoomConfig. onDisconnectedFromRoom compares against it so
     * that callbacks from older listeners are ignored, and leaving before any room exists cancels
     * its creation.
     */
    SingleRoomStatusUpdateListener mActiveListener = null;

    // changes when we create or join a room.
    Room mLastCreatedOrJoinedRoom = null;
    
    // True while we're in the process of creating room, but finished ones are false.
    boolean mWaitingForRoomToBeCreated = false;
    boolean mSomebodyDisconnectedDuringRoomJoining = false;
    
    // for debug purposes
    long mTimeOfQuickGameCalled = 0;
    // time of finishing creating a room
    long mTimeOfRoomCreatedOk = 0;

    // ids of rooms that have already been left.
    HashSet<String> mLeftRooms = new HashSet<String>();
    
    /**
     * Both lists are filled from the connected room's participants. The size of
     * mParticipantsAtStart is passed to native code when the waiting room returns OK, and a
     * non-null value gates the master update after departures.
     */
    ArrayList<Participant> mParticipantsAtStart = null;
    ArrayList<Participant> mParticipantsRefreshed = null;
    
    /**
     * This device's participant id in the current room, looked up from the signed-in player id; it
     * is null whenever no room is connected.
     */
    String mMyId = null;
    
    /**
     * Id of the most recent invitation pushed to this device; it is cleared when that invitation
     * is accepted or removed, and by clearAllVariables.
     */
    String mIncomingInvitationId = null;
    /**
     * -2 means invitations were never requested, -1 means a load is in flight, and 0 or more is
     * the count from the last completed load. It is static, so all instances share it, and
     * volatile so that a count written in the load callback is seen by readers on other threads.
     */
    volatile static int mLastInvitationsAmount = -2;
    /**
     * Variant stored by inviteFriends and read back in onActivityResult when the player picker
     * returns, because the picker's result does not carry it.
     */
    int mVariantCodeDeltaForInvites = -1;

    // ##########  Multiplayer logic  #########
    public MultiplayerInGameLogic mpIngameLogic = new MultiplayerInGameLogic(this);

    // ##########  Listeners  ###########
    // Room status listeners by room id.
    Hashtable<String, SingleRoomStatusUpdateListener> mListeners = new Hashtable<String, SingleRoomStatusUpdateListener>();
    
    
    // ***************
    // ### Methods ###
    // ***************
    

    // ##########  Level 1 methods  ##########

    private void handleInvitationInboxResult(int response, Intent data) {
        // Joins the invitation chosen in the inbox UI. Any exception, such as missing extras,
        // resets the creating flag and sends status 9000 to native code so that its waiting state
        // ends.
        try {
            if (response != Activity.RESULT_OK) {
                Log.w(TAG, "*** select players UI cancelled, " + response);
                return;
            }
    
            Log.d(TAG, "Invitation inbox UI succeeded.");
            Invitation inv = data.getExtras().getParcelable(Multiplayer.EXTRA_INVITATION); 
    
            // accept invitation
            acceptInviteToRoom(inv);
        }
        catch (Exception ex) {
            mWaitingForRoomToBeCreated = false;
            Log.d(TAG, "Error in creating room!");
            ex.printStackTrace();
            
            stopWaitingNATIVE(9000);
        }
    }

    /**
     * Creates a room from the players picked in the selection UI; variant is the value
     * inviteFriends stored in mVariantCodeDeltaForInvites.
     */
    private void handleSelectPlayersResult(int response, Intent data, int variant) {
        if (response != Activity.RESULT_OK) {
            Log.w(TAG, "*** select players UI cancelled, " + response);
            return;
        }
        try {
            Log.d(TAG, "Select players UI succeeded.");
    
            // get the invitee list
            final ArrayList<String> invitees = data.getStringArrayListExtra(Games.EXTRA_PLAYER_IDS);
            Log.d(TAG, "Invitee count: " + invitees.size());
    
            // get automatch criteria
            Bundle autoMatchCriteria = null;
            // Auto-match slots requested by the picker; when either is positive, both are replaced
            // below so that the room targets four players in total.
            int minAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, 0);
            int maxAutoMatchPlayers = data.getIntExtra(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, 0);
            if (minAutoMatchPlayers > 0 || maxAutoMatchPlayers > 0) {
            	// fill the room up to four players
            	int maxLeft = 4 - invitees.size() - 1;
            	// Example: with 1 invitee, maxLeft = 4 - 1 - 1 = 2, so min and max both become 2
            	// and the room waits for two auto-matched players; with 3 invitees it is 0. Only a
            	// negative maxLeft keeps the picker's own numbers.
            	if (maxLeft >= 0) {
            		maxAutoMatchPlayers = maxLeft;
            		minAutoMatchPlayers = maxLeft;
            		Log.d(TAG, "setting automatch amount to: " + maxLeft);
            	}
                // The trailing 0 is the exclusive role bitmask, so no role grouping is applied to
                // auto-matched players.
                autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minAutoMatchPlayers,
                        maxAutoMatchPlayers, 0);
                Log.d(TAG, "Automatch criteria: " + autoMatchCriteria);
            }

            Log.d(TAG, "Creating room...");
            // createRoomConfig also installs a new active listener that replaces the previous one,
            // so it must run before create is called.
            RoomConfig.Builder rtmConfigBuilder = createRoomConfig(variant);
            rtmConfigBuilder.addPlayersToInvite(invitees);
            if (autoMatchCriteria != null) {
                rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
            }
            // Set before create so that, while the asynchronous creation is pending,
            // isConnectingOrCreatingRoom reports true and onConnectedToRoom treats a connect to
            // some other room as a failed join.
            mWaitingForRoomToBeCreated = true;
            Games.RealTimeMultiplayer.create(getApiClient(), rtmConfigBuilder.build());
            Log.d(TAG, "Room created, waiting for it to be ready...");
            
            // Native code is told which variant it is waiting on as soon as create has been
            // issued, not when the room exists.
            friendsInvitedWaitingForJoin(variant);
        }
        catch (Exception ex) {
            mWaitingForRoomToBeCreated = false;
            Log.d(TAG, "Error in creating room!");
            ex.printStackTrace();
            
            stopWaitingNATIVE(9000);
        }
    }
    
    /**
     * Leaves whichever room is known and resets state, without calling stopWaitingNATIVE
     * (leaveRoom adds that call). A connected room (mRoomId) comes first, then a created or joined
     * room not yet in mLeftRooms; if neither exists, only the pending creation's listener is
     * cancelled.
     */
    private void leaveRoom_DontNotifyNativeAPI() {
		Log.d(TAG, "leaveRoom_DontNotifyNativeAPI, mRoomID: " + mRoomId + ", mLastCreated: " + mLastCreatedOrJoinedRoom);

    	if (mRoomId != null) {
    		leaveRoom_DontNotifyNativeAPI_Impl(mRoomId);
    		mRoomId = null;
            mRoom = null;
    	}
    	else if (mLastCreatedOrJoinedRoom != null
    			&& !mLeftRooms.contains(mLastCreatedOrJoinedRoom.getRoomId())) {
        	Log.d(TAG, "leaveRoom_DontNotifyNativeAPI, quitting createdRoom: "
        			+ mLastCreatedOrJoinedRoom.getRoomId());
    		leaveRoom_DontNotifyNativeAPI_Impl(mLastCreatedOrJoinedRoom.getRoomId());
        	mLastCreatedOrJoinedRoom = null;
    	}
    	else {
    		if (mActiveListener != null)
    			mActiveListener.cancelRoomCreating();
    	}
    	
    	// Runs on every branch, so ids, mappings and the invitation id are reset even when no room
    	// was left.
    	clearAllVariables();
    		
		// Undoes the keepScreenOnAnyThread call made in onRoomCreated or onJoinedRoom.
		Common.stopKeepingScreenAnyThread();
    }
    
    /**
     * Records the room as left before contacting the service, so later callbacks and
     * leaveRoom_DontNotifyNativeAPI can see it was handled; the leave request is sent only while
     * play services report a connection.
     */
    private void leaveRoom_DontNotifyNativeAPI_Impl(String roomID) {
    	if (roomID != null) {
    		mLeftRooms.add(roomID);
    		if (KaniGooglePlayServices.currentlyConnected()) {
    			SingleRoomStatusUpdateListener currListener = mListeners.get(roomID);
    			if (currListener == null) {
    				Log.d(TAG, "leaveRoom_DontNotifyNativeAPI_Impl, ERROR, NO LISTENER "
    						+ "FOR mRoomID: " + mRoomId + ", mLastCreated: " + mLastCreatedOrJoinedRoom);
    				// A new listener is substituted so that leave still gets one when none was
    				// recorded for this room id.
    				currListener = new SingleRoomStatusUpdateListener(this);
    			}
        		// we leave room, but make the listener itself inactive, so its not called for stuff:
    			currListener.setActive(false);
        		Games.RealTimeMultiplayer.leave(getApiClient(), currListener, roomID);
        	}
    	}
    }

    /**
     * Joins an invitation's room with the invitation's own variant, so that the joining config
     * matches the inviter's.
     */
    void acceptInviteToRoom(Invitation inv) {
    	if (inv == null) {
    		Log.d(TAG, "DDDDDDDDDDDD acceptInviteToRoom, inv is null!");
    		return;
    	}
    	
    	// check that we have support to play this variant version:
    	int variantCodeForConfig = inv.getVariant();
    	// A negative variant is rejected with a toast before any listener is created or a join is
    	// sent.
    	if (variantCodeForConfig < 0) {
    		Common.makeToast("Error: Friends gameversion differs from ours.");
    		return;
    	}
    	
    	Log.d(TAG, "DDDDDDDDDDDD acceptInviteToRoom: " + inv);
		RoomConfig.Builder roomConfigBuilder = createRoomConfig(inv.getVariant());
		roomConfigBuilder.setInvitationIdToAccept(inv.getInvitationId());
		// join is asynchronous; its outcome arrives through the listener that createRoomConfig has
		// just installed.
		Games.RealTimeMultiplayer.join(getApiClient(), roomConfigBuilder.build());
		friendsInvitedWaitingForJoin(variantCodeForConfig);
		// The pending invitation is consumed, so a later onInvitationRemoved for it finds nothing
		// to clear.
		mIncomingInvitationId = null;
    }
    
    
    /**
     * Resets per-room state. mRoomId, mRoom and mLastCreatedOrJoinedRoom are not cleared here;
     * leaveRoom_DontNotifyNativeAPI clears them. mLeftRooms and mListeners keep their entries.
     */
    public void clearAllVariables() {
  		mWaitingForRoomToBeCreated = false;
    	mParticipantsAtStart = null;
		mParticipantsRefreshed = null;
		// New maps are created, so no mapping from the previous room's participants survives.
		mpIngameLogic.mParticipantIDtoPlayerID = new HashMap<String, Integer>();
		mpIngameLogic.mPlayerIDtoParticipant = new HashMap<Integer, Participant>();
		mpIngameLogic.mMasterParticipantofThisRoom = null;
		mpIngameLogic.mIsMaster = -1;
		mpIngameLogic.mPlayerNo = -1;
		mMyId = null;
		mIncomingInvitationId = null;
		// Sets back to true the helper flag that inviteFriends, viewInvites, showWaitingRoom and
		// onRoomConnected set to false.
		GameHelper.USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY = true;
    }
    

    // ##########  Level 2 methods  ##########
    
    // returns the new builder
    RoomConfig.Builder createRoomConfig(int variantCodeForConfig) {
    	// Each call makes a new listener the active one, so only the most recently configured room
    	// counts as current. The same listener handles room updates and status updates, while
    	// messages go to mpIngameLogic.
    	SingleRoomStatusUpdateListener newListener = new SingleRoomStatusUpdateListener(this);
    	mActiveListener = newListener;
    	RoomConfig.Builder rtmConfigBuilder = RoomConfig.builder(newListener);
		rtmConfigBuilder.setMessageReceivedListener(mpIngameLogic);
		rtmConfigBuilder.setRoomStatusUpdateListener(newListener);

		// Variant code tells the players what game version they're supporting.
    	rtmConfigBuilder.setVariant(variantCodeForConfig);
    	return rtmConfigBuilder;
    }
    
    /**
     * Native hook called right after a create or join has been issued, with the variant that was
     * used.
     */
    public native void friendsInvitedWaitingForJoin(int variantCodeUsed);


    
    /**
     * Returns -1 on the first call and while a load is running, because the count only arrives
     * later in loadInvitations' callback, so callers poll. Example: first call, -2 becomes -1, a
     * load starts and -1 is returned; after the callback stores 3, each call returns 3.
     */
    public int getAmountOfInvitations() {
    	// The last amount value starts as -2, so the first time this is called, we call the load.
    	// The value goes from -2 to -1 once loadInvitations is called:
    	if (mLastInvitationsAmount == -2) {
    		mLastInvitationsAmount = -1;
    		loadInvitations();
    	}
    	return mLastInvitationsAmount;
    }
    

    /**
     * Every Games call in this class goes through the base activity's client, so
     * Common.mBaseActivity must be set before any of these methods runs.
     */
    public GoogleApiClient getApiClient() {
    	return Common.mBaseActivity.getApiClient();
    }

    /**
     * Takes the connected room's id, participants and this player's participant id. A mismatch
     * with the existing id is only logged, and the new room overwrites it.
     */
    void initRoomVariables(Room room) {
    	if (room == null || (room != null && room.getStatus() == -1)) {
        	Log.e(TAG, " ROOMUPDATE: DDDDDDD: initRoomVariables, BUT ROOM INVALID, SKIP UPDATE. room: " + room);
        }
		// Remember the room ID.
        if (mRoomId != null && !mRoomId.equals(room.getRoomId())) {
            Log.e(TAG, " ROOMUPDATE: DDDDDDD: ERROR ERROR initRoomVariables, ROOM IDS DONT MATCH! " + mRoomId + ", " + room.getRoomId());
        }
        Log.e(TAG, " ROOMUPDATE: DDDDDDD: initRoomVariables, NEW ROOM ID: " + room.getRoomId());
		
    	// Connecting ends the creation phase, so isConnectingOrCreatingRoom now depends on
    	// mRoomId.
    	mWaitingForRoomToBeCreated = false;
        mRoom = room;
        mRoomId = room.getRoomId();
        
        mParticipantsAtStart = room.getParticipants();
        mParticipantsRefreshed = room.getParticipants();

        // Save the ID of this player in a variable.
        mMyId = room.getParticipantId(Games.Players.getCurrentPlayerId(getApiClient()));
    }

    /**
     * Native hook that onInvitationReceived calls when an invitation arrives.
     */
    public native void invitationsLoaded();

    //Open the create-game UI. You will get a callback to onActivityResult with RC_SELECT_PLAYERS when it's dismissed.
    public boolean inviteFriends(int variantCodeDeltaForInvites) {
    	// Set to false before the picker activity covers the game; clearAllVariables sets it back
    	// to true.
    	GameHelper.USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY = false;
        Log.d(TAG, "DDDDDDDDDDDD inviteFriends");
        try {
        	mVariantCodeDeltaForInvites = variantCodeDeltaForInvites;
	        // The picker allows 1 to 3 opponents, so together with this player at most four take
	        // part, which matches the fill-up to four in handleSelectPlayersResult.
	        Intent intent = Games.RealTimeMultiplayer.getSelectOpponentsIntent(getApiClient(), 1, 3);
	        Common.mBaseActivity.startActivityForResult(intent, RC_SELECT_PLAYERS);
        }
        catch (Exception ex) {
            Log.d(TAG, "DDDDDDDDDDDD error inviteFriends");
        	// A failure is reported to analytics and shown to the user; the method still returns
        	// true.
        	KaniAnalytics.sendGoogleAnalyticsEventNew("error",
    				"inviteFriends", ex.getMessage(), 1);
        	Common.alertInUIThread("Error in inviting friends. Please make sure your Google Play Services are installed and working.");
        }
        return true;
    }

    /**
     * True from the moment a create is issued until the room is left, so it covers both the
     * pending and the connected states.
     */
    public boolean isConnectingOrCreatingRoom() {
    	return mRoomId != null || mRoom != null || mWaitingForRoomToBeCreated;
    }
    /**
     * True only after onConnectedToRoom or initRoomVariables has stored a room id.
     */
    public boolean isRoomConnectedOk() {
    	return mRoomId != null;
    }

    /**
     * Local state is reset first, so isRoomConnectedOk is already false when native code receives
     * the status.
     */
    public void leaveRoom(int statusCode) {
    	leaveRoom_DontNotifyNativeAPI();
    	stopWaitingNATIVE(statusCode);
	}

    /**
     * Marks the count as loading (-1) and requests pending invitations. The callback replaces the
     * count with the buffer's size and then closes the buffer to release it; the method returns
     * true before that result arrives.
     */
    public boolean loadInvitations() {
    	mLastInvitationsAmount = -1;
    	PendingResult<Invitations.LoadInvitationsResult> loadInvitations =
                Games.Invitations.loadInvitations(getApiClient());
        loadInvitations.setResultCallback(new ResultCallback<Invitations.LoadInvitationsResult>() {
			@Override
			public void onResult(Invitations.LoadInvitationsResult result) {
				InvitationBuffer buf = result.getInvitations();
				mLastInvitationsAmount = buf.getCount();
				Log.d(TAG, "DDDDDDDDDDDD loadInvitations.onResult, starting handle invitatons! count: " + mLastInvitationsAmount);
				buf.close();
			}
		});
        return true;
    }
	
	// Passes a received message to native code.
    public native void messageReceivedNATIVE(byte[] buf, int senderID, int len);


    /**
     * Returns true when the request code is one of this class's three and the result was taken;
     * false lets the host handle other codes and unhandled waiting-room results. A cancelled
     * player picker still returns true.
     */
    public boolean onActivityResult(int requestCode, int response, Intent data) {
        switch (requestCode) {
        case RC_SELECT_PLAYERS:
            // we got the result from the "select players" UI -- ready to create the room
            if (response == Activity.RESULT_OK) {
                handleSelectPlayersResult(response, data, mVariantCodeDeltaForInvites);
            }
            Log.d(TAG, "onActivityResult: RC_SELECT_PLAYERS, code: " + response);
            break;
        case RC_INVITATION_INBOX:
            // we got the result from the "select invitation" UI (invitation inbox). We're
            // ready to accept the selected invitation:
        	Log.d(TAG, "onActivityResult: RC_INVITATION_INBOX");
            // Only an OK inbox result joins an invitation; any other result refreshes the
            // invitation count instead.
            if (response == Activity.RESULT_OK) {
                handleInvitationInboxResult(response, data);      
            }
            else
            	loadInvitations();
            break;
        case RC_WAITING_ROOM:
            // Result from the waiting room UI.
            if (response == Activity.RESULT_OK) {
                Log.d(TAG, "Starting game (waiting room returned OK).");
                // Relies on mParticipantsAtStart and the player number having been set by the
                // connect path before the waiting room returns OK.
                startMultiplayerGameNATIVE(mParticipantsAtStart.size(), mpIngameLogic.mPlayerNo);
            }
            else if (response == GamesActivityResultCodes.RESULT_LEFT_ROOM) {
            	Log.d(TAG, "onActivityResult: RESULT LEFT ROOM");
                // Leaving or cancelling the waiting room both leave with status 0, so native code
                // stops waiting.
                leaveRoom(0);
            }
            else  if (response == Activity.RESULT_CANCELED) {
            	Log.d(TAG, "onActivityResult: RESULT CANCELLED");
            	// user wants to leave the room.
            	leaveRoom(0);
            }
            else {
            	// other waiting room results are not handled here
            	return false;
            }
            break;
        default:
        	return false;
        }
        return true;
    }

    /**
     * Adopts only a room matching mLastCreatedOrJoinedRoom, setting the same fields that
     * initRoomVariables sets, but without updating mpIngameLogic; onRoomConnected does that later.
     */
    public void onConnectedToRoom(Room currentRoom, SingleRoomStatusUpdateListener currListener) {
    	if (currentRoom != null && mLastCreatedOrJoinedRoom != null
        		&& currentRoom.getRoomId().equals(mLastCreatedOrJoinedRoom.getRoomId())) {
			// just got the room info
            // if we've been waiting for the room, it means the room is now ready to play, and you can
            // grab the room ID and save it somewhere for later use
            Log.d(TAG, "ROOMUPDATE: DDDDDDDDDDDDDDD onConnectedToRoom, newRoom: " + currentRoom.getRoomId() + ", current mRoomID: "  + mRoomId);

    		mWaitingForRoomToBeCreated = false;
            mRoom = currentRoom;
            mRoomId = currentRoom.getRoomId();
            mParticipantsAtStart = currentRoom.getParticipants();
            mParticipantsRefreshed = currentRoom.getParticipants();
            mMyId = currentRoom.getParticipantId(Games.Players.getCurrentPlayerId(getApiClient()));
            Log.d(TAG, "    Room ID: " + mRoomId);
            Log.d(TAG, "    My ID " + mMyId);
            Log.d(TAG, "    << ROOMUPDATE: CONNECTED TO ROOM>>");
    	}
        else if (mWaitingForRoomToBeCreated) {
        	// A connect for some other room while a creation is still pending counts as a failed
        	// join, and all room state is left.
        	Log.d(TAG, "ROOMUPDATE: DDDDDDDDDDDDDDD onConnectedToRoom but ignoring call, mWaitingForRoomToBeCreated IS TRUE. Room: " + currentRoom + ", mLastCreatedRoom: " + mLastCreatedOrJoinedRoom);
        	// Means a failed join to a room:
        	leaveRoom(0);
        }
        else {
            // unexpected room, only log it.
        	Log.d(TAG, "ROOMUPDATE: DDDDDDDDDDDDDDD onConnectedToRoom but ignoring call, room null or not matching last created room. room arg: " + currentRoom);
        }
    }

    /**
     * Leaves only when the callback's listener equals the active one, so a disconnect reported by
     * an older room's listener cannot tear down a newer room. A null room is only logged.
     */
    public void onDisconnectedFromRoom(Room room, SingleRoomStatusUpdateListener currListener) {
    	if (room == null) {
    		Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onDisconnectedFromRoom, ROOM IS NULL! mRoomID: " + mRoomId);
    	}
    	else {
    		Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onDisconnectedFromRoom: " + room.getRoomId() + ", mRoomID: " + mRoomId);
    		
    		// make sure its the active listener instance before taking actions:
    		if (currListener != null && mActiveListener != null) {
    			if (currListener.equals(mActiveListener)) {
    				leaveRoom(0);
    			}
    		}
    		else
    			Log.d(TAG, "ROOMSTATUS: onDisconnectedFromRoom ERROR: " + currListener + ", " + mActiveListener);
    	}
    }

    
    //Called when we are invited to play a game (version/variant) by a friend.
    @Override
    public void onInvitationReceived(Invitation inv) {
    	// Only the latest invitation id is kept; a second invitation overwrites the first.
    	mIncomingInvitationId = inv.getInvitationId();
    	invitationsLoaded();
        Log.e(TAG, " DDDDDDD: onInvitationReceived:" + inv.getInviter().getDisplayName());
    }

    /**
     * Clears the pending id only when it is the one removed; otherwise nothing changes.
     */
    @Override
    public void onInvitationRemoved(String invId) {
    	// Remove invitation from the incoming list.
    	if (mIncomingInvitationId != null
    			&& mIncomingInvitationId.equals(invId)) {
    		mIncomingInvitationId = null;
    		Log.e(TAG, " DDDDDDD: onInvitationRemoved 1");
    	}
    	else
    		Log.e(TAG, " DDDDDDD: onInvitationRemoved 2");
    }

    /**
     * On failure, the status code decides the user feedback and the room is then left with that
     * code so that native code receives it. On success, the room becomes mLastCreatedOrJoinedRoom,
     * its listener is recorded for later leaves, and the waiting room opens.
     */
    public void onJoinedRoom(int statusCode, Room currentJoinedRoom, SingleRoomStatusUpdateListener currListener) {
    	Log.d(TAG, "ROOMUPDATE: DDDDDDDDDDDDDDDD onJoinedRoom(" + statusCode + ", " + currentJoinedRoom + ") lastCreatedRoom: " + mLastCreatedOrJoinedRoom);
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            Log.e(TAG, "*** Error: onJoinedRoom, status " + statusCode);
            // Status 7005 is reported through onPeerDeclinedNATIVE instead of a dialog.
            if (statusCode == 7005) {
            	// handled as a declined invitation
            	onPeerDeclinedNATIVE("tmp");
            }
            else {
	            // Codes 6, 4 and 7000 end the join without a dialog; every other failure shows a
	            // dialog with the code.
	            if (statusCode != 6
	            	&& statusCode != 4
	            	&& statusCode != 7000) {
	            	showSimpleDialog("Unexpected error occured in joining to a multiplayer room, errorCode: " + statusCode);
	            }
            }
            leaveRoom(statusCode);
            return;
        }
        if (currentJoinedRoom != null) {
        	if (mLastCreatedOrJoinedRoom != null) {
        		Log.d(TAG, "ROOMUPDATE: DDDDDDDDDDDDDDDD onJoinedRoom ERROR, already has mLastCreatedOrJoinedRoom, new room: " + currentJoinedRoom);
        	}
        	// Recorded so that leaveRoom_DontNotifyNativeAPI_Impl can pass this same listener to
        	// leave for this room id.
        	mListeners.put(currentJoinedRoom.getRoomId(), currListener);
        	mLastCreatedOrJoinedRoom = currentJoinedRoom;
        	// Stays on until leaveRoom_DontNotifyNativeAPI calls stopKeepingScreenAnyThread.
        	Common.keepScreenOnAnyThread();
        	showWaitingRoom(currentJoinedRoom);
        }
    }

    //Active players left the room (played), broadcast disconnects to others.
    // OR then left before creating the room or joining it.
    public void onLeftRoom(int statusCode, String roomID, SingleRoomStatusUpdateListener currListener) {
    	Log.d(TAG, "DDDDDDD onLeftRoom, code " + statusCode + " leftroom:" + roomID);
    	// Marked as left before the shared cleanup, so its second branch does not send another
    	// leave for this room; native code is not notified here.
    	mLeftRooms.add(roomID);
    	leaveRoom_DontNotifyNativeAPI();
    }

    public void onPeerDeclined(Room room, List<String> participantIds) {
        Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onPeerDeclined: " + room);

    	// Declines count only for the room this player created or joined.
    	if (room != null && mLastCreatedOrJoinedRoom != null && mLastCreatedOrJoinedRoom.getRoomId().equals(room.getRoomId())) {
        	onPeerDeclinedNATIVE("tmp");
    	}
    }

    public native void onPeerDeclinedNATIVE(String aParticipantId);
    
    public native void onPeerDisconnectedNATIVE(int playerNo);

    public void onPeerInvitedToRoom(Room room, List<String> participantIds) {
        Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onPeerInvitedToRoom: " + room);
    }
    
    // Called whenever a participant joins the room
    public void onPeerJoined(Room room, List<String> participantIds) {
        Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onPeerJoined: " + room);
        
        if (room == null) {
    		Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onPeerJoined, but argu0 room was null!! FAIL");
        }
        else if (mRoomId == null) {
            // Before the room is connected no player numbers exist, so joins to the pending room
            // are reported as -1; joins to any other room are only logged.
            boolean stillJoining = mLastCreatedOrJoinedRoom != null && mLastCreatedOrJoinedRoom.getRoomId().equals(room.getRoomId());
        	if (stillJoining)
        		// still joining the room:
        		onPeerConnectedNATIVE(-1);
        	else
        		Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onPeerJoined, but argument doesnt match last created room! Was room already left: " + mLeftRooms.contains(room.getRoomId()) + ", paramRoomInfo: " + room);
    	}
    	else {
    		// CALL ROOM UPDATE
    		updateRoomInitial(room);
    		
            // updateRoomInitial has just refreshed the mapping, so known participants map to
            // player numbers.
            for (String aParticipantId : participantIds) {
        		Integer playerIDBoxed = mpIngameLogic.getPlayerNoForParticipantID(aParticipantId);
            	if (playerIDBoxed != null) {
            		onPeerConnectedNATIVE(playerIDBoxed);
            	}
            	else {
            		// tell there was a new participant but we don't have updated list yet.
                	onPeerConnectedNATIVE(-1);
            	}
            }
    	}
    }

    //** # called whenever a participant leaves the room
    public void onPeerLeft(Room room, List<String> participantIds) {
        Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onPeerLeft: " + room);
        
        // Each departing participant is reported to native code before the master is recomputed.
        // Lookups use the mapping from the last room update, and the recompute runs only once a
        // room is connected and participant lists exist.
        for (String aParticipantId : participantIds) {
    		Integer playerIDBoxed = mpIngameLogic.getPlayerNoForParticipantID(aParticipantId);
        	if (playerIDBoxed != null) {
                Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onPeerLeft ID: " + playerIDBoxed);
                onPeerDisconnectedNATIVE(playerIDBoxed);
        	}
        	else {
        		// tell a participant left but we don't know its player number.
            	onPeerDisconnectedNATIVE(-1);
        	}
        }
        
        // UPDATE MASTERS:
        if (mRoomId != null && mParticipantsAtStart != null) {
        	mpIngameLogic.updateMasterOnDisconnection(room);
        }
    }

    //** # called when when new people were connected to the room
    public void onPeersConnected(Room room, List<String> participantIds) {
        Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onPeersConnected.");
        
    	// Unlike onPeerJoined, this has no pending-room case: without mRoomId the event is only
    	// logged.
    	if (mRoomId == null) {
    		Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onPeersConnected, but room was null! Printing if room was already left: " + mLeftRooms.contains(room.getRoomId()) + ", paramRoomInfo: " + room);
    	}
    	else {
    		// CALL ROOM UPDATE
    		updateRoomInitial(room);

            for (String aParticipantId : participantIds) {
        		Integer playerIDBoxed = mpIngameLogic.getPlayerNoForParticipantID(aParticipantId);
            	if (playerIDBoxed != null) {
            		onPeerConnectedNATIVE(playerIDBoxed);
            	}
            	else {
            		// tell there was a new participant but we don't have updated list yet.
                	onPeerConnectedNATIVE(-1);
            	}
        	}
    	}
    }

    //## # called when peer(s) disconnect
    public void onPeersDisconnected(Room room, List<String> participantIds) {
        // Same flow as onPeerLeft: report each participant, then recompute the master once
        // connected.
        Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onPeersDisconnected: " + room);
        
        for (String aParticipantId : participantIds) {
    		Integer playerIDBoxed = mpIngameLogic.getPlayerNoForParticipantID(aParticipantId);
        	if (playerIDBoxed != null) {
                Log.d(TAG, "ROOMSTATUS: DDDDDDDDDDDDDDD onPeersDisconnected ID: " + playerIDBoxed);
                onPeerDisconnectedNATIVE(playerIDBoxed);
        	}
        	else {
        		// tell a participant disconnected but we don't know its player number.
            	onPeerDisconnectedNATIVE(-1);
        	}
        }
        
        // UPDATE MASTERS
        if (mRoomId != null && mParticipantsAtStart != null) {
        	mpIngameLogic.updateMasterOnDisconnection(room);
        }
    }
    
    public native void onPeerConnectedNATIVE(int peerParticipant);

    //## # Called when we're done connecting to the room. We update the UI a final time, based on the room's current state.
    public void onRoomConnected(int statusCode, Room currentJoinedRoom, SingleRoomStatusUpdateListener currListener) {
    	// Final connection step. A failure leaves the room with its code; success is accepted only
    	// when mRoomId, set earlier by onConnectedToRoom, names this same room.
    	Log.d(TAG, "ROOMUPDATE: DDDDDDDDDDD onRoomConnected(" + statusCode + ", " + currentJoinedRoom + ")");
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            Log.e(TAG, "*** ROOMUPDATE: Error: onRoomConnected, status " + statusCode);
            // The same three codes as in onJoinedRoom skip the dialog.
            if (statusCode != 6
                	&& statusCode != 4
                	&& statusCode != 7000) {
	            showSimpleDialog("Unexpected error occured in connecting to a multiplayer room, errorCode: " + statusCode);
            }
            leaveRoom(statusCode);
            return;
        }
        if (currentJoinedRoom == null) {
        	Log.d(TAG, "ROOMUPDATE: ERROR ERROR ERROR, onRoomConnected but room is null! skip!");
            return;
        }
        if (mRoomId != null) {
        	// A different stored id is logged and ignored, and the existing room is kept.
        	if (!mRoomId.equals(currentJoinedRoom.getRoomId())) {
        		Log.d(TAG, "ROOMUPDATE: ERROR ERROR ERROR, onRoomConnected BUT WE ALREADY HAVE A NON MATCHING ROOM! oldroomID: " + mRoomId);
        	}
        	else {
        		mWaitingForRoomToBeCreated = false;
                // Room fields and the player mapping are refreshed before onRoomConnectedOkNATIVE
                // runs, so both are current when native code learns the room is ready.
                updateRoomInitial(currentJoinedRoom);
                GameHelper.USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY = false;
                onRoomConnectedOkNATIVE();
        	}
            return;
        }
        else {
        	Log.d(TAG, "ROOMUPDATE: ERROR ERROR ERROR, onRoomConnected BUT WE DONT HAVE A mRoomid! skipping!");
        	// shouldn't happen, leave the room
            leaveRoom_DontNotifyNativeAPI_Impl(currentJoinedRoom.getRoomId());
            return;
        }
    }
    public native void onRoomConnectedOkNATIVE();

    //## # called when room has been created
    public void onRoomCreated(int statusCode, Room currRoom, SingleRoomStatusUpdateListener currListener) {
    	Log.d(TAG, "ROOMUPDATE: DDDDDDDDDDDDDD onRoomCreated(" + statusCode + ", " + currRoom + ")");
        // Unlike a failed join, a failed creation does not leave or clear variables; it only stops
        // native waiting and keep-screen-on.
        if (statusCode != GamesStatusCodes.STATUS_OK) {
            Log.e(TAG, "*** Error: onRoomCreated, status " + statusCode);
            if (statusCode != 6
                	&& statusCode != 7000
                	&& statusCode != 4) {
            	showSimpleDialog("Unexpected error occured in creating a multiplayer room, errorCode: " + statusCode);
            }
            stopWaitingNATIVE(statusCode);
            Common.stopKeepingScreenAnyThread();
            return;
        }
        // On success the room is remembered and its listener stored, as in onJoinedRoom; mRoomId
        // stays null until onConnectedToRoom.
        mWaitingForRoomToBeCreated = false;
        mListeners.put(currRoom.getRoomId(), currListener);
        mLastCreatedOrJoinedRoom = currRoom;
        mTimeOfRoomCreatedOk = System.currentTimeMillis();
        // show the waiting room UI
        showWaitingRoom(currRoom);
        Common.keepScreenOnAnyThread();
    }

    
    
    /**
     * Registers for invitation pushes, then either joins the invitation the activity holds or
     * refreshes the count. The two steps have separate try blocks, so a failure in the first does
     * not skip the second.
     */
    public void onSignInSucceeded() {
    	try {
			Games.Invitations.registerInvitationListener(getApiClient(), this);
			Log.d(TAG, "onSignInSucceeded, REGISTERED FOR INVITATIONS OK!");
    	} catch (Exception e) {
    		Log.d(TAG, "onSignInSucceeded, failed to register for invitations! " + e.getMessage());
    	}
    	
    	try {
	    	if (Common.mBaseActivity.getInvitation() != null) {
	    		Log.d(TAG, "onSignInSucceeded, starting to accept invitaton ");
	    		acceptInviteToRoom(Common.mBaseActivity.getInvitation());
	    	}
	    	else {
	    		Log.d(TAG, "onSignInSucceeded, WE HAVE NO INVITES.");
	    		loadInvitations();
	    	}
    	} catch (Exception e) {
    		Log.d(TAG, "onSignInSucceeded, failed to register to accept invitations! " + e.getMessage());
    	}
    }

    public void printRoomInfoDebug() {
    	Log.d(TAG, "PRINTROOMINFODEBUG: isMaster: " + mpIngameLogic.mIsMaster + ", playerNo: " + mpIngameLogic.mPlayerNo + ", waitingForRoomToBeCreated: " + mWaitingForRoomToBeCreated + ", roomID: " + mRoomId);
        Log.d(TAG, "    DEBUGROOM: " + mRoom);
        Log.d(TAG, "    mMasterPart: " + mpIngameLogic.mMasterParticipantofThisRoom);
        Log.d(TAG, "    LASTCREATEDROOM: " + mLastCreatedOrJoinedRoom);
    }
    
    /**
     * Leaves without calling stopWaitingNATIVE, unlike leaveRoom.
     */
    public void quitRoom() {
    	leaveRoom_DontNotifyNativeAPI();
    }
    
    void showGameError(String aString) {
    	Common.mBaseActivity.getGameHelper().makeSimpleDialog("ERROR: " + aString).show();
    }
    void showSimpleDialog(String aString) {
    	Common.mBaseActivity.getGameHelper().makeSimpleDialog(aString).show();
    }
    /**
     * Opens the waiting room whose result returns through onActivityResult with RC_WAITING_ROOM.
     */
    void showWaitingRoom(Room room) {
        Log.d(TAG, "ROOMUPDATE: DDDDDDDDDDDDDDD showWaitingRoom NEW");
    	// Google's waiting room answers RC_WAITING_ROOM once everybody is connected; it covers the
    	// game activity, which must stay signed in meanwhile.
    	GameHelper.USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY = false;
    	// Integer.MAX_VALUE as the minimum participants to start means the UI never offers an
    	// early start, so it returns only when everyone has connected or the user leaves.
    	Common.mBaseActivity.startActivityForResult(
    			Games.RealTimeMultiplayer.getWaitingRoomIntent(getApiClient(), room, Integer.MAX_VALUE), RC_WAITING_ROOM);
    	// Native code is told that the waiting UI is up in the same step.
    	showWaitingRoomNATIVE();
    }
    
    public native void showWaitingRoomNATIVE();

    public native void startMultiplayerGameNATIVE(int amountOfParticipants, int aPlayerNo);

    // Start a quick-game:
    public boolean startQuickGame(int minPlayers, int maxPlayers, int variant) {
    	// The counts include this player, so one is subtracted from each: startQuickGame(2, 4, v)
    	// asks the service for 1 to 3 other players.
    	try {
    		Log.d(TAG, " DDDDDDD: startQuickGame:" + minPlayers + ", " + maxPlayers + ", variant: " + variant + ", prevRoom: " + mRoomId + ", myID: " + mMyId + ", lastCreatedRoom: " + mLastCreatedOrJoinedRoom);
    		mTimeOfQuickGameCalled = System.currentTimeMillis();
    		// quick-start a game with 1+ other randomly-selected players
            Bundle autoMatchCriteria = RoomConfig.createAutoMatchCriteria(minPlayers-1, maxPlayers-1, 0);
            RoomConfig.Builder rtmConfigBuilder = createRoomConfig(variant);
            rtmConfigBuilder.setAutoMatchCriteria(autoMatchCriteria);
            // Set before create so the pending creation is visible to isConnectingOrCreatingRoom
            // and onConnectedToRoom.
            mWaitingForRoomToBeCreated = true;
            
            // Create the automatch room using the listener
            Games.RealTimeMultiplayer.create(getApiClient(), rtmConfigBuilder.build());
            return true;
    	}
    	catch (Exception ex) {
    		KaniAnalytics.sendGoogleAnalyticsEventNew("error",
    				"startquick", ex.getMessage(), 1);
    		// False is returned only when building or sending the request throws; a later creation
    		// failure arrives asynchronously, not through this return value.
    		return false;
    	}
	}

	/**
	 * Native hook that receives the status ending a wait: 0 for leaves the user starts, 9000 for
	 * exceptions while creating or joining, and the service code for failed room callbacks.
	 */
	public native void stopWaitingNATIVE(int statusCode);

    // Updates all room variables at once, then the in-game player logic.
    // Called from onPeerJoined, onPeersConnected and onRoomConnected.
    void updateRoomInitial(Room room) {
    	// mpIngameLogic.updateRoomInitialMP runs even when room is null; only the room variables
    	// are skipped then.
    	if (room != null) {
    		
    		// INIT ROOM VARS
    		initRoomVariables(room);
    	}
	    else {
	    	Log.e(TAG, " ROOMUPDATE: DDDDDDD: updateRoom FAIL FAIL, ROOM IS NULL! existing mRoomID: " + mRoomId);
	    }
    	
	    // UPDATE PLAYER LOGIC THINGS (MASTER/PLAYERNO/PARTICIPANTS)
	    mpIngameLogic.updateRoomInitialMP(room);
    }
    
    //Open the UI for pending invitation list.
    public boolean viewInvites() {
    	// The inbox result returns through onActivityResult with RC_INVITATION_INBOX, and an OK
    	// result joins the chosen invitation.
    	GameHelper.USE_ORIGINAL_DISCONNECT_ON_STOP_AUTOMATICALLY = false;
        Log.d(TAG, "DDDDDDDDDDDD viewInvites");
		Intent intent = Games.Invitations.getInvitationInboxIntent(getApiClient());
        Common.mBaseActivity.startActivityForResult(intent, RC_INVITATION_INBOX);
        return true;
    }
}
