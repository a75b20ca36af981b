/*
 * Gives each room participant a fixed player number, elects one master device and routes real-time
 * messages between participant ids and player numbers, using the room state held in the shared
 * MultiplayerHandler MP. updateRoomInitialMP has to run first. It builds the two maps from
 * MP.mParticipantsAtStart and only then runs the master election, because the election looks up
 * player numbers in those maps. Later disconnections, and manual disconnections recorded for the
 * current room, rerun the election on the latest participant list. Outgoing messages choose
 * recipients by player number, by master or by everyone else, and incoming messages are turned
 * back into a player number before reaching MP.messageReceivedNATIVE.
 */
package com.talmezo.common.multiplayer;

import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.talmezo.common.Common;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Reads MP's mMyId, mRoomId, mParticipantsAtStart and mParticipantsRefreshed throughout; of these
 * it only ever writes mParticipantsRefreshed, in updateMasterOnDisconnection.
 */
public class MultiplayerInGameLogic implements RealTimeMessageReceivedListener {
    
    final static String TAG = "MultiplayerIngame";
    final static boolean ENABLE_DEBUG = false;
    
    MultiplayerHandler MP;
    
    /**
     * Both maps are filled together in updateIDMapsInitial and are inverses of each other; player
     * numbers run from 1 up to the participant count.
     */
    HashMap<String, Integer> mParticipantIDtoPlayerID = new HashMap<String, Integer>();  // PARTICIPANT ID -> PLAYER NO
    HashMap<Integer, Participant> mPlayerIDtoParticipant = new HashMap<Integer, Participant>(); // PLAYER NO -> PARTICIPANT
    /**
     * Stays null until an election finds an eligible participant; while it is null,
     * updateMasterOnDisconnection does nothing.
     */
    Participant mMasterParticipantofThisRoom = null;
    
    /**
     * -1 means unknown (not joined yet, or no participant list), 1 means this device is master, 0
     * means another device is.
     */
    int mIsMaster = -1;
    /**
     * Stays -1 until our own id is found in the sorted start list.
     */
    int mPlayerNo = -1;
    
    /**
     * Manual disconnections count only for the room whose id is stored here; recording one for a
     * different room first clears the set.
     */
    String mManuallyDisconnectedPlayersRoomID = null;
    HashSet<Integer> mManuallyDisconnectedPlayersIDs = new HashSet<Integer>();
    /**
     * Handed out in place of the live set when a caller asks about a room other than the recorded
     * one.
     */
    final HashSet<Integer> mManuallyDisconnectedPlayersIDsEMPTYSET = new HashSet<Integer>();
    
    //**********************************************************************************
    
    // Constructor:
    public MultiplayerInGameLogic(MultiplayerHandler mp) {
        MP = mp;
    }
    
    //**********************************************************************************
    
    private Participant getMasterParticipantofThisRoom() {
        return mMasterParticipantofThisRoom;
    }    
    
    private void sendUnreliableMessage(byte[] buf, String roomId, String participantId) {   
        // The Play Games call returns -1 when the message cannot be sent; in that case the code
        // only logs room and participant diagnostics and the message is dropped without a retry.
        int result = Games.RealTimeMultiplayer.sendUnreliableMessage(getApiClient(), buf, roomId, participantId);
        if (result == -1) {
            Log.d(TAG,"FAILED TO SEND UNRELIABLE MESSAGE! what to do? room state check. room: "+MP.mRoomId+", "+MP.mRoom);
            if (MP.mRoom != null)
                Log.d(TAG,"    isroomvalid: "+MP.mRoom.isDataValid()+", participantsSize: "+MP.mRoom.getParticipants().size());
            for (Participant pp : MP.mParticipantsRefreshed) {
                Log.d(TAG,"\tparticipants: "+pp.getParticipantId()+", isConnected: "+pp.isConnectedToRoom()+", status: "+pp.getStatus()); 
            }            
        }
    }
    
    //**********************************************************************************
    
