/*
 * Stand-in for Google Play Games services' Snapshot: an opened saved game. It remembers the
 * version it was opened at, so the service (standin.PlayGamesServer) can tell a stale commit.
 */
package com.google.android.gms.games.snapshot;

public class Snapshot {
    private final SnapshotMetadata metadata;
    private final SnapshotContents contents;
    private final int version;

    public Snapshot(SnapshotMetadata metadata, byte[] data, int version) {
        this.metadata = metadata;
        this.contents = new SnapshotContents(data);
        this.version = version;
    }

    public SnapshotMetadata getMetadata() {
        return metadata;
    }

    public SnapshotContents getSnapshotContents() {
        return contents;
    }

    public int getVersion() {
        return version;
    }
}
