/*
 * Receives room and room-status callbacks for a single room and forwards most of them to the
 * MultiplayerHandler. Where the handler takes a listener argument, it passes itself, so the
 * handler can tell which listener reported. Creating or joining a room records the room id and the
 * Room object whenever a room is supplied. The P2P, auto-matching and connecting callbacks only
 * log.
 */
package com.talmezo.common.multiplayer;

import android.util.Log;

import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;

import java.util.List;

// watches single room

public class SingleRoomStatusUpdateListener implements RoomStatusUpdateListener,
        RoomUpdateListener {
    
    final static String TAG = "SingleRoomStatusUpdateListener";
    
    /**
     * Starts true; cancelRoomCreating and setActive only ever set it to false, so once a listener
     * is inactive it stays inactive.
     */
    boolean mIsActive;
    boolean mIsCanceled;
    /**
     * Null until onRoomCreated or onJoinedRoom receives a non-null room; toString also shows it.
     */
    String mRoomId;
    
    Room mLastCreatedOrJoinedRoom = null;
    
    MultiplayerHandler mMH;
    
    /**
     * Package-private, so listeners can only be created from this package.
     */
    SingleRoomStatusUpdateListener(MultiplayerHandler mh) {
        mMH = mh;
        mRoomId = null;
        mIsActive = true;
        mIsCanceled = false;
    }
    
    public void cancelRoomCreating() {
        mIsActive = false;
        mIsCanceled = false;
    }
    
    public boolean isActive() {
        return mIsActive;
    }
    
    public void onConnectedToRoom(Room r) {
        mMH.onConnectedToRoom(r, this);
    }
    
    public void onDisconnectedFromRoom(Room r) {
        mMH.onDisconnectedFromRoom(r, this);
    }

    public void onJoinedRoom(int statusCode, Room room) {
        // A null room leaves the previously recorded id and room in place but is still forwarded
        // with its status code.
        if (room != null) {
            mRoomId = room.getRoomId();
            mLastCreatedOrJoinedRoom = room;
        }
        
        mMH.onJoinedRoom(statusCode, room, this);
    }
    
    public void onLeftRoom(int statusCode, String roomId) {
        mMH.onLeftRoom(statusCode, roomId, this);
    }
    
    public void onP2PConnected(String participantId) {
        Log.d(TAG,"ROOMSTATUS: DDDDDDDDDDDDDDD onP2PConnected:" + participantId);
    }
    
    public void onP2PDisconnected(String participantId) {
        Log.d(TAG,"ROOMSTATUS: DDDDDDDDDDDDDDD onP2PDisconnected:" + participantId);
    }
    
    public void onPeerDeclined(Room room, List<String> participantIds) {
        mMH.onPeerDeclined(room, participantIds);
    }
    
    public void onPeerInvitedToRoom(Room room, List<String> participantIds) {
        mMH.onPeerInvitedToRoom(room, participantIds);
    }

    public void onPeerJoined(Room room, List<String> participantIds) {
        mMH.onPeerJoined(room, participantIds);
    }
    
    public void onPeerLeft(Room room, List<String> participantIds) {
        mMH.onPeerLeft(room, participantIds);
    }
    
    public void onPeersConnected(Room room, List<String> participantIds) {
        mMH.onPeersConnected(room, participantIds);
    }
    
    public void onPeersDisconnected(Room room, List<String> participantIds) {
        mMH.onPeersDisconnected(room, participantIds);
    }

    public void onRoomAutoMatching(Room room) {
        Log.d(TAG,"ROOMSTATUS: DDDDDDDDDDDDDDD onRoomAutoMatching: " + room);
    }
    
    
    public void onRoomConnected(int statusCode, Room room) {
        mMH.onRoomConnected(statusCode, room, this);
    }

    public void onRoomConnecting(Room room) {
        Log.d(TAG,"ROOMSTATUS: DDDDDDDDDDDDDDD onRoomConnecting: " + room);
    }
    
    public void onRoomCreated(int statusCode, Room room) {
        if (room != null) {
            mRoomId = room.getRoomId();
            mLastCreatedOrJoinedRoom = room;
        }
        mMH.onRoomCreated(statusCode, room, this);
    }
    
    // always deactivates, the argument is ignored
    public void setActive(boolean b) {
        mIsActive = false;
    }
    
    public String toString() {
        return "SingleRoomStatusUpdateListener, roomId: " + mRoomId;
    }
}