    private void updateIDMapsInitial(boolean doClear) {
        
        // Clearing matters when the list has shrunk; without it, entries for numbers above the new
        // count would stay mapped.
        if (doClear) {
            mParticipantIDtoPlayerID.clear();
            mPlayerIDtoParticipant.clear();
        }
        
        int participantCount = MP.mParticipantsAtStart != null ? MP.mParticipantsAtStart.size() : 0;        
        Log.d(TAG, "updateIDMaps, OUR ID: " + MP.mMyId + ", amount of participants: " + participantCount);
        
        // Reset first so that, if our id is not in the list, the value ends as -1 and not a stale
        // number.
        mPlayerNo = -1;
        
        if (MP.mParticipantsAtStart != null && MP.mParticipantsAtStart.size() > 0) {
            
            // we put the participants in a defined order. lowest Participant id = PlayerNo 1, etc.
            ArrayList<Participant> ps = new ArrayList<Participant>(MP.mParticipantsAtStart);            
            
            // The case-insensitive sort makes the numbering depend only on the set of ids, not on
            // their order in the list; for example ids "b", "A", "c" become A=1, b=2, c=3.
            Collections.sort(ps, new Comparator<Participant>() {
                @Override
                public int compare(Participant a, Participant b) {
                    return a.getParticipantId().compareToIgnoreCase(b.getParticipantId());
                }
            });
            
            int playerNo = 1;
            mPlayerNo = -1;
            
            for (Participant p : ps) {
                Log.d(TAG,"PARTICIPANTS IN ORDER: "+p.getParticipantId()+", playerNo: "+playerNo+", name: "+p.getDisplayName());
                mPlayerIDtoParticipant.put(playerNo, p);
                mParticipantIDtoPlayerID.put(p.getParticipantId(), playerNo);
                
                if (p.getParticipantId().equals(MP.mMyId)) {
                    mPlayerNo = playerNo; 
                    Log.d(TAG,"OUR PLAYERNO FOUND: "+mPlayerNo+", for our participant-id: "+MP.mMyId);
                }
                
                playerNo++;
            }
            
            // Reached when our id is missing from the start list; mPlayerNo then stays -1, so
            // onRealTimeMessageReceived cannot spot messages that carry our own number.
            if (mPlayerNo == -1) {
                Log.d(TAG,"ERROR ERROR ERROR ERROR MEGAERROR!, CANT FIND OUR PLAYER NO IN UPDATEROOM! our id: "+MP.mMyId);
                int i;
                for (i = 0; i < 10; i++)
                    Log.d(TAG,"ERROR ERROR ERROR ERROR MEGAERROR!, CANT FIND OUR PLAYER NO IN UPDATEROOM! our id: "+MP.mMyId);
            }                
        }
    }    
    
