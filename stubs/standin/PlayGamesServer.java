/*
 * Stand-in for the Google Play Games service, kept in memory for this process: players, best
 * scores, achievements, saved games (snapshots, with conflicts when a commit is stale),
 * invitations and real-time rooms with messages between their participants. The Play services
 * stand-ins (com.google.android.gms.*) call it; each connected GoogleApiClient is one device of a
 * player, so a second client plays another player in the same room. Callbacks reach the
 * listeners later on the main thread.
 */
package standin;

import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.InvitationBuffer;
import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.OnInvitationReceivedListener;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessage;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMessageReceivedListener;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;
import com.google.android.gms.games.multiplayer.realtime.Room;
import com.google.android.gms.games.multiplayer.realtime.RoomConfig;
import com.google.android.gms.games.multiplayer.realtime.RoomStatusUpdateListener;
import com.google.android.gms.games.multiplayer.realtime.RoomUpdateListener;
import com.google.android.gms.games.snapshot.Snapshot;
import com.google.android.gms.games.snapshot.SnapshotMetadata;
import com.google.android.gms.games.snapshot.SnapshotMetadataChange;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PlayGamesServer {

    /** Best score by "playerId/leaderboardId". */
    public static final Map<String, Long> scores = new HashMap<>();
    /** Unlocked achievements as "playerId/achievementId". */
    public static final Set<String> unlocked = new HashSet<>();
    /** Steps of incremental achievements by "playerId/achievementId". */
    public static final Map<String, Integer> steps = new HashMap<>();

    private static final int OK = GamesStatusCodes.STATUS_OK;
    private static final Map<String, Player> players = new LinkedHashMap<>();
    private static final Map<String, Saved> saves = new HashMap<>();
    private static final Map<String, Snapshot> conflicts = new HashMap<>();
    private static final Map<String, Invite> invites = new LinkedHashMap<>();
    private static final Map<String, OnInvitationReceivedListener> invitationListeners = new HashMap<>();
    private static final Map<String, RoomState> rooms = new LinkedHashMap<>();
    private static int counter;

    private PlayGamesServer() {
    }

    // ---- players, scores, achievements

    /** The player of an account, made on its first sign-in. */
    public static synchronized Player signIn(String account) {
        Player p = players.get(account);
        if (p == null) {
            p = new Player("player" + (players.size() + 1), account);
            players.put(account, p);
        }
        return p;
    }

    /** The player of a client; like the service, refuses a client that isn't connected. */
    public static synchronized Player player(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return players.get(client.getAccountName());
    }

    public static synchronized void submitScore(Player p, String leaderboardId, long score) {
        checkId(leaderboardId);
        // The service can also rank smaller scores as better and keeps daily and weekly bests, but
        // this stub keeps only one all-time highest score per player and leaderboard.
        scores.merge(p.getPlayerId() + "/" + leaderboardId, score, Math::max);
    }

    public static synchronized void unlock(Player p, String achievementId) {
        // Any non-empty id is accepted here, whereas the service rejects an achievement id that
        // the game has not defined.
        checkId(achievementId);
        unlocked.add(p.getPlayerId() + "/" + achievementId);
    }

    public static synchronized void increment(Player p, String achievementId, int numSteps) {
        checkId(achievementId);
        // Steps only add up in this stub. On the service they stop at the achievement's total and
        // unlock it when they reach it, but here they never stop and never unlock anything.
        steps.merge(p.getPlayerId() + "/" + achievementId, numSteps, Integer::sum);
    }

    private static void checkId(String id) {
        if (id == null || id.isEmpty()) {
            throw new IllegalArgumentException("No leaderboard or achievement id");
        }
    }

    // ---- saved games

    private static final class Saved {
        /**
         * Only the data, description, modification time and version are kept. The service's
         * snapshot metadata also holds a cover image, played time and progress value, which this
         * stub drops.
         */
        byte[] data = new byte[0];
        String description = "";
        long modified = System.currentTimeMillis();
        int version;
        String conflictId;
    }

    private static Snapshot snapshot(String name, Saved s) {
        return new Snapshot(new SnapshotMetadata(name, s.description, s.modified), s.data, s.version);
    }

    public static synchronized Snapshots.OpenSnapshotResult open(Player p, String name, boolean create) {
        String key = p.getPlayerId() + "/" + name;
        Saved s = saves.get(key);
        if (s == null) {
            if (!create) {
                return new Snapshots.OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_NOT_FOUND, null, null, null);
            }
            s = new Saved();
            saves.put(key, s);
        }
        if (s.conflictId != null) {
            return new Snapshots.OpenSnapshotResult(GamesStatusCodes.STATUS_SNAPSHOT_CONFLICT, snapshot(name, s),
                    conflicts.get(s.conflictId), s.conflictId);
        }
        return new Snapshots.OpenSnapshotResult(OK, snapshot(name, s), null, null);
    }

    /**
     * Stores the contents when the snapshot was opened at the current version; a stale commit is
     * kept as a conflict that the next open reports.
     */
    public static synchronized Snapshots.CommitSnapshotResult commit(Player p, Snapshot snapshot, SnapshotMetadataChange change) {
        String name = snapshot.getMetadata().getUniqueName();
        Saved s = saves.get(p.getPlayerId() + "/" + name);
        byte[] data = contents(snapshot);
        String description = change.getDescription() != null ? change.getDescription() : snapshot.getMetadata().getDescription();
        if (s.version != snapshot.getVersion()) {
            s.conflictId = "conflict" + (++counter);
            conflicts.put(s.conflictId, new Snapshot(new SnapshotMetadata(name, description, System.currentTimeMillis()), data, snapshot.getVersion()));
            return new Snapshots.CommitSnapshotResult(OK, conflicts.get(s.conflictId).getMetadata());
        }
        s.data = data;
        s.description = description;
        s.modified = System.currentTimeMillis();
        s.version++;
        return new Snapshots.CommitSnapshotResult(OK, snapshot(name, s).getMetadata());
    }

    /** The chosen snapshot's contents become the saved game. */
    public static synchronized Snapshots.OpenSnapshotResult resolveConflict(Player p, String conflictId, Snapshot chosen) {
        Snapshot conflicting = conflicts.remove(conflictId);
        if (conflicting == null) {
            return new Snapshots.OpenSnapshotResult(GamesStatusCodes.STATUS_INTERNAL_ERROR, null, null, null);
        }
        String name = conflicting.getMetadata().getUniqueName();
        Saved s = saves.get(p.getPlayerId() + "/" + name);
        s.conflictId = null;
        s.data = contents(chosen);
        s.description = chosen.getMetadata().getDescription();
        s.modified = System.currentTimeMillis();
        s.version++;
        return new Snapshots.OpenSnapshotResult(OK, snapshot(name, s), null, null);
    }

    private static byte[] contents(Snapshot snapshot) {
        try {
            return snapshot.getSnapshotContents().readFully();
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- invitations

    private static final class Invite {
        final Invitation invitation;
        final String inviteeId;
        final String roomId;

        Invite(Invitation invitation, String inviteeId, String roomId) {
            this.invitation = invitation;
            this.inviteeId = inviteeId;
            this.roomId = roomId;
        }
    }

    public static synchronized Invitation invitation(String id) {
        Invite i = invites.get(id);
        return i == null ? null : i.invitation;
    }

    public static synchronized void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener l) {
        invitationListeners.put(player(client).getPlayerId(), l);
    }

    public static synchronized Invitations.LoadInvitationsResult loadInvitations(GoogleApiClient client) {
        String me = player(client).getPlayerId();
        List<Invitation> mine = new ArrayList<>();
        for (Invite i : invites.values()) {
            if (i.inviteeId.equals(me)) {
                mine.add(i.invitation);
            }
        }
        return new Invitations.LoadInvitationsResult(new Status(OK), new InvitationBuffer(mine));
    }

    // ---- real-time rooms

    private static final class Member {
        final Player player;
        final String participantId = "p_" + (++counter);
        final boolean autoMatched;
        GoogleApiClient client;
        RoomConfig config;
        int status;

        Member(Player player, boolean autoMatched, int status) {
            this.player = player;
            this.autoMatched = autoMatched;
            this.status = status;
        }
    }

    private static final class RoomState {
        final String id = "room" + (++counter);
        final int variant;
        final int minAuto;
        final int maxAuto;
        int invited;
        int status = Room.ROOM_STATUS_AUTO_MATCHING;
        final List<Member> members = new ArrayList<>();

        RoomState(int variant, int minAuto, int maxAuto) {
            this.variant = variant;
            this.minAuto = minAuto;
            this.maxAuto = maxAuto;
        }

        Member member(String playerId) {
            for (Member m : members) {
                if (m.player.getPlayerId().equals(playerId)) {
                    return m;
                }
            }
            return null;
        }

        int count(int status, boolean autoOnly) {
            int n = 0;
            for (Member m : members) {
                if (m.status == status && (!autoOnly || m.autoMatched)) {
                    n++;
                }
            }
            return n;
        }

        Room snapshot() {
            List<Participant> list = new ArrayList<>();
            for (Member m : members) {
                list.add(new Participant(m.participantId, m.player.getDisplayName(), m.player.getPlayerId(), m.status,
                        status == Room.ROOM_STATUS_ACTIVE && m.status == Participant.STATUS_JOINED));
            }
            return new Room(id, status, list);
        }
    }

    private static Member enter(RoomState r, Player p, GoogleApiClient client, RoomConfig config, boolean auto) {
        Member m = r.member(p.getPlayerId());
        if (m == null) {
            m = new Member(p, auto, Participant.STATUS_JOINED);
            r.members.add(m);
        }
        m.status = Participant.STATUS_JOINED;
        m.client = client;
        m.config = config;
        return m;
    }

    /**
     * Auto-match criteria join an open room of the same variant that has a free auto-match place;
     * otherwise a new room is made and the invited players get their invitations.
     */
    public static synchronized void create(GoogleApiClient client, RoomConfig config) {
        Player me = player(client);
        Bundle auto = config.getAutoMatchCriteria();
        List<String> invitees = config.getInvitedPlayerIds();
        RoomState r = null;
        if (auto != null && invitees.isEmpty()) {
            for (RoomState open : rooms.values()) {
                // The auto-match criteria's exclusive bit mask is ignored. The service keeps apart
                // players whose masks overlap, but here any two of the same variant can land in
                // one room.
                if (open.variant == config.getVariant() && open.status != Room.ROOM_STATUS_ACTIVE && open.invited == 0
                        && open.member(me.getPlayerId()) == null && open.count(Participant.STATUS_JOINED, false) > 0
                        && open.count(Participant.STATUS_JOINED, true) < open.maxAuto) {
                    r = open;
                    break;
                }
            }
        }
        Member m;
        if (r != null) {
            m = enter(r, me, client, config, true);
            peers(r, m, true);
        } else {
            r = new RoomState(config.getVariant(), auto == null ? 0 : auto.getInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS),
                    auto == null ? 0 : auto.getInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS));
            rooms.put(r.id, r);
            m = enter(r, me, client, config, false);
            Participant inviter = r.snapshot().getParticipants().get(0);
            for (String id : invitees) {
                for (Player p : players.values()) {
                    if (p.getPlayerId().equals(id)) {
                        r.members.add(new Member(p, false, Participant.STATUS_INVITED));
                        r.invited++;
                        Invitation inv = new Invitation("invitation" + (++counter), r.variant, inviter);
                        invites.put(inv.getInvitationId(), new Invite(inv, id, r.id));
                        OnInvitationReceivedListener l = invitationListeners.get(id);
                        if (l != null) {
                            StandIn.post(() -> l.onInvitationReceived(inv));
                        }
                    }
                }
            }
        }
        Room room = r.snapshot();
        RoomUpdateListener ul = config.getRoomUpdateListener();
        StandIn.post(() -> ul.onRoomCreated(OK, room));
        connectIfFull(r);
    }

    /** Accepts the invitation of the config. */
    public static synchronized void join(GoogleApiClient client, RoomConfig config) {
        Player me = player(client);
        Invite invite = invites.remove(config.getInvitationId());
        RoomState r = invite == null ? null : rooms.get(invite.roomId);
        Member m = r == null ? null : r.member(me.getPlayerId());
        RoomUpdateListener ul = config.getRoomUpdateListener();
        if (m == null || m.status != Participant.STATUS_INVITED) {
            StandIn.post(() -> ul.onJoinedRoom(GamesStatusCodes.STATUS_INTERNAL_ERROR, null));
            return;
        }
        enter(r, me, client, config, false);
        Room room = r.snapshot();
        StandIn.post(() -> ul.onJoinedRoom(OK, room));
        peers(r, m, true);
        connectIfFull(r);
    }

    public static synchronized void leave(GoogleApiClient client, RoomUpdateListener listener, String roomId) {
        RoomState r = rooms.get(roomId);
        Member m = r == null ? null : r.member(player(client).getPlayerId());
        if (m != null) {
            depart(r, m);
        }
        StandIn.post(() -> listener.onLeftRoom(OK, roomId));
    }

    /** A client that disconnects drops out of its rooms. */
    public static synchronized void disconnected(GoogleApiClient client) {
        for (RoomState r : rooms.values()) {
            for (Member m : r.members) {
                if (m.client == client) {
                    depart(r, m);
                }
            }
        }
    }

    private static void depart(RoomState r, Member m) {
        boolean wasJoined = m.status == Participant.STATUS_JOINED;
        m.status = Participant.STATUS_LEFT;
        if (wasJoined) {
            peers(r, m, false);
        }
    }

    /** Tells the other joined members that m joined or left. */
    private static void peers(RoomState r, Member m, boolean joined) {
        Room room = r.snapshot();
        List<String> ids = Collections.singletonList(m.participantId);
        for (Member other : r.members) {
            RoomStatusUpdateListener sl = other == m || other.config == null ? null : other.config.getRoomStatusUpdateListener();
            if (sl != null && other.status == Participant.STATUS_JOINED) {
                StandIn.post(() -> {
                    if (joined) {
                        sl.onPeerJoined(room, ids);
                    } else {
                        sl.onPeerLeft(room, ids);
                    }
                });
            }
        }
    }

    /**
     * The room connects once every invited player joined and the minimum of auto-matched players
     * is there (two players at least).
     */
    private static void connectIfFull(RoomState r) {
        int joined = r.count(Participant.STATUS_JOINED, false);
        // Nothing in this stub declines an invitation. The service stops waiting for a declined
        // invitee, but here a room waits until every invited player has joined.
        if (r.status == Room.ROOM_STATUS_ACTIVE || r.count(Participant.STATUS_INVITED, false) > 0 || joined < 2
                || joined < 1 + r.invited + r.minAuto) {
            return;
        }
        r.status = Room.ROOM_STATUS_ACTIVE;
        Room room = r.snapshot();
        for (Member m : r.members) {
            if (m.status != Participant.STATUS_JOINED) {
                continue;
            }
            List<String> others = new ArrayList<>();
            for (Member o : r.members) {
                if (o != m && o.status == Participant.STATUS_JOINED) {
                    others.add(o.participantId);
                }
            }
            RoomStatusUpdateListener sl = m.config.getRoomStatusUpdateListener();
            RoomUpdateListener ul = m.config.getRoomUpdateListener();
            StandIn.post(() -> {
                if (sl != null) {
                    sl.onConnectedToRoom(room);
                    sl.onPeersConnected(room, others);
                }
                ul.onRoomConnected(OK, room);
            });
        }
    }

    /** Delivers data to a joined participant of a connected room; returns a token id or -1. */
    public static synchronized int send(GoogleApiClient client, RealTimeMultiplayer.ReliableMessageSentCallback callback,
            byte[] data, String roomId, String recipientParticipantId) {
        RoomState r = rooms.get(roomId);
        Member from = r == null ? null : r.member(player(client).getPlayerId());
        Member to = null;
        if (r != null) {
            for (Member m : r.members) {
                if (m.participantId.equals(recipientParticipantId)) {
                    to = m;
                }
            }
        }
        if (r == null || r.status != Room.ROOM_STATUS_ACTIVE || from == null || to == null
                || from.status != Participant.STATUS_JOINED || to.status != Participant.STATUS_JOINED) {
            return RealTimeMultiplayer.REAL_TIME_MESSAGE_FAILED;
        }
        int token = ++counter;
        // Every message is delivered whatever its length, whereas the service caps the size of
        // real-time messages.
        RealTimeMessage message = new RealTimeMessage(from.participantId, data.clone());
        RealTimeMessageReceivedListener l = to.config.getMessageReceivedListener();
        if (l != null) {
            StandIn.post(() -> l.onRealTimeMessageReceived(message));
        }
        if (callback != null) {
            StandIn.post(() -> callback.onRealTimeMessageSent(OK, token, recipientParticipantId));
        }
        return token;
    }
}
