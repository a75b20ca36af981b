/*
 * Stand-in for Google Play Games services' Snapshots API (saved games), backed by the in-memory
 * saves of standin.PlayGamesServer.
 */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import standin.PlayGamesServer;

public class Snapshots {

    public static class OpenSnapshotResult implements Result {
        private final Status status;
        private final Snapshot snapshot;
        private final Snapshot conflictingSnapshot;
        private final String conflictId;

        public OpenSnapshotResult(int statusCode, Snapshot snapshot, Snapshot conflictingSnapshot, String conflictId) {
            this.status = new Status(statusCode);
            this.snapshot = snapshot;
            this.conflictingSnapshot = conflictingSnapshot;
            this.conflictId = conflictId;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public Snapshot getSnapshot() {
            return snapshot;
        }

        public Snapshot getConflictingSnapshot() {
            return conflictingSnapshot;
        }

        public String getConflictId() {
            return conflictId;
        }
    }

    public static class CommitSnapshotResult implements Result {
        private final Status status;
        private final SnapshotMetadata metadata;

        public CommitSnapshotResult(int statusCode, SnapshotMetadata metadata) {
            this.status = new Status(statusCode);
            this.metadata = metadata;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        public SnapshotMetadata getSnapshotMetadata() {
            return metadata;
        }
    }

    /**
     * Carries only a status, whereas the Play Games result also holds a buffer of the saved games'
     * metadata.
     */
    public static class LoadSnapshotsResult implements Result {
        private final Status status;

        public LoadSnapshotsResult(int statusCode) {
            this.status = new Status(statusCode);
        }

        @Override
        public Status getStatus() {
            return status;
        }
    }

    /**
     * Answered during the call, so await returns at once instead of waiting on Play Games'
     * servers.
     */
    public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound) {
        return new PendingResult<>(PlayGamesServer.open(PlayGamesServer.player(client), fileName, createIfNotFound));
    }

    /** The saves are in memory, so there is never anything to fetch. */
    public PendingResult<LoadSnapshotsResult> load(GoogleApiClient client, boolean forceReload) {
        PlayGamesServer.player(client);
        return new PendingResult<>(new LoadSnapshotsResult(GamesStatusCodes.STATUS_OK));
    }

    public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
        return new PendingResult<>(PlayGamesServer.resolveConflict(PlayGamesServer.player(client), conflictId, snapshot));
    }

    /** Closes an opened snapshot unchanged; the saves are in memory, so there is nothing to release. */
    public void discardAndClose(GoogleApiClient client, Snapshot snapshot) {
        // The snapshot's contents stay readable after this call, unlike Play Games, where a closed
        // snapshot's contents can no longer be used.
        PlayGamesServer.player(client);
    }

    public PendingResult<CommitSnapshotResult> commitAndClose(GoogleApiClient client, Snapshot snapshot,
            SnapshotMetadataChange change) {
        return new PendingResult<>(PlayGamesServer.commit(PlayGamesServer.player(client), snapshot, change));
    }
}