    /**
     * Picks as master the participant with the case-insensitively greatest id among those that
     * have joined and are not manually disconnected in the current room, starting from our own id
     * as the best so far. Example: our id "b", with "a" and "c" both joined, gives "c" and
     * mIsMaster 0; if "c" is manually disconnected, our own entry is taken by the equal-id branch
     * and mIsMaster is 1. mIsMaster depends only on whether the winning id is still ours, so it
     * can be 1 even when bestParticipant stays null.
     */
    private void updateIsThisDeviceMasterImpl(ArrayList<Participant> ps) {
        
        if (MP.mMyId == null) {
            // we have not joined yet, we don't know if we are master
            mIsMaster = -1;
        }
        else
        {
            // the joined, not manually disconnected participant with the biggest id becomes master
            
            Log.d(TAG, "updateIsThisDeviceMasterImpl");
            
            if (ps != null)
            {
                Participant bestParticipant = null;
                String bestParticipantID = MP.mMyId;
                
                for (Participant p : ps) {
                    
                    // Looked up in the maps built by updateIDMapsInitial; an unmapped id gives -1.
                    int playerNo = getPlayerNoForParticipantID(p.getParticipantId());                    
                    Log.d(TAG, "  updateMasterParticipantofThisRoom: pID: " + p.getParticipantId() + ", status: " + p.getStatus() + ", playerNo: "+playerNo);
                    
                    // only check connected participants
                    if (p.getStatus() != Participant.STATUS_JOINED) {
                        Log.d(TAG, "       updateMasterParticipantofThisRoom: skipping not joined player");
                        continue;
                    }
                    
                    if (isPlayerDisconnectedManually(MP.mRoomId, playerNo)) {
                        Log.d(TAG, "        updateMasterParticipantofThisRoom: skipping manually disconnected player");
                        continue;
                    }
                    
                    // A strictly greater id replaces the best one; an id equal to the current best
                    // is taken only while nothing has been chosen yet.
                    if (p.getParticipantId().compareToIgnoreCase(bestParticipantID) > 0) {
                        //  bigger than the others
                        bestParticipantID = p.getParticipantId();
                        bestParticipant = p;
                        
                        Log.d(TAG, "        updateMasterParticipantofThisRoom: bigger id found: "+bestParticipantID);                        
                    }
                    else if (bestParticipant == null && p.getParticipantId().compareToIgnoreCase(bestParticipantID) == 0) {
                        bestParticipant = p;
                    }
                }
                
                // If no participant qualifies, the previous master is kept unchanged.
                if (bestParticipant != null) {
                    
                    int newMasterPlayerNo = getPlayerNoForParticipantID(bestParticipant.getParticipantId());
                    
                    if (mMasterParticipantofThisRoom != null) {
                        String oldMasterId = mMasterParticipantofThisRoom.getParticipantId();
                        int oldMasterPlayerNo = getPlayerNoForParticipantID(oldMasterId);
                        
                        Log.d(TAG, "   Updating master, old master was: "+oldMasterId+", playerNo: "+oldMasterPlayerNo+", status: "+mMasterParticipantofThisRoom.getStatus()+", manualDisc: "+isPlayerDisconnectedManually(MP.mRoomId, oldMasterPlayerNo));                        
                    }                    
                    
                    mMasterParticipantofThisRoom = bestParticipant;                    
                    
                    Log.d(TAG, "   New master is:"+mMasterParticipantofThisRoom.getParticipantId()+", playerNo: "+newMasterPlayerNo+", status: "+mMasterParticipantofThisRoom.getStatus()+", manualDisc: "+isPlayerDisconnectedManually(MP.mRoomId, newMasterPlayerNo));
                    
                } else {
                    Log.d(TAG, "   ERROR ERROR in updateMasterParticipantofThisRoom, found masterParticipant is NULL!");
                }
                
                Log.d(TAG, "   updateMasterParticipantofThisRoom: ENDED, masterParticipant: " + mMasterParticipantofThisRoom);
                
                if (bestParticipantID.equals(MP.mMyId)) {
                    Log.d(TAG, "WE ARE MASTER. master id: " + MP.mMyId+", masterInThisRoom: "+mMasterParticipantofThisRoom);
                    mIsMaster = 1;
                } else {
                    Log.d(TAG, "WE ARE NOT MASTER. master id: " + mMasterParticipantofThisRoom);
                    mIsMaster = 0;
                }
            } else {
                Log.d(TAG, "updateMasterParticipantofThisRoom ENDED: no mParticipants");
                
                // With no list, the master goes back to unknown.
                mMasterParticipantofThisRoom = null;
                mIsMaster = -1;
            }                            
        }        
    }        
    
    //**********************************************************************************
    
    public void disconnectPlayerManuallyFromCurrentRoom(int playerID) {
        // Adds the player to the current room's set and reruns the election on the stored
        // refreshed list, so a manually disconnected master is replaced; the rerun only happens if
        // a master already exists. Adding the same player twice leaves the set unchanged, and a
        // null room id is rejected.
        String roomId = MP.mRoomId;
        
        if (roomId == null) {
            Log.d(TAG, "ERROR, Tried to disconnect player, but room argument was null.");
            return;
        }
        
        // Switching to another room drops the previous room's entries.
        if (mManuallyDisconnectedPlayersRoomID == null || !roomId.equals(mManuallyDisconnectedPlayersRoomID)) {
            mManuallyDisconnectedPlayersIDs.clear();
            mManuallyDisconnectedPlayersRoomID = roomId;
        }
        
        mManuallyDisconnectedPlayersIDs.add(playerID);
        
        Log.d(TAG, "Info: disconnected player manually, playerID: "+playerID+", total disconnected manually now: "+mManuallyDisconnectedPlayersIDs.size());
        updateMasterOnDisconnection(null); 
    }
    
    /**
     * Counts entries in the start list whose Participant object reports joined status; returns 0
     * when there is no list.
     */
    public int getAmountOfConnectedPlayers() {
        if (MP.mParticipantsAtStart == null)
            return 0;
        
        int joinedCount = 0;
        
        for (Participant p : MP.mParticipantsAtStart) {          
            if (p.getStatus() == Participant.STATUS_JOINED) 
                ++joinedCount;
        }
        
        return joinedCount;
    }
    
