package com.app.pokktsdk.enums;

/**
 * State of the video screen, sent as the status of a video event.
 */
public enum VideoPlayerState {
    INCOMPLETE(0),
    PLAYING(1),
    PAUSED(2),
    COMPLETE(3),
    SKIPPED(4);

    private int value;

    VideoPlayerState(int value) {
        this.value = value;
    }

    public int getValue() { return value; }
}
