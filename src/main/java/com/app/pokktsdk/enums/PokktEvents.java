package com.app.pokktsdk.enums;

/**
 * Ad events sent as event_type. The values run 0..n-1: each one is also the index of its counter
 * in a session's event counts.
 */
public enum PokktEvents {
    VIDEO_EVENT_PLAY_BUTTON_CLICK(0),
    VIDEO_EVENT_IMPRESSION(1),
    VIDEO_EVENT_VIEW_CLICK(2),
    VIDEO_EVENT_BANNER_CLICK(3),
    VIDEO_EVENT_PLAY_ERROR(4),
    VIDEO_EVENT_FILE_ERROR(5),
    SURVEY_FETCH_EVENT(6),
    SURVEY_SHOWN_EVENT(7),
    CALENDAR_EVENT_ADDED(8),
    APP_INSTALLED_SUCCESS(9);

    private int value;

    PokktEvents(int value) {
        this.value = value;
    }

    public int getValue() { return value; }
}