    public GoogleApiClient getApiClient() {
        return Common.mBaseActivity.getApiClient();
    }
    
    /**
     * playerNo must be mapped; for an unknown number get returns null and the call throws a
     * NullPointerException.
     */
    public String getIdForNo(int playerNo) {
        return mPlayerIDtoParticipant.get(playerNo).getParticipantId();
    }
    
    /**
     * For the current room this returns the field's set itself, so callers see later additions;
     * any other room id, or null, gets the shared empty set.
     */
    public HashSet<Integer> getManuallyDisconnectedPlayers(String roomId) {
        if (roomId != null && roomId.equals(mManuallyDisconnectedPlayersRoomID)) {
            return mManuallyDisconnectedPlayersIDs;
        } else {
            // MANUALLY DISCONNECT ONLY FOR THIS ROOM!!!!
            // this means: disconnected manually player remains disconnected only for this room that disconected him, not any other.
            
            return mManuallyDisconnectedPlayersIDsEMPTYSET;
        }        
    }
    
    /**
     * Returns -1 when no master has been elected or the master's id is not in the maps.
     */
    public int getMastersID() {
        int masterID = -1;
        if (mMasterParticipantofThisRoom != null) {
            Integer ret = mParticipantIDtoPlayerID.get(mMasterParticipantofThisRoom.getParticipantId());
            if (ret != null) {
                masterID = ret;
            }
        }
        return masterID;
    }
    
    /**
     * Returns the display name up to its first space, for example "Red Fox" gives "Red"; a name
     * with no space comes back whole. playerNo must be mapped, as in getIdForNo.
     */
    public String getNameForNo(int playerNo) {
        Participant p = mPlayerIDtoParticipant.get(playerNo);
        String name = p.getDisplayName();
        
        if (name.contains(" ")) {
            name = name.substring(0,name.indexOf(" "));
        }
        
        return name;
    }
    
    public int getOurPlayerID() {
        return mPlayerNo;
    }
    
    /**
     * Returns -1 for any id that is not mapped, including null.
     */
    public int getPlayerNoForParticipantID(String participantID) {
        Integer playerNo = mParticipantIDtoPlayerID.get(participantID);
        if (playerNo == null)
            return -1;
        return playerNo;
    }
    
    public boolean isPlayerDisconnectedManually(String roomId, int playerID) {
        
        if (roomId != null && roomId.equals(mManuallyDisconnectedPlayersRoomID)) {
            return mManuallyDisconnectedPlayersIDs.contains(playerID);
        }
        else {
            // MANUALLY DISCONNECT ONLY FOR THIS ROOM!!!!
            // this means: disconnected manually player remains disconnected only for this room that disconected him, not any other.
            return false;
        }
    }
    
    // guaranteed to return 1 or 0, if we have joined the room. otherwise returns -1
    public int isThisDeviceMaster() {
        return mIsMaster;
    }
    
    /**
     * Turns the sender's participant id into a player number and passes the data, that number and
     * the data length to MP; messages from unmapped senders, or carrying our own number, are
     * dropped.
     */
    @Override
    public void onRealTimeMessageReceived(RealTimeMessage rtm) {
        
        byte[] buf = rtm.getMessageData();
        String sender = rtm.getSenderParticipantId();
        
        Integer senderPlayerID = mParticipantIDtoPlayerID.get(sender);
        
        if (senderPlayerID == null) {
            Log.e(TAG,"onRealTimeMessageReceived COULD NOT MAP senderID to playerID, ERROR. senderID: "+sender);
            return;
        }
        
        // The Integer is unboxed here, so values are compared, not references.
        if (senderPlayerID == mPlayerNo) {
            Log.e(TAG,"onRealTimeMessageReceived ERROR ERROR, received msg that has us as sender! participants not updated?");
            return;
        }
        
        MP.messageReceivedNATIVE(buf, senderPlayerID, buf.length);
    }

