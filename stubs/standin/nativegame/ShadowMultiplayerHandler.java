/* Stand-in for the native game: answers the native methods of com.talmezo.common.multiplayer.MultiplayerHandler (see NativeGame). */
package standin.nativegame;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.talmezo.common.multiplayer.MultiplayerHandler", isInAndroidSdk = false)
public class ShadowMultiplayerHandler {
    @Implementation
    protected void friendsInvitedWaitingForJoin(int variantCodeUsed) {
        NativeGame.call("MultiplayerHandler.friendsInvitedWaitingForJoin", variantCodeUsed);
    }

    @Implementation
    protected void invitationsLoaded() {
        NativeGame.call("MultiplayerHandler.invitationsLoaded");
    }

    @Implementation
    protected void messageReceivedNATIVE(byte[] buf, int senderID, int len) {
        // Only recorded in NativeGame.calls, so no message reaches the C++ game.
        NativeGame.call("MultiplayerHandler.messageReceivedNATIVE", buf, senderID, len);
    }

    @Implementation
    protected void onPeerDeclinedNATIVE(String aParticipantId) {
        NativeGame.call("MultiplayerHandler.onPeerDeclinedNATIVE", aParticipantId);
    }

    @Implementation
    protected void onPeerDisconnectedNATIVE(int playerNo) {
        NativeGame.call("MultiplayerHandler.onPeerDisconnectedNATIVE", playerNo);
    }

    @Implementation
    protected void onPeerConnectedNATIVE(int peerParticipant) {
        NativeGame.call("MultiplayerHandler.onPeerConnectedNATIVE", peerParticipant);
    }

    @Implementation
    protected void onRoomConnectedOkNATIVE() {
        NativeGame.call("MultiplayerHandler.onRoomConnectedOkNATIVE");
    }

    @Implementation
    protected void showWaitingRoomNATIVE() {
        NativeGame.call("MultiplayerHandler.showWaitingRoomNATIVE");
    }

    @Implementation
    protected void startMultiplayerGameNATIVE(int amountOfParticipants, int aPlayerNo) {
        NativeGame.call("MultiplayerHandler.startMultiplayerGameNATIVE", amountOfParticipants, aPlayerNo);
    }

    @Implementation
    protected void stopWaitingNATIVE(int statusCode) {
        NativeGame.call("MultiplayerHandler.stopWaitingNATIVE", statusCode);
    }
}
