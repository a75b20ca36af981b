/*
 * Plays real-time rooms between the game and a Peer, a second GoogleApiClient on the same emulated
 * Play Games server under its own account. The peer creates, joins and leaves rooms through the
 * Games API while the game is driven through KaniGooglePlayServices. The game's side is checked
 * through MultiplayerHandler callbacks recorded in NativeGame.calls, the peer's through its
 * listener fields. Screens the game opens for a result are answered by answer, which returns
 * RESULT_OK with the given intent.
 */
package com.talmezo.common.multiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.talmezo.common.KaniGooglePlayServices;
import com.talmezo.example.HostExample;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.PlayGamesServer;
import standin.nativegame.NativeGame;

/** Real-time multiplayer through KaniGooglePlayServices, with a second player on another device. */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerHandlerTest {
    private Activity game;
    private Peer peer;

    /** The second player's device, on the Play Games API with its own client. */
    static final class Peer implements RoomUpdateListener, RealTimeMessageReceivedListener, OnInvitationReceivedListener {
        /**
         * Connects under its own account name, separate from the game's account added in setUp.
         */
        final GoogleApiClient client = new GoogleApiClient(RuntimeEnvironment.getApplication(), "Pat Guest", hint -> { }, failure -> { });
        final List<String> got = new ArrayList<>();
        Room room;
        Invitation invitation;

        Peer() {
            client.connect();
            HostExample.settle(50);
            // Registered after connecting so invitations sent to this player reach
            // onInvitationReceived, which the invitations test relies on.
            Games.Invitations.registerInvitationListener(client, this);
        }

        RoomConfig.Builder config() {
            // Variant 7 matches the variant the game passes to startQuickGame; the peer serves as
            // both room-update and message listener.
            return RoomConfig.builder(this).setMessageReceivedListener(this).setVariant(7);
        }

        public void onRoomCreated(int status, Room r) { room = r; }
        public void onJoinedRoom(int status, Room r) { room = r; }
        public void onLeftRoom(int status, String roomId) { }
        public void onRoomConnected(int status, Room r) { room = r; }
        /**
         * Messages are kept as text in arrival order, which messagesGoToOnePlayerAllOrTheMaster
         * compares.
         */
        public void onRealTimeMessageReceived(RealTimeMessage m) { got.add(new String(m.getMessageData())); }
        public void onInvitationReceived(Invitation i) { invitation = i; }
        public void onInvitationRemoved(String id) { }
    }

    @Before
    public void setUp() throws Exception {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account("Gina Host", "com.google"));
        game = HostExample.startGame().get();
        peer = new Peer();
        NativeGame.calls.clear();
    }

    /** The peer opens an auto-match room and the game's quick game joins it. */
    private int quickGame() {
        // Auto-match for exactly one other player, so the game's two-player quick game fills the
        // room.
        Games.RealTimeMultiplayer.create(peer.client, peer.config().setAutoMatchCriteria(RoomConfig.createAutoMatchCriteria(1, 1, 0)).build());
        assertTrue(KaniGooglePlayServices.startQuickGame(2, 2, 7));
        HostExample.settle(100);
        assertEquals(1, NativeGame.count("MultiplayerHandler.onRoomConnectedOkNATIVE"));
        // Players are numbered 1 and 2, so the other player's number is 3 minus ours: ours 1 gives
        // 2, ours 2 gives 1.
        return 3 - KaniGooglePlayServices.getOurPlayerID();
    }

    private void answer(Intent data) {
        // Replies to the last activity started for a result, as if the user confirmed that screen.
        shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, data);
        HostExample.settle(100);
    }

    @Test
    public void quickGameStartsAndCarriesMessagesUntilThePeerLeaves() {
        int other = quickGame();
        int me = KaniGooglePlayServices.getOurPlayerID();
        assertTrue(NativeGame.calls.contains("MultiplayerHandler.onPeerConnectedNATIVE(" + other + ")"));
        assertEquals(2, KaniGooglePlayServices.getAmountOfConnectedPlayers());
        assertEquals("Pat", KaniGooglePlayServices.getPlayerNameForPlayerNo(other));

        answer(null); // the waiting room: everybody is there
        assertTrue(NativeGame.calls.contains("MultiplayerHandler.startMultiplayerGameNATIVE(2, " + me + ")"));

        // The peer addresses the game by its participant id in the peer's room, looked up from the
        // game's player id.
        String gameId = peer.room.getParticipantId(KaniGooglePlayServices.getGooglePlayId());
        Games.RealTimeMultiplayer.sendReliableMessage(peer.client, null, "hello".getBytes(), peer.room.getRoomId(), gameId);
        HostExample.settle(100);
        // Native gets the message data, the sender's player number and the length, 5 for hello.
        assertTrue(NativeGame.calls.contains("MultiplayerHandler.messageReceivedNATIVE(byte[5], " + other + ", 5)"));

        Games.RealTimeMultiplayer.leave(peer.client, peer, peer.room.getRoomId());
        HostExample.settle(100);
        // The peer leaving reaches native as a disconnect of the other player's number.
        assertTrue(NativeGame.calls.contains("MultiplayerHandler.onPeerDisconnectedNATIVE(" + other + ")"));
        KaniGooglePlayServices.quitRoom();
        assertFalse(KaniGooglePlayServices.isRoomConnectedOk());
    }

    @Test
    public void messagesGoToOnePlayerAllOrTheMaster() {
        int other = quickGame();
        // The room decides which side is master, so the expectations branch on it.
        boolean peerIsMaster = KaniGooglePlayServices.getMastersID() == other;
        assertEquals(peerIsMaster ? 0 : 1, KaniGooglePlayServices.isThisDeviceMaster());

        KaniGooglePlayServices.sendReliableMessage("one".getBytes(), other);
        KaniGooglePlayServices.sendUnreliableMessage("all".getBytes(), -1);
        KaniGooglePlayServices.sendReliableMessage("master".getBytes(), -2);
        // Targets: other sends to that player, -1 to all, -2 to the master, and 9 matches no
        // player, so nothing reaches the peer from it.
        KaniGooglePlayServices.sendReliableMessage("nobody".getBytes(), 9);
        HostExample.settle(100);
        assertEquals(peerIsMaster ? Arrays.asList("one", "all", "master") : Arrays.asList("one", "all"), peer.got);
        assertEquals(0, NativeGame.count("MultiplayerHandler.messageReceivedNATIVE")); // never our own
        KaniGooglePlayServices.quitRoom();
    }

    @Test
    public void invitationsBothWaysConnectTheRoom() {
        String gamePlayer = KaniGooglePlayServices.getGooglePlayId();
        // The peer creates a room inviting the game's player, which native sees as loaded
        // invitations.
        Games.RealTimeMultiplayer.create(peer.client, peer.config().addPlayersToInvite(new ArrayList<>(Arrays.asList(gamePlayer))).build());
        HostExample.settle(100);
        assertEquals(1, NativeGame.count("MultiplayerHandler.invitationsLoaded"));
        assertTrue(KaniGooglePlayServices.viewInvites());
        // The invitation id the handler stored on arrival is looked up on the server to fill the
        // accepting intent.
        Invitation inv = PlayGamesServer.invitation(KaniGooglePlayServices.mMultiplayerHandler.mIncomingInvitationId);
        answer(new Intent().putExtra(Multiplayer.EXTRA_INVITATION, inv));
        assertEquals(1, NativeGame.count("MultiplayerHandler.onRoomConnectedOkNATIVE"));
        KaniGooglePlayServices.quitRoom();

        assertTrue(KaniGooglePlayServices.inviteFriends(7));
        // The picker result names the peer's player id, so the game invites the peer.
        answer(new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, new ArrayList<>(Arrays.asList(Games.Players.getCurrentPlayerId(peer.client)))));
        assertTrue(NativeGame.calls.contains("MultiplayerHandler.friendsInvitedWaitingForJoin(7)"));
        // The peer accepts the invitation its listener received; the second room connection counts
        // on top of the first.
        Games.RealTimeMultiplayer.join(peer.client, peer.config().setInvitationIdToAccept(peer.invitation.getInvitationId()).build());
        HostExample.settle(100);
        assertEquals(2, NativeGame.count("MultiplayerHandler.onRoomConnectedOkNATIVE"));
        KaniGooglePlayServices.quitRoom();
    }
}