    /**
     * Reliable sends pass a null callback, so delivery results are not reported back. A receiver
     * value other than a positive number, -2 or -1 (for example 0 or -3) sends nothing. For a
     * positive number, the joined check uses the status of the Participant object from the start
     * list; for -1, it uses the refreshed list.
     */
    public void sendReliableMessage(byte[] buf, int playerNoReceiverTo) {
        
        // playerNoReceiverTo > 0: only to that player
        // playerNoReceiverTo == -2: to master (helps for new room-messages)
        // playerNoReceiverTo == -1: to all except to ourself
        if (MP.mParticipantsRefreshed == null) {
            Log.e(TAG, "sendUnreliableMessage PARTICIPANTS == NULL");
        } else {
            if (playerNoReceiverTo > 0) {
                Participant p = mPlayerIDtoParticipant.get(playerNoReceiverTo);
                
                if (p != null && p.getStatus() == Participant.STATUS_JOINED) {
                    Games.RealTimeMultiplayer.sendReliableMessage(getApiClient(), null, buf,
                        MP.mRoomId, p.getParticipantId());
                }
            }
            
            else if (playerNoReceiverTo == -2) {
                Participant p = getMasterParticipantofThisRoom();                
                
                if (p != null && p.getStatus() == Participant.STATUS_JOINED) {
                    Games.RealTimeMultiplayer.sendReliableMessage(getApiClient(), null, buf,
                        MP.mRoomId, p.getParticipantId());
                }
            }
            
            else if (playerNoReceiverTo == -1) {      
                // Skips ourselves by participant id and skips anyone whose status is not joined.
                for (Participant p : MP.mParticipantsRefreshed){
                    if (!p.getParticipantId().equals(MP.mMyId) && p.getStatus() == Participant.STATUS_JOINED) {
                        Games.RealTimeMultiplayer.sendReliableMessage(getApiClient(), null, buf,
                                MP.mRoomId, p.getParticipantId());
                    }
                }
            }
        }
    }    
    
    /**
     * Uses the same recipient rules as sendReliableMessage, but each send goes through the private
     * overload that logs failed sends.
     */
    public void sendUnreliableMessage(byte[] buf, int playerNoReceiverTo) {
        
        // playerNoReceiverTo > 0: only to that player
        // playerNoReceiverTo == -2: to master (helps for new room-messages)
        // playerNoReceiverTo == -1: to all except to ourself
        if (MP.mParticipantsRefreshed == null) {
            Log.e(TAG, "sendUnreliableMessage PARTICIPANTS == NULL");
        } else {
            if (playerNoReceiverTo > 0) {
                Participant p = mPlayerIDtoParticipant.get(playerNoReceiverTo);
                
                if (p != null && p.getStatus() == Participant.STATUS_JOINED) {
                    sendUnreliableMessage(buf, MP.mRoomId, p.getParticipantId());
                }
            }
            
            else if (playerNoReceiverTo == -2) {
                Participant p = getMasterParticipantofThisRoom();                
                
                if (p != null && p.getStatus() == Participant.STATUS_JOINED) {
                    sendUnreliableMessage(buf, MP.mRoomId, p.getParticipantId());
                }
            }
            
            else if (playerNoReceiverTo == -1) {        
                for (Participant p : MP.mParticipantsRefreshed){
                    if (!p.getParticipantId().equals(MP.mMyId) && p.getStatus() == Participant.STATUS_JOINED) {
                        sendUnreliableMessage(buf, MP.mRoomId, p.getParticipantId());
                    }
                }
            }
        }    
    }
    
    // when disconnect / peer disconnect
    public void updateMasterOnDisconnection(Room room) {
        // update master only, if we already have a master.
        if (mMasterParticipantofThisRoom != null) {
            // With a room, the election runs on that room's participant list, which is then stored
            // as MP.mParticipantsRefreshed for later sends; without a room, the last stored list
            // is reused.
            if (room != null)
            {
                updateIsThisDeviceMasterImpl(room.getParticipants()); 
                MP.mParticipantsRefreshed = room.getParticipants();
            } else {
                updateIsThisDeviceMasterImpl(MP.mParticipantsRefreshed);
            }
        }        
    }
    
    //**********************************************************************************
    
    public void updateRoomInitialMP(Room room) {
        // The maps must be rebuilt before the election, because the election reads player numbers
        // from them.
        if (MP.mParticipantsAtStart != null) {
            updateIDMapsInitial(true);
            updateIsThisDeviceMasterImpl(MP.mParticipantsAtStart); 
        }
        
        else {
            Log.d(TAG,"ROOMUPDATE: ERROR ERROR ERROR ERROR ERROR in updateRoomMP, mParticipants is null!");
        }        
    }


}
