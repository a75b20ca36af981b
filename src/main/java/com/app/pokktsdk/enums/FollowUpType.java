package com.app.pokktsdk.enums;

/**
 * What the video screen shows after the video: nothing, a banner, a survey or a calendar banner.
 */
public enum FollowUpType {
    NONE,
    BANNER,
    SURVEY,
    CALENDAR
}
